/*
 * Hosts two tabs, VIP membership and vouchers, each of which shows a fragment in the same
 * container. init builds the tabs with custom views. Selecting a tab calls replaceFragment, which
 * detaches the previous tab's fragment and attaches or creates the new one by its tag. As a
 * result, fragments are kept rather than rebuilt when switching back.
 */
package com.galrevel.app.more.ui;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.main.member.FragmentCoupon;
import com.leo.baseui.ui.BaseActivity;
import com.leo.utils.DipUtils;

public class NewMemberActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {

    public static void start(Context context) {
        Intent starter = new Intent(context, NewMemberActivity.class);
        context.startActivity(starter);
    }

    /**
     * Titles, icons and fragment classes are parallel arrays indexed by tab position, and each
     * title also serves as the tag of its fragment.
     */
    private String[] mTagsTitles = new String[]{"VIP会员", "代金券"};
    private int[] mTagsIcons = new int[]{R.drawable.selector_member_tab_vip, R.drawable.selector_member_tab_coupon};

    private TabLayout mTabLayout;
    private FragmentManager mFm;
    /**
     * Position of the tab whose fragment is currently attached; it starts at 0.
     */
    private int mLastTabIndex;
    private final int mFragmentContainer = R.id.fragmentContainer;
    private Class<?>[] mFragments = new Class<?>[]{
            FragmentVip.class,
            FragmentCoupon.class
    };

    @Override
    protected void init() {
        getToolbar().setTitle("会员中心");
        mFm = getSupportFragmentManager();
        mTabLayout = (TabLayout) findViewById(R.id.tab);
        // The listener is added before the tabs, so adding the first tab, which TabLayout selects
        // automatically, calls onTabSelected and shows the first fragment.
        mTabLayout.addOnTabSelectedListener(this);
        for (int i = 0; i < mTagsTitles.length; i++) {
            View tabView = LayoutInflater.from(this).inflate(R.layout.item_tab, mTabLayout, false);
            // The layout's own icon view is hidden, and the selector icon is drawn as the text's
            // left drawable instead, 10dp from the text.
            tabView.findViewById(R.id.icon).setVisibility(View.GONE);
            TextView tvText = (TextView) tabView.findViewById(android.R.id.text1);
            tvText.setText(mTagsTitles[i]);
            tvText.setTextSize(18f);
            tvText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(mTagsIcons[i]), null, null, null);
            tvText.setCompoundDrawablePadding(DipUtils.dip2px(10));
            mTabLayout.addTab(mTabLayout.newTab().setCustomView(tabView).setText(mTagsTitles[i]));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_member;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int index = tab.getPosition();
        replaceFragment(index);
        // Recorded after the swap so that the next replaceFragment detaches this tab's fragment.
        mLastTabIndex = index;
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * On the first switch from tab 0 to tab 1, the VIP fragment is detached and a new
     * FragmentCoupon is added under its title tag. Switching back detaches that fragment and
     * reattaches the existing FragmentVip. Detaching keeps the instance, so FragmentVip's cached
     * view and data survive. On the very first call nothing is registered under the old tag, so
     * nothing is detached.
     */
    private void replaceFragment(int index) {
        FragmentTransaction ft = mFm.beginTransaction();
        Fragment lf = mFm.findFragmentByTag(mTagsTitles[mLastTabIndex]);
        if (lf != null) {
            ft.detach(lf);
        }
        Fragment f = mFm.findFragmentByTag(mTagsTitles[index]);
        if (f == null) {
            f = Fragment.instantiate(this, mFragments[index].getName());
            ft.add(mFragmentContainer, f, mTagsTitles[index]);
        } else {
            ft.attach(f);
        }
        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the change may then be lost when the state is restored.
        ft.commitAllowingStateLoss();
    }
}
