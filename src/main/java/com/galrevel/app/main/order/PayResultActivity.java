/*
 * Shows a paid or failed message from the type extra; start opens it for a result when given an
 * Activity, and every finish reports RESULT_OK to that caller.
 */
package com.galrevel.app.main.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.galrevel.R;
import com.leo.baseui.ui.BaseActivity;

/**
 * Shows whether a payment went through: type 1 is paid, 2 is failed. An Activity caller starts it
 * for request 1005 and gets RESULT_OK when the user goes back (MemberActivity then finishes).
 */
public class PayResultActivity extends BaseActivity {

    private static final String KEY_TYPE = "type";
    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_FAIL = 2;
    public static final int REQUEST_CODE = 1005;

    @Override
    protected void init() {
        getToolbar().setTitle("支付结果");
        // A missing type falls back to failure, so only an explicit TYPE_SUCCESS shows success.
        int type = getIntent().getIntExtra(KEY_TYPE, TYPE_FAIL);

        TextView tvResult = (TextView) findViewById(R.id.tvPayResult);
        tvResult.setText(type == TYPE_SUCCESS ? "支付成功" : "支付失败");

        Button btBack = (Button) findViewById(R.id.btPayResultBack);
        btBack.setOnClickListener(view -> finish());
    }

    public static void start(Context context, int type) {
        Intent starter = new Intent(context, PayResultActivity.class);
        starter.putExtra(KEY_TYPE, type);
        // Only an Activity can start it for a result; other contexts start it plainly and get no
        // answer.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(starter, REQUEST_CODE);
        } else {
            context.startActivity(starter);
        }
    }

    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_result;
    }
}
