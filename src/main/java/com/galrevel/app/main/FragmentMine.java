/*
 * Personal center tab showing the stored account name and membership status, plus rows that each
 * open another screen. The view is inflated and wired once and then cached, so the texts are read
 * from UserPrefManager only when the view is first built. The toolbar has a middle title, no
 * navigation icon and a logout menu item. Every row routes clicks through onClick, which picks the
 * destination by view id.
 */
package com.galrevel.app.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.address.NewUpdateAddressActivity;
import com.galrevel.app.main.login.LoginActivity;
import com.galrevel.app.main.order.MyOrderActivity;
import com.galrevel.app.user.AccountBindActivity;
import com.galrevel.app.user.AccountSetActivity;
import com.galrevel.app.user.ConfirmUserActivity;
import com.galrevel.app.user.SettingActivity;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.leo.baseui.toolbar.GBToolbar;
import com.leo.utils.DateUtils;

/**
 * 我的
 */

public class FragmentMine extends Fragment implements View.OnClickListener {

    private View mView;

    private RelativeLayout rlAccount;
    private RelativeLayout rlBalance;
    private RelativeLayout rlScore;
    private RelativeLayout rlOrder;
    private RelativeLayout rlAddress;
    private RelativeLayout rlHead;
    private RelativeLayout rlAccountSet;
    private RelativeLayout rlSet;
    private TextView tvUserName;
    private TextView tvMember;

    private GBToolbar mGBToolbar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cached view: initViews runs only once per fragment instance, so later calls reuse the
        // texts and listeners set the first time.
        if (null == mView) {
            mView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_user, container, false);
            initViews();
        }
        return mView;
    }

    /**
     * The arguments Bundle is empty; the fragment reads everything it shows from UserPrefManager.
     */
    public static FragmentMine newInstance() {

        Bundle args = new Bundle();

        FragmentMine fragment = new FragmentMine();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews() {
        tvUserName = mView.findViewById(R.id.tvUserName);
        tvMember = mView.findViewById(R.id.tvMember);
        tvUserName.setText(UserPrefManager.getAccount(getActivity()));
        // For a member, shows the expiry prefix followed by AssociatorDate formatted as
        // yyyy-MM-dd; otherwise shows the not-activated prompt. The stored user and its
        // accountInfo must be present here.
        tvMember.setText(UserPrefManager.getUser(getActivity()).accountInfo.IsAssociator ?"会员到期时间"+DateUtils.getTimeString(UserPrefManager.getUser(getActivity()).accountInfo.AssociatorDate,"yyyy-MM-dd") : "您还未激活会员权益");
        rlAccount = mView.findViewById(R.id.rlAccount);
        rlBalance = mView.findViewById(R.id.rlBalance);
        rlScore = mView.findViewById(R.id.rlScore);
        rlOrder = mView.findViewById(R.id.rlOrder);
        rlAddress = mView.findViewById(R.id.rlAddress);
        rlHead = mView.findViewById(R.id.rlHead);
        rlAccountSet = mView.findViewById(R.id.rlAccountSet);
        rlSet = mView.findViewById(R.id.rlSet);
        mGBToolbar = mView.findViewById(R.id.navigationBar);
        mGBToolbar.setMiddleTitle("个人中心");
        // Removes the navigation icon, leaving only the middle title and the logout menu.
        mGBToolbar.setNavigationIcon(null);
        mGBToolbar.inflateMenu(R.menu.menu_login_out);
        // Logging out clears the stored token, user and address, and opens the login screen.
        mGBToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_login_out) {
                UserPrefManager.saveToken(getActivity(), null);
                LoginActivity.start(getActivity());
            }
            // Returning false reports the item as not handled; the token reset and the login
            // screen launch above still happen.
            return false;
        });

        // All eight rows share this fragment as their listener, so onClick must tell them apart by
        // id.
        rlSet.setOnClickListener(this);
        rlAddress.setOnClickListener(this);
        rlOrder.setOnClickListener(this);
        rlBalance.setOnClickListener(this);
        rlScore.setOnClickListener(this);
        rlAccount.setOnClickListener(this);
        rlAccountSet.setOnClickListener(this);
        rlHead.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by view id; an id without its own case reaches default and does
        // nothing.
        switch (v.getId()) {
            case R.id.rlAccount:
                AccountBindActivity.start(getActivity());
                break;
            case R.id.rlOrder:
                MyOrderActivity.start(getActivity());
                break;
            case R.id.rlAddress:
                NewUpdateAddressActivity.start(getContext());
                break;
            case R.id.rlAccountSet:
                AccountSetActivity.start(getActivity());
                break;
            case R.id.rlHead:
                ConfirmUserActivity.start(getActivity(), false);
                break;
            case R.id.rlSet:
                SettingActivity.start(getActivity());
                break;
            default:
                break;
        }
    }
}
