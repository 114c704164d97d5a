/*
 * Changes the phone number that serves as the account. The screen shows the current account from
 * UserPrefManager, sends a verification code to the new number, then submits the number with the
 * code. onClick validates the fields and calls requestVerification or requestUpdateAccount. A
 * successful code send starts countDown, which locks the send view for 60 seconds using
 * isCountDowning and mCountDownTimer, and onDestroy cancels the timer. On success the new number
 * is saved locally before the screen closes.
 */
package com.galrevel.app.user;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.galrevel.R;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.main.model.user.VertificationModel;
import com.galrevel.app.utils.InputMsgCheckManager;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.galrevel.app.widget.TipsBaseDialog;
import com.leo.baseui.ui.BaseActivity;
import com.leo.utils.CheckUtils;

import java.util.concurrent.TimeUnit;

public class UpdateAccountActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtConfirm;
    private EditText mEtPhone, mEtCaptcha;
    private TextView mTvTitle, mSendCaptchaTextView;
    /**
     * Set to true when the countdown starts and cleared in onFinish, so overlapping sends cannot
     * stack timers.
     */
    private boolean isCountDowning = false;
    private CountDownTimer mCountDownTimer;
    /**
     * 两次重新获取验证码的间隔
     */
    private static int REQUEST_CAPTCHA_INTERVAL = 60;
    /**
     * 每秒
     */
    private static final byte SECOND = 1;
    /**
     * Created at the end of assignViews. showToast uses it for all messages except the results of
     * the code request.
     */
    private TipsBaseDialog tipDialog;

    @Override
    protected void init() {
        assignViews();
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, UpdateAccountActivity.class);
        context.startActivity(starter);
    }

    private void assignViews() {
        // The toolbar title is set here together with the views, since init only calls
        // assignViews.
        getToolbar().setTitle("更换账号");
        mBtConfirm = (Button) findViewById(R.id.btConfirm);
        mEtPhone = (EditText) findViewById(R.id.etPhone);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mSendCaptchaTextView = (TextView) findViewById(R.id.textview_send_captcha);
        mEtCaptcha = (EditText) findViewById(R.id.edittext_captcha);

        // Reads the saved account once at start; the label is not refreshed while the screen stays
        // open.
        mTvTitle.setText(String.format("当前账号： %s", UserPrefManager.getAccount(this)));

        mBtConfirm.setOnClickListener(this);
        mSendCaptchaTextView.setOnClickListener(this);

        tipDialog = new TipsBaseDialog(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_account;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btConfirm:
                // Confirm checks only that both fields are filled, the code first. The
                // phone-format check runs only on the send-code path.
                if (CheckUtils.isEmpty(mEtCaptcha.getText().toString())) {
                    showToast("验证码不能为空");
                } else if (CheckUtils.isEmpty(mEtPhone.getText().toString())) {
                    showToast("更新账号不能为空");
                } else {
                    requestUpdateAccount();
                }
                break;
            case R.id.textview_send_captcha:
                if (CheckUtils.isEmpty(mEtPhone.getText().toString())) {
                    showToast("更新账号不能为空");
                } else if(!InputMsgCheckManager.checkPhoneNum(mEtPhone.getText().toString())){
                    showToast("手机号码不合法，请重新输入");
                } else {
                    requestVerification(mEtPhone.getText().toString());
                }
                break;
        }
    }

    private void requestUpdateAccount() {
        // Both fields are read when the call is made. The AppObserver subclass splits the result
        // into success, fail with a numeric code, and onError.
        RxHttpUtils.createApi(ApiService.class).updateAccount(mEtPhone.getText().toString(), mEtCaptcha.getText().toString())
                .compose(Transformer.<StatusModel>switchSchedulers()).subscribe(new AppObserver<StatusModel>() {
            @Override
            protected void success(StatusModel statusModel) {
                UpdateAccountActivity.this.showToast("账号修改成功");
                // Saves the field's current text as the account, so that later reads of
                // UserPrefManager.getAccount return the new number.
                UserPrefManager.saveAccount(UpdateAccountActivity.this, mEtPhone.getText().toString());
                finish();
            }

            @Override
            protected void fail(int code) {
                // Codes 2, 3, 4 and 6 map to fixed messages; any other failure code shows nothing.
                if (code == 2) {
                    UpdateAccountActivity.this.showToast("修改失败");
                } else if (code == 3) {
                    UpdateAccountActivity.this.showToast("手机号不合法");
                } else if (code == 4) {
                    UpdateAccountActivity.this.showToast("验证码错误");
                } else if (code == 6) {
                    UpdateAccountActivity.this.showToast("账号已存在");
                }
            }

            @Override
            protected void onError(String errorMsg) {
                // Every transport error shows the same message, and errorMsg is not displayed.
                UpdateAccountActivity.this.showToast("更换账号失败");
            }
        });
    }

    private void showToast(String text){
        tipDialog.showWarning(text, false);
    }

    private void requestVerification(String phone) {
        RxHttpUtils.createApi(ApiService.class).getVertification(phone, true)
                .compose(Transformer.<VertificationModel>switchSchedulers())
                .subscribe(new CommonObserver<VertificationModel>() {
                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showToast(UpdateAccountActivity.this,"网络不给力");
                    }

                    @Override
                    protected void onSuccess(VertificationModel vertificationModel) {
                        // The results of this request use ToastUtils rather than tipDialog. A null
                        // body means failure, code 1 starts the countdown, and other codes show
                        // error_msg.
                        if (vertificationModel == null) {
                            ToastUtils.showToast(UpdateAccountActivity.this,"发送验证码失败");
                        } else if (vertificationModel.code == 1) {
                            ToastUtils.showToast(UpdateAccountActivity.this,"发送成功");
                            countDown();
                        } else {
                            ToastUtils.showToast(UpdateAccountActivity.this,vertificationModel.error_msg);
                        }
                    }
                });
    }

    private void countDown() {
        if (!isCountDowning) {
            // 60 seconds converts to 60000 ms in total, ticking every 1000 ms.
            mCountDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(REQUEST_CAPTCHA_INTERVAL),
                    TimeUnit.SECONDS.toMillis(SECOND)) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isActivityDead()) {
                        // Truncates toward zero, so 59400 ms remaining is shown as 59.
                        long remainTime = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                        mSendCaptchaTextView.setText(getString(R.string.second_count_down, String.valueOf(remainTime)));
                    }
                }

                @Override
                public void onFinish() {
                    // Skips the view updates once the activity is dead. Otherwise it re-enables
                    // sending and clears isCountDowning for the next send.
                    if (!isActivityDead()) {
                        mSendCaptchaTextView.setText(getString(R.string.send_captcha));
                        mSendCaptchaTextView.setEnabled(true);
                        isCountDowning = false;
                    }
                }
            };

            mCountDownTimer.start();
            isCountDowning = true;
            // Shows the full 60 at once, before the first tick updates the label.
            mSendCaptchaTextView.setText(getString(R.string.second_count_down, String.valueOf(REQUEST_CAPTCHA_INTERVAL)));
            // Stays disabled until onFinish enables it again, which blocks repeat code requests
            // during the interval.
            mSendCaptchaTextView.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending callbacks after the screen is destroyed. mCountDownTimer is null if no
        // code was ever sent.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
