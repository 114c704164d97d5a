package com.galrevel.app.main.order.adapter;

import com.galrevel.app.main.model.order.StoreModel;
import com.galrevel.app.main.order.provider.GoodsProvider;
import com.leo.baseui.mutiType.listFragment.ListAdapter2;

/**
 * Product grid adapter. Each ShopProductListBean row is drawn by one shared GoodsProvider.
 */
public class GoodsAdapter extends ListAdapter2 {

    private GoodsProvider mGoodsProvider;

    public GoodsAdapter(boolean isShow, GoodsProvider.GoodsCallback callback) {
        mGoodsProvider = new GoodsProvider(isShow, callback);
        register(StoreModel.ShopProductListBean.class, mGoodsProvider);
    }

    /**
     * The store is handed to every add-to-cart callback of the rows.
     */
    public void setStoreModel(StoreModel storeModel) {
        mGoodsProvider.setStoreModel(storeModel);
    }
}
