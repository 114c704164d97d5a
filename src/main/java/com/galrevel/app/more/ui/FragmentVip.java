/*
 * Shows the membership plans in a horizontal list and lets the user buy the selected plan with one
 * of three payment methods. Creating the view loads the plans, preselects the first one and wires
 * the three payment rows as a radio group that sets mPay. Tapping pay creates a membership order,
 * and its associatorId leads to one of two payment flows. The WeChat flow posts server-prepared
 * fields as XML to the unified-order endpoint, signs the returned prepay id and sends it to the
 * WeChat app. The Alipay flow runs the order string through PayTask off the main thread, hands the
 * result back through mHandler and reports it with updateOrderStatus. kindId, associatorId and
 * mPay are the state these steps share.
 */
package com.galrevel.app.more.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.MemberResultModel;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.main.model.member.MemberModel;
import com.galrevel.app.main.model.order.AliPayModel;
import com.galrevel.app.main.model.order.PayResult;
import com.galrevel.app.main.model.order.WeXinAssociatorModel;
import com.galrevel.app.main.model.order.WeXinPayModel;
import com.galrevel.app.main.order.PayResultActivity;
import com.galrevel.app.more.ui.adapter.VipAdapter;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.WeXinUtil;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.leo.baseui.ui.LoadingDataTipsView;
import com.leo.utils.CheckUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class FragmentVip extends Fragment {

    /**
     * Payment-method codes kept in mPay and sent as the third argument of buyAssociator.
     */
    public static final int A_LI = 0;
    public static final int WE_CHAT = 1;
    public static final int BALANCE = 2;


    private View mView;
    private RecyclerView mRecyclerVip;
    private LoadingDataTipsView mTipsView;
    private VipAdapter mVipAdapter;

    private RelativeLayout mRlAli;
    private RelativeLayout mRlWechat;
    private RelativeLayout mRlBalance;

    private TextView mTvPrice;
    private TextView mTvPay;

    private CheckBox mCbAli;
    private CheckBox mCbBalance;
    private CheckBox mCbWechat;

    /**
     * Starts as Alipay, and only the three payment-row listeners change it, so it always holds one
     * of the three codes.
     */
    private int mPay = A_LI;

    /**
     * Plans from the last successful requestData. The adapter callback indexes this list by
     * position, so it must be set before the adapter gets data, and requestData sets it first.
     */
    private List<MemberModel.AssociatorListBean> mAssociatorList;
    /**
     * Kind of the selected plan, passed to buyAssociator. It is set to the first plan on load and
     * updated on each selection.
     */
    private String kindId;
    /**
     * Holds the first plan's KindId after loading, then the order id returned by buyAssociator.
     * payWechat sends it as extData, and updateOrderStatus reports against it.
     */
    private String associatorId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls, so detaching and reattaching this
        // fragment reuses it and requestData runs only on the first creation.
        if (mView == null) {
            mView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_vip, container, false);

            mRecyclerVip = (RecyclerView) mView.findViewById(R.id.recyclerContent);
            mTipsView = (LoadingDataTipsView) mView.findViewById(R.id.loadingView);

            mRecyclerVip.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            // The adapter reports the chosen plan's price and position, and the position is looked
            // up in mAssociatorList. For example, pos 2 sets kindId to the third plan's KindId and
            // the price text to that plan's price.
            mVipAdapter = new VipAdapter((price, pos) -> {
                kindId = mAssociatorList.get(pos).KindId;
                mTvPrice.setText("¥" + price);
            });
            mRecyclerVip.setAdapter(mVipAdapter);

            mRlAli = (RelativeLayout) mView.findViewById(R.id.rlAli);
            mRlWechat = (RelativeLayout) mView.findViewById(R.id.rlWechat);
            mRlBalance = (RelativeLayout) mView.findViewById(R.id.rlBalance);


            mTvPrice = (TextView) mView.findViewById(R.id.tvPrice);
            mTvPay = (TextView) mView.findViewById(R.id.tvPay);
            mTvPay.setOnClickListener(v -> requestMember());

            mCbAli = (CheckBox) mView.findViewById(R.id.cbAli);
            mCbBalance = (CheckBox) mView.findViewById(R.id.cbBalance);
            mCbWechat = (CheckBox) mView.findViewById(R.id.cbWechat);

            // The three rows act as a radio group. Tapping an unchecked row checks its box, clears
            // the other two and sets mPay. Tapping the row that is already checked changes
            // nothing.
            mRlAli.setOnClickListener(v -> {
                if (!mCbAli.isChecked()) {
                    mCbAli.setChecked(true);
                    mCbBalance.setChecked(false);
                    mCbWechat.setChecked(false);
                    mPay = A_LI;
                }
            });


            mRlWechat.setOnClickListener(v -> {
                if (!mCbWechat.isChecked()) {
                    mCbAli.setChecked(false);
                    mCbBalance.setChecked(false);
                    mCbWechat.setChecked(true);
                    mPay = WE_CHAT;
                }
            });


            mRlBalance.setOnClickListener(v -> {
                if (!mCbBalance.isChecked()) {
                    mCbAli.setChecked(false);
                    mCbBalance.setChecked(true);
                    mCbWechat.setChecked(false);

                    mPay = BALANCE;
                }
            });

            requestData();
        }
        return mView;
    }


    /**
     * Creates the membership order for kindId with the chosen payment code. An empty associatorId
     * in the reply counts as failure. Otherwise the id is stored; WeChat then goes to
     * requestWeXinPay, and every other code, balance included, goes to the Alipay path in
     * requestPayInfo.
     */
    private void requestMember() {
        RxHttpUtils
                .createApi(ApiService.class)
                .buyAssociator(kindId, 1, mPay)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<MemberResultModel>() {
                    @Override
                    protected void success(MemberResultModel memberResultModel) {
                        if (CheckUtils.isEmpty(memberResultModel.associatorId)) {
                            ToastUtils.showToast(getActivity(), "购买失败");
                            return;
                        }
                        //1 微信 0 支付宝
                        associatorId = memberResultModel.associatorId;
                        if (mPay == WE_CHAT) {
                            requestWeXinPay(memberResultModel.associatorId);
                        } else {
                            requestPayInfo(memberResultModel.associatorId);
                        }

                    }

                    @Override
                    protected void fail(int code) {
                        ToastUtils.showToast(getActivity(), "购买失败");
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showNetError(getActivity());
                    }
                });
    }



    /**
     * Fetches the unified-order fields the server prepared for this order. Only status 0 with a
     * non-null payStr proceeds to requestWechatPay, and anything else shows an order failure.
     */
    private void requestWeXinPay(String associatorId) {
        RxHttpUtils
                .createApi(ApiService.class)
                .getWeixinAssociator(associatorId)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<WeXinAssociatorModel>() {
                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showNetError(getActivity());
                    }

                    @Override
                    protected void success(WeXinAssociatorModel weXinAssociatorModel) {
                        if (weXinAssociatorModel != null && weXinAssociatorModel.status == 0 && weXinAssociatorModel.payStr != null) {
                            requestWechatPay(weXinAssociatorModel);
                        } else {
                            ToastUtils.showToast(getActivity(), "下单失败");
                        }
                    }
                });
    }


    /**
     * Sends the server-prepared order to WeChat's unified-order endpoint and turns the reply into
     * a signed app payment request. The eleven fields, sign included, are copied unchanged from
     * payStr and serialised with WeXinUtil.toXml.
     */
    private void requestWechatPay(WeXinAssociatorModel weXinPayModel) {
        WeXinAssociatorModel.PayStrBean result = weXinPayModel.payStr;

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

        // A separate Retrofit with the scalars converter is built because the request body and the
        // reply are raw XML strings rather than JSON. Its client is built from HttpClient's shared
        // builder.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constant.WECHAT_PAY_URL)
                .client(HttpClient.getInstance().getBuilder().build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);

        apiService
                .getWeixinPayResult(Constant.WECHAT_PAY_URL + "pay/unifiedorder", WeXinUtil.toXml(valueMap))
                .compose(Transformer.switchSchedulers())
                .subscribe(new CommonObserver<String>() {

                    @Override
                    protected void onError(String error) {
                        ToastUtils.showNetError(getActivity());
                    }

                    @Override
                    protected void onSuccess(String data) {
                        // A reply without prepay_id means no prepay order was created, so no
                        // payment is started.
                        Map<String, String> answer = WeXinUtil.decodeXml(data);
                        if (answer.get("prepay_id") == null) {
                            ToastUtils.showToast(getActivity(), "下单失败");
                            return;
                        }
                        // Integer division turns milliseconds into whole seconds; for example,
                        // 12345678 ms gives "12345".
                        answer.put("timestamp", System.currentTimeMillis() / 1000 + "");

                        WeXinPayModel model = new WeXinPayModel();
                        model.result = new WeXinPayModel.ResultBean();
                        WeXinPayModel.ResultBean resultBean = model.result;
                        resultBean.appid = answer.get("appid");
                        resultBean.mch_id = answer.get("mch_id");
                        // mch_id is copied into partnerid, the key read later when the sign map is
                        // built. Removing mch_id and trade_type does not change the signature,
                        // which is computed from signMap alone.
                        answer.remove("mch_id");
                        answer.put("partnerid", resultBean.mch_id);
                        resultBean.prepayId = answer.get("prepay_id");
                        resultBean.nonce_str = answer.get("nonce_str");
                        answer.remove("trade_type");

                        resultBean.timeStamp = answer.get("timestamp");

                        // Keys are inserted in alphabetical order, and LinkedHashMap keeps
                        // insertion order when iterated, so getPackageSign receives them in that
                        // order.
                        LinkedHashMap<String, String> signMap = new LinkedHashMap<>();
                        signMap.put("appid", answer.get("appid"));
                        signMap.put("noncestr", answer.get("nonce_str"));
                        // This package value must match req.packageValue in payWechat, because the
                        // signature is computed over it.
                        signMap.put("package", "Sign=WXPay");
                        signMap.put("partnerid", answer.get("partnerid"));
                        signMap.put("prepayid", answer.get("prepay_id"));
                        signMap.put("timestamp", answer.get("timestamp"));
                        resultBean.sign = WeXinUtil.getPackageSign(signMap);

                        payWechat(model);
                    }

                });
    }

    /**
     * Builds the WeChat PayReq from the signed result and hands it to the WeChat app. appId comes
     * from Constant.WECHAT_APPID rather than from the model, and extData carries associatorId with
     * the request. The app id is registered before sendReq.
     */
    private void payWechat(WeXinPayModel weXinPayModel) {
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), Constant.WECHAT_APPID);
        PayReq req = new PayReq();
        WeXinPayModel.ResultBean result = weXinPayModel.result;
        req.appId = Constant.WECHAT_APPID;
        req.nonceStr = result.nonce_str;
        req.packageValue = "Sign=WXPay";
        req.partnerId = result.mch_id;
        req.prepayId = result.prepayId;
        req.timeStamp = result.timeStamp;
        req.sign = result.sign;
        req.extData = associatorId;

        api.registerApp(Constant.WECHAT_APPID);
        api.sendReq(req);
    }

    /**
     * Asks the server for the Alipay order string of the given order id, authenticated by the
     * stored user token. An empty string is treated as a failed purchase.
     */
    private void requestPayInfo(String id) {
        RxHttpUtils.createApi(ApiService.class)
                .getMemberPayInfo(UserPrefManager.getToken(getActivity()), id)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<AliPayModel>() {
                    @Override
                    protected void success(AliPayModel aliPayModel) {
                        if (CheckUtils.isEmpty(aliPayModel.payStr)) {
                            ToastUtils.showToast(getActivity(), "购买失败");
                        } else {
                            pay(aliPayModel.payStr);
                        }
                    }

                    @Override
                    protected void fail(int code) {
                        ToastUtils.showToast(getActivity(), "购买失败");
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        ToastUtils.showNetError(getActivity());
                    }
                });
    }


    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is then
     * posted to mHandler to be handled on that handler's thread.
     */
    private void pay(String orderInfo) {
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(getActivity());
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }



    /**
     * Tags the Alipay result message so handleMessage can tell it apart from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    try {
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        /**
                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        String resultInfo = payResult.getResult();
                        String resultStatus = payResult.getResultStatus();

                        // Alipay status "9000" means success: the order is reported as 1 and the
                        // success screen opens. Any other status, cancellation included, reports 2
                        // and opens the failure screen.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtils.showToast(getActivity(), "支付成功");
                            updateOrderStatus(1);
                            PayResultActivity.start(getActivity(), PayResultActivity.TYPE_SUCCESS);
                        } else {
                            updateOrderStatus(2);
                            ToastUtils.showToast(getActivity(), "支付失败");
                            PayResultActivity.start(getActivity(), PayResultActivity.TYPE_FAIL);
                        }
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
     * Reports the payment outcome, 1 for success or 2 for failure, for the stored associatorId.
     * Nothing is sent when no id is set, and only a network error produces feedback.
     */
    private void updateOrderStatus(int resultStatus) {
        if (associatorId != null) {
            RxHttpUtils.createApi(ApiService.class)
                    .getUpdateMember(associatorId, resultStatus)
                    .compose(Transformer.switchSchedulers()).subscribe(new AppObserver<StatusModel>() {
                @Override
                protected void success(StatusModel statusModel) {
                    if (statusModel == null || statusModel.status != 0) {

                    }
                }

                @Override
                protected void fail(int code) {

                }

                @Override
                protected void onError(String errorMsg) {
                    ToastUtils.showNetError(getActivity());
                }
            });
        }
    }

    /**
     * Loads the plans, and a non-empty list selects the first plan by default. Its KindId becomes
     * kindId, its price fills the price text and isSelect marks it for the adapter. The loading
     * view is then hidden. A null or empty list leaves the loading view as it is. A failure code
     * shows not-found, and a network error shows no-net.
     */
    private void requestData() {
        RxHttpUtils.createApi(ApiService.class)
                .getMember()
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<MemberModel>() {
                    @Override
                    protected void onError(String errorMsg) {
                        mTipsView.showNoNet();
                    }

                    @Override
                    protected void success(MemberModel memberModel) {
                        if (memberModel != null && !CheckUtils.isEmpty(memberModel.associatorList)) {
                            mAssociatorList = memberModel.associatorList;
                            MemberModel.AssociatorListBean associatorListBean = memberModel.associatorList.get(0);
                            kindId = associatorListBean.KindId;
                            associatorListBean.isSelect = true;
                            mTvPrice.setText("¥" + associatorListBean.Price);
                            mTipsView.hideLoadingView();
                            associatorId = associatorListBean.KindId;
                            mVipAdapter.setDatas(memberModel.associatorList);
                        }
                    }

                    @Override
                    protected void fail(int code) {
                        mTipsView.showNotFind();
                    }
                });
    }
}
