/*
 * Shows a menu screen whose two rows open the coupon list and the membership purchase screen. init
 * titles the toolbar and wires both rows to onClick, which picks the target by view id.
 */
package com.galrevel.app.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galrevel.R;
import com.leo.baseui.ui.BaseActivity;

public class MoreActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mRlMember;
    private RelativeLayout mRlCoupon;

    @Override
    protected void init() {
        initToolbar();
        assignViews();
    }

    private void assignViews() {
        mRlMember = (RelativeLayout) findViewById(R.id.rlMember);
        mRlCoupon = (RelativeLayout) findViewById(R.id.rlCoupon);
        mRlMember.setOnClickListener(this);
        mRlCoupon.setOnClickListener(this);
    }

    private void initToolbar() {
        getToolbar().setTitle("更多服务");
    }

    /**
     * Plain start with no extras or flags.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MoreActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more;
    }


    @Override
    public void onClick(View view) {
        // Each row starts its screen without finishing this one, so back returns here.
        switch (view.getId()) {
            case R.id.rlCoupon:
                CouponActivity.start(this);
                break;
            case R.id.rlMember:
                MemberActivity.start(this);
                break;
            default:
                break;
        }
    }
}
