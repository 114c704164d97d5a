package com.galrevel.app.main.order.adapter;

import com.galrevel.app.main.model.cart.CartListModel;
import com.galrevel.app.main.order.provider.ShopingcarProvider;
import com.leo.baseui.mutiType.listFragment.ListAdapter2;

/**
 * Cart list adapter. Each ShoppingcartListBean row is drawn by ShopingcarProvider.
 */
public class CartAdapter extends ListAdapter2 {
    public CartAdapter(ShopingcarProvider.Callback callback) {
        register(CartListModel.ShoppingcartListBean.class, new ShopingcarProvider(callback));
    }
}
