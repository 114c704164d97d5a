/*
 * Shows a paged product list for one sub-type. topType chooses the endpoint: TYPE_TAKE goes to
 * getBusniessProduct, anything else to getShopProduct, both called with type, page and LIMIT. A
 * refresh resets page to FIRST_PAGE, a load-more requests the current page, and a success handler
 * advances page only after a full page. The list is registered with EventBus only while resumed; a
 * ProuctListItem event replaces topType and reloads, which can switch the endpoint. Every returned
 * item has its type field set before reaching the adapter.
 */
package com.galrevel.app.manager.busine

import android.os.Bundle

import com.allen.library.RxHttpUtils
import com.allen.library.interceptor.Transformer
import com.galrevel.app.common.AppObserver
import com.galrevel.app.main.api.ApiService
import com.galrevel.app.manager.busine.adapter.FragmentBusineAdapter
import com.galrevel.app.model.manager.ManagerSellerProduce
import com.galrevel.app.model.manager.ProuctListItem
import com.leo.baseui.mutiType.base.Items
import com.leo.baseui.mutiType.listFragment.ListFragment2

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FragmentBusineList :ListFragment2<FragmentBusineAdapter>() {
    /**
     * Next page to request; changed only by onRefresh and the success handlers.
     */
    private var page = 1
    private lateinit var mAdapter: FragmentBusineAdapter
    private var type=0
    /**
     * Chooses the endpoint and is handed to the adapter once in preInit; onEvent changes it later
     * without calling updateType again.
     */
    private var topType=0
    companion object {
        private const val KEY_SUB_TYPE = "subType"
        const val FIRST_PAGE=1
        const val LIMIT=20
        fun newInstance(topType: Int, type: Int)= FragmentBusineList().apply {
           arguments= Bundle().apply {
               putInt(FragmentBusineAllList.KEY_TYPE,topType)
               putInt(KEY_SUB_TYPE,type)
           }
        }
    }

    override fun preInit() {
        super.preInit()
        mAdapter=FragmentBusineAdapter()
        // Runs before updateType so the adapter gets the argument value rather than the default 0.
        getParams()
        mAdapter.updateType(topType)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Paired with register in onResume; EventBus throws if the same subscriber is registered
        // twice, and this pairing keeps each register matched by one unregister.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onEvent(item:ProuctListItem){
        // Every resumed list receives the event; an item with type 2 makes the reload go to
        // getBusniessProduct.
        topType=item.type
        onRefresh()
    }

    private fun getParams(){
        arguments?.apply {
            topType=getInt(FragmentBusineAllList.KEY_TYPE)
            type=getInt(KEY_SUB_TYPE)
        }
    }

    override fun getAdapter(): FragmentBusineAdapter =mAdapter

    override fun onLoadMore() {
        // Since page was advanced only after a full page, this fetches the next page after 20
        // items and the same page again after a short one.
        requestData()
    }

    override fun onRefresh() {
        page=FIRST_PAGE
        requestData()
    }

    override fun onInit(savedInstanceState: Bundle?) {

        requestData()
    }

    private fun  requestData(){
        if (topType==FragmentBusineAllList.TYPE_TAKE){
            RxHttpUtils.createApi(ApiService::class.java).getBusniessProduct(
                    type,page,LIMIT
            ).compose(Transformer.switchSchedulers())
                    .subscribe(object : AppObserver<ManagerSellerProduce>(){
                        override fun success(produce: ManagerSellerProduce?) {
                            // Both run before any null check, so the loading and refresh
                            // indicators stop even when produce or its list is null.
                            hideNoDataLoading()
                            setRefreshComplete()
                            produce?.apply {
                                prouctList?.apply {
                                    // An empty first page shows the placeholder and stops. An
                                    // empty later page still reaches setItems, and page stays the
                                    // same.
                                    if (isEmpty()&&page==FIRST_PAGE) {
                                        showNoDataErrorMsg("暂无内容")
                                        return
                                    }
                                    forEach {
                                        // Equal to topType here, since this branch runs only when
                                        // topType is TYPE_TAKE.
                                        it.type= FragmentBusineAllList.TYPE_TAKE
                                    }
                                    var items= Items()
                                    items.addAll(this)
                                    // Second argument tells setItems whether this is the first
                                    // page.
                                    setItems(items,page==FIRST_PAGE, LIMIT)
                                    // With LIMIT 20, a 20-item page moves page to the next page. A
                                    // 13-item page leaves page unchanged.
                                    if (items.size>= LIMIT){
                                        page=page+1
                                    }
                                }
                            }
                        }

                        override fun onError(message: String?) {
                            // Passes whether the failed request was for the first page.
                            handlerErrorMsg(page==FIRST_PAGE,null,null)
                        }

                    })
        }else{
            // Reached for any topType other than TYPE_TAKE, including the default 0.
            RxHttpUtils.createApi(ApiService::class.java).getShopProduct(
                    type,page,LIMIT
            ).compose(Transformer.switchSchedulers())
                    .subscribe(object : AppObserver<ManagerSellerProduce>(){
                        override fun success(produce: ManagerSellerProduce?) {
                            hideNoDataLoading()
                            setRefreshComplete()
                            produce?.apply {

                                prouctList?.apply {

                                    if (isEmpty()&&page==FIRST_PAGE) {
                                        showNoDataErrorMsg("暂无内容")
                                        return
                                    }
                                    forEach {
                                        // Uses topType as it is now, which onEvent may have
                                        // changed since the arguments were read.
                                        it.type= topType
                                    }
                                    var items= Items()
                                    items.addAll(this)
                                    setItems(items,page==FIRST_PAGE, LIMIT)
                                    // Same paging rule as the other branch: only a page of LIMIT
                                    // or more items moves page forward.
                                    if (items.size>= LIMIT){
                                        page=page+1
                                    }
                                }
                            }
                        }

                        override fun onError(message: String?) {
                            handlerErrorMsg(page==FIRST_PAGE,null,null)
                        }

                    })
        }
    }
}
