package com.galrevel.app.main.order.adapter;

import com.galrevel.app.main.model.HeadModel;
import com.galrevel.app.main.model.MainBannerModel;
import com.galrevel.app.main.model.order.SessionModel;
import com.galrevel.app.main.model.order.StoreModel;
import com.galrevel.app.main.order.provider.GoodsProvider;
import com.galrevel.app.main.order.provider.HeadProvider;
import com.galrevel.app.main.order.provider.MainBannerProvider;
import com.galrevel.app.main.order.provider.SessionProvider;
import com.galrevel.app.main.order.provider.StoreProvider;
import com.leo.baseui.mutiType.listFragment.ListAdapter2;

/**
 * Home list adapter: head, banner, session tabs and one StoreModel card per shop. SessionModel
 * must be registered, because FragmentMain looks up its view type with indexOf.
 */
public class MainAdapter extends ListAdapter2 {
    public MainAdapter(GoodsProvider.GoodsCallback goodsCallback, SessionProvider.Callback sessionCallback) {
        register(HeadModel.class, new HeadProvider());
        register(MainBannerModel.class, new MainBannerProvider());
        register(SessionModel.class, new SessionProvider(sessionCallback));
        register(StoreModel.class, new StoreProvider(goodsCallback));
    }
}
