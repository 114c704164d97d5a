/*
 * Builds a tab bar from a market header request and shows a detail fragment for the selected tab
 * in flContent. onCreateView inflates the view once and caches it; initViews then registers the
 * tab listener and fires the request. On success, the title list is stored before any tab is
 * added. This order matters because TabLayout selects the first tab added, and onTabSelected reads
 * that list. Each selection replaces the child fragment with a new FragmentMarketDetail built from
 * the matching bean's typeId.
 */
package com.galrevel.app.manager.cate;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.R;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.market.FragmentMarketDetail;
import com.galrevel.app.main.model.market.MarketHead;
import com.leo.baseui.ui.LoadingDataTipsView;
import com.leo.baseui.viewpager.AutoViewPager;
import com.leo.imageloader.ImageConfig;
import com.leo.imageloader.ImageLoader;
import com.leo.utils.CheckUtils;

import java.util.List;

public class FragmenCate extends Fragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    private TabLayout mTab;
    private LoadingDataTipsView mLoadingDataTipsView;
    private FragmentManager mFm;
    /**
     * Parallel to the tabs: tab position i maps to element i, because tabs are added in list
     * order.
     */
    private List<MarketHead.TitleTypeListBean> mTitleTypeList;
    private View mView;
    private FragmentMarketDetail mFragmentMarketDetail;
    /**
     * Assigned once, when the view is first inflated, and reused along with the cached view.
     */
    public AutoViewPager viewPager;

    /**
     * Arguments set before attachment are kept by the framework when it recreates the fragment.
     */
    public static FragmenCate newInstance(String area) {
        Bundle args = new Bundle();
        args.putString("area", area);
        FragmenCate fragment = new FragmenCate();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is cached, so later calls return the same view and the tabs are not requested
        // or added a second time.
        if (mView == null) {
            // Inflating uses the container's context, so container must be non-null here.
            mView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_market, container, false);
            viewPager = mView.findViewById(R.id.viewpager);
            // A child manager ties the detail fragments to this fragment's lifecycle.
            mFm = getChildFragmentManager();
            initViews();
        }
        return mView;
    }

    private void initViews() {
        mLoadingDataTipsView = mView.findViewById(cn.sybemex.R.id.loading);
        mTab = mView.findViewById(R.id.tab);
        // The listener is registered before any tab exists, so the automatic selection of the
        // first added tab reaches onTabSelected.
        mTab.addOnTabSelectedListener(this);

        requestTabs();
    }

    private void requestTabs() {
        RxHttpUtils.createApi(ApiService.class)
                .getMarketHead()
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<MarketHead>() {
                    @Override
                    protected void success(MarketHead marketHead) {
                        if (marketHead != null && CheckUtils.isNotEmpty(marketHead.titleTypeList)) {
                            // Must be stored before the loop: adding the first tab selects it and
                            // calls onTabSelected, which indexes into this list.
                            mTitleTypeList = marketHead.titleTypeList;
                            for (MarketHead.TitleTypeListBean titleTypeListBean : marketHead.titleTypeList) {
                                // Each tab gets its own custom view, inflated into mTab's layout
                                // params without being attached, with its icon loaded from
                                // typeLogo.
                                View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab, mTab, false);
                                ImageView iv = tabView.findViewById(R.id.icon);
                                ImageLoader.displayImage(getActivity(), new ImageConfig.Builder().url(titleTypeListBean.typeLogo).into(iv).build());
                                mTab.addTab(mTab.newTab().
                                        setCustomView(tabView)
                                        .setText(titleTypeListBean.typeName));
                            }
                        }
                    }

                    // Errors are ignored, which leaves the tab bar empty and shows no detail
                    // fragment.
                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int index = tab.getPosition();
        if (!CheckUtils.isEmpty(mTitleTypeList) || mTitleTypeList.size() <= index) {
            MarketHead.TitleTypeListBean titleTypeListBean = mTitleTypeList.get(index);
            mFragmentMarketDetail = FragmentMarketDetail.newInstance(titleTypeListBean.typeId);
            // replace drops any previous detail fragment. commitAllowingStateLoss lets the first
            // selection, which comes from the async callback, commit even after the state is
            // saved; the cost is that this change may be lost on restore.
            mFm.beginTransaction()
                    .replace(R.id.flContent, mFragmentMarketDetail)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Tapping the current tab does nothing, so the existing detail fragment and its state stay.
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
