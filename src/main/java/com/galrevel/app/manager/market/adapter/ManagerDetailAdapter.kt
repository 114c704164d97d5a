/*
 * Sets up a multi-type list adapter that draws ProuctListItem rows with ManagerProvider, which
 * gets the click callback, and CateListItem rows with ManagerCateProvider.
 */
package com.galrevel.app.manager.market.adapter

import com.galrevel.app.manager.market.provider.ManagerCateProvider
import com.galrevel.app.manager.market.provider.ManagerProvider
import com.galrevel.app.model.manager.CateListItem
import com.galrevel.app.model.manager.ProuctListItem
import com.leo.baseui.mutiType.listFragment.ListAdapter2

class ManagerDetailAdapter(callback: ManagerProvider.GoodsCallback) : ListAdapter2() {
    init {
        register(ProuctListItem::class.java, ManagerProvider(callback))
        register(CateListItem::class.java,ManagerCateProvider())
    }
}
