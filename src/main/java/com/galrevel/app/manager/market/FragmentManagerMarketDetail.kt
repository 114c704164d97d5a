/*
 * Shows a paged two-column grid of products for one type id and lets the user add a product to the
 * cart from its tile. preInit builds the adapter, whose callback sends tile clicks to
 * requestAddToCart. onInit may add a cart badge, reads the arguments, then fetches the first page
 * from one of two endpoints, chosen by isTypeCate(). mPage is shared by the fetch, refresh and
 * load-more paths. The badge text in mTvNum is set from the cart-count request, raised by one
 * after each successful add, and overwritten by the cart screen's result.
 */
package com.galrevel.app.manager.market

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.allen.library.RxHttpUtils
import com.allen.library.interceptor.Transformer
import com.galrevel.R
import com.galrevel.app.common.AppObserver
import com.galrevel.app.main.api.ApiService
import com.galrevel.app.main.model.StatusModel
import com.galrevel.app.main.model.cart.ShoppingNum
import com.galrevel.app.main.order.ShopCartActivity
import com.galrevel.app.manager.market.adapter.ManagerDetailAdapter
import com.galrevel.app.manager.market.provider.ManagerProvider
import com.galrevel.app.model.manager.CateListItem
import com.galrevel.app.model.manager.ManagerCateProduce
import com.galrevel.app.model.manager.ManagerSellerProduce
import com.galrevel.app.model.manager.ProuctListItem
import com.galrevel.app.utils.AnimUtils
import com.galrevel.app.utils.ToastUtils
import com.galrevel.app.utils.isTypeBusine
import com.galrevel.app.utils.isTypeCate
import com.galrevel.app.utils.subs
import com.leo.baseui.mutiType.base.Items
import com.leo.baseui.mutiType.list.model.Foot
import com.leo.baseui.mutiType.listFragment.ListFragment2

class FragmentManagerMarketDetail : ListFragment2<ManagerDetailAdapter>(), View.OnClickListener {

    /**
     * Next page to request, starting at 1. Only a successful response that is not an empty first
     * page moves it on, so after a failure the next load-more asks for the same page again.
     */
    private var mPage: Int = 1
    companion object {
        private const val KEY_TYPE_ID = "type_id"
        private const val KEY_TYPE = "type"
        /**
         * Page size sent with every product request and also passed to setItems with each page.
         */
        private const val LIMIT = 20

        /**
         * Stores only the type id, so KEY_TYPE is absent and getParams reads mType as the Bundle
         * default of 0.
         */
        fun newInstance(typeId: String): FragmentManagerMarketDetail {
            val args = Bundle()
            args.putString(KEY_TYPE_ID, typeId)
            val fragment = FragmentManagerMarketDetail()
            fragment.arguments = args
            return fragment
        }

        fun newInstance(typeId: String, type: Int): FragmentManagerMarketDetail {
            val args = Bundle()
            args.putString(KEY_TYPE_ID, typeId)
            args.putInt(KEY_TYPE, type)
            val fragment = FragmentManagerMarketDetail()
            fragment.arguments = args
            return fragment
        }
    }

    private var mTypeId: String? = null //类别id
    private var mType = 0
    private var mGoodsAdapter: ManagerDetailAdapter? = null
    private var mRlNum: RelativeLayout? = null
    private var mTvNum: TextView? = null
    /**
     * Created in preInit and used only to post the delayed badge increment; onDestroy clears
     * anything still pending.
     */
    private var mHandler: Handler? = null

    override fun preInit() {
        super.preInit()
        mHandler = Handler()
        // Built in preInit so that getAdapter returns this instance; the callback hands the
        // clicked view and its product to requestAddToCart.
        mGoodsAdapter = ManagerDetailAdapter(object : ManagerProvider.GoodsCallback {
            override fun performClick(view: View, product: ProuctListItem) {
                requestAddToCart(view, product)
            }

        })
    }

    override fun getAdapter(): ManagerDetailAdapter? =mGoodsAdapter
    override fun onInit(savedInstanceState: Bundle?) {
        // The cart badge views are only created in this branch, so mRlNum and mTvNum stay null
        // otherwise, and only here is the badge count requested.
        if (!isTypeBusine()) {
            val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val cartView = LayoutInflater.from(context).inflate(R.layout.item_cart, null, false)
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            mRlNum = cartView.findViewById<RelativeLayout>(R.id.rlNum)
            mTvNum = cartView.findViewById<TextView>(R.id.tvNum)
            val rlCart = cartView.findViewById<RelativeLayout>(R.id.rlRoot)
            rlCart.setOnClickListener(this@FragmentManagerMarketDetail)
            mRootView.addView(cartView, params)
            requestCartNum()
        }

        // Must run before requestShop, because mTypeId is sent as the request's type id;
        // requestCartNum above does not use it.
        getParams()
        requestShop()
    }

    private fun getParams() {
        mTypeId = arguments.getString(KEY_TYPE_ID)
        mType = arguments.getInt(KEY_TYPE)
    }

    private fun requestShop() {
        // Both branches handle the response the same way and differ only in endpoint and response
        // type; the market branch uses the subs extension instead of compose/subscribe.
        if (isTypeCate()) {
            RxHttpUtils.createApi(ApiService::class.java)
                    .getManagerCateProduct(mTypeId, mPage, LIMIT)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(object : AppObserver<ManagerCateProduce>() {
                        override fun success(it: ManagerCateProduce?) {
                            hideNoDataLoading()
                            setRefreshComplete()
                            it?.run {
                                prouctList?.run {
                                    // An empty first page clears the list and shows the empty
                                    // message. An empty later page falls to the else branch and is
                                    // still appended and counted: page 3 empty gives
                                    // setItems(empty, false, 20) and mPage becomes 4.
                                    if (isEmpty() && mPage == 1) {
                                        mGoodsAdapter?.items?.clear()
                                        mGoodsAdapter?.notifyDataSetChanged()
                                        showNoDataErrorMsg("暂无校园超市")
                                    } else {
                                        val items = Items()
                                        items.addAll(this)
                                        // mPage == 1 marks this as the first page, so setItems
                                        // replaces the list rather than appending to it.
                                        setItems(items, mPage == 1, LIMIT)
                                        mPage++
                                    }
                                }

                            }
                        }

                        override fun onError(message: String?) {
                            setRefreshComplete()
                            // mPage is left unchanged, so the next load-more or retry asks for the
                            // same page; the flag tells handlerErrorMsg whether the first page
                            // failed.
                            handlerErrorMsg(mPage == 1, null, null)
                        }

                    })
        } else {
            // Same flow as the category branch, through the market endpoint.
            RxHttpUtils.createApi(ApiService::class.java)
                    .getMarketProduct(mTypeId, mPage, LIMIT)
                    .subs(object : AppObserver<ManagerSellerProduce>() {
                        override fun success(it: ManagerSellerProduce?) {
                            hideNoDataLoading()
                            setRefreshComplete()
                            it?.run {
                                prouctList?.run {
                                    if (isEmpty() && mPage == 1) {
                                        mGoodsAdapter?.items?.clear()
                                        mGoodsAdapter?.notifyDataSetChanged()
                                        showNoDataErrorMsg("暂无校园超市")
                                    } else {
                                        val items = Items()
                                        items.addAll(this)
                                        setItems(items, mPage == 1, LIMIT)
                                        mPage++
                                    }
                                }
                            }
                        }

                        override fun onError(message: String?) {
                            setRefreshComplete()
                            handlerErrorMsg(mPage == 1, null, null)
                        }

                    })
        }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        val gridLayoutManager = GridLayoutManager(context, 2)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Foot and CateListItem rows span both columns, while product tiles take one of
                // the two. For example, a footer after 20 products sits alone on its own row.
                if (mGoodsAdapter?.getItem(position) is Foot) {
                    return 2
                } else if (mGoodsAdapter?.getItem(position) is CateListItem) {
                    return 2
                }
                return 1
            }
        }
        return gridLayoutManager
    }

    private fun requestAddToCart(view: View, product: ProuctListItem) {
        // The loading overlay stays up until one of the three callbacks below hides it.
        showNoDataLoading()
        RxHttpUtils.createApi(ApiService::class.java)
                .addToShopCart(product.productId, 1, "0")
                .compose(Transformer.switchSchedulers())
                .subscribe(object : AppObserver<StatusModel>() {
                    override fun success(t: StatusModel?) {
                        hideNoDataLoading()
                        // The badge goes up by one after 1000 ms, while the add-to-cart animation
                        // starts at once. For example, "4" becomes "5". If the badge text is not
                        // an integer, parseInt throws and the text is kept; when no badge exists,
                        // mTvNum is null and nothing happens.
                        mHandler?.postDelayed(object : Runnable {
                            override fun run() {
                                try {
                                    mTvNum?.run { text = String.format("%d", Integer.parseInt(text.toString()) + 1) }
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                }

                            }

                        }, 1000)
                        // Relies on the callback passing an ImageView and on mRootView being a
                        // RelativeLayout, since both are cast. mRlNum is null in business mode and
                        // is passed as it is.
                        AnimUtils.AddToCart(view as ImageView, mRlNum, activity, mRootView as RelativeLayout, 1)
                    }

                    override fun fail(code: Int) {
                        hideNoDataLoading()
                        ToastUtils.showToast("加入购物车失败")
                    }

                    override fun onError(message: String?) {
                        hideNoDataLoading()
                        ToastUtils.showToast(message ?: "网络不给力")
                    }

                })
    }

    private fun requestCartNum() {
        RxHttpUtils.createApi(ApiService::class.java)
                .shopNum
                .compose(Transformer.switchSchedulers())
                .subscribe(object : AppObserver<ShoppingNum>() {
                    // The server count replaces whatever the badge showed. onError below does
                    // nothing, so a failed request leaves the badge's layout text in place.
                    override fun success(it: ShoppingNum) {
                        mTvNum?.text = it.shoppingcartCount.toString()
                    }

                    override fun onError(message: String?) {
                    }

                })
    }

    /**
     * Continues from the page that the last successful response left in mPage.
     */
    override fun onLoadMore() {
        requestShop()
    }

    override fun onRefresh() {
        // Going back to page 1 makes the next response replace the list instead of appending to
        // it.
        mPage = 1
        requestShop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending badge increment so it cannot run after the fragment is destroyed.
        mHandler?.removeCallbacksAndMessages(null)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // rlRoot exists only when the cart badge was inflated in onInit, so this click happens
            // only in non-business mode.
            R.id.rlRoot -> startActivityForResult(Intent(activity, ShopCartActivity::class.java), ShopCartActivity.REQUEST_CODE)
        }
    }

    // The cart answers request 1003 with its count in "num", which becomes the badge.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other result code, request code or missing Intent leaves the badge as it is. A
        // result whose Intent has no "num" extra sets the badge to 0.
        if (resultCode == Activity.RESULT_OK && requestCode == ShopCartActivity.REQUEST_CODE && data != null) {
            mTvNum?.text = data.getIntExtra("num", 0).toString()
        }
    }
}
