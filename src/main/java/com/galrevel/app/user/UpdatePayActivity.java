/*
 * Screen for entering a new payment password. It uses a PayPsdInputView for the entry and a
 * confirm button that is routed through onClick.
 */
package com.galrevel.app.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.galrevel.R;
import com.galrevel.app.widget.PayPsdInputView;
import com.leo.baseui.ui.BaseActivity;

public class UpdatePayActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Custom payment-password input bound from the layout's etPwd.
     */
    private PayPsdInputView etPwd;
    private Button mBtConfirm;

    @Override
    protected void init() {
        getToolbar().setTitle("更换支付密码");
        assignViews();
    }

    /**
     * Starts the screen with a bare intent; no extras are read.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, UpdatePayActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_pay;
    }

    /**
     * Binds the input and the button. Only the confirm button is given a click listener.
     */
    private void assignViews() {
        etPwd = (PayPsdInputView) findViewById(R.id.etPwd);
        mBtConfirm = (Button) findViewById(R.id.btConfirm);

        mBtConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btConfirm:
                break;
        }
    }
}
