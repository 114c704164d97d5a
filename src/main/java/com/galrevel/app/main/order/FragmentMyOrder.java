/*
 * Lists the user's orders grouped under day headers and pages backward in time, one request per
 * load. dateTime holds the day to request as Unix seconds: it starts at now, and after each
 * non-empty reply it moves to the day before the oldest order returned, so onLoadMore fetches
 * older orders while onRefresh resets it to now. An empty reply for today shows a no-orders
 * message, while an empty reply for an earlier day ends paging.
 */
package com.galrevel.app.main.order;

import android.os.Bundle;
import android.text.TextUtils;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.order.MyOrderModel;
import com.galrevel.app.main.order.adapter.MyOrderAdapter;
import com.galrevel.app.main.order.provider.OrderDateModel;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.leo.baseui.mutiType.base.Items;
import com.leo.baseui.mutiType.listFragment.ListFragment2;
import com.leo.utils.CheckUtils;
import com.leo.utils.DateUtils;

public class FragmentMyOrder extends ListFragment2<MyOrderAdapter> {

    /**
     * Seconds, not milliseconds; it is sent to the server formatted as yyyy-MM-dd.
     */
    public long dateTime = System.currentTimeMillis() / 1000;

    @Override
    public MyOrderAdapter getAdapter() {
        return new MyOrderAdapter();
    }

    public static FragmentMyOrder newInstance() {
        Bundle args = new Bundle();
        FragmentMyOrder fragment = new FragmentMyOrder();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        getParams();
        requestData();
    }

    private void requestData() {
        RxHttpUtils.createApi(ApiService.class).getMyOrder(UserPrefManager.getToken(getActivity()),
                DateUtils.getTimeString(dateTime, "yyyy-MM-dd"))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<MyOrderModel>() {

                    // A network error stops the refresh indicator and shows the error state.
                    @Override
                    protected void onError(String msg) {
                        setRefreshComplete();
                        handlerErrorMsg(true, null,null);
                    }

                    @Override
                    protected void success(MyOrderModel myOrderModel) {
                        hideNoDataLoading();
                        setRefreshComplete();
                        if (myOrderModel != null && !CheckUtils.isEmpty(myOrderModel.orderList)) {
                            Items items = new Items();
                            // The first order and each order on a new day get that day's header
                            // above them.
                            for (int i = 0; i < myOrderModel.orderList.size(); i++) {
                                MyOrderModel.OrderListBean orderListBean = myOrderModel.orderList.get(i);
                                // The first order always opens with its own day header.
                                if (i == 0){
                                    items.add(new OrderDateModel(orderListBean.orderDate));
                                }
                                // The last order is appended alone, so the loop never reads past
                                // the end; dates D1, D1, D2 give header D1, order, order, header
                                // D2, order.
                                if (i >= myOrderModel.orderList.size() - 1){
                                    items.add(orderListBean);
                                    break;
                                }
                                MyOrderModel.OrderListBean nextOrderListBean = myOrderModel.orderList.get(i + 1);
                                if (!TextUtils.equals(DateUtils.getTimeString(orderListBean.orderDate,"yyyy-MM-dd"),
                                        DateUtils.getTimeString(nextOrderListBean.orderDate,"yyyy-MM-dd"))){
                                    items.add(orderListBean);
                                    items.add(new OrderDateModel(nextOrderListBean.orderDate));
                                }else {
                                    items.add(orderListBean);
                                }
                            }
                            // Whether the requested day is today is passed to setItems with the
                            // new items.
                            setItems(items,
                                    TextUtils.equals(DateUtils.getTimeString(dateTime,"yyyy-MM-dd"),
                                    DateUtils.getTimeString(System.currentTimeMillis() / 1000,"yyyy-MM-dd")),15);

                            // The next load asks for the day before the last (oldest) order's day.
                            dateTime = myOrderModel.orderList.get(myOrderModel.orderList.size() - 1).orderDate - 86400;
                        } else if (TextUtils.equals(DateUtils.getTimeString(dateTime,"yyyy-MM-dd"),
                                DateUtils.getTimeString(System.currentTimeMillis() / 1000,"yyyy-MM-dd"))) {
                            showNoDataErrorMsg("暂无订单内容");
                        } else {
                            // No older orders: the list stays and the footer goes.
                            setLoadMoreOver();
                        }
                    }

                    @Override
                    protected void fail(int code) {
                        setRefreshComplete();
                        handlerErrorMsg(true,"获取订单失败","获取订单失败");
                    }
                });
    }

    private void getParams() {

    }

    /**
     * Requests the day stored by the last successful load, which is older than the rows already
     * shown.
     */
    @Override
    public void onLoadMore() {
        requestData();
    }

    @Override
    public void onRefresh() {
        // Refresh starts the paging over from the current day.
        dateTime = System.currentTimeMillis() / 1000;
        requestData();
    }
}
