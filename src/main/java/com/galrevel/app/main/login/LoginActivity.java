/*
 * Checks the phone and password on the device, then trades them for a token through getToken with
 * grant type "password". On success the answer is saved to prefs, LoginHelperKt.requestUser
 * carries the login on, and this screen finishes. The other links only start their screens, except
 * WeChat, which posts a WXEvent and sends an auth request through the api created in
 * CustomApplication.
 */
package com.galrevel.app.main.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.R;
import com.galrevel.app.CustomApplication;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.event.WXEvent;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.user.TokenModel;
import com.galrevel.app.user.ForgetPwdActivity;
import com.galrevel.app.utils.InputMsgCheckManager;
import com.galrevel.app.utils.LoginHelperKt;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.galrevel.app.widget.TipsBaseDialog;
import com.leo.baseui.ui.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;

/**
 * Password login. It also leads to sign-up, captcha login, password reset and WeChat login.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtPhone;
    private EditText mEtPwd;
    private Button mBtLogin;
    private TextView mTvRegister;
    private TextView mTvVerification;
    private TextView mTvForget;
    private TextView mTvWechat;
    /**
     * Given to switchSchedulers for the login request in requestLogin.
     */
    private TipsBaseDialog loading_dialog;

    /**
     * Clears the task, so after a logout nothing is left behind the login screen.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void init() {
        getToolbar().setTitle("登录");
        // No back arrow: after the clear-task flags in start, there is no screen to go back to.
        getToolbar().setNavigationIcon(null);
        mEtPhone = (EditText) findViewById(R.id.etLoginPhone);
        mEtPwd = (EditText) findViewById(R.id.etLoginPwd);
        mBtLogin = (Button) findViewById(R.id.btLogin);
        mTvRegister = (TextView) findViewById(R.id.tvRegister);
        mTvVerification = (TextView) findViewById(R.id.tvVerification);
        mTvForget = (TextView) findViewById(R.id.tvForget);
        mTvWechat = (TextView) findViewById(R.id.tvWechat);
        mBtLogin.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
        mTvVerification.setOnClickListener(this);
        mTvForget.setOnClickListener(this);
        mTvWechat.setOnClickListener(this);
        loading_dialog = new TipsBaseDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btLogin:
                String phone = mEtPhone.getText().toString().trim();
                // Unlike the phone, the password is not trimmed, so leading or trailing spaces
                // count as part of it.
                String pwd = mEtPwd.getText().toString();
                // Checks run in order and stop at the first failure.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(this, "手机号码不能为空");
                } else if (!InputMsgCheckManager.checkPhoneNum(phone)) {
                    ToastUtils.showToast(this, "手机号码不合法，请重新输入");
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showToast(this, "密码不能为空");
                } else {
                    requestLogin(phone, pwd);
                }
                break;
            case R.id.tvRegister:
                RegisterActivity.start(this, false);
                break;
            case R.id.tvVerification:
                VerificationActivity.start(this);
                break;
            case R.id.tvForget:
                ForgetPwdActivity.start(this);
                break;
            case R.id.tvWechat:
                EventBus.getDefault().post(new WXEvent(WXEvent.sTYPE_CREATE));
                // Without the client no auth request is sent; return leaves onClick at once.
                if (!CustomApplication.api.isWXAppInstalled()) {
                    ToastUtils.showToast("您还未安装微信客户端");
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                // This scope asks the user to grant access to their profile, not only their
                // identity.
                req.scope = "snsapi_userinfo";
                // WXEntryActivity treats a response with this state as a login.
                req.state = "cn.sybemex_login";
                CustomApplication.api.sendReq(req);
                break;
            default:
                break;
        }
    }

    private void requestLogin(String account, String pwd) {
        RxHttpUtils.createApi(ApiService.class)
                .getToken("password", account, pwd)
                .compose(Transformer.switchSchedulers(loading_dialog))
                .subscribe(new AppObserver<TokenModel>() {
                    @Override
                    protected void success(TokenModel tokenModel) {
                        // The token must be saved before requestUser, which reads it back.
                        if (tokenModel.Success) {
                            UserPrefManager.saveManagerType(LoginActivity.this, tokenModel.UserType);
                            UserPrefManager.saveAccount(LoginActivity.this, account);
                            UserPrefManager.saveToken(LoginActivity.this, tokenModel);
                            LoginHelperKt.requestUser(LoginActivity.this);
                            // finish runs right after requestUser starts, so routing to the next
                            // screen is up to requestUser, not this activity.
                            finish();
                        } else {
                            // A false Success, for example a wrong password, shows the server's
                            // error_msg and stores nothing.
                            ToastUtils.showToast(LoginActivity.this, tokenModel.error_msg);
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                        // This screen shows the raw error message instead of a generic network
                        // toast.
                        ToastUtils.showToast(LoginActivity.this, msg);
                    }
                });
    }
}
