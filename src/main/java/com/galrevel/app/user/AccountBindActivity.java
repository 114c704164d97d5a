/*
 * Shows whether three linked accounts are bound and starts a WeChat authorization to bind one.
 * init wires the rows, fetches the bind status from the server and registers on EventBus. Each
 * fetch rewrites the three status labels and leaves a row clickable only while its account is
 * unbound. Tapping the WeChat row posts a bind-type WXEvent and sends an auth request, and a later
 * WXResultEvent repeats the fetch so the labels catch up. The EventBus registration is dropped in
 * onDestroy.
 */
package com.galrevel.app.user;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.R;
import com.galrevel.app.CustomApplication;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.event.WXEvent;
import com.galrevel.app.event.WXResultEvent;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.user.BindModel;
import com.galrevel.app.utils.ToastUtils;
import com.leo.baseui.ui.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AccountBindActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlAli;
    private RelativeLayout rlWechat;
    private RelativeLayout rlQQ;
    private TextView tvAliStatus;
    private TextView tvWeChatStatus;
    private TextView tvQQStatus;

    @Override
    protected void init() {
        // Views are assigned before requestData because its callback writes into the status labels
        // and rows.
        assignViews();
        requestData();
        // The first fetch is only started here and answers asynchronously; a non-sticky
        // WXResultEvent posted before this registration would not reach this screen.
        EventBus.getDefault().register(this);
    }

    /**
     * WXEntryActivity posts this when a bind has gone through: the statuses are read again.
     */
    @Subscribe
    public void onEvent(WXResultEvent event) {
        requestData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void requestData() {
        RxHttpUtils.createApi(ApiService.class).getBindModel().compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<BindModel>() {
                    @Override
                    protected void success(BindModel bindModel) {
                        // With no model in the response nothing changes, so the WeChat row keeps
                        // its layout visibility and the labels keep their layout text.
                        if (bindModel.model != null) {
                            rlWechat.setVisibility(View.VISIBLE);
                            BindModel.ModelBean model = bindModel.model;
                            tvQQStatus.setText(model.IsBindedQQ ? "已绑定" : "未绑定");
                            // A bound account's row stops taking clicks, so it cannot be bound a
                            // second time from this screen.
                            rlQQ.setClickable(!model.IsBindedQQ);
                            tvAliStatus.setText(model.IsBindedAliPay ? "已绑定" : "未绑定");
                            rlAli.setClickable(!model.IsBindedAliPay);
                            tvWeChatStatus.setText(model.IsBindedWeiXin ? "已绑定" : "未绑定");
                            rlWechat.setClickable(!(model.IsBindedWeiXin));
                        }

                    }

                    @Override
                    protected void onError(String errorMsg) {
                        // A failed fetch only shows a network error, and the labels keep whatever
                        // they showed before.
                        ToastUtils.showNetError(AccountBindActivity.this);
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_bind;
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, AccountBindActivity.class);
        context.startActivity(starter);
    }

    private void assignViews() {
        getToolbar().setTitle("账号绑定");
        rlAli = (RelativeLayout) findViewById(R.id.rlAli);
        rlWechat = (RelativeLayout) findViewById(R.id.rlWechat);
        rlQQ = (RelativeLayout) findViewById(R.id.rlQQ);
        tvAliStatus = (TextView) findViewById(R.id.tvAliStatus);
        tvWeChatStatus = (TextView) findViewById(R.id.tvWeChatStatus);
        tvQQStatus = (TextView) findViewById(R.id.tvQQStatus);
        rlAli.setOnClickListener(this);
        rlWechat.setOnClickListener(this);
        rlQQ.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the WeChat row has a case, so clicks on the other two rows match nothing and do
        // nothing here.
        switch (view.getId()) {
            case R.id.rlWechat:
                // The bind-type event is posted before the install check, so it goes out even when
                // no auth request is sent.
                EventBus.getDefault().post(new WXEvent(WXEvent.sTYPE_BIND));
                if (!CustomApplication.api.isWXAppInstalled()) {
                    ToastUtils.showToast("您还未安装微信客户端");
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                // The result does not come back to this method; the screen refreshes only when a
                // WXResultEvent arrives.
                req.scope = "snsapi_userinfo";
                req.state = "cn.sybemex_bind";
                CustomApplication.api.sendReq(req);
                break;

        }
    }
}
