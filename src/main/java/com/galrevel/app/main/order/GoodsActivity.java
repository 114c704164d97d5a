/*
 * Opens one shop's product list: start packs attribute, shop, district and shop name into the
 * intent, init titles the toolbar and puts a FragmentGoods built from the ids into flContent, and
 * a result from the cart updates that fragment's cart count.
 */
package com.galrevel.app.main.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galrevel.R;
import com.leo.baseui.ui.BaseActivity;

/**
 * One shop's products, hosting FragmentGoods. The title is the shop name.
 */
public class GoodsActivity extends BaseActivity {

    private static final String KEY_ATTRIBUTE_ID = "attribute_id";
    private static final String KEY_SHOP_ID = "shop_id";
    private static final String KEY_DISTRICT_ID = "district_id";
    private static final String KEY_SHOP_NAME = "shop_name";

    /**
     * Kept so a cart result can reach the same fragment instance that init attached.
     */
    private FragmentGoods mFragmentGoods;

    @Override
    protected void init() {
        Intent intent = getIntent();
        getToolbar().setTitle(intent.getStringExtra(KEY_SHOP_NAME));
        // FragmentGoods takes the shop id first and the attribute id second.
        mFragmentGoods = FragmentGoods.newInstance(intent.getStringExtra(KEY_SHOP_ID),
                intent.getStringExtra(KEY_ATTRIBUTE_ID), intent.getStringExtra(KEY_DISTRICT_ID));
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, mFragmentGoods).commit();
    }

    /**
     * Here the attribute id comes before the shop id, the reverse of FragmentGoods.newInstance;
     * init reads each by key, so the order only matters to callers.
     */
    public static void start(Context context, String attributeId, String shopId, String districtId, String shopName) {
        Intent starter = new Intent(context, GoodsActivity.class);
        starter.putExtra(KEY_ATTRIBUTE_ID, attributeId);
        starter.putExtra(KEY_SHOP_ID, shopId);
        starter.putExtra(KEY_DISTRICT_ID, districtId);
        starter.putExtra(KEY_SHOP_NAME, shopName);
        context.startActivity(starter);
    }

    /**
     * The cart (ShopCartActivity, request 1003) answers with its item count, which becomes the
     * badge of the product list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing count extra gives 0; without data, or on any other request or result code, the
        // badge is left alone.
        if (resultCode == Activity.RESULT_OK && requestCode == ShopCartActivity.REQUEST_CODE && data != null) {
            mFragmentGoods.setCarNum(data.getIntExtra(ShopCartActivity.KEY_NUM, 0));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods;
    }
}
