/*
 * Drives the market merchant's buying tab from start to finish against the test server: it reads
 * the first product row, adds it to the cart, checks out, and confirms the order through the
 * server's order list. Each test begins with start, which logs in and stores token, so later post
 * calls act as the same merchant. The class-level Config installs ShadowPaidPayTask and
 * instruments the Alipay SDK package, and the checkout test needs both to reach PayResultActivity.
 * The last test makes the add fail twice, once with an unknown token and once with the server
 * stopped, and expects the loading view hidden after each failure.
 */
package com.galrevel.app.merchant;

import com.galrevel.app.ShadowPaidPayTask;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.galrevel.R;
import com.galrevel.app.main.order.PayResultActivity;
import com.galrevel.app.main.order.ShopCartActivity;
import com.galrevel.app.manager.ManagerMainActivity;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** M5: a market merchant buys wholesale stock through the cart (its count comes back to the badge) and the merchant pay path. */
@Config(shadows = ShadowPaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
public class MarketBuyTest extends MerchantTestSupport {

    @Test
    public void stockIsBoughtAndPaidAsAMerchantOrder() {
        ManagerMainActivity main = start(MARKET);
        View buy = tab(main, 0).getView();
        TabLayout kinds = buy.findViewById(R.id.tab);
        // Two product-kind tabs mean the kinds have loaded. row then does its own waiting for the
        // list to lay out position 0.
        await(() -> kinds.getTabCount() == 2);
        View row = row(buy, 0);
        assertEquals("康师傅红烧牛肉面 整箱", text(row, R.id.tvName));
        assertEquals("¥ 40.0", text(row, R.id.tvPrice));
        assertEquals("¥ 48.0", text(row, R.id.tvMemberPrice));

        View cart = buy.findViewById(R.id.rlRoot);
        // The badge must read 0 first, so the 1 checked later can only come from the add click.
        await(() -> "0".equals(text(cart, R.id.tvNum)));
        row.findViewById(R.id.ivAdd).performClick();
        await(() -> {
            // settle runs delayed posts on every poll. The badge count arrives through a delayed
            // post, so polling without it would never see the count change.
            settle(100);
            return "1".equals(text(cart, R.id.tvNum));
        });

        cart.performClick();
        Intent open = awaitStarted(main, ShopCartActivity.class);
        ShopCartActivity cartScreen = launch(ShopCartActivity.class, open);
        await(() -> "去结算".equals(text(cartScreen.getWindow().getDecorView(), R.id.tvPay)));
        // The merchant cart hides the WeChat pay row.
        assertEquals(View.GONE, cartScreen.findViewById(R.id.rlWechat).getVisibility());
        click(cartScreen, R.id.tvPay);
        // The pay button opens a confirm dialog, and the test reaches it as the latest dialog
        // Robolectric recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.btConfirm).performClick();

        // The default 0 makes a missing type extra fail this check just as a wrong value would.
        assertEquals(1, awaitStarted(cartScreen, PayResultActivity.class).getIntExtra("type", 0));
        await(() -> {
            // The first entry of the server's order list is taken as the order just placed. It
            // must reach status 2 with orderType "1".
            JsonObject order = post("Order/GetMyOrderList", "access_token=" + token)
                    .getAsJsonArray("orderList").get(0).getAsJsonObject();
            return order.get("orderStatus").getAsInt() == 2 && "1".equals(order.get("orderType").getAsString());
        });
    }

    @Test
    public void theCartsCountComesBackToTheBadge() {
        ManagerMainActivity main = start(MARKET);
        View buy = tab(main, 0).getView();
        View cart = buy.findViewById(R.id.rlRoot);
        await(() -> "0".equals(text(cart, R.id.tvNum)));
        // Two of product 29001 go into the cart through the server directly, so the badge can
        // learn of them only through the cart screen's result.
        post("ShoppingCart/AddShoppingCart", "access_token=" + token + "&ProductId=29001&Quantity=2");

        cart.performClick();
        Intent open = awaitStarted(main, ShopCartActivity.class);
        ShopCartActivity cartScreen = launch(ShopCartActivity.class, open);
        await(() -> "去结算".equals(text(cartScreen.getWindow().getDecorView(), R.id.tvPay)));
        cartScreen.finish();
        // Robolectric does not deliver activity results on its own. The cart screen's result code
        // and intent are therefore handed to main here, after which the badge must read 2.
        shadowOf(main).receiveResult(open, shadowOf(cartScreen).getResultCode(), shadowOf(cartScreen).getResultIntent());
        await(() -> "2".equals(text(cart, R.id.tvNum)));
    }

    @Test
    public void aFailedAddToCartLeavesThePageUsable() {
        ManagerMainActivity main = start(MARKET);
        View buy = tab(main, 0).getView();
        View add = row(buy, 0).findViewById(R.id.ivAdd);
        View loading = buy.findViewById(R.id.flContent).findViewById(com.leo.baseui.R.id.chelun_loading_view);
        // With a token the server does not accept, the add is refused and the add-failed toast
        // appears.
        UserPrefManager.saveToken("expired", main);
        add.performClick();
        awaitToast("加入购物车失败");
        assertEquals(View.GONE, loading.getVisibility());

        // Once the server is stopped, the same tap fails as a network error with a different
        // toast. The loading view must again end up hidden.
        server.stop();
        add.performClick();
        awaitToast("网络不给力");
        assertEquals(View.GONE, loading.getVisibility());
    }
}
