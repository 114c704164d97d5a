/*
 * Shows a list of orders fetched from the server and lets the user mark an order as delivered.
 * newInstance stores a type in the fragment arguments, and preInit reads it back before building
 * the OrderAdapter. Type 0 gives rows a send button; any other type gives rows without one. The
 * adapter's send callback posts status "5" for the chosen order and then calls requestData, which
 * is also what onInit and onRefresh call to fill or reload the whole list.
 */
package com.galrevel.app.manager.order;

import android.os.Bundle;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.R;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.manager.order.adapter.OrderAdapter;
import com.galrevel.app.manager.order.model.OrderModel;
import com.galrevel.app.utils.AppUtilsKt;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.leo.baseui.mutiType.base.Items;
import com.leo.baseui.mutiType.listFragment.ListFragment2;
import com.leo.utils.CheckUtils;

public class FragmentOrderList extends ListFragment2<OrderAdapter> {
    /**
     * Bundle key under which newInstance stores the list type and preInit reads it back.
     */
    private static final String KEY_TYPE = "type";

    /**
     * Use this factory instead of the constructor: the type travels in the arguments Bundle, which
     * Android keeps when it recreates the fragment.
     */
    public static FragmentOrderList newInstance(int type) {

        Bundle args = new Bundle();

        FragmentOrderList fragment = new FragmentOrderList();
        args.putInt(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    private OrderAdapter mOrderAdapter;
    /**
     * A value of 0 makes rows show the send button and requests order status "2"; any other value
     * requests "5". It stays 0 when no arguments are set.
     */
    private int mType;

    @Override
    public OrderAdapter getAdapter() {
        return mOrderAdapter;
    }

    @Override
    protected void preInit() {
        super.preInit();
        // With no arguments mType keeps its default of 0, so the fragment behaves as the send
        // list.
        if (getArguments() != null) {
            mType = getArguments().getInt(KEY_TYPE);
        }
        mRootView.setBackgroundColor(getActivity().getResources().getColor(R.color.bgGray));
        // Runs when a row's send button is pressed, with the id that OrderListBeanProvider chose.
        // It posts status "5" to the manager endpoint for the business type and to the regular one
        // otherwise.
        mOrderAdapter = new OrderAdapter(mType == 0, orderId -> {
            showNoDataLoading();
            ApiService api = RxHttpUtils.createApi(ApiService.class);
            String token = UserPrefManager.getToken(getActivity());
            (AppUtilsKt.isTypeBusine() ? api.updateManagerShipUpStatus(token, orderId, "5") : api.updateShipUpStatus(token, orderId, "5"))
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new AppObserver<StatusModel>() {
                        @Override
                        protected void success(StatusModel statusModel) {
                            // Only status 0 counts as success. The follow-up requestData reloads
                            // the list, and its success path hides the loading view.
                            if (statusModel != null && statusModel.status == 0) {
                                ToastUtils.showToast(getContext(), "已配送更新成功");
                                requestData();
                            } else {
                                ToastUtils.showToast(getContext(), "更新失败");
                            }
                        }

                        @Override
                        protected void fail(int code) {
                            // The failure paths start no reload, so they must hide the loading
                            // view themselves.
                            hideNoDataLoading();
                            ToastUtils.showToast(getContext(), "更新失败");
                        }

                        @Override
                        protected void onError(String errorMsg) {
                            hideNoDataLoading();
                            ToastUtils.showNetError(getContext());

                        }
                    });
        });
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // requestData sends no page argument and loads the whole list in one request, so load-more
        // is off and onLoadMore does nothing.
        setHasLoadMore(false);
        requestData();
    }

    private void requestData() {
        // Cate and Market types use getManagerOrder, and all other types use getOrder. Both get
        // the token, "2" for type 0 or else "5", and "1" for the business type or else "0". For
        // example, type 1 under the business type sends ("5", "1").
        if (AppUtilsKt.isTypeCate() || AppUtilsKt.isTypeMarket()) {
            RxHttpUtils.createApi(ApiService.class)
                    .getManagerOrder(UserPrefManager.getToken(getActivity()), mType == 0 ? "2" : "5", AppUtilsKt.isTypeBusine() ? "1" : "0")
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new AppObserver<OrderModel>() {
                        @Override
                        protected void onError(String errorMsg) {
                            // Network errors pass null texts, leaving the message choice to
                            // handlerErrorMsg.
                            handlerErrorMsg(true, null, null);
                        }

                        @Override
                        protected void success(OrderModel myOrderModel) {
                            hideNoDataLoading();
                            setRefreshComplete();
                            // A missing body and a non-zero status are both treated as a failed
                            // fetch.
                            if (myOrderModel == null || myOrderModel.status != 0) {
                                handlerErrorMsg(true, "获取订单失败", "获取订单失败");
                                return;
                            }
                            // Clearing the items here keeps rows from an earlier load from staying
                            // on screen behind the empty message.
                            if (CheckUtils.isEmpty(myOrderModel.orderList)) {
                                mOrderAdapter.getItems().clear();
                                mOrderAdapter.notifyDataSetChanged();
                                showNoDataErrorMsg("暂无订单内容");
                            } else {
                                // The rows are copied into a new Items list before being handed to
                                // setItems.
                                Items items = new Items();
                                items.addAll(myOrderModel.orderList);
                                setItems(items);
                            }
                        }
                    });
        } else {
            // This branch handles the response the same way as the one above; only the endpoint
            // differs.
            RxHttpUtils.createApi(ApiService.class)
                    .getOrder(UserPrefManager.getToken(getActivity()), mType == 0 ? "2" : "5", AppUtilsKt.isTypeBusine() ? "1" : "0")
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new AppObserver<OrderModel>() {
                        @Override
                        protected void onError(String errorMsg) {
                            handlerErrorMsg(true, null ,null);
                        }

                        @Override
                        protected void success(OrderModel myOrderModel) {
                            hideNoDataLoading();
                            setRefreshComplete();
                            if (myOrderModel == null || myOrderModel.status != 0) {
                                handlerErrorMsg(true, "获取订单失败", "获取订单失败");
                                return;
                            }
                            if (CheckUtils.isEmpty(myOrderModel.orderList)) {
                                mOrderAdapter.getItems().clear();
                                mOrderAdapter.notifyDataSetChanged();
                                showNoDataErrorMsg("暂无订单内容");
                            } else {
                                Items items = new Items();
                                items.addAll(myOrderModel.orderList);
                                setItems(items);
                            }
                        }
                    });
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reruns the full request.
        requestData();
    }
}
