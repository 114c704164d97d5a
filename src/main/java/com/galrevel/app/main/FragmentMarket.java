/*
 * Market tab page with an area label, a banner carousel, and a tab strip where each tab swaps a
 * FragmentMarketDetail into the content frame. The area arrives as a JSON string argument and is
 * parsed once in onCreateView. A DefaultAddressBean posted on EventBus can replace it later, and
 * tapping the label sends the current area back out as JSON to SelectAddressActivity. initViews
 * starts two independent network requests, one for tabs and one for the banner. The tab list they
 * fill is shared with onTabSelected, which indexes into it by tab position. The view and the
 * EventBus registration are created once per fragment instance, and the registration is dropped in
 * onDestroy.
 */
package com.galrevel.app.main;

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
import com.galrevel.app.address.model.DefaultSelectModel;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.market.FragmentMarketDetail;
import com.galrevel.app.main.model.MainBannerModel;
import com.galrevel.app.main.model.market.MarketHead;
import com.galrevel.app.main.order.adapter.MyViewPagerAdapter;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.google.gson.Gson;
import com.leo.baseui.ui.LoadingDataTipsView;
import com.leo.baseui.viewpager.AutoViewPager;
import com.leo.imageloader.ImageConfig;
import com.leo.imageloader.ImageLoader;
import com.leo.utils.AndroidUtils;
import com.leo.utils.CheckUtils;
import com.leo.viewpagerindicator.InfiniteIconPageIndicator;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 集市
 */
public class FragmentMarket extends Fragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    private View mView;

    private FragmentMarketDetail mFragmentMarketDetail;
    private FragmentManager mFm;

    private TabLayout mTab;

    /**
     * Tab definitions from the last successful head request; tab position N maps to element N,
     * because tabs are added in list order.
     */
    private List<MarketHead.TitleTypeListBean> mTitleTypeList;

    private LoadingDataTipsView mLoadingDataTipsView;

    /**
     * The area is passed as a JSON string under the key "area" and parsed back in getParams.
     */
    public static FragmentMarket newInstance(String area) {

        Bundle args = new Bundle();
        args.putString("area", area);
        FragmentMarket fragment = new FragmentMarket();
        fragment.setArguments(args);
        return fragment;
    }


    private TextView mTvArea;

    private String mAreaStr;

    /**
     * Current area. It is parsed from the argument, replaced by onEvent, and serialized again on a
     * label click. It is null when no area argument was given.
     */
    private DefaultSelectModel.DefaultAddressBean mAreaModel;

    /**
     * EventBus calls this for each posted DefaultAddressBean once onCreateView has registered the
     * fragment. It updates both the label and the model that the next label click sends out.
     */
    @Subscribe
    public void onEvent(DefaultSelectModel.DefaultAddressBean addressBean) {
        mAreaModel = addressBean;
        mTvArea.setText(addressBean.districtName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the single register call in onCreateView; without it EventBus would keep a
        // reference to, and deliver to, a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so parsing, view setup, both requests and EventBus
        // registration happen only on the first call. Later calls return the same view.
        if (null == mView) {
            // Must run before setText(getName()) so the label starts with the district from the
            // argument.
            getParams();
            mView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_market, container, false);
            mTvArea = mView.findViewById(R.id.tvArea);
            mTvArea.setOnClickListener(this);
            mTvArea.setText(getName());
            viewPager = (AutoViewPager) mView.findViewById(R.id.viewpager);
            indicator = (InfiniteIconPageIndicator) mView.findViewById(R.id.icon_indicator);
            mFm = getChildFragmentManager();
            initViews();
            EventBus.getDefault().register(this);
        }
        return mView;
    }

    public String getName() {
        // Falls back to an empty label when there is no area or the area has no district name.
        return CheckUtils.isEmpty(mAreaModel) || CheckUtils.isEmpty(mAreaModel.districtName) ? "" : mAreaModel.districtName;
    }

    private void getParams() {
        mAreaStr = getArguments().getString("area");
        mAreaModel = new Gson().fromJson(mAreaStr, DefaultSelectModel.DefaultAddressBean.class);
    }

    private void initViews() {
        mLoadingDataTipsView = (LoadingDataTipsView) mView.findViewById(R.id.loading);
        mTab = mView.findViewById(R.id.tab);
        // The listener is attached before requestTabs adds any tab, so selecting the first tab
        // reaches onTabSelected.
        mTab.addOnTabSelectedListener(this);
        requestTabs();
        requestBanner();
    }

    public AutoViewPager viewPager;
    public InfiniteIconPageIndicator indicator;

    private void requestBanner() {
        RxHttpUtils.createApi(ApiService.class)
                .getBanner(UserPrefManager.getToken(getActivity()))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<MainBannerModel>() {
                    @Override
                    protected void success(MainBannerModel mainBannerModel) {
                        if (null != mainBannerModel && mainBannerModel.status == 0) {
                            // The adapter is created only on the first successful response; later
                            // responses reuse it and only pass it the new list.
                            MyViewPagerAdapter adapter = (MyViewPagerAdapter) viewPager.getAdapter();
                            if (null == adapter) {
                                int width = AndroidUtils.getDisplayWidth(getContext());
                                ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                                // The banner height is half the screen width, giving a 2:1 box;
                                // for example, a 1080 px wide display gives 540 px.
                                params.height = (int) (width * 1.0f / 2);
                                viewPager.setLayoutParams(params);
                                adapter = new MyViewPagerAdapter(getContext());
                                viewPager.setAdapter(adapter);
                            }
                            adapter.addList(mainBannerModel.list);
                            viewPager.setScrollDurationFactor(2);
                            indicator.setViewPager(viewPager);
                            // Auto-scroll is paused while the indicator recounts pages from the
                            // adapter, then restarted over the updated data.
                            viewPager.stopAutoScroll();
                            indicator.notifyDataSetChanged();
                            viewPager.startAutoScroll();
                        }
                    }

                    // Failures are ignored; the banner keeps whatever it showed before.
                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    private void requestTabs() {
        RxHttpUtils.createApi(ApiService.class)
                .getMarketHead()
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<MarketHead>() {
                    @Override
                    protected void success(MarketHead marketHead) {
                        if (null != marketHead && CheckUtils.isNotEmpty(marketHead.titleTypeList)) {
                            // Stored before any tab is added, because TabLayout selects the first
                            // tab added, which calls onTabSelected at once and reads this list.
                            mTitleTypeList = marketHead.titleTypeList;
                            for (MarketHead.TitleTypeListBean titleTypeListBean : marketHead.titleTypeList) {
                                // Each tab gets its own item_tab view whose icon is loaded from
                                // typeLogo; the tab text is typeName.
                                View view = LayoutInflater.from(FragmentMarket.this.getActivity()).inflate(R.layout.item_tab, mTab, false);
                                ImageView iv = (ImageView) view.findViewById(R.id.icon);
                                ImageLoader.displayImage(getActivity(),
                                        new ImageConfig.Builder()
                                                .url(titleTypeListBean.typeLogo)
                                                .into(iv).build());
                                mTab.addTab(mTab.newTab().setCustomView(view).setText(titleTypeListBean.typeName));
                            }
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab position indexes straight into mTitleTypeList, matching the order in which
        // requestTabs added the tabs.
        int index = tab.getPosition();
        if (CheckUtils.isEmpty(mTitleTypeList) && mTitleTypeList.size() > index) {
            return;
        }
        MarketHead.TitleTypeListBean titleTypeListBean = mTitleTypeList.get(index);
        // Every selection builds a new detail fragment for that tab's typeId, replacing whatever
        // flContent held.
        mFragmentMarketDetail = FragmentMarketDetail.newInstance(titleTypeListBean.typeId);
        // commitAllowingStateLoss lets the swap run even after the host state has been saved,
        // where a plain commit would throw.
        mFm.beginTransaction().replace(R.id.flContent, mFragmentMarketDetail).
                commitAllowingStateLoss();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvArea:
                // Sends the current area as JSON so the selection screen starts from it.
                SelectAddressActivity.start(getActivity(),new Gson().toJson(mAreaModel));
                break;
        }
    }
}
