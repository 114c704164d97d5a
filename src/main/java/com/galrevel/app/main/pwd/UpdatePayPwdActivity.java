/*
 * Runs one of three payment-password steps, chosen from its launch extras: setting a first
 * password, confirming the current one, or entering a new one. The confirm step relaunches this
 * same screen with the typed password as the pwd extra. That second instance sends the new and
 * original passwords to updatePayPwd. Successful set or update requests post UpdatePwdEvent, and
 * every instance registered on EventBus finishes on it, which also closes the confirming screen
 * still underneath.
 */
package com.galrevel.app.main.pwd;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.R;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.event.UpdatePwdEvent;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.widget.PayPsdInputView;
import com.leo.baseui.ui.BaseActivity;
import com.leo.utils.CheckUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UpdatePayPwdActivity extends BaseActivity implements View.OnClickListener {

    private static final String KEY_FIRST = "first";
    private static final String KEY_PWD = "pwd";

    private PayPsdInputView mInputView;
    private Button mBtConfirm;
    private TextView mTvInfo;

    /**
     * This is false when the first extra is absent; mPwd stays null unless the pwd extra was
     * supplied.
     */
    private boolean mIsFirst;
    private String mPwd;

    @Override
    protected void init() {
        getIntentParams();
        initViews();
        // Registration lets an instance close when another instance reports success; it is undone
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void getIntentParams() {
        if (getIntent() != null) {
            mPwd = getIntent().getStringExtra(KEY_PWD);
            mIsFirst = getIntent().getBooleanExtra(KEY_FIRST, false);
        }
    }

    /**
     * Passing false leaves mPwd unset, so the screen opens in the confirm step just like
     * start(context).
     */
    public static void start(Context context, boolean first) {
        Intent starter = new Intent(context, UpdatePayPwdActivity.class);
        starter.putExtra(KEY_FIRST, first);
        context.startActivity(starter);
    }

    /**
     * Opens the new-password step; pwd is the password entered on the confirming screen and is
     * later sent as the second argument of updatePayPwd.
     */
    public static void start(Context context, String pwd) {
        Intent starter = new Intent(context, UpdatePayPwdActivity.class);
        starter.putExtra(KEY_PWD, pwd);
        context.startActivity(starter);
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, UpdatePayPwdActivity.class);
        context.startActivity(starter);
    }

    private void initViews() {
        mInputView = (PayPsdInputView) findViewById(R.id.payText);
        mBtConfirm = (Button) findViewById(R.id.btConfirm);
        mTvInfo = (TextView)findViewById(R.id.tvInfo);

        mBtConfirm.setOnClickListener(this);

        // The first-time flag wins; otherwise an empty mPwd means the confirm step and a present
        // one means the new-password step.
        if (mIsFirst) {
            getToolbar().setTitle("设置支付密码");
            mTvInfo.setText("请输入支付密码");
        }else{
            if(TextUtils.isEmpty(mPwd)){
                getToolbar().setTitle("确认支付密码");
                mTvInfo.setText("请输入原始的支付密码");
            }else{
                getToolbar().setTitle("修改支付密码");
                mTvInfo.setText("请输入新的支付密码");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_pay_pwd;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btConfirm:
                if (mIsFirst) {
                    String passwordString = mInputView.getPasswordString();
                    // Each branch rejects input shorter than six characters with a toast, e.g.
                    // "1234" sends no request; break leaves the switch.
                    if (TextUtils.isEmpty(passwordString) || passwordString.length() < 6) {
                        //密码不完整
                        ToastUtils.showToast(this, "密码输入不完全");
                        break;
                    }
                    requestSetPwd();
                } else {
                    if (!CheckUtils.isEmpty(mPwd)) {
                        String passwordString = mInputView.getPasswordString();
                        if (TextUtils.isEmpty(passwordString) || passwordString.length() < 6) {
                            //密码不完整
                            ToastUtils.showToast(this, "密码输入不完全");
                            break;
                        }
                        requestUpdatePwd();
                    } else {
                        String passwordString = mInputView.getPasswordString();
                        if (TextUtils.isEmpty(passwordString) || passwordString.length() < 6) {
                            //密码不完整
                            ToastUtils.showToast(this, "密码输入不完全");
                            break;
                        }
                        // No request is made here: the typed password is handed to a fresh
                        // instance in the new-password step, and this one stays open until
                        // UpdatePwdEvent arrives.
                        start(this, passwordString);
                    }
                }
                break;
        }
    }

    /**
     * Describe：设置支付密码接口调用
     */
    private void requestSetPwd() {
        // The password is read again from the input and sent as both arguments; on success it
        // shows a toast, broadcasts UpdatePwdEvent and closes this screen, while failure only
        // shows a toast.
        RxHttpUtils.createApi(ApiService.class)
                .setAccountPayPwd(mInputView.getPasswordString(), mInputView.getPasswordString())
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<StatusModel>() {
                    @Override
                    protected void success(StatusModel statusModel) {
                        ToastUtils.showToast(UpdatePayPwdActivity.this, "修改密码成功");
                        EventBus.getDefault().post(new UpdatePwdEvent());
                        finish();
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showToast(UpdatePayPwdActivity.this, "修改密码失败");
                    }
                });
    }

    private void requestUpdatePwd() {
        // Sends the new password first and the one carried from the confirm step second.
        RxHttpUtils.createApi(ApiService.class)
                .updatePayPwd(mInputView.getPasswordString(), mPwd)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<StatusModel>() {
                    @Override
                    protected void success(StatusModel statusModel) {
                        ToastUtils.showToast(UpdatePayPwdActivity.this, "修改密码成功");
                        EventBus.getDefault().post(new UpdatePwdEvent());
                        finish();
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showToast(UpdatePayPwdActivity.this, "修改密码失败");
                    }
                });
    }

    /**
     * Every registered instance receives this, including the sender, so all screens of the flow
     * close together.
     */
    @Subscribe
    public void onEvent(UpdatePwdEvent event){
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init.
        EventBus.getDefault().unregister(this);
    }
}
