/*
 * Checks a shop's own product screen, GoodsActivity, reached the way a user gets there: a tap on
 * the shop card's header on the home tab. openShop follows that path and runs the started activity
 * with launch. The checks read the FragmentGoods placed in flContent: its adapter items, the stock
 * label, the views recorded by watchFlights, the loading view and the cart badge. Products, sale
 * states and cart contents are changed on the server with post and addOnServer, using merchant
 * tokens from tokenOf. The refused-session test also swaps the saved token for "expired", and the
 * field token keeps the buyer's for the server checks.
 */
package com.galrevel.app.shop;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.CustomApplication;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.main.order.FragmentGoods;
import com.galrevel.app.main.order.GoodsActivity;
import com.galrevel.app.main.order.ShopCartActivity;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.leo.baseui.ui.LoadingDataTipsView;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H4, G1–G3: a shop's own product list, opened from its card on the home tab. */
public class GoodsTest extends ShopTestSupport {

    /** From the home tab, taps the 仙林美食坊 card's header and returns the shop's screen. */
    private GoodsActivity openShop() {
        NewMainActivity main = openMain();
        // near finds rlStore relative to the shop name, so the card must be bound before the
        // lookup.
        await(() -> find(root(main), "仙林美食坊") != null);
        near(root(main), "仙林美食坊", R.id.rlStore).performClick();
        Intent intent = awaitStarted(main, GoodsActivity.class);
        return launch(GoodsActivity.class, intent);
    }

    private static FragmentGoods goods(GoodsActivity shop) {
        // The product list is the fragment placed in the flContent container.
        return (FragmentGoods) shop.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    @Test
    public void opensTheShopsProductsPageByPage() {
        // The shop's merchant adds 17 products: 21 on sale, a page of 20 and then one more.
        String merchant = tokenOf("13900000002");
        for (int i = 1; i <= 17; i++) {
            post("SellerProduct/AddProduct", "access_token=" + merchant + "&productName=加餐" + i
                    + "&purchasePrice=3&marketPrice=5&mainType=2&secondType=21&imagePath=");
        }
        GoodsActivity shop = openShop();
        FragmentGoods goods = goods(shop);
        // The first page stops at 20 of the 21 items.
        await(() -> goods.getAdapter().getItems().size() == 20);
        assertTrue(find(root(shop), "仙林美食坊") != null);
        assertTrue(find(root(shop), "黄焖鸡米饭") != null);

        RecyclerView list = goods.mRootView.findViewById(R.id.mutiRecyclerView);
        // Scrolling to the end asks for the next page.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // Up to 100 rounds of 100 ms each give the second page at most 10000 ms of moved time. The
        // loop stops as soon as the 21st item arrives.
        for (int i = 0; i < 100 && goods.getAdapter().getItems().size() < 21; i++) {
            later(100);
            await(() -> true);
        }
        assertEquals(21, goods.getAdapter().getItems().size());
    }

    @Test
    public void addsOneUnitInTheShop() {
        GoodsActivity shop = openShop();
        FragmentGoods goods = goods(shop);
        View root = root(shop);
        await(() -> find(root, "红烧牛肉面") != null);
        // The list returned by watchFlights is expected to gain one view for each animated add.
        List<View> flights = watchFlights(goods.mRootView);

        near(root, "红烧牛肉面", R.id.ivAdd).performClick();
        await(() -> flights.size() == 1);
        // The stock label is read again after the add, and a value one lower than before shows the
        // server's answer reached the row.
        await(() -> "库存 39".equals(((TextView) near(root, "红烧牛肉面", R.id.tvNum)).getText().toString()));
        assertEquals(1, serverCartCount());
        // The second of moved time lets the flight end before the badge is read as 1.
        later(1000);
        assertEquals("1", badge(goods.mRootView).getText().toString());
    }

    @Test
    public void aShopWithNothingOnSaleSaysSo() {
        NewMainActivity main = openMain();
        await(() -> find(root(main), "仙林美食坊") != null);
        String merchant = tokenOf("13900000002");
        // The four products go off sale after the home card shows but before the shop opens. The
        // card stays on the home tab while the shop's list comes back empty.
        for (String id : new String[]{"20001", "20002", "20003", "20004"}) {
            post("SellerProduct/UpdateProductSaleStatus", "access_token=" + merchant + "&productId=" + id + "&status=0");
        }
        near(root(main), "仙林美食坊", R.id.rlStore).performClick();
        GoodsActivity shop = launch(GoodsActivity.class, awaitStarted(main, GoodsActivity.class));
        await(() -> find(goods(shop).mRootView, "暂无数据") != null);
    }

    @Test
    public void aRefusedSessionHidesTheBadgeAndAddsNothing() {
        NewMainActivity main = openMain();
        await(() -> find(root(main), "仙林美食坊") != null);
        // The server no longer knows the saved sign-in: the count and the add are refused.
        String buyer = token;
        UserPrefManager.saveToken("expired", CustomApplication.getAppContext());
        near(root(main), "仙林美食坊", R.id.rlStore).performClick();
        GoodsActivity shop = launch(GoodsActivity.class, awaitStarted(main, GoodsActivity.class));
        FragmentGoods goods = goods(shop);
        await(() -> find(root(shop), "黄焖鸡米饭") != null);
        // rlNum is hidden once the server refuses the cart count for the stale token.
        await(() -> goods.mRootView.findViewById(R.id.rlNum).getVisibility() == View.GONE);

        LoadingDataTipsView loading = goods.mRootView.findViewById(R.id.alertview);
        List<View> flights = watchFlights(goods.mRootView);
        near(root(shop), "黄焖鸡米饭", R.id.ivAdd).performClick();
        // The loading view shows as soon as the click is made, and it must be hidden again once
        // the failure toast appears.
        assertTrue(loading.isShowLoading());
        awaitToast("操作失败");
        assertFalse(loading.isShowLoading());
        later(1000);
        // A refused add starts no flight and leaves the badge hidden.
        assertTrue(flights.isEmpty());
        assertEquals(View.GONE, goods.mRootView.findViewById(R.id.rlNum).getVisibility());
        token = buyer;
        assertEquals(0, serverCartCount());
    }

    @Test
    public void anAddThatGetsNoAnswerHidesTheLoadingView() {
        GoodsActivity shop = openShop();
        FragmentGoods goods = goods(shop);
        await(() -> find(root(shop), "红烧牛肉面") != null);
        LoadingDataTipsView loading = goods.mRootView.findViewById(R.id.alertview);
        // With the server stopped, the add gets no answer at all, which leads to the 网络不给力 toast.
        server.stop();

        near(root(shop), "红烧牛肉面", R.id.ivAdd).performClick();
        assertTrue(loading.isShowLoading());
        awaitToast("网络不给力");
        assertFalse(loading.isShowLoading());
    }

    @Test
    public void theCartsCountComesBackToTheShopsBadge() {
        GoodsActivity shop = openShop();
        FragmentGoods goods = goods(shop);
        await(() -> find(root(shop), "黄焖鸡米饭") != null);
        // Two units are added on the server, out of the app's sight, so the badge can only learn
        // of them on return from the cart.
        addOnServer("20001", "3001", 2);

        goods.mRootView.findViewById(R.id.rlRoot).performClick();
        Intent intent = awaitStarted(shop, ShopCartActivity.class);
        ShopCartActivity cart = launch(ShopCartActivity.class, intent);
        await(() -> find(root(cart), "黄焖鸡米饭") != null);
        cart.finish(); // what the toolbar's back arrow calls
        // Robolectric does not deliver a finished activity's result by itself, so the cart's
        // result code and Intent are handed to the shop as onActivityResult would receive them.
        shadowOf(shop).receiveResult(intent, shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
        await(() -> "2".equals(badge(goods.mRootView).getText().toString()));
    }
}
