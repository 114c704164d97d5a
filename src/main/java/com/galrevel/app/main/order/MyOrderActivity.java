/*
 * Shows the user's orders by placing a FragmentMyOrder into flContent under a fixed title; start
 * sends no extras, so the screen always opens the same way.
 */
package com.galrevel.app.main.order;

import android.content.Context;
import android.content.Intent;

import com.galrevel.R;
import com.leo.baseui.ui.BaseActivity;

/**
 * My orders screen, hosting FragmentMyOrder.
 */
public class MyOrderActivity extends BaseActivity {

    @Override
    protected void init() {
        getToolbar().setTitle("我的订单");
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, FragmentMyOrder.newInstance()).commit();
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, MyOrderActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_order;
    }
}
