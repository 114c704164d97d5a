/*
 * Three-column grid list for the more-categories page, built on ListFragment2. onInit seeds it
 * with one HeadModel row, then adds two MoreModel cells right away and a banner row whenever its
 * request succeeds. Each group is inserted at an offset computed from the sizes of the groups
 * before it, so the order stays header, banner, cells. The span lookup makes MoreModel items one
 * column wide and every other item a full row.
 */
package com.galrevel.app.main;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.adapter.MoreMainAdapter;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.HeadModel;
import com.galrevel.app.main.model.MainBannerModel;
import com.galrevel.app.more.model.MoreModel;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.leo.baseui.mutiType.base.Items;
import com.leo.baseui.mutiType.listFragment.ListFragment2;
import com.leo.utils.CheckUtils;

public class FragmentMoreMain extends ListFragment2<MoreMainAdapter> {

    private MoreMainAdapter mMoreMainAdapter;

    private Items mHeadItems;
    private Items mBannerItems = new Items();
    private Items mMoreItems;

    public static FragmentMoreMain newInstance() {

        Bundle args = new Bundle();

        FragmentMoreMain fragment = new FragmentMoreMain();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void preInit() {
        super.preInit();
        // getAdapter returns this field, so preInit must have run before anything asks for the
        // adapter.
        mMoreMainAdapter = new MoreMainAdapter();
    }

    @Override
    public MoreMainAdapter getAdapter() {
        return mMoreMainAdapter;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        mHeadItems = new Items();
        mHeadItems.add(new HeadModel());

        mMoreItems = new Items();

        hideNoDataLoading();
        setItems(mHeadItems);
        // Load-more is off, so onLoadMore is never needed.
        setHasLoadMore(false);
        requestBanner();
        requestMore();
    }

    private void requestBanner() {
        RxHttpUtils.createApi(ApiService.class)
                .getBanner(UserPrefManager.getToken(getActivity()))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<MainBannerModel>() {
                    @Override
                    protected void success(MainBannerModel mainBannerModel) {
                        if (null != mainBannerModel && mainBannerModel.status == 0) {
                            if (CheckUtils.isNotEmpty(mBannerItems))
                                mBannerItems.clear();
                            mBannerItems.add(mainBannerModel);
                            // Inserted right after the header: with one HeadModel that is position
                            // 1. If the two cells already sit at 1 and 2, they shift to 2 and 3.
                            insertRangeItems(mBannerItems, mHeadItems.size());
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    private void requestMore() {
        mMoreItems.add(new MoreModel());
        mMoreItems.add(new MoreModel());

        // The offset is header count plus banner count: 1 + 0 = 1 if the banner has not arrived, 1
        // + 1 = 2 if it has. Either way the cells end up after the banner.
        insertRangeItems(mMoreItems, mHeadItems.size() + mBannerItems.size());
    }


    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Refreshing reloads nothing; it only ends the refresh indicator.
        setRefreshComplete();
    }


    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {

        // Three columns per row, so three MoreModel cells fill a row and any other item takes all
        // three.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // MoreModel items take one column, everything else spans the full row
                return mMoreMainAdapter.getItem(position) instanceof MoreModel ? 1 : 3;
            }
        });
        return gridLayoutManager;
    }
}
