/*
 * Shows a shop's goods in a two-column paged grid with a floating cart badge. newInstance stores
 * the shop, attribute and district ids as arguments. preInit reads them and builds the adapter,
 * whose add callback sends an add-to-cart request. onInit attaches the cart view to the root, then
 * loads the first page and the cart count; refresh and load-more reuse initData, which pages
 * through mPage. A successful add animates the item into the badge and raises its count a second
 * later through mHandler, whose pending posts are cleared in onDestroy.
 */
package com.galrevel.app.main.order;

import android.graphics.Color;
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
import com.galrevel.R;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.main.model.cart.ShoppingNum;
import com.galrevel.app.main.model.order.StoreModel;
import com.galrevel.app.main.order.adapter.GoodsAdapter;
import com.galrevel.app.utils.AnimUtils;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.leo.baseui.mutiType.base.Items;
import com.leo.baseui.mutiType.list.model.Foot;
import com.leo.baseui.mutiType.listFragment.ListFragment2;
import com.leo.utils.CheckUtils;

public class FragmentGoods extends ListFragment2<GoodsAdapter> implements View.OnClickListener {
    private String mAttributeId;
    private String mShopId;
    private GoodsAdapter mGoodsAdapter;
    private RelativeLayout mRlNum;
    private TextView mTvNum;
    /**
     * Page size sent with each product request and handed to setItems.
     */
    public final static int LIMIT = 20;
    /**
     * Next page to fetch; refresh resets it to 1, and it only advances after a non-empty page
     * arrives.
     */
    public int mPage = 1;
    private RelativeLayout mRlCart;
    /**
     * Runs the delayed badge increment; it is created in preInit and cleared in onDestroy.
     */
    private Handler mHandler;
    private String mDistrictId;


    public static FragmentGoods newInstance(String shopId,String attributeId,String districtId) {
        Bundle args = new Bundle();
        args.putString("attribute_id", attributeId);
        args.putString("shop_id", shopId);
        args.putString("district", districtId);
        FragmentGoods fragment = new FragmentGoods();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void preInit() {
        super.preInit();
        mHandler = new Handler();
        if (getArguments() != null) {
            mAttributeId = getArguments().getString("attribute_id");
            mShopId = getArguments().getString("shop_id");
            mDistrictId = getArguments().getString("district");
        }
        // The callback gets the tapped view, the product and the store model set on the adapter in
        // initData. It refreshes the list first, then sends the request.
        mGoodsAdapter = new GoodsAdapter(true, (view, good, storeModel) -> {
            mGoodsAdapter.notifyDataSetChanged();
            requestAddToCart(view, good, storeModel);

        });
    }

    //请求添加商品
    private void requestAddToCart(View view, StoreModel.ShopProductListBean good, StoreModel storeModel) {
        // A null store model means no shop id is known, so nothing is sent.
        if (storeModel != null){
            showNoDataLoading();
            // Adds one unit of the product to the cart for the stored shop, using the saved user
            // token.
            RxHttpUtils.createApi(ApiService.class)
                    .addToShopCart(UserPrefManager.getToken(getActivity()), good.productId, 1, storeModel.shopId)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new AppObserver<StatusModel>() {
                        @Override
                        protected void onError(String errorMsg) {
                            hideNoDataLoading();
                            ToastUtils.showToast(getActivity(), "网络不给力");
                        }

                        @Override
                        protected void success(StatusModel statusModel) {
                            hideNoDataLoading();
                            // The badge text goes up by one after 1000 ms, e.g. "3" becomes "4".
                            // Text that is not a number is left as it is, because the parse
                            // failure is caught.
                            mHandler.postDelayed(() -> {
                                try {
                                    mTvNum.setText(Integer.parseInt(mTvNum.getText().toString()) + 1 + "");
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }, 1000);
                            // Animates the tapped image into the badge inside the root layout. The
                            // view must be an ImageView and mRootView a RelativeLayout, or the
                            // casts throw.
                            AnimUtils.AddToCart((ImageView) view, mRlNum, getActivity(), (RelativeLayout) mRootView, 1);
                        }

                        @Override
                        protected void fail(int code) {
                            hideNoDataLoading();
                            ToastUtils.showToast(getActivity(), "操作失败");
                        }
                    });
        }
    }

    @Override
    public GoodsAdapter getAdapter() {
        return mGoodsAdapter;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // The cart view is pinned bottom-right over the list.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The view is inflated without a parent, so the layout params below are what place it.
        View cartView = LayoutInflater.from(getContext()).inflate(R.layout.item_cart, null, false);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mRlNum = cartView.findViewById(R.id.rlNum);
        mTvNum = cartView.findViewById(R.id.tvNum);
        mRlCart = cartView.findViewById(R.id.rlRoot);

        mRlNum.setOnClickListener(this);
        mRlCart.setOnClickListener(this);

        mRootView.setBackgroundColor(Color.WHITE);
        // The cart view is added after the list, so it draws above it.
        mRootView.addView(cartView, layoutParams);
        // Both requests go out together; the list and the badge fill in independently.
        initData();
        requestCartNum();
    }

    @Override
    public void onLoadMore() {
        initData();
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        initData();
    }

    private void initData() {
        // Without shop and attribute ids no request is made; the first argument tells
        // handlerErrorMsg whether this was page 1.
        if (CheckUtils.isEmpty(mAttributeId) || CheckUtils.isEmpty(mShopId)) {
            handlerErrorMsg(mPage == 1, "获取数据失败", "暂无数据");
            return;
        }

        RxHttpUtils.createApi(ApiService.class)
                .getFoodProducts(mShopId, mPage, LIMIT,mDistrictId)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<StoreModel>() {
                    @Override
                    protected void onError(String errorMsg) {
                        // Network errors pass null texts instead of the failure messages used on
                        // the other paths.
                        handlerErrorMsg(mPage == 1, null, null);
                    }

                    @Override
                    protected void success(StoreModel storeModel) {
                        hideNoDataLoading();
                        setRefreshComplete();
                        if (storeModel != null && !CheckUtils.isEmpty(storeModel.shopProductList)) {
                            Items items = new Items();
                            items.addAll(storeModel.shopProductList);
                            // The ids are copied onto the model so the adapter's add callback can
                            // hand back a shop id for requestAddToCart.
                            storeModel.attribute = mAttributeId;
                            storeModel.shopId = mShopId;
                            mGoodsAdapter.setStoreModel(storeModel);
                            // mPage == 1 marks a first page, and mPage then moves on. So a first
                            // load fetches page 1, and the next load-more asks for page 2.
                            setItems(items, mPage == 1, LIMIT);
                            mPage++;
                        } else {
                            // An empty page also lands here, so running out of goods takes the
                            // same error path with the first-page flag.
                            handlerErrorMsg(mPage == 1, "获取数据失败", "暂无数据");
                        }
                    }

                    @Override
                    protected void fail(int code) {
                        handlerErrorMsg(mPage == 1, "获取数据失败", "暂无数据");
                    }
                });
    }

    private void requestCartNum() {
        RxHttpUtils.createApi(ApiService.class)
                .getShopNum(UserPrefManager.getToken(getActivity()))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<ShoppingNum>() {
                    // Network errors leave the badge unchanged.
                    @Override
                    protected void onError(String errorMsg) {

                    }

                    @Override
                    protected void success(ShoppingNum shoppingNum) {
                        // A non-zero status leaves the badge text as it is.
                        if (shoppingNum != null && shoppingNum.status == 0) {
                            mTvNum.setText(shoppingNum.shoppingcartCount + "");
                        }
                    }

                    @Override
                    protected void fail(int code) {
                        // A failed status hides the badge entirely.
                        mRlNum.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Two columns; the footer item spans both, so it sits on its own row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mGoodsAdapter.getItem(position) instanceof Foot ? 2 : 1;
            }
        });
        return gridLayoutManager;
    }

    @Override
    public void onClick(View v) {
        // Only the cart root opens the cart screen; other ids fall through.
        switch (v.getId()) {
            case R.id.rlRoot:
                ShopCartActivity.start(getActivity());
                break;
        }
    }

    /**
     * Lets the host set the badge directly; mTvNum exists only after onInit.
     */
    public void setCarNum(int carNum) {
        mTvNum.setText(carNum +"");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending badge increment, so it cannot touch views after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
