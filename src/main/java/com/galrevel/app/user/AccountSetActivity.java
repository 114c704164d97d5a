/*
 * Routes the account settings screen to three editors: each row is bound to this activity as its
 * click listener, and onClick opens the screen for the account name, the login password or the
 * payment password.
 */
package com.galrevel.app.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galrevel.R;
import com.galrevel.app.main.pwd.UpdatePayPwdActivity;
import com.leo.baseui.ui.BaseActivity;

public class AccountSetActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlUpdateAccount;
    private RelativeLayout rlUpdatePwd;
    private RelativeLayout rlUpdatePayPwd;

    @Override
    protected void init() {
        getToolbar().setTitle("账号设置");
        assignViews();
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, AccountSetActivity.class);
        context.startActivity(starter);
    }

    private void assignViews() {
        rlUpdatePwd = (RelativeLayout) findViewById(R.id.rlUpdatePwd);
        rlUpdateAccount = (RelativeLayout) findViewById(R.id.rlUpdateAccount);
        // The payment-password row uses the id rlPayPwd, which is also the id onClick matches for
        // it.
        rlUpdatePayPwd = (RelativeLayout) findViewById(R.id.rlPayPwd);
        rlUpdatePwd.setOnClickListener(this);
        rlUpdateAccount.setOnClickListener(this);
        rlUpdatePayPwd.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_set;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlPayPwd:
                // The true flag is passed on unchanged, and UpdatePayPwdActivity decides what it
                // selects.
                UpdatePayPwdActivity.start(this,true);
                break;
            case R.id.rlUpdateAccount:
                UpdateAccountActivity.start(this);
                break;
            case R.id.rlUpdatePwd:
                UpdatePwdActivity.start(this);
                break;
        }
    }
}
