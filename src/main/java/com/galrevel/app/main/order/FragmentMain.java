/*
 * Shows a district's shops in a list with a banner, a floating cart badge and a district label, on
 * top of ListFragment2. Loading runs as a chain: requestBanner inserts the banner and then calls
 * requestAttribute, which calls requestAllShop; that clears the old store rows and hands the shop
 * list to requestSingleShop, which fetches each shop's first four products one request at a time.
 * The adapter is laid out as head items, banner items, session items and then store rows, so every
 * insert and remove position is computed from the sizes of mHeadItems, mBannerItems, mSessionItems
 * and mGoodsStores. After the last shop is handled, MyRunnable is posted to reload shops and the
 * cart count a minute later; onResume re-arms that timer and onPause cancels it.
 */
package com.galrevel.app.main.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.galrevel.app.main.SelectAddressActivity;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.MainBannerModel;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.main.model.cart.ShoppingNum;
import com.galrevel.app.main.model.order.AllShopModel;
import com.galrevel.app.main.model.order.SessionModel;
import com.galrevel.app.main.model.order.StoreModel;
import com.galrevel.app.main.order.adapter.MainAdapter;
import com.galrevel.app.main.order.provider.SessionProvider;
import com.galrevel.app.utils.AnimUtils;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.galrevel.app.widget.ShopCartDialog;
import com.google.gson.Gson;
import com.leo.baseui.mutiType.base.Items;
import com.leo.baseui.mutiType.list.YFootView;
import com.leo.baseui.mutiType.list.model.Foot;
import com.leo.baseui.mutiType.list.provider.FootProvider;
import com.leo.baseui.mutiType.listFragment.ListFragment2;
import com.leo.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the SessionProvider callback for attribute picks, the click listener for the area label
 * and cart, and the dismiss listener for the cart dialog.
 */
public class FragmentMain extends ListFragment2<MainAdapter> implements SessionProvider.Callback,
        View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * Argument keys written by newInstance and read back in getParams.
     */
    private static final String KEY_AREA = "area";
    private static final String KEY_TYPE_ID = "type";
    /**
     * Current district; parsed from the KEY_AREA JSON and replaced when an address event arrives.
     */
    private DefaultSelectModel.DefaultAddressBean mAreaModel;
    private TextView mTvArea;
    private RelativeLayout mRlNum;
    private TextView mTvNum;
    /**
     * Page size sent to getAllShop; mPage stays 1 because load-more is turned off in onInit.
     */
    public static final int LIMIT = 20;
    private Items mBannerItems;
    private Items mSessionItems;
    /**
     * Each call to getAllShop sends this page number.
     */
    private int mPage = 1;
    private String mAreaStr;
    private String mAttributeId;
    private String mDistrictId;
    /**
     * Posted on mHandler to reload shops and the cart count; removeCallbacks is called before
     * every post so only one run is pending.
     */
    private MyRunnable mMyRunnable;
    private Handler mHandler;
    /**
     * Index into the current shop list of the next shop whose products requestSingleShop will
     * fetch; reset to 0 before each new pass.
     */
    private int mLoadingPos;
    /**
     * Store rows now in the adapter, in order; its size is both where the next store is inserted
     * within the store block and how many rows a reload removes.
     */
    private List<StoreModel> mGoodsStores;
    private String mTypeId;
    private Items mHeadItems;
    private ShopCartDialog mShopCartDialog;
    private RelativeLayout mRlCart;
    /**
     * Built once in preInit so that getAdapter hands back the same adapter on every call.
     */
    private MainAdapter mMainAdapter;

    @Override
    protected void preInit() {
        super.preInit();
        getParams();
        mHandler = new Handler();
        // When an item's add action fires, the list is redrawn and then the product is sent to the
        // cart.
        mMainAdapter = new MainAdapter((view, bean, model) -> {
            getAdapter().notifyDataSetChanged();
            requestAddToCart(view, bean, model);
        }, this);
        mMyRunnable = new MyRunnable();
        mBannerItems = new Items();
        mSessionItems = new Items();
        mGoodsStores = new ArrayList<>();
        mHeadItems = new Items();
    }

    private void getParams() {
        if (getArguments() != null) {
            mAreaStr = getArguments().getString(KEY_AREA);
            mTypeId = getArguments().getString(KEY_TYPE_ID);
            // The area arrives as JSON of DefaultAddressBean; its district id drives every shop
            // request, and the parsed bean is also saved to user preferences.
            mAreaModel = new Gson().fromJson(mAreaStr, DefaultSelectModel.DefaultAddressBean.class);
            mDistrictId = mAreaModel.districtId;
            UserPrefManager.saveArea(getActivity(), mAreaModel);
        }
    }


    /**
     * Adds one unit of bean's product to the cart of the shop in model.model; does nothing when
     * model is null.
     */
    private void requestAddToCart(View view, StoreModel.ShopProductListBean bean, StoreModel model) {
        if (model != null) {
            showNoDataLoading();
            RxHttpUtils.createApi(ApiService.class).addToShopCart(UserPrefManager.getToken(getActivity()),
                    bean.productId, 1,
                    model.model.shopId)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new CommonObserver<StatusModel>() {
                        @Override
                        protected void onError(String msg) {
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
                            // The badge goes up by one a second later; when its text does not
                            // parse as an integer it is left unchanged.
                            mHandler.postDelayed(() -> {
                                try {
                                    mTvNum.setText("" + (Integer.parseInt(mTvNum.getText().toString()) + 1));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }, 1000);

                            // Plays the add-to-cart animation from the tapped view toward the
                            // badge inside the root layout; view has to be an ImageView and
                            // mRootView a RelativeLayout for these casts to hold.
                            AnimUtils.AddToCart((ImageView) view, mRlNum, getActivity(),
                                    (RelativeLayout) mRootView, 1);
                        }
                    });

        }
    }

    @Override
    public MainAdapter getAdapter() {
        return mMainAdapter;
    }

    /**
     * area is the JSON form of a DefaultAddressBean; typeId is passed to getAllShop and stamped on
     * each loaded store.
     */
    public static FragmentMain newInstance(String area,String typeId) {
        Bundle args = new Bundle();
        args.putString(KEY_AREA,area);
        args.putString(KEY_TYPE_ID,typeId);
        FragmentMain fragment = new FragmentMain();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        setHasLoadMore(false);
        EventBus.getDefault().register(this);

        // The top bar carries the area label, which shows the district name and opens the address
        // picker when tapped.
        View topView = LayoutInflater.from(getContext()).inflate(R.layout.item_main_top, null, false);
        mRlTop.addView(topView);

        mTvArea = (TextView) topView.findViewById(R.id.tvArea);
        mTvArea.setOnClickListener(this);
        mTvArea.setText(getName());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The cart widget is added to the root view pinned bottom-right, above the list.
        View cartView = LayoutInflater.from(getContext()).inflate(R.layout.item_cart, null, false);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        mRlNum = (RelativeLayout) cartView.findViewById(R.id.rlNum);
        mTvNum = (TextView) cartView.findViewById(R.id.tvNum);
        mRlCart = (RelativeLayout) cartView.findViewById(R.id.rlRoot);
        mShopCartDialog = new ShopCartDialog();

        mRlNum.setOnClickListener(this);
        mRlCart.setOnClickListener(this);

        mRootView.addView(cartView, layoutParams);

        YFootView yFootView = new YFootView(getContext(), R.drawable.selector_list_item_white_gray, mRecyclerView);
        FootProvider footProvider = new FootProvider();
        footProvider.addFooter(yFootView);
        getAdapter().register(Foot.class, footProvider);

        // A pool size of 0 for the SessionModel view type keeps those rows out of the recycled
        // pool, so each one gets a newly created holder.
        mRecyclerView.getRecycledViewPool().setMaxRecycledViews(
                getAdapter().indexOf(SessionModel.class), 0);
        // The cart count and the banner are requested side by side; the banner's reply is what
        // starts the shop load.
        requestCartNum();
        requestBanner();
    }

    public String getName() {
        // Returns an empty string when there is no area or it has no district name.
        return CheckUtils.isEmpty(mAreaModel) || CheckUtils.isEmpty(mAreaModel.districtName) ? "" : mAreaModel.districtName;
    }

    private void requestCartNum() {
        RxHttpUtils.createApi(ApiService.class).getShopNum(UserPrefManager.getToken(getActivity()))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<ShoppingNum>() {
                    @Override
                    protected void onError(String msg) {

                    }

                    @Override
                    protected void success(ShoppingNum shoppingNum) {
                        // Only a status of 0 updates the badge; errors and other statuses leave
                        // the old number in place.
                        if (shoppingNum != null && shoppingNum.status == 0) {
                            mTvNum.setText("" + shoppingNum.shoppingcartCount);
                        }
                    }
                });
    }

    private void requestAllShop() {
        // Without a district id no request is made and the list is left as it is.
        if (CheckUtils.isEmpty(mDistrictId)) {
            return;
        }

        RxHttpUtils.createApi(ApiService.class).getAllShop(UserPrefManager.getToken(getActivity()),
                mPage, LIMIT, mDistrictId, mTypeId)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<AllShopModel>() {


                    @Override
                    protected void onError(String msg) {
                        setRefreshComplete();
                    }

                    @Override
                    protected void success(AllShopModel model) {
                        setRefreshComplete();
                        if (model != null && model.status == 0 && !CheckUtils.isEmpty(model.shopList)) {
                            hideNoDataLoading();
                            setRefreshComplete();
                            mLoadingPos = 0;
                            // The old store rows sit after the session, head and banner items;
                            // with 1 head item, 1 banner and no session items, 3 stores are
                            // dropped starting from position 2.
                            removeRangeItemsInScope(mSessionItems.size() + mHeadItems.size() + mBannerItems.size(), mGoodsStores.size());
                            mGoodsStores.clear();
                            requestSingleShop(model.shopList);
                        } else {
                            // An empty or failed reply also drops the old store rows before the
                            // empty-list message is shown.
                            removeRangeItemsInScope(mSessionItems.size() + mHeadItems.size() + mBannerItems.size(), mGoodsStores.size());
                            mGoodsStores.clear();
                            handlerErrorMsg(true, null, "O，东西都卖光了，" +
                                    "明天再来看看吧");
                        }

                    }
                });
    }

    /**
     * Every outcome, including failure, goes on to requestAttribute, so the shops still load
     * without a banner.
     */
    private void requestBanner() {
        RxHttpUtils.createApi(ApiService.class).getBanner(UserPrefManager.getToken(getActivity()))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<MainBannerModel>() {
                    @Override
                    protected void success(MainBannerModel mainBannerModel) {
                        if (mainBannerModel != null && mainBannerModel.status == 0) {
                            // The banner block is refilled with the new model and inserted just
                            // after the head items, at position mHeadItems.size().
                            if (CheckUtils.isNotEmpty(mBannerItems)) {
                                mBannerItems.clear();
                            }
                            mBannerItems.add(mainBannerModel);
                            insertRangeItems(mBannerItems, mHeadItems.size());
                            requestAttribute();
                        } else {
                            requestAttribute();
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                        requestAttribute();
                    }
                });
    }

    /**
     * Fetches one shop at a time and recurses from the reply, so stores are appended in the order
     * of the shop list.
     */
    private void requestSingleShop(List<AllShopModel.ShopListBean> shopListBeanList) {
        // With every shop handled, the refresh timer is restarted for sixty seconds from now.
        if (shopListBeanList.size() <= mLoadingPos) {
            mHandler.removeCallbacks(mMyRunnable);
            mHandler.postDelayed(mMyRunnable, 1000 * 60);
        } else {
            AllShopModel.ShopListBean shopListBean = shopListBeanList.get(mLoadingPos);
            // Asks for page 1 with 4 products of this shop in the current district.
            RxHttpUtils.createApi(ApiService.class).getFoodProducts(shopListBean.shopId, 1, 4,
                    mDistrictId)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new AppObserver<StoreModel>() {

                        @Override
                        protected void onError(String msg) {

                        }

                        @Override
                        protected void success(StoreModel storeModel) {
                            // Only a status-0 reply advances mLoadingPos and moves on; an error or
                            // other status ends the chain at this shop.
                            if (storeModel != null && storeModel.status == 0) {
                                if (CheckUtils.isNotEmpty(storeModel.shopProductList)) {
                                    Items items = new Items();
                                    // The store is tagged with its shop entry, the type id and the
                                    // district before it goes to the adapter.
                                    storeModel.model = shopListBean;
                                    storeModel.attribute = mTypeId;
                                    storeModel.districtId = mDistrictId;
                                    items.add(storeModel);
                                    // The insert goes at the end of the store block: with 1 head
                                    // item, 1 banner and 2 stores already shown, position 4; the
                                    // store is added to mGoodsStores afterwards so that its size
                                    // counts only the earlier rows.
                                    insertRangeItems(items, mSessionItems.size() + mHeadItems.size() + mBannerItems.size() + mGoodsStores.size());
                                    mGoodsStores.add(storeModel);
                                }
                                // Shops whose product list is empty are skipped, but the index
                                // still advances.
                                mLoadingPos++;
                                requestSingleShop(shopListBeanList);
                            }
                        }
                    });
        }

    }

    private void requestAttribute() {
        requestAllShop();
    }

    /**
     * Periodically reloads the shop list and the cart count.
     */
    private class MyRunnable implements Runnable {

        @Override
        public void run() {
            requestAllShop();
            requestCartNum();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Restarts the shop pass from the first shop and reloads the badge; the banner is not
        // fetched again.
        mLoadingPos = 0;
        requestAllShop();
        requestCartNum();
    }

    @Override
    public void onItemSelect(SessionModel.AttributeListBean bean) {
        // Records the picked attribute id and reloads the shops behind a loading view.
        showNoDataLoading();
        mAttributeId = bean.attributeId;
        requestAllShop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlRoot: {
                Intent intent = new Intent(getActivity(), ShopCartActivity.class);
                // The request code is matched in onActivityResult to read back the cart count.
                startActivityForResult(intent, ShopCartActivity.REQUEST_CODE);
                break;
            }
            case R.id.tvArea:
                // The current area is sent to the address picker as JSON.
                SelectAddressActivity.start(getActivity(), new Gson().toJson(mAreaModel));
                break;
        }
    }

    /**
     * Switches to another district: keeps only the head items, empties the banner, session and
     * store blocks, then reloads the badge and the banner, whose reply loads the shops; does
     * nothing once the fragment is detached.
     */
    public void request(String districtId) {
        if (getActivity() != null) {
            mDistrictId = districtId;
            mGoodsStores.clear();
            // Drops every row after the head items, from position mHeadItems.size() up to the
            // adapter's item count.
            removeRangeItemsInScope(mHeadItems.size(), getAdapter().getItemCount());
            mSessionItems.clear();
            mBannerItems.clear();
            showNoDataLoading();
            requestCartNum();
            // The banner's answer goes on to requestAttribute, which loads the shops.
            requestBanner();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A cart dialog still showing on return is closed, which also fires onDismiss.
        if (mShopCartDialog != null && mShopCartDialog.isAdded()) {
            mShopCartDialog.dismiss();
        }
        // Re-arms the one-minute refresh each time the fragment becomes visible.
        mHandler.removeCallbacks(mMyRunnable);
        mHandler.postDelayed(mMyRunnable, 1000 * 60);
    }

    @Override
    public void onPause() {
        super.onPause();
        // No periodic refresh runs while the fragment is paused.
        mHandler.removeCallbacks(mMyRunnable);
    }

    @Subscribe
    public void onEvent(DefaultSelectModel.DefaultAddressBean addressBean) {
        mLoadingPos = 0;
        mAreaModel = addressBean;
        mDistrictId = addressBean.districtId;
        mTvArea.setText(addressBean.districtName);
        requestAllShop();
        requestCartNum();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears every pending post on the handler, both the refresh timer and any delayed badge
        // update.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setCarNum(int num) {
        mTvNum.setText("" + num);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mTvNum.setText("" + mShopCartDialog.getNum());
        requestAllShop();
        requestCartNum();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the cart request code with data updates the badge; a missing extra
        // sets it to 0.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ShopCartActivity.REQUEST_CODE) {
                if (data != null) {
                    setCarNum(data.getIntExtra(ShopCartActivity.KEY_NUM, 0));
                }
            }
        }
    }
}
