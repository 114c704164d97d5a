/*
 * Lets the user pick a membership kind and a count, buy it, and pay through the Alipay SDK.
 * initData loads the kinds and turns each into a radio button whose id is its list position, and
 * the checked button sets kindId. Confirm calls requestMember, whose returned associatorId goes to
 * requestPayInfo, whose payStr goes to pay on a worker thread. The SDK result comes back through
 * mHandler on the main thread. The handler reports the outcome to the server with
 * updateOrderStatus and opens PayResultActivity. A RESULT_OK reply from that screen closes this
 * one.
 */
package com.galrevel.app.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.PayTask;
import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.R;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.MemberResultModel;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.main.model.member.MemberModel;
import com.galrevel.app.main.model.order.AliPayModel;
import com.galrevel.app.main.model.order.PayResult;
import com.galrevel.app.main.order.PayResultActivity;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.galrevel.app.widget.ProductMemberCountView;
import com.leo.baseui.ui.BaseActivity;
import com.leo.baseui.ui.LoadingDataTipsView;
import com.leo.utils.CheckUtils;
import com.leo.utils.DipUtils;

import java.util.List;
import java.util.Map;

/**
 * Holds the chosen kind and the order id between chained requests, which run in this order: list
 * load, purchase, pay info, payment, status update.
 */
public class MemberActivity extends BaseActivity implements View.OnClickListener {


    private RelativeLayout mRlContent;
    private LoadingDataTipsView mTipsView;
    private Button btConfirm;
    private RadioGroup rgGroup;
    private ProductMemberCountView productCount;
    /**
     * Kind id sent with the purchase; set to the first kind when the list loads and replaced
     * whenever another radio button is checked.
     */
    private String kindId;
    /**
     * Id that updateOrderStatus reports against; first set from the first kind's KindId when the
     * list loads, then replaced by the id a successful purchase returns, which is the one the
     * payment that follows belongs to.
     */
    private String associatorId;
    /**
     * Kinds in the same order as the radio buttons, so a button id indexes straight into this
     * list.
     */
    private List<MemberModel.AssociatorListBean> mAssociatorList;


    @Override
    protected void init() {
        // Views must be bound before initData, since it registers a listener on rgGroup and its
        // callbacks use mTipsView and mRlContent.
        initToolbar();
        assignViews();
        initData();
    }

    private void initToolbar() {
        getToolbar().setTitle("购物会员");
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, MemberActivity.class);
        context.startActivity(starter);
    }


    private void initData() {
        RxHttpUtils.createApi(ApiService.class).
                getMember().
                compose(Transformer.switchSchedulers()).
                subscribe(new AppObserver<MemberModel>() {
                    @Override
                    protected void onError(String message) {
                        // A network error hides the form and shows the no-network tip in its
                        // place.
                        mRlContent.setVisibility(View.GONE);
                        mTipsView.showNoNet();
                    }

                    @Override
                    protected void success(MemberModel memberModel) {
                        mTipsView.hideLoadingView();
                        //设置默认选择第一个
                        if (CheckUtils.isEmpty(memberModel.associatorList)) {
                            // With no kinds there is nothing to buy, so the form stays hidden; the
                            // loading view was already dismissed above.
                            mRlContent.setVisibility(View.GONE);
                            return;
                        }

                        associatorId = memberModel.associatorList.get(0).KindId;
                        mAssociatorList = memberModel.associatorList;
                        //默认赋值第一个会员
                        for (int i = 0; i < memberModel.associatorList.size(); i++) {
                            MemberModel.AssociatorListBean associatorListBean = memberModel.associatorList.get(i);
                            RadioButton radioButton = new RadioButton(MemberActivity.this);
                            // The id equals the position i, which the change listener relies on to
                            // look up the kind.
                            radioButton.setId(i);
                            if (i == 0) {
                                kindId = associatorListBean.KindId;
                                radioButton.setChecked(true);
                            } else {
                                radioButton.setChecked(false);
                            }
                            RadioGroup.LayoutParams childParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            radioButton.setGravity(Gravity.CENTER);
                            radioButton.setLayoutParams(childParams);
                            radioButton.setPadding(DipUtils.dip2px(5), DipUtils.dip2px(5), DipUtils.dip2px(5), DipUtils.dip2px(5));
                            radioButton.setText(associatorListBean.Description);
                            radioButton.setTextColor(Color.parseColor("#7d7a78"));
                            radioButton.setBackgroundColor(Color.WHITE);
                            radioButton.setButtonDrawable(MemberActivity.this.getResources().getDrawable(R.drawable.address_checkbox));
                            rgGroup.addView(radioButton);

                        }

                    }

                    @Override
                    protected void fail(int code) {
                        // A server-side failure only hides the form, without the no-network tip.
                        mRlContent.setVisibility(View.GONE);
                    }
                });

        // checkedId is a list position, so checking the third button gives id 2 and kindId becomes
        // mAssociatorList.get(2).KindId.
        rgGroup.setOnCheckedChangeListener((group, checkedId) -> {
            kindId = mAssociatorList.get(checkedId).KindId;
        });

    }


    private void assignViews() {
        rgGroup = (RadioGroup) findViewById(R.id.rgGroup);
        productCount = (ProductMemberCountView) findViewById(R.id.productCount);
        btConfirm = (Button) findViewById(R.id.btConfirm);
        mTipsView = (LoadingDataTipsView) findViewById(R.id.loadingView);
        mRlContent = (RelativeLayout) findViewById(R.id.rlContent);
        // The confirm button is the only view wired to onClick, which starts the purchase.
        btConfirm.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btConfirm:
                //去支付
                requestMember();
                break;

            default:
                break;
        }
    }


    private void requestMember() {
        // Buys the selected kindId in the quantity shown by productCount; the third argument is
        // always 0 here.
        RxHttpUtils.createApi(ApiService.class).
                buyAssociator(kindId, productCount.getCurrentCount(), 0).
                compose(Transformer.switchSchedulers()).
                subscribe(new AppObserver<MemberResultModel>() {
                    @Override
                    protected void success(MemberResultModel memberResultModel) {
                        // An empty associatorId means no order came back, so payment is not
                        // attempted.
                        if (CheckUtils.isEmpty(memberResultModel.associatorId)) {
                            ToastUtils.showToast(MemberActivity.this, "购买失败");
                            return;
                        }

                        // Kept so the payment result can later be reported against this order in
                        // updateOrderStatus.
                        associatorId = memberResultModel.associatorId;

                        /**
                         * 获取支付信息并且支付
                         */
                        requestPayInfo(memberResultModel.associatorId);

                    }

                    @Override
                    protected void fail(int code) {
                        ToastUtils.showToast(MemberActivity.this, "购买失败");
                    }

                    @Override
                    protected void onError(String message) {
                        ToastUtils.showNetError(MemberActivity.this);
                    }
                });
    }

    /**
     * 获取支付信息并且调用支付宝的支付
     */
    private void requestPayInfo(String id) {
        // Asks for the payment string of order id, sending the saved login token with the request.
        RxHttpUtils.createApi(ApiService.class).
                getMemberPayInfo(UserPrefManager.getToken(this), id).
                compose(Transformer.switchSchedulers()).
                subscribe(new AppObserver<AliPayModel>() {
                    @Override
                    protected void success(AliPayModel aliPayModel) {
                        // Only a non-empty payStr is handed to the SDK; an empty one is shown as a
                        // failed purchase.
                        if (CheckUtils.isEmpty(aliPayModel.payStr)) {
                            ToastUtils.showToast(MemberActivity.this, "购买失败");
                        } else {
                            pay(aliPayModel.payStr);
                        }
                    }

                    @Override
                    protected void fail(int code) {
                        ToastUtils.showToast(MemberActivity.this, "购买失败");
                    }

                    @Override
                    protected void onError(String message) {
                        ToastUtils.showNetError(MemberActivity.this);
                    }
                });
    }

    /**
     * Message code that marks an SDK payment result for mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    try {
                        //noinspection unchecked
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        /**
                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        // Both branches report the outcome with updateOrderStatus, 1 for success
                        // and 2 for any other status, then open PayResultActivity with the
                        // matching type.
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            ToastUtils.showToast(MemberActivity.this, "支付成功");
                            updateOrderStatus(1);
                            PayResultActivity.start(MemberActivity.this, PayResultActivity.TYPE_SUCCESS);
                        } else {
                            // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                            updateOrderStatus(2);
                            ToastUtils.showToast(MemberActivity.this, "支付失败");
                            PayResultActivity.start(MemberActivity.this, PayResultActivity.TYPE_FAIL);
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

    private void pay(final String orderInfo) {
        // Runs on its own thread because payV2 blocks until the user leaves the payment UI; true
        // asks the SDK to show its loading view.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(MemberActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // The result map travels as msg.obj with what set to SDK_PAY_FLAG, the only case
                // mHandler acts on.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * 更新订单状态
     *
     * @param resultStatus
     */
    private void updateOrderStatus(int resultStatus) {
        // Skipped when associatorId was never set; resultStatus is the code chosen in mHandler, 1
        // after a 9000 status and 2 otherwise.
        if (associatorId != null) {
            RxHttpUtils.createApi(ApiService.class)
                    .getUpdateMember(associatorId, resultStatus)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new AppObserver<StatusModel>() {
                        @Override
                        protected void success(StatusModel statusModel) {
                            if (statusModel != null) {
                                if (statusModel.status == 0) {

                                } else {

                                }
                            }
                        }

                        @Override
                        protected void fail(int code) {
                        }

                        @Override
                        protected void onError(String message) {
                            // Only a network error is shown to the user; a failed update stays
                            // silent.
                            ToastUtils.showNetError(MemberActivity.this);
                        }
                    });
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK reply from the payment result screen ends the purchase flow by closing this
        // screen too.
        if (resultCode == RESULT_OK && requestCode == PayResultActivity.REQUEST_CODE) {
            finish();
        }
    }
}
