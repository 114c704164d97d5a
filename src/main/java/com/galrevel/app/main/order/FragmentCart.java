/*
 * Shows the signed-in user's cart as a list with a price-and-payment panel pinned under it, and
 * turns the cart into a paid order. Quantity edits go to the server row by row; on success the
 * local row and the running total are updated, and on refusal the whole cart is fetched again. A
 * PayEvent starts a chain of calls: fetch the pre-order, create the order from its cart ids and
 * default address, then request payment data for the method held in mPay. Alipay runs on a worker
 * thread and reports back through a Handler; the WeChat path signs a prepay reply and hands it to
 * the WeChat app. mOrderId, mPay and the cart model are shared by these steps, and every request
 * uses the stored user token.
 */
package com.galrevel.app.main.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.allen.library.RxHttpUtils;
import com.allen.library.http.HttpClient;
import com.allen.library.interceptor.Transformer;
import com.allen.library.observer.CommonObserver;
import com.galrevel.R;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.common.Constant;
import com.galrevel.app.event.CartFinishEvent;
import com.galrevel.app.event.PayEvent;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.AddOrderModel;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.main.model.cart.CartListModel;
import com.galrevel.app.main.model.order.AddMyOrderModel;
import com.galrevel.app.main.model.order.AliPayModel;
import com.galrevel.app.main.model.order.OrderModel;
import com.galrevel.app.main.model.order.PayResult;
import com.galrevel.app.main.model.order.WeXinPayModel;
import com.galrevel.app.main.order.adapter.CartAdapter;
import com.galrevel.app.utils.AppUtilsKt;
import com.galrevel.app.utils.MD5Utils;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.WeXinUtil;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.galrevel.app.widget.AddressDialog;
import com.leo.baseui.mutiType.base.Items;
import com.leo.baseui.mutiType.listFragment.ListFragment2;
import com.leo.utils.AndroidUtils;
import com.leo.utils.CheckUtils;
import com.leo.utils.DipUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xmlpull.v1.XmlPullParser;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Cart screen built on the list fragment base class; the adapter is created in preInit and the
 * bottom panel is added in onInit.
 */
public class FragmentCart extends ListFragment2<CartAdapter> {

    /**
     * Both views live inside mBottomView and are only filled by initBottom.
     */
    private TextView mTvPay, mTvPrice;

    /**
     * Overlay panel aligned to the bottom of the root view; hidden whenever the cart has no rows.
     */
    private View mBottomView;

    private CartAdapter mCartAdapter;

    /**
     * Last cart response that had rows; initBottom totals its list, not the adapter's items, and
     * an empty reply does not clear it.
     */
    private CartListModel mCartListModel;
    
    /**
     * The three checkboxes act as one choice group through the row click handlers in onInit.
     */
    private CheckBox mCbAli, mCbBalance, mCbWechat;

    private AddressDialog mAddressDialog;

    /**
     * Last row whose new quantity the server accepted; initBottom writes it back into
     * mCartListModel's list.
     */
    private CartListModel.ShoppingcartListBean mShoppingcartListBean;


    /**
     * Subscribing here keeps the instance on the event bus from construction until onDestroy
     * unregisters it.
     */
    public FragmentCart() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is required so the bus stops holding and calling a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(PayEvent payEvent) {
        requestPay();
    }

    @Subscribe
    public void onEvent(CartFinishEvent event) {
        // Closes the host activity; getActivity() must be non-null when the event arrives.
        getActivity().finish();
    }


    private void requestPay() {
        // Fetches the pre-order for this user, whose cart rows and default address feed the new
        // order.
        RxHttpUtils.createApi(ApiService.class).
                getOrderDetail(UserPrefManager.getToken(getActivity()))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<OrderModel>() {


                    @Override
                    protected void onError(String errorMsg) {
                        // Network failure shows the base class error state; a non-zero status
                        // reaches the empty fail handler and shows nothing.
                        handlerErrorMsg(true, null,null);
                    }

                    @Override
                    protected void fail(int status) {

                    }

                    @Override
                    protected void success(OrderModel orderModel) {
                        handleOrder(orderModel);
                    }
                });
    }

    private List<String> cartIds = new ArrayList<>();
    private String mAddressId;

    private void handleOrder(OrderModel orderModel) {
        // Clears loading and refresh indicators before any branch, so they stop on both success
        // and error.
        hideNoDataLoading();
        setRefreshComplete();

        // Only status 0 with a pre-order continues; everything else falls to the error message at
        // the end.
        if (orderModel != null && orderModel.status == 0) {
            if (orderModel.preOrder != null) {
                // A pre-order whose cart list is empty returns quietly below, without an order and
                // without an error.
                if (CheckUtils.isNotEmpty(orderModel.preOrder.shoppingCartList)) {
                    // The default address is read without a null check, so the pre-order must
                    // carry one.
                    mAddressId = orderModel.preOrder.defaultAddress.id;
                    // Cleared first so ids from an earlier checkout are not sent again.
                    cartIds.clear();
                    for (int i = 0; i < orderModel.preOrder.shoppingCartList.size(); i++) {
                        OrderModel.PreOrderBean.ShoppingCartListBean shoppingCartListBean = orderModel.preOrder.shoppingCartList.get(i);
                        cartIds.add(shoppingCartListBean.CartId);
                    }

                    // Continues the chain with the ids just collected and mAddressId.
                    requestAddOrder();
                }
                // Returning here skips the error message for every case where a pre-order was
                // present.
                return;
            }
        }

        // Reached when the reply is null, has a non-zero status, or has no pre-order.
        handlerErrorMsg(true, "获取订单内容失败", "获取订单内容失败");
    }

    private void requestAddOrder() {
        // Guards against an empty id list, so no order request is sent for an empty pre-order.
        if (CheckUtils.isEmpty(cartIds)) return;

        // The last argument is "1" in market mode and "0" otherwise; the empty string fills the
        // second field.
        AddOrderModel addOrderModel = new AddOrderModel(cartIds, "", mAddressId, AppUtilsKt.isTypeMarket() ? "1" : "0");

        RxHttpUtils.createApi(ApiService.class).addMyOrder(addOrderModel, UserPrefManager.getToken(getActivity()))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<AddMyOrderModel>() {
                    @Override
                    protected void success(AddMyOrderModel orderModel) {
                        // Kept in a field because payWechat's extra data and updateOrderStatus
                        // read it after this callback returns.
                        mOrderId = orderModel.orderId;
                        // The order took every row of the cart, so the count handed back is 0.
                        removeRangeItemsInScope(0, mCartAdapter.getItems().size());

                        // Only Alipay and WeChat request payment data; with BALANCE selected the
                        // order is created and nothing further is sent from here.
                        if (mPay == A_LI) {
                            requestAliPayInfo(mOrderId);
                        } else if (mPay == WE_CHAT) {
                            requestWechatInfo(mOrderId);
                        }
                    }

                    @Override
                    protected void fail(int status) {
                        ToastUtils.showToast(getActivity(), "下单失败");
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showNetError(getActivity());
                    }
                });
    }

    private void requestWechatInfo(String orderId) {
        // Manager mode uses a separate endpoint; both branches check the reply the same way and go
        // on to requestWechatPay.
        if (AppUtilsKt.isManager()) {
            RxHttpUtils.createApi(ApiService.class).getWeXinPayManagerInfo(orderId)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new CommonObserver<WeXinPayModel>() {
                        @Override
                        protected void onError(String errorMsg) {
                            ToastUtils.showToast(getActivity(), "下单失败");
                        }

                        @Override
                        protected void onSuccess(WeXinPayModel weXinPayModel) {
                            // Needs a non-null reply, status 0 and a result bean, since
                            // requestWechatPay reads every field of the result.
                            if (weXinPayModel != null && weXinPayModel.status == 0 && weXinPayModel.result != null) {
                                requestWechatPay(weXinPayModel);
                            } else {
                                ToastUtils.showToast(getActivity(), "下单失败");
                            }
                        }
                    });

        } else {
            RxHttpUtils.createApi(ApiService.class).getWeXinPayInfo(orderId)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new CommonObserver<WeXinPayModel>() {
                        @Override
                        protected void onError(String errorMsg) {
                            ToastUtils.showToast(getActivity(), "下单失败");
                        }

                        @Override
                        protected void onSuccess(WeXinPayModel weXinPayModel) {
                            if (weXinPayModel != null && weXinPayModel.status == 0 && weXinPayModel.result != null) {
                                requestWechatPay(weXinPayModel);
                            } else {
                                ToastUtils.showToast(getActivity(), "下单失败");
                            }
                        }
                    });
        }
    }

    private String getNonceStr() {
        Random random = new Random();
        return MD5Utils.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    private String genOutTradNo() {
        Random random = new Random();
        return MD5Utils.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    /**
     * Posts the server-prepared order fields as XML to the WeChat unified-order endpoint, then
     * builds and signs the client pay request from the XML reply.
     */
    private void requestWechatPay(WeXinPayModel weXinPayModel) {
        WeXinPayModel.ResultBean result = weXinPayModel.result;

        // The sign comes from the server's result; this map only reshapes the fields into the XML
        // body.
        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("appid",result.appid);
        valueMap.put("body", result.body);
        valueMap.put("mch_id",result.mch_id);
        valueMap.put("nonce_str",result.nonce_str);
        valueMap.put("notify_url",result.notify_url);
        valueMap.put("out_trade_no",result.out_trade_no);
        valueMap.put("total_fee",result.total_fee);
        valueMap.put("trade_type",result.trade_type);
        valueMap.put("spbill_create_ip", result.spbill_create_ip);
        valueMap.put("fee_type", result.fee_type);
        valueMap.put("sign", result.sign);


        // A separate Retrofit with the scalars converter, so the XML reply arrives as a raw String
        // instead of being parsed as JSON.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constant.WECHAT_PAY_URL)
                .client(HttpClient.getInstance().getBuilder().build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        final ApiService apiService = retrofit.create(ApiService.class);

        // The full URL is passed to the call, combining the pay base URL with the unified-order
        // path.
        apiService.getWeixinPayResult(Constant.WECHAT_PAY_URL + "pay/unifiedorder", WeXinUtil.toXml(valueMap))
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {
                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showToast(getActivity(), "下单失败");
                    }

                    @Override
                    protected void onSuccess(String xml) {
                        // Turns the flat XML reply into a map of tag name to text, which the lines
                        // below read from.
                        final Map<String, String> answer = decodeXml(xml);
                        // Unix time in seconds: for example 12345678 ms becomes "12345" after
                        // integer division by 1000.
                        answer.put("timestamp", "" + System.currentTimeMillis() / 1000);

                        WeXinPayModel model = new WeXinPayModel();
                        model.result = new WeXinPayModel.ResultBean();

                        WeXinPayModel.ResultBean resultBean = model.result;
                        resultBean.appid = answer.get("appid");

                        resultBean.mch_id = answer.get("mch_id");

                        // The merchant id is renamed to partnerid, the key name the signed pay
                        // request uses.
                        answer.remove("mch_id");
                        answer.put("partnerid", resultBean.mch_id);
                        resultBean.prepayId = answer.get("prepay_id");
                        resultBean.nonce_str = answer.get("nonce_str");

                        answer.remove("trade_type");
                        resultBean.timeStamp = answer.get("timestamp");

                        // The six entries are inserted in ascending key order and LinkedHashMap
                        // keeps that order, which the signed string follows; only these six keys
                        // affect the sign.
                        LinkedHashMap<String, String> signMap = new LinkedHashMap<>();
                        signMap.put("appid", answer.get("appid"));
                        signMap.put("noncestr", answer.get("nonce_str"));
                        signMap.put("package", "Sign=WXPay");
                        signMap.put("partnerid", answer.get("partnerid"));
                        signMap.put("prepayid", answer.get("prepay_id"));
                        signMap.put("timestamp", answer.get("timestamp"));

                        // The sign covers the timestamp taken above, so payWechat must send that
                        // same timeStamp value.
                        resultBean.sign = getPackageSign(signMap);

                        // Hands the signed request to the WeChat app.
                        payWechat(model);
                    }
                });

    }

    /**
     * Reads a flat XML document into a map of element name to text, skipping the root element
     * named xml.
     */
    public Map<String, String> decodeXml(String content) {

        try {
            Map<String, String> xml = new HashMap<String, String>();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(content));
            int event = parser.getEventType();
            // Walks parser events until the document ends; only start tags add entries.
            while (event != XmlPullParser.END_DOCUMENT) {

                String nodeName = parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:

                        break;
                    case XmlPullParser.START_TAG:

                        if (!"xml".equals(nodeName)) {
                            // nextText reads the element's text and moves to its end tag; a
                            // repeated tag name overwrites the earlier value, and an element with
                            // child elements makes it throw.
                            xml.put(nodeName, parser.nextText());
                        }

                        break;
                    case XmlPullParser.END_TAG:

                        break;
                }

                event = parser.next();
            }

            return xml;
        } catch (Exception e) {
            Log.e("Kellan", "----" + e.toString());
        }
        // Any parse error is caught above and the method returns null instead of a map.
        return null;

    }


    /**
     * Joins the entries as key=value& in the map's iteration order, appends the partner key and
     * returns the upper-case MD5 of the result.
     */
    private String getPackageSign(Map<String, String> params) {
        StringBuilder result = new StringBuilder();
        Set<Map.Entry<String, String>> entrySet = params.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            String key = entry.getKey();
            String value = entry.getValue();
            // For example {appid=a, noncestr=b} gives "appid=a&noncestr=b&" before the key part is
            // added.
            result.append(key).append('=').append(value).append('&');
        }
        result.append("key=").append(Constant.WECHAT_PARTNER_KEY);
        // Upper-casing matters because the signed request carries upper-case hex.
        String sign = MD5Utils.getMessageDigest(result.toString().getBytes()).toUpperCase();

        Log.e("Kellan", ">>>>" + sign);
        return sign;
    }

    /**
     * Set when the order is created; read by the WeChat extra data and by updateOrderStatus.
     */
    private String mOrderId;

    /**
     * Payment method codes stored in mPay; the row click handlers in onInit switch between them.
     */
    public static final int A_LI = 0;
    public static final int WE_CHAT = 1;
    public static final int BALANCE = 2;
    /**
     * Defaults to Alipay until another payment row is clicked.
     */
    private int mPay = A_LI;

    /**
     * Fetches the Alipay order string for the order, from the manager endpoint when in manager
     * mode, and starts payment only if it is non-empty.
     */
    private void requestAliPayInfo(final String orderId) {
        if (AppUtilsKt.isManager()) {
            RxHttpUtils.createApi(ApiService.class).getAliPayInfoManager(UserPrefManager.getToken(getActivity()), orderId)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new AppObserver<AliPayModel>() {

                        @Override
                        protected void success(AliPayModel aliPayModel) {
                            // An empty payStr means nothing can be paid, so the user only sees a
                            // failure toast.
                            if (CheckUtils.isEmpty(aliPayModel.payStr)) {
                                ToastUtils.showToast(getActivity(), "下单失败");
                            } else {
                                payAli(aliPayModel.payStr);
                            }
                        }

                        @Override
                        protected void fail(int status) {
                            ToastUtils.showToast(getActivity(), "下单失败");
                        }

                        @Override
                        protected void onError(String errorMsg) {
                            ToastUtils.showNetError(getActivity());
                        }
                    });
        } else {
            RxHttpUtils.createApi(ApiService.class).getAliPayInfo(UserPrefManager.getToken(getActivity()), orderId)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new AppObserver<AliPayModel>() {

                        @Override
                        protected void success(AliPayModel aliPayModel) {
                            if (CheckUtils.isEmpty(aliPayModel.payStr)) {
                                ToastUtils.showToast(getActivity(), "下单失败");
                            } else {
                                payAli(aliPayModel.payStr);
                            }
                        }

                        @Override
                        protected void fail(int status) {
                            ToastUtils.showToast(getActivity(), "下单失败");
                        }

                        @Override
                        protected void onError(String errorMsg) {
                            ToastUtils.showNetError(getActivity());
                        }
                    });
        }
    }

    /**
     * Builds the WeChat PayReq from the signed result and sends it to the WeChat app.
     */
    private void payWechat(WeXinPayModel weXinPayModel) {
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), Constant.WECHAT_APPID);
        PayReq req = new PayReq();

        WeXinPayModel.ResultBean result = weXinPayModel.result;
        // The app id comes from the constant, not from the server reply, and is also used to
        // register the API below.
        req.appId = Constant.WECHAT_APPID;
        req.nonceStr = result.nonce_str;
        req.packageValue = "Sign=WXPay";
        req.partnerId = result.mch_id;
        req.prepayId = result.prepayId;
        req.timeStamp = result.timeStamp;
        req.sign = result.sign;
        // The order id rides along as extra data, prefixed with "order", for whatever receives the
        // WeChat response.
        req.extData = "order" + mOrderId;

        api.registerApp(Constant.WECHAT_APPID);
        // registerApp has to run before sendReq on this API instance.
        api.sendReq(req);

        // The host activity closes right after the hand-off, so no WeChat result is handled in
        // this fragment.
        getActivity().finish();
    }

    /**
     * Message code used to route the Alipay result from the worker thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the fragment,
     * and Alipay results are handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    try {
                        // The worker thread stores the payV2 result map in msg.obj, which is cast
                        // back here.
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtils.showToast(getActivity(), "支付成功");

                            // Marks the order with status "2" on the server after the success
                            // status check.
                            updateOrderStatus("2");

                            PayResultActivity.start(getActivity(), PayResultActivity.TYPE_SUCCESS);
                        } else {
                            // 判断resultStatus 为非9000则代表可能支付失败
                            ToastUtils.showToast(getActivity(), "支付失败");
                            PayResultActivity.start(getActivity(), PayResultActivity.TYPE_FAIL);
                        }
                        // The activity closes after either outcome; any exception in this block,
                        // such as a null getActivity() after detach, is caught and ignored.
                        getActivity().finish();
                    } catch (Exception e) {
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝支付业务
     *
     * @param orderInfo
     */
    private void payAli(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread instead
        // of the calling thread.
        Runnable payRunnable = () -> {
            // 构造PayTask 对象
            PayTask alipay = new PayTask(getActivity());
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(orderInfo, true);

            // The result cannot touch views from this thread, so it is posted to mHandler instead.
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        // A new thread is started on each call.
        payThread.start();
    }
    
    /**
     * Sends the new status for mOrderId; mOrderId must have been set by requestAddOrder first.
     */
    private void updateOrderStatus(String status) {
        RxHttpUtils.createApi(ApiService.class)
                .updateOrder(UserPrefManager.getToken(getActivity()), mOrderId, status)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<StatusModel>() {
                    @Override
                    protected void success(StatusModel statusModel) {
                        // A successful reply leads to no further action.
                        if (statusModel != null && statusModel.status == 0) {

                        }
                    }

                    @Override
                    protected void fail(int status) {

                    }

                    @Override
                    protected void onError(String errorMsg) {
                        // Only network errors show a message; a non-zero status is handled
                        // silently.
                        ToastUtils.showNetError(getActivity());
                    }
                });
    }

    @Override
    protected void preInit() {
        super.preInit();
        // The adapter calls back with the row and its requested quantity whenever a count is
        // changed.
        mCartAdapter = new CartAdapter((shoppingcartListBean, productNum) -> requestProductNum(shoppingcartListBean, productNum));
    }

    /**
     * Saves a row's new quantity on the server; on success updates the row and the total, and on
     * refusal reloads the cart.
     */
    private void requestProductNum(CartListModel.ShoppingcartListBean shoppingcartListBean, int productNum) {
        // The loading state is cleared by every success branch and by fail.
        showNoDataLoading();
        RxHttpUtils.createApi(ApiService.class)
                .updateShopongCar(UserPrefManager.getToken(getContext()), shoppingcartListBean.CartId, productNum)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<StatusModel>() {
                    @Override
                    protected void onError(String errorMsg) {
                        handlerErrorMsg(false, null,null);
                    }

                    @Override
                    protected void success(StatusModel statusModel) {
                        // The local row is changed only after the server accepted the count, so
                        // the list mirrors the server.
                        shoppingcartListBean.Quantity = productNum;
                        // Remembered so initBottom writes this row back into mCartListModel's list
                        // before totalling.
                        mShoppingcartListBean = shoppingcartListBean;

                        // A quantity of 0 removes the row; for example, a row priced 12.5 at
                        // quantity 0 adds 0 to the total computed just before its removal.
                        if (productNum == 0) {
                            // Runs before removeItem while mCartListModel still holds the row,
                            // whose zero quantity adds nothing to the total.
                            initBottom();
                            removeItem(shoppingcartListBean);
                            // The last row was removed, so the panel is hidden and the empty
                            // message replaces the list.
                            if (mCartAdapter.getItemCount() == 0) {
                                mBottomView.setVisibility(View.GONE);
                                // Clears any rows left in the base list's range before the empty
                                // state is shown.
                                removeRangeItemsInScope(0, 1);
                                showNoDataErrorMsg("购物车暂无商品");
                                mCartAdapter.notifyDataSetChanged();
                                return;
                            }
                        } else {
                            initBottom();
                        }
                        hideNoDataLoading();
                    }

                    @Override
                    protected void fail(int code) {
                        // The server refused the count (e.g. above the stock): show what it holds.
                        hideNoDataLoading();
                        // Reloads the whole cart so the list shows the server's counts again.
                        requestData();
                    }
                });
    }

    @Override
    public CartAdapter getAdapter() {
        // Returns null until preInit has created the adapter.
        return mCartAdapter;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        // Inflated without a parent so it can be added to the root view with its own layout params
        // below.
        mBottomView = LayoutInflater.from(getActivity()).inflate(R.layout.item_order, null, false);

        // Bottom padding of 170dp keeps the last rows scrollable above the overlay panel.
        mRecyclerView.setPadding(0,0,0, DipUtils.dip2px(170));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The panel overlays the list, pinned to the bottom of the root layout.
        mRootView.addView(mBottomView, layoutParams);
        mTvPay = mBottomView.findViewById(R.id.tvPay);
        mTvPrice = mBottomView.findViewById(R.id.tvPrice);

        mRlAli = mBottomView.findViewById(R.id.rlAli);
        mRlWechat = mBottomView.findViewById(R.id.rlWechat);
        mRlBalance = mBottomView.findViewById(R.id.rlBalance);

        // Managers get no WeChat row, so in manager mode only Alipay or balance can be chosen
        // here.
        if (AppUtilsKt.isManager()) {
            mRlWechat.setVisibility(View.GONE);
        }


        mCbAli = mBottomView.findViewById(R.id.cbAli);
        mCbBalance = mBottomView.findViewById(R.id.cbBalance);
        mCbWechat = mBottomView.findViewById(R.id.cbWechat);

        mAddressDialog = new AddressDialog(getContext());

        WindowManager.LayoutParams params = mAddressDialog.getWindow().getAttributes();

        // The address dialog is 80% of the display width, for example 864 px on a 1080 px display.
        params.width = (int) (AndroidUtils.getDisplayWidth(getContext()) * 0.8f);

        mAddressDialog.getWindow().setAttributes(params);


        // Each row checks its own box, unchecks the other two and sets mPay; clicking the row
        // already checked changes nothing.
        mRlAli.setOnClickListener(view -> {
            if (!mCbAli.isChecked()) {
                mCbAli.setChecked(true);
                mCbBalance.setChecked(false);
                mCbWechat.setChecked(false);

                mPay = A_LI;
            }
        });

        mRlWechat.setOnClickListener(view -> {
            if (!mCbWechat.isChecked()) {
                mCbAli.setChecked(false);
                mCbBalance.setChecked(false);
                mCbWechat.setChecked(true);

                mPay = WE_CHAT;
            }
        });

        mRlBalance.setOnClickListener(view -> {
            if (!mCbBalance.isChecked()) {
                mCbAli.setChecked(false);
                mCbBalance.setChecked(true);
                mCbWechat.setChecked(false);

                mPay = BALANCE;
            }
        });

        // The cart is fetched in one request, so paging stays off and onLoadMore does nothing.
        setHasLoadMore(false);

        requestData();
    }

    private RelativeLayout mRlAli, mRlWechat, mRlBalance;

    public static FragmentCart newInstance() {
        Bundle args = new Bundle();

        FragmentCart fragment = new FragmentCart();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh fetches the whole cart again.
        requestData();


    }

    /**
     * Fetches the cart, fills the list and totals, or shows the empty or error state.
     */
    private void requestData() {

        RxHttpUtils.createApi(ApiService.class).getCartList(UserPrefManager.getToken(getContext()))
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<CartListModel>() {
                    @Override
                    protected void onError(String errorMsg) {
                        handlerErrorMsg(true, null,null);
                    }

                    @Override
                    protected void success(CartListModel cartListModel) {
                        setRefreshComplete();
                        hideNoDataLoading();

                        // Status 0 with rows fills the list; status 0 with no rows shows the empty
                        // message; anything else shows an error.
                        if (cartListModel != null && cartListModel.status == 0) {

                            Items list = new Items();
                            // mCartListModel is replaced only when rows are present, so initBottom
                            // totals this new list.
                            if (CheckUtils.isNotEmpty(cartListModel.shoppingcartList)) {
                                list.addAll(cartListModel.shoppingcartList);
                                mCartListModel = cartListModel;
                                initBottom();
                                setItems(list);
                                mBottomView.setVisibility(View.VISIBLE);
                            } else {
                                // The panel is hidden so no checkout can start from an empty cart.
                                mBottomView.setVisibility(View.GONE);
                                showNoDataErrorMsg("购物车暂无商品");
                            }
                        } else {
                            // A null reply or a non-zero status shows the error state.
                            handlerErrorMsg(true, "获取购物车失败", "暂无购物车内容");
                        }
                    }
                });
    }

    private void initBottom() {
        // With no cart model or an empty list the price text and checkout click are left as they
        // were.
        if (CheckUtils.isNull(mCartListModel) || CheckUtils.isEmpty(mCartListModel.shoppingcartList)) return;

        // indexOf matches by equals, so a different but equal row object is replaced by the
        // updated one.
        if (CheckUtils.isNotNull(mShoppingcartListBean) && mCartListModel.shoppingcartList.contains(mShoppingcartListBean)) {
            mCartListModel.shoppingcartList.set(mCartListModel.shoppingcartList.indexOf(mShoppingcartListBean), mShoppingcartListBean);
        }

        float price = 0;
        for (CartListModel.ShoppingcartListBean shoppingcartListBean : mCartListModel.shoppingcartList) {
            // A null row or product ends the method before the price is set, leaving the old total
            // and listener in place.
            if (shoppingcartListBean == null || shoppingcartListBean.Product == null) return;

            // Adds market price times quantity for each row: 2 × 19.9 + 1 × 5 gives 44.8.
            price = price + shoppingcartListBean.Product.marketPrice * shoppingcartListBean.Quantity;
        }

        DecimalFormat df = new DecimalFormat(".00");
        df.format(price);

        // Rounded to two decimals with the default locale, so 44.8 shows as "44.80".
        String p = String.format("%.2f", price);

        mTvPrice.setText("¥" + p);

        mTvPay.setText("去结算");
        // Checkout opens the address dialog; the pay flow itself starts when a PayEvent arrives.
        mTvPay.setOnClickListener(view -> mAddressDialog.show());
    }


    /**
     * The badge counts units (each add of one raises it by one), so the rows' quantities are summed.
     */
    public int getCarNum() {
        int num = 0;
        // Every adapter item must be a cart row, since each one is cast; rows with quantities 2
        // and 3 give 5.
        for (Object item : mCartAdapter.getItems()) {
            num += ((CartListModel.ShoppingcartListBean) item).Quantity;
        }
        return num;
    }
}
