/*
 * Registers one shared ManagerSellerProvider for ProuctListItem rows in this list adapter and
 * forwards updateType calls directly to that provider instance.
 */
package com.galrevel.app.manager.busine.adapter

import com.galrevel.app.manager.busine.provider.ManagerSellerProvider
import com.galrevel.app.model.manager.ProuctListItem
import com.leo.baseui.mutiType.listFragment.ListAdapter2

class FragmentBusineAdapter : ListAdapter2() {

    private val provider = ManagerSellerProvider()

    init {
        register(ProuctListItem::class.java, provider)
    }

    fun updateType(type: Int) {
        provider.updateType(type)
    }
}
