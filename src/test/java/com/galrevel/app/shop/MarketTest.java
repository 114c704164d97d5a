/*
 * Robolectric tests of the 商圈 tab. openMarket opens the main screen, switches to tab 1 and waits
 * for the three categories, and detail reaches the product list fragment nested in that tab. The
 * tests find rows by their visible text and change the backend with post and the support helpers.
 * They then check the screen and the server's state. Activities the screen starts are launched by
 * hand from the captured intents.
 */
package com.galrevel.app.shop;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;

import com.galrevel.R;
import com.galrevel.app.main.FragmentMarket;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.main.SelectAddressActivity;
import com.galrevel.app.main.market.FragmentMarketDetail;
import com.galrevel.app.main.order.ShopCartActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** K1, K2, D1–D3: the 商圈 tab's categories, their products, the cart and the district. */
public class MarketTest extends ShopTestSupport {

    /**
     * Kept from openMarket so tests can catch the activities the main screen starts and hand their
     * results back to it.
     */
    private NewMainActivity main;

    private FragmentMarket openMarket() {
        main = openMain();
        FragmentMarket market = (FragmentMarket) tab(main, 1);
        // Three category tabs mean the categories have arrived; the first category's products
        // still load after this, so each test waits for one of them.
        await(() -> ((TabLayout) market.getView().findViewById(R.id.tab)).getTabCount() == 3);
        return market;
    }

    private static FragmentMarketDetail detail(FragmentMarket market) {
        // The nested fragment is added by a pending child transaction; running it first lets
        // findFragmentById see it in flContent.
        market.getChildFragmentManager().executePendingTransactions();
        return (FragmentMarketDetail) market.getChildFragmentManager().findFragmentById(R.id.flContent);
    }

    @Test
    public void browsesCategoriesAndTheirProducts() {
        FragmentMarket market = openMarket();
        TabLayout tabs = market.getView().findViewById(R.id.tab);
        String[] titles = {"休闲零食", "饮料冲调", "日用百货"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            ImageView icon = tabs.getTabAt(i).getCustomView().findViewById(R.id.icon);
            // Each category icon loads asynchronously, so the loop waits for its drawable.
            await(() -> icon.getDrawable() != null);
        }
        View view = market.getView();
        await(() -> find(view, "乐事薯片 70g") != null && find(view, "康师傅红烧牛肉面") != null);
        // 可口可乐 belongs to the second category, so it must not show while the first is selected;
        // selecting tab 1 swaps the rows, as the next wait checks.
        assertNull(find(view, "可口可乐 330ml"));

        tabs.getTabAt(1).select();
        await(() -> find(view, "可口可乐 330ml") != null && find(view, "农夫山泉 550ml") != null
                && find(view, "乐事薯片 70g") == null);
    }

    @Test
    public void aPagePastTheLastKeepsTheProducts() throws Exception {
        FragmentMarket market = openMarket();
        View view = market.getView();
        await(() -> find(view, "乐事薯片 70g") != null);

        detail(market).onLoadMore(); // what the list's footer calls at the end of a full page
        // An empty page changes nothing on screen, so there is nothing to wait for and settle only
        // gives the reply time. The backend's page() returns an empty list once pageIndex starts
        // past the last row. The list must then keep its rows and not show the 暂无校园超市 empty text.
        settle();
        assertTrue(find(view, "乐事薯片 70g") != null);
        assertNull(find(view, "暂无校园超市"));
    }

    @Test
    public void addsOneUnitFromItsOwnShop() {
        FragmentMarket market = openMarket();
        View view = market.getView();
        await(() -> find(view, "乐事薯片 70g") != null);
        FragmentMarketDetail detail = detail(market);
        // Recording starts before the tap so the image added for the flight is caught.
        List<View> flights = watchFlights(detail.mRootView);

        near(view, "乐事薯片 70g", R.id.ivAdd).performClick();
        await(() -> flights.size() == 1);
        // The server's cart must hold product 20013 under shop 3002, the shop the row was listed
        // from.
        JsonObject row = post("ShoppingCart/GetMyShoppingCartList", "access_token=" + token)
                .getAsJsonArray("shoppingcartList").get(0).getAsJsonObject();
        assertEquals("20013", row.get("ProductId").getAsString());
        assertEquals(3002, row.get("ShopId").getAsInt());
        later(1000);
        assertEquals("1", badge(detail.mRootView).getText().toString());
    }

    @Test
    public void aRefusedAddSaysWhyAndFliesNothing() {
        FragmentMarket market = openMarket();
        View view = market.getView();
        await(() -> find(view, "乐事薯片 70g") != null);
        // The merchant (signed in as 13900000001 through tokenOf) takes the product off sale after
        // the list has shown it. The backend's addCart then answers fail(2, "商品已下架") because
        // saleStatus is no longer 1, and the screen must show that message.
        post("SellerProduct/UpdateProductSaleStatus", "access_token=" + tokenOf("13900000001") + "&productId=20013&status=0");
        List<View> flights = watchFlights(detail(market).mRootView);

        near(view, "乐事薯片 70g", R.id.ivAdd).performClick();
        awaitToast("商品已下架");
        later(1000);
        // Even after a second of clock no image has flown and the badge still reads 0.
        assertTrue(flights.isEmpty());
        assertEquals("0", badge(detail(market).mRootView).getText().toString());
    }

    @Test
    public void theCartsCountComesBackToTheBadge() {
        FragmentMarket market = openMarket();
        await(() -> find(market.getView(), "乐事薯片 70g") != null);
        FragmentMarketDetail detail = detail(market);
        // Two units go into the cart straight on the server, so the badge can only learn of them
        // by reloading the count after the cart screen closes. The backend sums row quantities,
        // which gives 2.
        addOnServer("20012", "3002", 2);

        detail.mRootView.findViewById(R.id.rlRoot).performClick();
        Intent intent = awaitStarted(main, ShopCartActivity.class);
        // Robolectric records the started activity but does not run it, so the test launches it
        // from the captured intent and later delivers its result to the main screen with
        // receiveResult.
        ShopCartActivity cart = launch(ShopCartActivity.class, intent);
        await(() -> find(root(cart), "可口可乐 330ml") != null);
        cart.finish(); // what the toolbar's back arrow calls
        shadowOf(main).receiveResult(intent, shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
        await(() -> "2".equals(badge(detail.mRootView).getText().toString()));
    }

    @Test
    public void changingTheDistrictReloadsTheCategory() {
        FragmentMarket market = openMarket();
        View view = market.getView();
        await(() -> find(view, "乐事薯片 70g") != null);
        assertEquals("仙林校区", text(view, R.id.tvArea));

        view.findViewById(R.id.tvArea).performClick();
        Intent intent = awaitStarted(main, SelectAddressActivity.class);
        // The picker is opened with the current district in its "area" extra.
        assertTrue(intent.getStringExtra("area").contains("仙林校区"));
        SelectAddressActivity picker = launch(SelectAddressActivity.class, intent);
        // The picks are posted as SchoolModel events, one per level, and then confirmed; the list
        // reloads only after the picker finishes.
        pickGulou(picker);
        await(picker::isFinishing);
        // 鼓楼校区 has no shop selling 休闲零食.
        await(() -> find(view, "暂无校园超市") != null);
        assertEquals("鼓楼校区", text(view, R.id.tvArea));
        // The products of the old district must be gone once the category reloads for 鼓楼校区.
        await(() -> find(view, "乐事薯片 70g") == null);
    }
}
