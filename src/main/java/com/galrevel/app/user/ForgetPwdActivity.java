/*
 * Resets a forgotten password using the phone number. The user enters the number and asks the
 * server to send a verification code, then submits the code with a new password typed twice.
 * onClick validates the fields and hands off to requestVerification or requestPwd. Both methods
 * call ApiService through RxHttpUtils, with the scheduler switching done by
 * Transformer.switchSchedulers. A successful code request starts countDown, which locks the send
 * view for REQUEST_CAPTCHA_INTERVAL seconds; the timer callbacks and onDestroy share
 * isCountDowning and mCountDownTimer. Validation warnings go through tipDialog, while server
 * results go through ToastUtils.
 */
package com.galrevel.app.user;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.galrevel.R;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.main.model.user.VertificationModel;
import com.galrevel.app.utils.InputMsgCheckManager;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.widget.TipsBaseDialog;
import com.leo.baseui.ui.BaseActivity;

import java.util.concurrent.TimeUnit;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivClearName;
    private LinearLayout linearlayoutCaptcha, loginSecLayout, loginPwdLayout;
    private EditText edittextCaptcha, passwordEt, etName,  etPwd;
    private TextView textviewCanNotReceive, textviewSendCaptcha;
    private Button btConfirm;
    private CountDownTimer mCountDownTimer;
    /**
     * Set to true when countDown starts the timer and cleared in onFinish, so a second successful
     * send cannot start a second timer on top of the first.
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
    /**
     * Created in init; showToast uses it for every validation warning on this screen.
     */
    private TipsBaseDialog tipDialog;

    @Override
    protected void init() {
        assignViews();
        tipDialog = new TipsBaseDialog(this);
        getToolbar().setTitle("忘记密码");
    }

    /**
     * Launches the screen with a bare intent, because the activity reads no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ForgetPwdActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_pwd;
    }


    /**
     * Binds the views of activity_forget_pwd. Only btConfirm, ivClearName and textviewSendCaptcha
     * are given a click listener, and all three route to onClick.
     */
    private void assignViews() {
        etName = (EditText) findViewById(R.id.etName);
        ivClearName = (ImageView) findViewById(R.id.ivClearName);
        linearlayoutCaptcha = (LinearLayout) findViewById(R.id.linearlayout_captcha);
        edittextCaptcha = (EditText) findViewById(R.id.edittext_captcha);
        textviewCanNotReceive = (TextView) findViewById(R.id.textview_can_not_receive);
        textviewSendCaptcha = (TextView) findViewById(R.id.textview_send_captcha);
        loginSecLayout = (LinearLayout) findViewById(R.id.login_sec_layout);
        passwordEt = (EditText) findViewById(R.id.password_et);
        loginPwdLayout = (LinearLayout) findViewById(R.id.login_pwd_layout);
        etPwd = (EditText) findViewById(R.id.etPwd);
        btConfirm = (Button) findViewById(R.id.btConfirm);
        btConfirm.setOnClickListener(this);
        ivClearName.setOnClickListener(this);
        textviewSendCaptcha.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read once before the switch, so the confirm branch and the send-code branch check the
        // same phone value.
        String phone  = etName.getText().toString();
        switch (v.getId()) {
            case R.id.btConfirm:
                String code = edittextCaptcha.getText().toString();
                String pwd = passwordEt.getText().toString();
                // The checks run in order and stop at the first failure, so each tap shows one
                // warning. For example, an empty phone and an empty code report only the phone.
                if(TextUtils.isEmpty(phone)){
                    showToast("手机号码不能为空");
                }else if(!InputMsgCheckManager.checkPhoneNum(phone)){
                    showToast("手机号码不合法，请重新输入");
                }else if(TextUtils.isEmpty(code)){
                    showToast("验证码不能为空");
                }else if(TextUtils.isEmpty(pwd) || TextUtils.isEmpty(etPwd.getText().toString())){
                    showToast("密码不能为空");
                }else if(!TextUtils.equals(pwd, etPwd.getText().toString())){
                    showToast("两次输入密码不一致");
                }else{
                    // Only pwd is passed on; requestPwd sends it in both password positions of the
                    // request, since the two inputs are already known to be equal.
                    requestPwd(phone, code, pwd);
                }
                break;
            case R.id.textview_send_captcha:
                if(TextUtils.isEmpty(phone)){
                    showToast("手机号码不能为空");
                }else if(!InputMsgCheckManager.checkPhoneNum(phone)){
                    showToast("手机号码不合法，请重新输入");
                }else{
                    requestVerification(phone);
                }
                break;
            case R.id.ivClearName:
                etName.setText("");
                break;

        }
    }

    private void requestPwd(String phone, String code, String pwd) {
        // Posts the phone, the new password twice and the code. The code field of the response
        // model alone decides the outcome.
        RxHttpUtils.createApi(ApiService.class).requestForget(phone, pwd, pwd, code).compose(Transformer.<StatusModel>switchSchedulers())
                .subscribe(new CommonObserver<StatusModel>() {
                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showToast(ForgetPwdActivity.this,"网络不给力");
                    }

                    @Override
                    protected void onSuccess(StatusModel statusModel) {
                        // Only code 1 counts as success, and the screen then closes. Any other
                        // code shows the server's error_msg, or a generic failure text when
                        // error_msg is null.
                        if(statusModel.code == 1){
                            ToastUtils.showToast(ForgetPwdActivity.this,"修改成功");
                            finish();
                        }else{
                            ToastUtils.showToast(ForgetPwdActivity.this,statusModel.error_msg == null?"修改失败":statusModel.error_msg);
                        }
                    }
                });
    }

    private void requestVerification(String phone) {
        RxHttpUtils.createApi(ApiService.class).getForgetVertification(phone).compose(Transformer.<VertificationModel>switchSchedulers())
                .subscribe(new CommonObserver<VertificationModel>() {
                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showToast(ForgetPwdActivity.this,"网络不给力");
                    }

                    @Override
                    protected void onSuccess(VertificationModel vertificationModel) {
                        // A null body is treated as a failed send. Code 1 starts the resend lock;
                        // any other code shows error_msg as it is.
                        if (vertificationModel == null) {
                            ToastUtils.showToast(ForgetPwdActivity.this,"发送验证码失败");
                        } else if (vertificationModel.code == 1) {
                            ToastUtils.showToast(ForgetPwdActivity.this,"发送成功");
                            countDown();
                        } else {
                            ToastUtils.showToast(ForgetPwdActivity.this,vertificationModel.error_msg);
                        }
                    }
                });
    }

    /**
     * Locks the send-code view for the resend interval and updates its label every second. It does
     * nothing while a countdown is already running.
     */
    private void countDown() {
        if (!isCountDowning) {
            // With REQUEST_CAPTCHA_INTERVAL = 60 and SECOND = 1, this is a 60000 ms timer that
            // ticks every 1000 ms.
            mCountDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(REQUEST_CAPTCHA_INTERVAL),
                    TimeUnit.SECONDS.toMillis(SECOND)) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Timer callbacks can arrive after the screen has gone, so the view updates
                    // run only while the activity is alive.
                    if (!isActivityDead()) {
                        // toSeconds truncates, so 59400 ms remaining is shown as 59.
                        long remainTime = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                        textviewSendCaptcha.setText(getString(R.string.second_count_down, String.valueOf(remainTime)));
                    }
                }

                @Override
                public void onFinish() {
                    // Restores the send label, re-enables the view and clears isCountDowning, so
                    // the next successful send can start a new timer.
                    if (!isActivityDead()) {
                        textviewSendCaptcha.setText(getString(R.string.send_captcha));
                        textviewSendCaptcha.setEnabled(true);
                        isCountDowning = false;
                    }
                }
            };

            mCountDownTimer.start();
            isCountDowning = true;
            // Shows the full interval (60) right away, before the timer's first tick rewrites the
            // label.
            textviewSendCaptcha.setText(getString(R.string.second_count_down, String.valueOf(REQUEST_CAPTCHA_INTERVAL)));
            // Disabling the view blocks further send taps until onFinish enables it again.
            textviewSendCaptcha.setEnabled(false);
        }
    }

    /**
     * Shows messages as a warning in tipDialog rather than as a system toast.
     */
    private void showToast(String text){
        tipDialog.showWarning(text, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish calls after the screen is destroyed. The null check
        // covers a screen that closes before any code was sent.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
