/*
 * Changes the login password. The user enters the current password and the new one twice. onClick
 * checks the fields, and requestUpdatePwd posts the change through ApiService and closes the
 * screen on success. All messages go through ToastUtils.
 */
package com.galrevel.app.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.R;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.utils.ToastUtils;
import com.leo.baseui.ui.BaseActivity;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {


    private EditText etCurrentPwd,etPwd,etAgainPwd;
    private Button btConfirm;

    @Override
    protected void init() {
        getToolbar().setTitle("密码修改");
        assignViews();
        // Must run after assignViews, because that method assigns btConfirm; in the reverse order
        // btConfirm would still be null here.
        btConfirm.setOnClickListener(this);
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, UpdatePwdActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_pwd;
    }

    private void assignViews() {
        etCurrentPwd = (EditText) findViewById(R.id.etCurrentPwd);
        etPwd = (EditText) findViewById(R.id.etPwd);
        etAgainPwd = (EditText) findViewById(R.id.etAgainPwd);
        btConfirm = (Button) findViewById(R.id.btConfirm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClearCurrent:
                etCurrentPwd.setText("");
                break;
            case R.id.ivClearPwd:
                etPwd.setText("");
                break;
            case R.id.ivClearAgainPwd:
                etAgainPwd.setText("");
                break;
            case R.id.btConfirm:
                // The checks run in order and stop at the first failure. For example, an empty new
                // password together with an empty current password reports only the new password.
                if (TextUtils.isEmpty(etPwd.getText().toString())) {
                    ToastUtils.showToast("新密码不能为空");
                } else if (TextUtils.isEmpty(etAgainPwd.getText().toString())) {
                    ToastUtils.showToast("再次输入新密码不能为空");
                } else if (TextUtils.isEmpty(etCurrentPwd.getText().toString())) {
                    ToastUtils.showToast("当前密码不为空");
                } else if (!TextUtils.equals(etAgainPwd.getText().toString(), etPwd.getText().toString())) {
                    ToastUtils.showToast("两次输入密码不一致");
                } else {
                    requestUpdatePwd();
                }
                break;
        }
    }

    private void requestUpdatePwd() {
        // Sends the current password and then the new password twice. etAgainPwd is not read here
        // because it was already checked equal to etPwd.
        RxHttpUtils.createApi(ApiService.class).updateLoginPwd(etCurrentPwd.getText().toString(), etPwd.getText().toString(), etPwd.getText().toString())
                .compose(Transformer.<StatusModel>switchSchedulers())
                .subscribe(new AppObserver<StatusModel>() {
                    @Override
                    protected void success(StatusModel statusModel) {
                        ToastUtils.showToast("修改密码成功");
                        finish();
                    }

                    @Override
                    protected void fail(int code) {
                        // Codes 1 and 2 share one message, and 3 means the current password was
                        // wrong; any other code shows nothing.
                        if(code == 1 || code == 2){
                            ToastUtils.showToast("修改密码失败");
                        }else if(code == 3){
                            ToastUtils.showToast("当前密码错误");
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        // Any transport error shows this one fixed message; errorMsg is not
                        // displayed.
                        ToastUtils.showToast("账号修改失败");
                    }
                });
    }
}
