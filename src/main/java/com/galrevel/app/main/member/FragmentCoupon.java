/*
 * Coupon list screen: it fetches coupons with the saved user token, then fills the list from
 * couponsList or shows a message when nothing usable came back. Paging is switched off, so a
 * pull-to-refresh simply repeats the same single request.
 */
package com.galrevel.app.main.member;

import android.os.Bundle;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.member.adapter.CouponAdapter;
import com.galrevel.app.main.model.member.CouponModel;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.leo.baseui.mutiType.base.Items;
import com.leo.baseui.mutiType.listFragment.ListAdapter2;
import com.leo.baseui.mutiType.listFragment.ListFragment2;
import com.leo.utils.CheckUtils;

public class FragmentCoupon extends ListFragment2 {

    @Override
    public ListAdapter2 getAdapter() {
        return new CouponAdapter();
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // All coupons come in one response, so load-more stays off and onLoadMore is left empty.
        setHasLoadMore(false);
        requestData();
    }

    public static FragmentCoupon newInstance() {
        Bundle args = new Bundle();
        FragmentCoupon fragment = new FragmentCoupon();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        requestData();
    }

    /**
     * Subscribes on the schedulers set by Transformer.switchSchedulers, then routes the result to
     * the two callbacks below.
     */
    private void requestData() {
        RxHttpUtils.createApi(ApiService.class)
                .getCoupon(UserPrefManager.getToken(getActivity()))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<CouponModel>() {
                    @Override
                    protected void onError(String errorMsg) {
                        // Passes null messages, unlike the empty-result branch below, which passes
                        // text for both.
                        handlerErrorMsg(true, null, null);
                    }

                    @Override
                    protected void success(CouponModel data) {
                        setRefreshComplete();
                        hideNoDataLoading();
                        // A missing body, any status other than 0, or an empty couponsList each
                        // show the coming-online message; a model whose status was never set keeps
                        // BaseModel's -1 and lands here too.
                        if (data == null || data.status != 0 || CheckUtils.isEmpty(data.couponsList)) {
                            handlerErrorMsg(true, "优惠券功能正在上线中", "优惠券功能正在上线中");
                            return;
                        }
                        // Items wraps the beans, which CouponAdapter maps to CouponProvider by
                        // their class.
                        Items items = new Items();
                        items.addAll(data.couponsList);
                        setItems(items);
                    }
                });
    }
}
