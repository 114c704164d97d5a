/*
 * Runs phone-and-code login: the send-code link asks the server for an SMS code, then locks itself
 * for a 60-second countdown. The login button is enabled only while both fields hold text, and it
 * exchanges the number and code for a token. A successful exchange chains requestRegister into
 * requestUser and then requestArea, and each step starts only after the previous one has stored
 * its result in UserPrefManager. requestArea picks the next screen and usually finishes this
 * activity, while token and user failures show a toast and leave the screen open. The countdown
 * timer is cancelled in onDestroy.
 */
package com.galrevel.app.main.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.galrevel.R;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.order.DefaultAreaModel;
import com.galrevel.app.main.model.user.TokenModel;
import com.galrevel.app.main.model.user.UserModel;
import com.galrevel.app.main.model.user.VertificationModel;
import com.galrevel.app.user.ConfirmUserActivity;
import com.galrevel.app.utils.AppUtilsKt;
import com.galrevel.app.utils.InputMsgCheckManager;
import com.galrevel.app.utils.LoginHelperKt;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.google.gson.Gson;
import com.leo.baseui.ui.BaseActivity;
import com.leo.utils.CheckUtils;

import java.util.concurrent.TimeUnit;

public class VerificationActivity extends BaseActivity implements View.OnClickListener {


    private EditText mEtPhone;
    /**
     * One watcher serves both input fields, so every edit in either field recomputes the button
     * state from both texts together.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The raw text is tested without trimming, so a field holding only spaces still
            // enables the button; requestRegister trims the values later.
            if (TextUtils.isEmpty(mEtPhone.getText().toString()) || TextUtils.isEmpty(mEtCaptcha.getText().toString())) {
                mBtRegister.setEnabled(false);
            } else {
                mBtRegister.setEnabled(true);
            }
        }
    };

    private ImageView mIvClearPhone;
    private Button mBtRegister;
    private EditText mEtCaptcha;
    private TextView mSendCaptchaTextView;
    private TextView mTvLogin;
    /**
     * Only the token request's scheduler transformer receives this dialog, and both of that
     * request's callbacks dismiss it.
     */
    private Dialog loading_dialog;

    @Override
    protected void init() {
        initViews();
    }

    /**
     * 启动当前Activity
     *
     * @param context
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, VerificationActivity.class);
        context.startActivity(starter);
    }

    private void initViews() {
        getToolbar().setTitle("验证码登录");
        mEtPhone = (EditText) findViewById(R.id.edittext_phone);
        mIvClearPhone = (ImageView) findViewById(R.id.ivClearPhone);
        mBtRegister = (Button) findViewById(R.id.btRegister);
        mEtCaptcha = (EditText) findViewById(R.id.edittext_captcha);

        mSendCaptchaTextView = (TextView) findViewById(R.id.textview_send_captcha);
        mTvLogin = (TextView) findViewById(R.id.tvLogin);
        mIvClearPhone.setOnClickListener(this);
        mBtRegister.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        mEtPhone.addTextChangedListener(mTextWatcher);
        mEtCaptcha.addTextChangedListener(mTextWatcher);
        mSendCaptchaTextView.setOnClickListener(this);
        // Built once here and reused by every login attempt.
        loading_dialog = new AlertDialog.Builder(this)
                .setMessage("正在加载...")
                .create();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vertification;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btRegister:
                // Only the number's format is checked here; an empty code cannot reach this point
                // because the watcher keeps the button disabled until both fields have text.
                if (!InputMsgCheckManager.checkPhoneNum(mEtPhone.getText().toString())) {
                    ToastUtils.showToast(this, "手机号码不合法，请重新输入");
                    return;
                }
                requestRegister();
                break;
            case R.id.tvLogin:
                LoginActivity.start(this);
                break;
            case R.id.ivClearPhone:
                mEtPhone.setText("");
                break;
            case R.id.textview_send_captcha:
                String phone = mEtPhone.getText().toString();
                // Emptiness is tested before format, so an empty field gets its own toast instead
                // of the invalid-number one.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(this, "手机号码不能为空");
                    break;
                }
                if (!InputMsgCheckManager.checkPhoneNum(phone)) {
                    ToastUtils.showToast(this, "手机号码不合法，请重新输入");
                    break;
                }
                // The countdown starts only once the server confirms the send, so a failed send
                // leaves the link clickable for a retry.
                requestVerification(phone);
                break;
            default:
                break;
        }

    }

    private void requestRegister() {
        String account = mEtPhone.getText().toString().trim();
        String captcha = mEtCaptcha.getText().toString().trim();
        // Sends the literal grant type "authorization_code" with the trimmed phone number as
        // account and the trimmed code.
        RxHttpUtils.createApi(ApiService.class)
                .getTokenVer("authorization_code", account, captcha)
                .compose(Transformer.switchSchedulers(loading_dialog))
                .subscribe(new CommonObserver<TokenModel>() {
                    @Override
                    protected void onError(String errorMsg) {
                        loading_dialog.dismiss();
                        ToastUtils.showToast(VerificationActivity.this, errorMsg);
                    }

                    @Override
                    protected void onSuccess(TokenModel tokenModel) {
                        loading_dialog.dismiss();
                        // Token, account and user type are saved before requestUser because that
                        // call and requestArea read the token back from UserPrefManager, not from
                        // this response.
                        if (tokenModel.Success) {
                            UserPrefManager.saveManagerType(VerificationActivity.this, tokenModel.UserType);
                            UserPrefManager.saveAccount(VerificationActivity.this, account);
                            UserPrefManager.saveToken(VerificationActivity.this, tokenModel);
                            requestUser();
                        } else {
                            ToastUtils.showToast(VerificationActivity.this, tokenModel.error_msg);
                        }
                    }
                });
    }

    private void requestUser() {
        RxHttpUtils.createApi(ApiService.class)
                .getUser(UserPrefManager.getToken(this))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<UserModel>() {
                    @Override
                    protected void success(UserModel userModel) {
                        // A response without accountInfo ends the chain silently: nothing is
                        // saved, no toast appears and the screen stays open.
                        if (userModel.accountInfo != null) {
                            UserPrefManager.saveUser(VerificationActivity.this, userModel);
                            requestArea();
                        }
                    }

                    @Override
                    protected void fail(int code) {
                        ToastUtils.showToast(VerificationActivity.this, "登录失败");
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showNetError(VerificationActivity.this);
                    }
                });
    }

    private void requestArea() {
        RxHttpUtils.createApi(ApiService.class)
                .getDefaultArea(UserPrefManager.getToken(this))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<DefaultAreaModel>() {
                    // On a network error the screen stays open and says so.
                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showNetError(VerificationActivity.this);
                    }

                    @Override
                    protected void success(DefaultAreaModel areaModel) {
                        // Missing region data, or a region without a name, bypasses the shared
                        // router. Managers go straight to the main screen with regionData
                        // serialized by Gson, other users go to ConfirmUserActivity, and this
                        // screen closes in both cases.
                        if (CheckUtils.isNull(areaModel.regionData) || CheckUtils.isNull(areaModel.regionData.dataName)) {
                            if (AppUtilsKt.isManager()) {
                                AppUtilsKt.startMainActivity(VerificationActivity.this, new Gson().toJson(areaModel.regionData));
                            } else {
                                ConfirmUserActivity.start(VerificationActivity.this);
                            }
                            finish();
                        } else {
                            // A named region means an address exists: the shared router loads it
                            // as the DefaultAddressBean the main screen reads, and finishes here.
                            LoginHelperKt.requestArea(VerificationActivity.this);
                        }
                    }

                    @Override
                    protected void fail(int code) {
                        // A failed area lookup routes like a missing region, except that the main
                        // screen receives an empty string instead of JSON.
                        if (AppUtilsKt.isManager()) {
                            AppUtilsKt.startMainActivity(VerificationActivity.this, "");
                        } else {
                            ConfirmUserActivity.start(VerificationActivity.this);
                        }
                        finish();
                    }
                });

    }


    /**
     * Tick step of the countdown, in seconds.
     */
    private static final byte SECOND = 1;
    /**
     * Lockout length in seconds; with SECOND at 1, the timer runs 60000 ms and ticks every 1000
     * ms.
     */
    private static int REQUEST_CAPTCHA_INTERVAL = 60;
    private CountDownTimer mCountDownTimer;
    /**
     * Guards countDown, so a second successful send during a lockout doesn't start another timer
     * writing to the same label.
     */
    private boolean isCountDowning = false;


    private void requestVerification(String phone) {
        RxHttpUtils.createApi(ApiService.class)
                .getVertification(phone, true)
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<VertificationModel>() {
                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showToast(VerificationActivity.this, "网络不给力");
                    }

                    @Override
                    protected void onSuccess(VertificationModel vertificationModel) {
                        if (vertificationModel == null) {
                            ToastUtils.showToast(VerificationActivity.this, "发送验证码失败");
                        } else if (vertificationModel.code == 1) {
                            ToastUtils.showToast(VerificationActivity.this, "发送成功");
                            countDown();
                        } else {
                            ToastUtils.showToast(VerificationActivity.this, vertificationModel.error_msg);
                        }
                    }
                });
    }

    private void countDown() {
        // While a countdown runs, a further call does nothing.
        if (!isCountDowning) {
            mCountDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(REQUEST_CAPTCHA_INTERVAL),
                    TimeUnit.SECONDS.toMillis(SECOND)) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // The label is touched only while isActivityDead() returns false.
                    if (!isActivityDead()) {
                        // Truncates to whole seconds, so 59400 ms remaining shows as 59.
                        long remainTime = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);

                        mSendCaptchaTextView.setText(getString(R.string.second_count_down, String.valueOf(remainTime)));
                    }
                }

                @Override
                public void onFinish() {
                    if (!isActivityDead()) {
                        mSendCaptchaTextView.setText(getString(R.string.send_captcha));
                        mSendCaptchaTextView.setEnabled(true);
                        // The flag is reset only inside the live branch, so a timer finishing
                        // after isActivityDead() turns true leaves isCountDowning set.
                        isCountDowning = false;
                    }
                }
            };
            mCountDownTimer.start();
            isCountDowning = true;

            // Shows the full 60 at once and disables the link for the lockout; onFinish restores
            // the text and re-enables it.
            mSendCaptchaTextView.setText(getString(R.string.second_count_down, String.valueOf(REQUEST_CAPTCHA_INTERVAL)));
            mSendCaptchaTextView.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            // Cancelling stops further ticks and onFinish once the activity is destroyed.
            mCountDownTimer.cancel();
        }
    }

}
