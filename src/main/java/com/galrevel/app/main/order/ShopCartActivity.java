package com.galrevel.app.main.order;

import android.app.Activity;
import android.content.Intent;

import com.galrevel.R;
import com.leo.baseui.ui.BaseActivity;

/**
 * Shopping cart screen, hosting FragmentCart. Callers start it for request 1003; when it finishes
 * it answers RESULT_OK with the cart count in the extra "num".
 */
public class ShopCartActivity extends BaseActivity {

    public static final int REQUEST_CODE = 1003;
    public static final String KEY_NUM = "num";

    private FragmentCart mFragmentCart;

    @Override
    protected void init() {
        getToolbar().setTitle("购物车");
        mFragmentCart = FragmentCart.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, mFragmentCart).commit();
    }

    public static void start(Activity context) {
        Intent starter = new Intent(context, ShopCartActivity.class);
        context.startActivityForResult(starter, REQUEST_CODE);
    }

    /**
     * Every way out (back, toolbar, the cart's own finish after paying or CartFinishEvent) passes
     * here, so the caller always gets the current count.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra(KEY_NUM, mFragmentCart.getCarNum());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_cart;
    }
}
