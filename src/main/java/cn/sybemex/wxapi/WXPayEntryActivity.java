/*
 * Receives the WeChat Pay result. The SDK delivers a PayResp whose extData carries the id given
 * when payment began, and onResp parses it, reports the outcome to the server and through
 * PayResultActivity, then closes. An extData starting with "order" is a shop order: its id follows
 * the prefix and is updated through updateOrder with status "2". Any other value is treated as a
 * membership id and updated through getUpdateMember with status 1. The parsed values are kept in
 * the three fields for the update calls that follow.
 */
package cn.sybemex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.app.CustomApplication;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.main.order.PayResultActivity;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.leo.utils.CheckUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * isMember is true when extData lacks the "order" prefix. mOrderId holds extData with the
     * prefix removed, while associatorId keeps the full extData.
     */
    private boolean isMember;
    private String mOrderId, associatorId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomApplication.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new result when this instance is reused.
        setIntent(intent);
        CustomApplication.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof PayResp) {
            // Example: "order42" gives isMember false and mOrderId "42"; "m7" gives isMember true
            // and associatorId "m7". A null or empty extData leaves isMember at its previous
            // value, which is false on a fresh instance.
            mOrderId = associatorId = ((PayResp) baseResp).extData;
            if (CheckUtils.isNotEmpty(mOrderId)) {
                isMember = !mOrderId.startsWith("order");
                if (!isMember) {
                    mOrderId = mOrderId.substring("order".length(), mOrderId.length());
                }
            }
        }
        // The server update is sent only on success. The result screen opens either way, and this
        // activity finishes after it in both cases.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            ToastUtils.showToast(this, "支付成功");
            if (isMember) {
                updateOrderStatus(1);
            } else {
                updateOrderStatus("2");
            }
            PayResultActivity.start(this, PayResultActivity.TYPE_SUCCESS);
        } else {
            ToastUtils.showToast(this, "支付失败");
            PayResultActivity.start(this, PayResultActivity.TYPE_FAIL);
        }
        finish();
    }

    /**
     * Marks the shop order with the given status, using the saved user token. A fail code shows an
     * order-update message, and a transport error shows a network message.
     */
    private void updateOrderStatus(String status) {
        RxHttpUtils.createApi(ApiService.class)
                .updateOrder(UserPrefManager.getToken(this), mOrderId, status)
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<StatusModel>() {

                    @Override
                    protected void success(StatusModel data) {
                        if (data != null && data.status == 0) {
                        }
                    }

                    @Override
                    protected void fail(int code) {
                        ToastUtils.showToast(WXPayEntryActivity.this, "订单状态更新失败");
                    }

                    @Override
                    protected void onError(String errMsg) {
                        ToastUtils.showNetError(WXPayEntryActivity.this);
                    }
                });
    }

    private void updateOrderStatus(int status) {
        // The call is skipped when no PayResp has set associatorId. Fail codes are ignored; only
        // transport errors are shown.
        if (associatorId != null) {
            RxHttpUtils.createApi(ApiService.class)
                    .getUpdateMember(associatorId, status)
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new AppObserver<StatusModel>() {

                        @Override
                        protected void success(StatusModel data) {
                            if (data != null && data.status == 0) {
                            }
                        }

                        @Override
                        protected void fail(int code) {
                        }

                        @Override
                        protected void onError(String errMsg) {
                            ToastUtils.showNetError(WXPayEntryActivity.this);
                        }
                    });
        }
    }
}
