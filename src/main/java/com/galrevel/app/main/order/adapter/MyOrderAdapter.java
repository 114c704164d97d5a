/*
 * Tells the list which provider draws each item class: OrderDateModel items use OrderDateProvider
 * and MyOrderModel.OrderListBean items use OrderListBeanProvider. Both are registered in the
 * constructor, so they are known before any item is bound.
 */
package com.galrevel.app.main.order.adapter;

import com.galrevel.app.main.model.order.MyOrderModel;
import com.galrevel.app.main.order.provider.OrderDateModel;
import com.galrevel.app.main.order.provider.OrderDateProvider;
import com.galrevel.app.main.order.provider.OrderListBeanProvider;
import com.leo.baseui.mutiType.listFragment.ListAdapter2;

/**
 * My orders adapter: date header rows and order rows.
 */
public class MyOrderAdapter extends ListAdapter2 {
    public MyOrderAdapter() {
        register(OrderDateModel.class, new OrderDateProvider());
        register(MyOrderModel.OrderListBean.class, new OrderListBeanProvider());
    }
}
