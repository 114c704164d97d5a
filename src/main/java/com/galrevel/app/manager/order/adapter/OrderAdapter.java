/*
 * Registers a single row provider, so every OrderListBean item is drawn by OrderListBeanProvider
 * with the given send flag and callback.
 */
package com.galrevel.app.manager.order.adapter;

import com.galrevel.app.manager.order.model.OrderModel;
import com.galrevel.app.manager.order.provider.OrderListBeanProvider;
import com.leo.baseui.mutiType.listFragment.ListAdapter2;

public class OrderAdapter extends ListAdapter2 {
    public OrderAdapter(boolean isSend, OrderListBeanProvider.Callback callback) {
        register(OrderModel.OrderListBean.class,new OrderListBeanProvider(isSend, callback));
    }
}
