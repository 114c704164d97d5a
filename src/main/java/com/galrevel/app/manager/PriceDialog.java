/*
 * Shows a centered dialog that collects an account and an amount, checks them when confirm is
 * tapped, and sends a cash request through the API. The constructor sets the content and binds the
 * views before it sizes the window. The confirm listener runs its checks in a fixed order, and
 * only input that passes all of them reaches doRequest. doRequest's observer hides the loading
 * view on every outcome and dismisses the dialog only when the returned status is 0.
 */
package com.galrevel.app.manager;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.galrevel.R;
import com.galrevel.app.common.AppObserver;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.utils.ToastUtils;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.leo.baseui.ui.LoadingDataTipsView;
import com.leo.utils.AndroidUtils;

public class PriceDialog extends Dialog {
    private EditText etInfo;
    private EditText etPrice;
    private TextView tvConfirm;
    private LoadingDataTipsView loading;

    /**
     * Upper limit for the amount, read on each confirm click. It defaults to 0, so unless a caller
     * sets it, any amount above 0 is refused. A negative value turns the check off. Example: with
     * 50 set, entering 60 shows the limit toast and sends nothing.
     */
    public float maxPrice;

    public PriceDialog(@NonNull Context context) {
        this(context, R.style.custom_dialog_style);
    }

    public PriceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Width is 90% of the display width; for example, 1080 px gives (int) 972.0 = 972. Gravity
        // CENTER keeps the narrower window in the middle of the screen.
        lp.width = (int) (AndroidUtils.getDisplayWidth(getContext()) * 0.9);
        dialogWindow.setAttributes(lp);
    }

    private void initView() {
        setContentView(R.layout.dialog_price);
        assignViews();
        // init must come after assignViews, because it attaches the listener to tvConfirm, which
        // is null until then.
        init();
    }

    private void init() {
        tvConfirm.setOnClickListener(v -> {
            try {
                // Checks stop at the first failure: empty account, then empty amount, then an
                // amount over the limit.
                if (TextUtils.isEmpty(etInfo.getText().toString())) {
                    ToastUtils.showToast("支付宝账号不能为空");
                } else if (TextUtils.isEmpty(etPrice.getText().toString())) {
                    ToastUtils.showToast("金额不能为空");
                } else if (maxPrice >= 0 && Float.parseFloat(etPrice.getText().toString()) > maxPrice) {
                    ToastUtils.showToast("最大提现金额为" + maxPrice);
                } else {
                    doRequest();
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ToastUtils.showToast("金额格式不正确");
            }
        });
    }

    private void doRequest() {
        // Shown before the request; each of the three callbacks below hides it again.
        loading.showLoadingView();
        RxHttpUtils
                .createApi(ApiService.class)
                .addCash(UserPrefManager.getToken(getContext()), etInfo.getText().toString(), etPrice.getText().toString())
                .compose(Transformer.switchSchedulers())
                .subscribe(new AppObserver<StatusModel>() {
                    @Override
                    protected void success(StatusModel statusModel) {
                        loading.hideLoadingView();
                        // Only a non-null model with status 0 closes the dialog. Any other status
                        // keeps it open with a failure toast, so the user can retry with the same
                        // input.
                        if (statusModel != null && statusModel.status == 0) {
                            ToastUtils.showToast("提现成功");
                            dismiss();
                        } else {
                            ToastUtils.showToast("提现失败");
                        }
                    }

                    @Override
                    protected void fail(int code) {
                        loading.hideLoadingView();
                        ToastUtils.showToast("提现失败");
                    }


                    @Override
                    protected void onError(String errorMsg) {
                        loading.hideLoadingView();
                        ToastUtils.showToast("网络失败");
                    }
                });
    }

    private void assignViews() {
        etInfo = findViewById(R.id.etInfo);
        etPrice = findViewById(R.id.etPrice);
        tvConfirm = findViewById(cn.sybemex.R.id.tvConfirm);
        loading = findViewById(cn.sybemex.R.id.loading);
        // Starts hidden so that the form can be used until a request begins.
        loading.hideLoadingView();
    }
}
