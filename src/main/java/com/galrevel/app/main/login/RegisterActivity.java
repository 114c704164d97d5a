/*
 * Keeps two flows on one form, chosen by the third extra, which init reads once into mThird.
 * Send-captcha checks the phone, calls getVertification and, on code 1, starts a countdown that
 * disables the label for REQUEST_CAPTCHA_INTERVAL seconds. Confirm checks the phone and captcha.
 * It then either calls getBindToken with the saved third-party profile or checks the name and
 * passwords and calls requestRegister. A code of 1 from either call passes its access_token to
 * loginWith.
 */
package com.galrevel.app.main.login;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.galrevel.R;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.user.BindTokenModel;
import com.galrevel.app.main.model.user.ThirdModel;
import com.galrevel.app.main.model.user.VertificationModel;
import com.galrevel.app.utils.InputMsgCheckManager;
import com.galrevel.app.utils.LoginHelperKt;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.galrevel.app.widget.TipsBaseDialog;
import com.leo.baseui.ui.BaseActivity;

import java.util.concurrent.TimeUnit;

/**
 * Sign-up. With third false it registers a phone account (phone, captcha, name, password). With
 * third true it creates the account for the third-party login saved by WXEntryActivity, asking
 * only phone and captcha. Either way the returned token is saved and the user is routed as after
 * any login.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra name for the mode; start writes it and init reads it, defaulting to false.
     */
    private static final String KEY_THIRD = "third";

    private EditText mEtPhone, mEtCaptcha, mEtName, mEtPwd, mEtAgainPwd;
    private TextView mSendCaptchaTextView;
    private LinearLayout mLlAccount;
    private Button mBtRegister;
    private TipsBaseDialog loading_dialog;
    private boolean mThird;

    private CountDownTimer mCountDownTimer;
    /**
     * Set when a timer starts and cleared in onFinish; countDown checks it before creating another
     * timer.
     */
    private boolean isCountDowning = false;
    /**
     * 两次重新获取验证码的间隔
     */
    private static int REQUEST_CAPTCHA_INTERVAL = 60;
    /**
     * 每秒
     */
    private static final byte SECOND = 1;

    public static void start(Context context, boolean third) {
        Intent starter = new Intent(context, RegisterActivity.class);
        starter.putExtra(KEY_THIRD, third);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void init() {
        // With no intent, mThird stays false and the screen opens as a plain sign-up.
        if (getIntent() != null) {
            mThird = getIntent().getBooleanExtra(KEY_THIRD, false);
        }
        getToolbar().setTitle(mThird ? "绑定手机号" : "注册");
        mEtPhone = (EditText) findViewById(R.id.etRegisterPhone);
        mEtCaptcha = (EditText) findViewById(R.id.etRegisterCaptcha);
        mSendCaptchaTextView = (TextView) findViewById(R.id.tvRegisterSendCaptcha);
        mLlAccount = (LinearLayout) findViewById(R.id.llRegisterAccount);
        mEtName = (EditText) findViewById(R.id.etRegisterName);
        mEtPwd = (EditText) findViewById(R.id.etRegisterPwd);
        mEtAgainPwd = (EditText) findViewById(R.id.etRegisterAgainPwd);
        mBtRegister = (Button) findViewById(R.id.btRegisterConfirm);
        // The third-party account already has a name, and logs in through WeChat, not a password.
        mLlAccount.setVisibility(mThird ? View.GONE : View.VISIBLE);
        mSendCaptchaTextView.setOnClickListener(this);
        mBtRegister.setOnClickListener(this);
        loading_dialog = new TipsBaseDialog(this);
    }

    @Override
    public void onClick(View v) {
        // Read once for both buttons, since each checks the same phone first.
        String phone = mEtPhone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btRegisterConfirm:
                String code = mEtCaptcha.getText().toString().trim();
                String name = mEtName.getText().toString().trim();
                // Passwords are compared untrimmed, so a trailing space in one makes the two
                // differ.
                String pwd = mEtPwd.getText().toString();
                // Checks run in order and stop at the first failure.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(this, "手机号码不能为空");
                } else if (!InputMsgCheckManager.checkPhoneNum(phone)) {
                    ToastUtils.showToast(this, "手机号码不合法，请重新输入");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast(this, "验证码不能为空");
                } else if (mThird) {
                    requestBind(phone, code);
                } else if (TextUtils.isEmpty(name)) {
                    ToastUtils.showToast(this, "昵称不能为空");
                } else if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(mEtAgainPwd.getText().toString())) {
                    ToastUtils.showToast(this, "密码不能为空");
                } else if (!TextUtils.equals(pwd, mEtAgainPwd.getText().toString())) {
                    ToastUtils.showToast(this, "两次输入密码不一致");
                } else {
                    requestRegister(phone, code, pwd, name);
                }
                break;
            case R.id.tvRegisterSendCaptcha:
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(this, "手机号码不能为空");
                } else if (!InputMsgCheckManager.checkPhoneNum(phone)) {
                    ToastUtils.showToast(this, "手机号码不合法，请重新输入");
                } else {
                    requestVerification(phone);
                }
                break;
            default:
                break;
        }
    }

    private void requestRegister(String phone, String code, String pwd, String name) {
        RxHttpUtils.createApi(ApiService.class)
                .requestRegister(phone, code, pwd, name)
                .compose(Transformer.switchSchedulers(loading_dialog))
                .subscribe(new CommonObserver<VertificationModel>() {
                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showToast(RegisterActivity.this, "网络不给力");
                    }

                    @Override
                    protected void onSuccess(VertificationModel model) {
                        // code 1 means success here; any other code, or a null model, shows an
                        // error and saves nothing.
                        if (model != null && model.code == 1) {
                            // The phone is saved as the account only on the phone sign-up path;
                            // requestBind does not save it.
                            UserPrefManager.saveAccount(RegisterActivity.this, phone);
                            loginWith(model.access_token);
                        } else {
                            ToastUtils.showToast(RegisterActivity.this, model == null ? "注册失败" : model.error_msg);
                        }
                    }
                });
    }

    /**
     * Creates the account for the saved third-party login and links the phone to it.
     */
    private void requestBind(String phone, String code) {
        // The stored profile fields are sent unchanged, along with the phone and the code.
        ThirdModel third = UserPrefManager.getThirdAccount(this);
        RxHttpUtils.createApi(ApiService.class)
                .getBindToken(phone, code, third.opeanId, third.type, third.head, third.name, third.sex)
                .compose(Transformer.switchSchedulers(loading_dialog))
                .subscribe(new CommonObserver<BindTokenModel>() {
                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showToast(RegisterActivity.this, "网络不给力");
                    }

                    @Override
                    protected void onSuccess(BindTokenModel model) {
                        if (model != null && model.code == 1) {
                            loginWith(model.access_token);
                        } else {
                            ToastUtils.showToast(RegisterActivity.this, model == null ? "绑定失败" : model.error_msg);
                        }
                    }
                });
    }

    /**
     * Saves the new token, then loads the user and routes the way every login does.
     */
    private void loginWith(String token) {
        // This overload takes (token, context), the reverse of LoginActivity's saveToken(context,
        // model).
        UserPrefManager.saveToken(token, this);
        LoginHelperKt.requestUser(this);
        // The screen closes without waiting for requestUser, which routes the user from here.
        finish();
    }

    private void requestVerification(String phone) {
        // false: the code is for a new account.
        RxHttpUtils.createApi(ApiService.class)
                .getVertification(phone, false)
                .compose(Transformer.<VertificationModel>switchSchedulers())
                .subscribe(new CommonObserver<VertificationModel>() {
                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showToast(RegisterActivity.this, "网络不给力");
                    }

                    @Override
                    protected void onSuccess(VertificationModel vertificationModel) {
                        if (vertificationModel == null) {
                            ToastUtils.showToast(RegisterActivity.this, "发送验证码失败");
                        } else if (vertificationModel.code == 1) {
                            ToastUtils.showToast(RegisterActivity.this, "发送成功");
                            countDown();
                        } else {
                            ToastUtils.showToast(RegisterActivity.this, vertificationModel.error_msg);
                        }
                    }
                });
    }

    /**
     * 60 s cooldown on the send label with 1 s ticks, as on the other captcha screens.
     */
    private void countDown() {
        // For example, a second send success 20 s into the countdown leaves the running timer as
        // it is.
        if (!isCountDowning) {
            // 60 s in total with 1 s ticks, that is 60000 ms and 1000 ms.
            mCountDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(REQUEST_CAPTCHA_INTERVAL),
                    TimeUnit.SECONDS.toMillis(SECOND)) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The timer keeps firing after the screen closes; isActivityDead skips the
                    // view updates then.
                    if (!isActivityDead()) {
                        // toSeconds truncates, so 59400 ms left shows as 59.
                        long remainTime = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                        mSendCaptchaTextView.setText(getString(R.string.second_count_down, String.valueOf(remainTime)));
                    }
                }

                @Override
                public void onFinish() {
                    if (!isActivityDead()) {
                        mSendCaptchaTextView.setText(getString(R.string.send_captcha));
                        mSendCaptchaTextView.setEnabled(true);
                        // Inside the alive check, so the flag is reset only when the label is
                        // restored as well.
                        isCountDowning = false;
                    }
                }
            };
            mCountDownTimer.start();
            isCountDowning = true;
            // Set at once from the interval, before any tick updates it.
            mSendCaptchaTextView.setText(getString(R.string.second_count_down, String.valueOf(REQUEST_CAPTCHA_INTERVAL)));
            // Disabled so the label cannot resend during the countdown; onFinish enables it again.
            mSendCaptchaTextView.setEnabled(false);
        }
    }
}
