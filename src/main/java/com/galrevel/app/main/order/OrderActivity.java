/*
 * Confirms and pays an order. init reads an optional order id, sets up the list and the payment
 * choice, and calls requestOrder, whose result fills the list, total and default address and
 * records the cart ids. The pay button either creates the order from those cart ids and then pays,
 * or pays the given order at once. pay branches on the chosen method: Alipay fetches a signed
 * string and runs PayTask off the main thread, while WeChat fetches server-signed fields, calls
 * unifiedorder, signs a PayReq and hands it to the WeChat API. mOrderId, mCartIds, mAddressId and
 * mPay are the state these steps share.
 */
package com.galrevel.app.main.order;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.allen.library.RxHttpUtils;
import com.allen.library.http.HttpClient;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.galrevel.R;
import com.galrevel.app.CustomApplication;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.common.Constant;
import com.galrevel.app.event.CartFinishEvent;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.AddOrderModel;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.main.model.order.AddMyOrderModel;
import com.galrevel.app.main.model.order.AliPayModel;
import com.galrevel.app.main.model.order.OrderModel;
import com.galrevel.app.main.model.order.PayResult;
import com.galrevel.app.main.model.order.WeXinPayModel;
import com.galrevel.app.main.order.provider.OrderShopProvider;
import com.galrevel.app.utils.AppUtilsKt;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.WeXinUtil;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.leo.baseui.mutiType.base.Items;
import com.leo.baseui.mutiType.listFragment.ListAdapter2;
import com.leo.baseui.ui.BaseActivity;
import com.leo.baseui.ui.LoadingDataTipsView;
import com.leo.utils.CheckUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Order confirmation and payment. Without an order id it shows the pre-order built from the cart
 * (getOrderDetail) and creates the order with addMyOrder before paying; with an order id (an
 * unpaid order from My orders) it shows that order (getOrderDetailById) and pays it directly.
 * Paying follows FragmentCart: Alipay through PayTask, or WeChat through unifiedorder and PayReq.
 */
public class OrderActivity extends BaseActivity {

    private static final String KEY_ORDER_ID = "order_id";
    /**
     * Values of mPay; selectPay sets it and pay branches on it, with anything other than WE_CHAT
     * going to Alipay.
     */
    public static final int A_LI = 0;
    public static final int WE_CHAT = 1;

    private LoadingDataTipsView mLoadingView;
    private TextView mTvAddress, mTvTotal, mTvPay;
    private CheckBox mCbAli, mCbWechat;
    private ListAdapter2 mAdapter;

    /**
     * The order being paid: from the intent, or from addMyOrder for a pre-order. Once set, a
     * second tap on pay pays this order again instead of creating another one.
     */
    private String mOrderId;
    /**
     * Taken from the default address of the loaded order; if the order has none it stays null and
     * is passed to AddOrderModel as null.
     */
    private String mAddressId;
    /**
     * Cart ids of the shown rows, rebuilt on each showOrder; while it is empty no order can be
     * created.
     */
    private List<String> mCartIds = new ArrayList<>();
    private int mPay = A_LI;

    public static void start(Activity context) {
        Intent starter = new Intent(context, OrderActivity.class);
        context.startActivity(starter);
    }

    /**
     * With an order id the screen switches to paying that order: a different title, button text,
     * detail request and click action.
     */
    public static void start(Activity context, String orderId) {
        Intent starter = new Intent(context, OrderActivity.class);
        starter.putExtra(KEY_ORDER_ID, orderId);
        context.startActivity(starter);
    }

    @Override
    protected void init() {
        mOrderId = getIntent().getStringExtra(KEY_ORDER_ID);
        // An empty or missing id means a new order built from the cart.
        getToolbar().setTitle(CheckUtils.isEmpty(mOrderId) ? "确认订单" : "订单支付");

        mLoadingView = (LoadingDataTipsView) findViewById(R.id.loadingView);
        mTvAddress = (TextView) findViewById(R.id.tvOrderAddress);
        mTvTotal = (TextView) findViewById(R.id.tvOrderTotal);
        mTvPay = (TextView) findViewById(R.id.tvOrderPay);
        mCbAli = (CheckBox) findViewById(R.id.cbOrderAli);
        mCbWechat = (CheckBox) findViewById(R.id.cbOrderWechat);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvOrderShop);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ListAdapter2();
        mAdapter.setHasFoot(false);
        // Rows are the cart lines of the pre-order, whether it came from the cart or from an
        // existing order.
        mAdapter.register(OrderModel.PreOrderBean.ShoppingCartListBean.class, new OrderShopProvider());
        recyclerView.setAdapter(mAdapter);

        RelativeLayout rlAli = (RelativeLayout) findViewById(R.id.rlOrderAli);
        RelativeLayout rlWechat = (RelativeLayout) findViewById(R.id.rlOrderWechat);
        // As in the cart, merchants pay with Alipay only.
        if (AppUtilsKt.isManager()) {
            rlWechat.setVisibility(View.GONE);
        }
        rlAli.setOnClickListener(view -> selectPay(A_LI));
        rlWechat.setOnClickListener(view -> selectPay(WE_CHAT));

        mTvPay.setText(CheckUtils.isEmpty(mOrderId) ? "提交订单" : "去支付");
        // Reads mOrderId at click time rather than at init, because requestAddOrder fills it in
        // later.
        mTvPay.setOnClickListener(view -> {
            if (CheckUtils.isEmpty(mOrderId)) {
                requestAddOrder();
            } else {
                pay();
            }
        });

        // Loading starts last, once every view the callbacks touch is bound.
        requestOrder();
    }

    /**
     * Checks exactly one box: for A_LI only the Alipay box, for WE_CHAT only the WeChat box.
     */
    private void selectPay(int pay) {
        mPay = pay;
        mCbAli.setChecked(pay == A_LI);
        mCbWechat.setChecked(pay == WE_CHAT);
    }

    private void requestOrder() {
        mLoadingView.showLoadingView();
        String token = UserPrefManager.getToken(this);
        ApiService api = RxHttpUtils.createApi(ApiService.class);
        // The cart pre-order needs only the token; an existing order is looked up by its id, and
        // both answer with OrderModel.
        Observable<OrderModel> observable = CheckUtils.isEmpty(mOrderId)
                ? api.getOrderDetail(token) : api.getOrderDetailById(token, mOrderId);
        observable.compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<OrderModel>() {
                    @Override
                    protected void success(OrderModel orderModel) {
                        // A missing pre-order or an empty cart list counts as failure, so
                        // showOrder always gets at least one line.
                        if (orderModel.preOrder == null || CheckUtils.isEmpty(orderModel.preOrder.shoppingCartList)) {
                            mLoadingView.showNoData("获取订单内容失败");
                            return;
                        }
                        mLoadingView.hideLoadingView();
                        showOrder(orderModel.preOrder);
                    }

                    @Override
                    protected void fail(int code) {
                        mLoadingView.showNoData("获取订单内容失败");
                    }

                    @Override
                    protected void onError(String msg) {
                        mLoadingView.showNoNet();
                    }
                });
    }

    private void showOrder(OrderModel.PreOrderBean preOrder) {
        // Cleared first so a second load does not append duplicate ids.
        mCartIds.clear();
        Items items = new Items();
        for (OrderModel.PreOrderBean.ShoppingCartListBean cart : preOrder.shoppingCartList) {
            // Each line contributes its CartId, so the ids sent to addMyOrder match the shown rows
            // one to one.
            mCartIds.add(cart.CartId);
            items.add(cart);
        }
        mAdapter.setItems(items);
        // Two decimals, for example 12.5 becomes ¥12.50 where the locale uses a dot.
        mTvTotal.setText("¥" + String.format("%.2f", preOrder.amoutTotal));
        // Without a default address the address text and mAddressId keep their earlier values.
        if (preOrder.defaultAddress != null) {
            mAddressId = preOrder.defaultAddress.id;
            mTvAddress.setText(preOrder.defaultAddress.contactName + "  " + preOrder.defaultAddress.contactMobile
                    + "\n" + preOrder.defaultAddress.contactAddress);
        }
    }

    /**
     * Sends every shown cart id together with the default address id.
     */
    private void requestAddOrder() {
        // Silently does nothing until the order has loaded with at least one line.
        if (CheckUtils.isEmpty(mCartIds)) return;

        AddOrderModel addOrderModel = new AddOrderModel(mCartIds, "", mAddressId, AppUtilsKt.isTypeMarket() ? "1" : "0");
        RxHttpUtils.createApi(ApiService.class).addMyOrder(addOrderModel, UserPrefManager.getToken(this))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<AddMyOrderModel>() {
                    @Override
                    protected void success(AddMyOrderModel orderModel) {
                        // pay and every later request use this id.
                        mOrderId = orderModel.orderId;
                        // The cart lines are now an order, so the cart screen below closes.
                        EventBus.getDefault().post(new CartFinishEvent());
                        // pay uses whichever method is selected at this moment.
                        pay();
                    }

                    @Override
                    protected void fail(int status) {
                        ToastUtils.showToast(OrderActivity.this, "下单失败");
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showNetError(OrderActivity.this);
                    }
                });
    }

    private void pay() {
        // Reads mPay at call time, so switching method between a failed and a retried payment
        // takes effect.
        if (mPay == WE_CHAT) {
            requestWechatInfo();
        } else {
            requestAliPayInfo();
        }
    }

    /**
     * Merchants and other users fetch the Alipay string from different endpoints, both keyed by
     * the order id; an empty string is treated as an order failure.
     */
    private void requestAliPayInfo() {
        String token = UserPrefManager.getToken(this);
        ApiService api = RxHttpUtils.createApi(ApiService.class);
        (AppUtilsKt.isManager() ? api.getAliPayInfoManager(token, mOrderId) : api.getAliPayInfo(token, mOrderId))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<AliPayModel>() {
                    @Override
                    protected void success(AliPayModel aliPayModel) {
                        if (CheckUtils.isEmpty(aliPayModel.payStr)) {
                            ToastUtils.showToast(OrderActivity.this, "下单失败");
                        } else {
                            payAli(aliPayModel.payStr);
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showNetError(OrderActivity.this);
                    }
                });
    }

    /**
     * PayTask blocks, so it runs on its own thread; the result comes back on the main thread.
     */
    private void payAli(String orderInfo) {
        new Thread(() -> {
            Map<String, String> result = new PayTask(OrderActivity.this).payV2(orderInfo, true);
            // The result map is wrapped and handled back on the main thread, where views and
            // activities may be touched.
            runOnUiThread(() -> onAliPayResult(new PayResult(result)));
        }).start();
    }

    private void onAliPayResult(PayResult payResult) {
        // resultStatus 9000 means paid.
        if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
            ToastUtils.showToast(this, "支付成功");
            // The status update is fired without waiting for it; the result screen opens and this
            // screen finishes straight away.
            updateOrderStatus("2");
            PayResultActivity.start(this, PayResultActivity.TYPE_SUCCESS);
        } else {
            // Any status other than 9000 is shown as failed.
            ToastUtils.showToast(this, "支付失败");
            PayResultActivity.start(this, PayResultActivity.TYPE_FAIL);
        }
        // finish runs for both outcomes, after the result screen has been started.
        finish();
    }

    /**
     * Errors only show a toast; nothing in this screen depends on the answer.
     */
    private void updateOrderStatus(String status) {
        RxHttpUtils.createApi(ApiService.class)
                .updateOrder(UserPrefManager.getToken(this), mOrderId, status)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<StatusModel>() {
                    @Override
                    protected void success(StatusModel statusModel) {

                    }

                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showNetError(OrderActivity.this);
                    }
                });
    }

    /**
     * Unlike the Alipay endpoints, these take only the order id and no token.
     */
    private void requestWechatInfo() {
        ApiService api = RxHttpUtils.createApi(ApiService.class);
        (AppUtilsKt.isManager() ? api.getWeXinPayManagerInfo(mOrderId) : api.getWeXinPayInfo(mOrderId))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<WeXinPayModel>() {
                    @Override
                    protected void success(WeXinPayModel weXinPayModel) {
                        // Only status 0 with a result continues; anything else, or a network
                        // error, shows the order-failure toast.
                        if (weXinPayModel.status == 0 && weXinPayModel.result != null) {
                            requestWechatPay(weXinPayModel.result);
                        } else {
                            ToastUtils.showToast(OrderActivity.this, "下单失败");
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showToast(OrderActivity.this, "下单失败");
                    }
                });
    }

    /**
     * Sends the server-signed fields to WeChat's unifiedorder, signs the client request with the
     * returned prepay_id and hands it to WeChat. The result arrives in WXPayEntryActivity.
     */
    private void requestWechatPay(WeXinPayModel.ResultBean result) {
        // The fields and their sign come from the server as they are; a HashMap is enough because
        // the map is only turned into the request XML.
        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("appid", result.appid);
        valueMap.put("body", result.body);
        valueMap.put("mch_id", result.mch_id);
        valueMap.put("nonce_str", result.nonce_str);
        valueMap.put("notify_url", result.notify_url);
        valueMap.put("out_trade_no", result.out_trade_no);
        valueMap.put("total_fee", result.total_fee);
        valueMap.put("trade_type", result.trade_type);
        valueMap.put("spbill_create_ip", result.spbill_create_ip);
        valueMap.put("fee_type", result.fee_type);
        valueMap.put("sign", result.sign);

        // A separate Retrofit aimed at the WeChat pay host, with the scalars converter so the XML
        // answer arrives as a plain String; it reuses the shared HTTP client settings.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constant.WECHAT_PAY_URL)
                .client(HttpClient.getInstance().getBuilder().build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        // The full unifiedorder URL is passed explicitly, with the XML body built from valueMap.
        retrofit.create(ApiService.class)
                .getWeixinPayResult(Constant.WECHAT_PAY_URL + "pay/unifiedorder", WeXinUtil.toXml(valueMap))
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected void onError(String errorMsg) {

                    }

                    @Override
                    protected void onSuccess(String xml) {
                        // decodeXml turns the unifiedorder answer into a key map; nonce_str,
                        // mch_id and prepay_id from it feed both the sign and the request.
                        Map<String, String> answer = WeXinUtil.decodeXml(xml);
                        // WeChat takes seconds, so milliseconds are divided: 1700000000123 becomes
                        // "1700000000".
                        String timeStamp = "" + System.currentTimeMillis() / 1000;

                        // Keys are inserted in ascending order, which LinkedHashMap keeps,
                        // matching the sorted order of WeChat's signing rule.
                        LinkedHashMap<String, String> signMap = new LinkedHashMap<>();
                        signMap.put("appid", answer.get("appid"));
                        signMap.put("noncestr", answer.get("nonce_str"));
                        signMap.put("package", "Sign=WXPay");
                        signMap.put("partnerid", answer.get("mch_id"));
                        signMap.put("prepayid", answer.get("prepay_id"));
                        signMap.put("timestamp", timeStamp);

                        // Each field carries the same value as its signMap entry so the sign
                        // matches what is sent, except appId, which comes from Constant and has to
                        // equal the appid that unifiedorder returned.
                        PayReq req = new PayReq();
                        req.appId = Constant.WECHAT_APPID;
                        req.nonceStr = answer.get("nonce_str");
                        req.packageValue = "Sign=WXPay";
                        req.partnerId = answer.get("mch_id");
                        req.prepayId = answer.get("prepay_id");
                        req.timeStamp = timeStamp;
                        req.sign = WeXinUtil.getPackageSign(signMap);
                        // extData is echoed back in WeChat's response, so an order id 57 comes
                        // back as "order57".
                        req.extData = "order" + mOrderId;
                        CustomApplication.api.sendReq(req);

                        // The screen closes as soon as the request is handed to WeChat.
                        finish();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }
}
