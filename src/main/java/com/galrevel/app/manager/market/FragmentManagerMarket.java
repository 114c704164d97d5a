/*
 * Builds the same tab-plus-detail screen from a manager type list, and the request depends on a
 * type argument. onCreateView reads the type from the arguments first, then inflates and caches
 * the view once, hides the area label and requests the list. On success, the items are stored
 * before tabs are added, because the first tab added is selected at once and onTabSelected reads
 * the list. Selecting a tab replaces flContent with a FragmentManagerMarketDetail built from the
 * item's typeId as a string and the same type.
 */
package com.galrevel.app.manager.market;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.R;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.model.manager.ManagerTypeList;
import com.galrevel.app.model.manager.ProductTypeListItem;
import com.leo.baseui.ui.LoadingDataTipsView;
import com.leo.baseui.viewpager.AutoViewPager;
import com.leo.imageloader.ImageConfig;
import com.leo.imageloader.ImageLoader;
import com.leo.utils.CheckUtils;

import java.util.List;

public class FragmentManagerMarket extends Fragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    private TabLayout mTab;
    private LoadingDataTipsView mLoadingDataTipsView;
    private FragmentManager mFm;
    /**
     * Parallel to the tabs: tab position i maps to item i, because tabs are added in list order.
     */
    private List<ProductTypeListItem> mTitleTypeList;
    private View mView;
    private FragmentManagerMarketDetail mDetail;
    public AutoViewPager viewPager;

    /**
     * Shared by newInstance and getParams so that the written and read keys match.
     */
    private static final String KEY_TYPE = "type";
    private TextView tvArea;

    /**
     * Stays 0 when no arguments are set; only the value 1 changes the list requested below.
     */
    private int mType;

    public static FragmentManagerMarket newInstance(int type) {
        Bundle args = new Bundle();
        FragmentManagerMarket fragment = new FragmentManagerMarket();
        args.putInt(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            // Must run before initViews, because requestTabs reads mType.
            getParams();
            mView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_manager_market, container, false);
            viewPager = mView.findViewById(R.id.viewpager);
            // A child manager keeps the detail fragments scoped to this fragment.
            mFm = getChildFragmentManager();
            initViews();
        }
        return mView;
    }

    private void getParams() {
        if (getArguments() != null) {
            mType = getArguments().getInt(KEY_TYPE);
        }
    }

    private void initViews() {
        mLoadingDataTipsView = mView.findViewById(cn.sybemex.R.id.loading);
        mTab = mView.findViewById(R.id.tab);
        tvArea = mView.findViewById(R.id.tvArea);
        // The area label from this layout is hidden on this screen.
        tvArea.setVisibility(View.GONE);

        // Registered before the tabs exist, so the automatic selection of the first added tab
        // triggers onTabSelected.
        mTab.addOnTabSelectedListener(this);

        requestTabs();
    }

    private void requestTabs() {
        RxHttpUtils.createApi(ApiService.class)
                .getManagerTypeList(mType == 1 ? 2 : 1)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<ManagerTypeList>() {
                    @Override
                    protected void success(ManagerTypeList typeList) {
                        if (typeList != null && CheckUtils.isNotEmpty(typeList.getProductTypeList())) {
                            // Stored before the loop, because adding the first tab fires
                            // onTabSelected, which reads this list.
                            mTitleTypeList = typeList.getProductTypeList();
                            for (ProductTypeListItem productType : typeList.getProductTypeList()) {
                                View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab, mTab, false);
                                ImageView iv = tabView.findViewById(R.id.icon);
                                ImageLoader.displayImage(getActivity(), new ImageConfig.Builder().url(productType.getTypeLogo()).into(iv).build());
                                mTab.addTab(mTab.newTab().
                                        setCustomView(tabView)
                                        .setText(productType.getTypeName()));
                            }
                        }
                    }

                    // Errors are ignored, which leaves the tab bar empty and flContent without a
                    // detail fragment.
                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int index = tab.getPosition();
        if (!CheckUtils.isEmpty(mTitleTypeList) || mTitleTypeList.size() <= index) {
            ProductTypeListItem productType = mTitleTypeList.get(index);
            // Concatenating with "" turns typeId into a String whatever its declared type; mType
            // is passed on so the detail screen uses the same type as the list request.
            mDetail = FragmentManagerMarketDetail.Companion.newInstance("" + productType.getTypeId(), mType);
            // commitAllowingStateLoss lets the first selection, coming from the async callback,
            // commit even after the state is saved.
            mFm.beginTransaction()
                    .replace(R.id.flContent, mDetail)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reselecting the current tab does nothing, so the detail fragment is not rebuilt.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
