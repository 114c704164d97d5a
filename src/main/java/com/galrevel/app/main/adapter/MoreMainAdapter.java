/*
 * Registers three model-to-provider pairings on a ListAdapter2 in its constructor, so list items
 * of type MainBannerModel, MoreModel or HeadModel are each paired with their own provider.
 */
package com.galrevel.app.main.adapter;

import com.galrevel.app.main.model.HeadModel;
import com.galrevel.app.main.model.MainBannerModel;
import com.galrevel.app.main.order.provider.HeadProvider;
import com.galrevel.app.main.order.provider.MainBannerProvider;
import com.galrevel.app.more.model.MoreModel;
import com.galrevel.app.more.provider.MoreProvider;
import com.leo.baseui.mutiType.listFragment.ListAdapter2;

public class MoreMainAdapter extends ListAdapter2 {
    public MoreMainAdapter() {
        register(MainBannerModel.class, new MainBannerProvider());
        register(MoreModel.class, new MoreProvider());
        register(HeadModel.class, new HeadProvider());
    }
}
