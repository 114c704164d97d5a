/*
 * Screen that shows the shopping coupons page: init sets the toolbar title, then places a new
 * FragmentCoupon into the flContent frame of activity_coupon. start launches it from any Context
 * with a plain Intent.
 */
package com.galrevel.app.main;

import android.content.Context;
import android.content.Intent;

import com.galrevel.R;
import com.galrevel.app.main.member.FragmentCoupon;
import com.leo.baseui.ui.BaseActivity;

public class CouponActivity extends BaseActivity {

    @Override
    protected void init() {
        initToolbar();
        // Replace rather than add, so flContent holds exactly one FragmentCoupon after init.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, FragmentCoupon.newInstance()).commit();
    }


    public static void start(Context context) {
        Intent starter = new Intent(context, CouponActivity.class);
        context.startActivity(starter);
    }

    private void initToolbar() {
        getToolbar().setTitle("购物优惠券");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon;
    }

}
