/*
 * Adapter for a market list whose rows are StoreModel objects, each drawn by a StoreProvider that
 * receives the caller's GoodsCallback.
 */
package com.galrevel.app.main.market.adapter;

import com.galrevel.app.main.model.order.StoreModel;
import com.galrevel.app.main.order.provider.GoodsProvider;
import com.galrevel.app.main.order.provider.StoreProvider;
import com.leo.baseui.mutiType.listFragment.ListAdapter2;

public class FragmentMarketAdapter extends ListAdapter2 {
    public FragmentMarketAdapter(GoodsProvider.GoodsCallback callback) {
        register(StoreModel.class, new StoreProvider(callback));
    }
}
