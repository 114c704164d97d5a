/*
 * Shows one product category as a two-column paged grid, with a cart badge overlaid in the
 * bottom-right corner. requestShop fetches pages using the type id from the arguments, the stored
 * area's district and a page counter. The counter advances after each non-empty page and resets to
 * 1 on refresh or when an address event arrives over EventBus. Tapping add on a product runs
 * requestAddToCart, which on success plays a flying animation and bumps the badge a second later.
 * The badge is also set from the server at start and from the cart screen's result. preInit
 * registers with EventBus and onDestroy unregisters, and onDestroy also drops any pending badge
 * update.
 */
package com.galrevel.app.main.market;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.galrevel.R;
import com.galrevel.app.address.model.DefaultSelectModel;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.main.model.cart.ShoppingNum;
import com.galrevel.app.main.model.order.StoreModel;
import com.galrevel.app.main.order.ShopCartActivity;
import com.galrevel.app.main.order.adapter.GoodsAdapter;
import com.galrevel.app.utils.AnimUtils;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.leo.baseui.mutiType.base.Items;
import com.leo.baseui.mutiType.list.model.Foot;
import com.leo.baseui.mutiType.listFragment.ListFragment2;
import com.leo.utils.CheckUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentMarketDetail extends ListFragment2<GoodsAdapter> implements View.OnClickListener {

    private static final String KEY_TYPE_ID = "type_id";
    private GoodsAdapter mGoodsAdapter;
    /**
     * Next page to request, counting from 1; requestShop compares it with 1 to decide between
     * replacing and appending.
     */
    private int mPage = 1;
    private static final int LIMIT = 20;
    private RelativeLayout mRlNum;
    private TextView mTvNum;
    private String mTypeId;
    private DefaultSelectModel.DefaultAddressBean mArea;
    /**
     * Runs the delayed badge increment; onDestroy clears its queue.
     */
    private Handler mHandler;

    @Override
    protected void preInit() {
        super.preInit();
        mHandler = new Handler();
        // Created here and returned by getAdapter. Its add callback redraws the list before
        // posting the cart request.
        mGoodsAdapter = new GoodsAdapter(true, (view, good, storeModel) -> {
            mGoodsAdapter.notifyDataSetChanged();
            requestAddToCart(view, good, storeModel);
        });
        EventBus.getDefault().register(this);
    }

    public static FragmentMarketDetail newInstance(String typeId) {
        Bundle args = new Bundle();
        args.putString(KEY_TYPE_ID, typeId);
        FragmentMarketDetail fragment = new FragmentMarketDetail();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public GoodsAdapter getAdapter() {
        return mGoodsAdapter;
    }


    @Override
    public void onInit(Bundle savedInstanceState) {
        // Read before requestShop because every page request sends mArea.districtId.
        mArea = UserPrefManager.getArea(getActivity());
        RelativeLayout.LayoutParams layoutParams = new
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The badge view is inflated without a parent and then pinned to the root's bottom-right
        // corner by the layout params built around it.
        View cartView = LayoutInflater.from(getContext()).inflate(R.layout.item_cart, null, false);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRlNum = (RelativeLayout) cartView.findViewById(R.id.rlNum);
        mTvNum = (TextView) cartView.findViewById(R.id.tvNum);
        RelativeLayout rlCart = (RelativeLayout) cartView.findViewById(R.id.rlRoot);
        rlCart.setOnClickListener(this);
        mRootView.addView(cartView, layoutParams);
        // getParams must run before requestShop so that mTypeId is set for the first request.
        getParams();
        requestShop();
        requestCartNum();
    }

    private void getParams() {
        mTypeId = getArguments().getString(KEY_TYPE_ID);
    }

    private void requestShop() {
        RxHttpUtils.createApi(ApiService.class)
                .getProducts(UserPrefManager.getToken(getActivity()),
                        mTypeId,
                        mPage,
                        LIMIT,
                        mArea.districtId)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<StoreModel>() {
                    @Override
                    protected void onError(String errorMsg) {
                        setRefreshComplete();
                        // mPage is left unchanged on error, so the next load or retry asks for the
                        // same page again.
                        handlerErrorMsg(mPage == 1, null, null);
                    }

                    @Override
                    protected void fail(int code) {
                        super.fail(code);
                    }

                    @Override
                    protected void success(StoreModel storeModel) {
                        hideNoDataLoading();
                        setRefreshComplete();
                        // A null model or a non-zero status stops here after the loaders have been
                        // cleared, which keeps the current list as it is.
                        if (storeModel == null || storeModel.status != 0) return;
                        if (!CheckUtils.isEmpty(storeModel.shopProductList) && storeModel.status == 0) {

                            Items items = new Items();
                            items.addAll(storeModel.shopProductList);
                            mGoodsAdapter.setStoreModel(storeModel);
                            // A non-empty page replaces the list when mPage is 1 and is appended
                            // otherwise, with LIMIT passed as the page size.
                            setItems(items, mPage == 1, LIMIT);
                            // Example: after page 1 loads, mPage becomes 2, so the next onLoadMore
                            // asks for page 2.
                            mPage++;
                        } else if (mPage > 1) {
                            // A page past the last one: the products shown stay and the footer goes.
                            setLoadMoreOver();
                        } else if (storeModel.status == 0) {
                            // An empty first page clears items left from an earlier load, for
                            // example after an address change, before the no-data message appears.
                            mGoodsAdapter.getItems().clear();
                            mGoodsAdapter.notifyDataSetChanged();
                            showNoDataErrorMsg("暂无校园超市");
                        }


                    }
                });
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer row spans both columns, and each product takes one of the two.
                return mGoodsAdapter.getItem(position) instanceof Foot ? 2 : 1;
            }
        });
        return gridLayoutManager;
    }


    private void requestAddToCart(View view, StoreModel.ShopProductListBean good, StoreModel storeModel) {
        // Without a store model, the tap still redraws the list but sends no request.
        if (storeModel != null) {
            showNoDataLoading();
            RxHttpUtils.createApi(ApiService.class)
                    .addToShopCart(UserPrefManager.getToken(getActivity()),
                            good.productId, 1, good.shopId)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new CommonObserver<StatusModel>() {
                        @Override
                        protected void onError(String errorMsg) {
                            hideNoDataLoading();
                            ToastUtils.showToast(getActivity(), "网络不给力");
                        }

                        @Override
                        protected void onSuccess(StatusModel statusModel) {
                            hideNoDataLoading();
                            // A refused add (e.g. 库存不足) shows the server's word, with no flight.
                            if (statusModel.status != 0) {
                                ToastUtils.showToast(getActivity(), statusModel.error_msg);
                                return;
                            }
                            // After 1000 ms, the badge reads its current text and adds one, so "3"
                            // becomes "4"; text that isn't a number leaves the badge unchanged.
                            mHandler.postDelayed(() -> {
                                try {
                                    mTvNum.setText(String.format("%d", Integer.parseInt(mTvNum.getText().toString()) + 1));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }, 1000);
                            // Casts the tapped view to ImageView and mRootView to RelativeLayout,
                            // so the adapter must pass an ImageView and the root must be a
                            // RelativeLayout.
                            AnimUtils.AddToCart((ImageView) view, mRlNum, getActivity(), (RelativeLayout) mRootView, 1);
                        }
                    });
        }
    }


    private void requestCartNum() {
        RxHttpUtils.createApi(ApiService.class)
                .getShopNum(UserPrefManager.getToken(getActivity()))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<ShoppingNum>() {
                    // Errors on the initial count are ignored, and the badge keeps whatever text
                    // the layout gave it.
                    @Override
                    protected void onError(String errorMsg) {

                    }

                    @Override
                    protected void success(ShoppingNum shoppingNum) {
                        if (shoppingNum != null && (shoppingNum.status == 0)) {
                            // Only a zero status sets the badge from the server's cart count.
                            mTvNum.setText(String.format("%d", shoppingNum.shoppingcartCount));
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        requestShop();
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        requestShop();
    }

    @Subscribe
    public void onEvent(DefaultSelectModel.DefaultAddressBean addressBean) {
        // An address change restarts from page 1 with the area reread from preferences; the
        // event's own payload is not used.
        this.mPage = 1;
        mArea = UserPrefManager.getArea(getActivity());
        requestShop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (null != mHandler) {
            // Drops any pending badge increment so it cannot touch the view after the fragment is
            // destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlRoot:
                Intent starter = new Intent(getActivity(), ShopCartActivity.class);
                // Started for a result so that onActivityResult can correct the badge when the
                // cart screen returns.
                startActivityForResult(starter, ShopCartActivity.REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    /**
     * The cart answers request 1003 with its count in "num", which becomes the badge.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with non-null data updates the badge, and a missing extra sets it to 0.
        if (resultCode == Activity.RESULT_OK && requestCode == ShopCartActivity.REQUEST_CODE && data != null) {
            mTvNum.setText(String.format("%d", data.getIntExtra(ShopCartActivity.KEY_NUM, 0)));
        }
    }
}
