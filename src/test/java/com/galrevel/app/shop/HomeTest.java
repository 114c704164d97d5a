/*
 * Checks the home tab: which shops it lists for the buyer's district, adding a unit with its
 * flight and badge, sold-out and refused adds, changing the district, and the badge after a visit
 * to the cart. The home fragment is found by its tag. shops reduces the adapter's mixed items to
 * the names of the StoreModel cards, in list order. Server state is changed with post and
 * addOnServer either before openMain or after the list shows, and each check waits with await
 * because the list, the pictures and the badge load asynchronously.
 */
package com.galrevel.app.shop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ImageView;

import com.galrevel.R;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.main.SelectAddressActivity;
import com.galrevel.app.main.model.order.StoreModel;
import com.galrevel.app.main.order.FragmentMain;
import com.galrevel.app.main.order.ShopCartActivity;
import com.leo.baseui.ui.LoadingDataTipsView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H1–H6: the home tab's shops, adding to the cart, the badge, the district and the cart. */
public class HomeTest extends ShopTestSupport {

    private FragmentMain home(NewMainActivity main) {
        // The home fragment is looked up by its tag 首页, not by its tab position.
        return (FragmentMain) main.getSupportFragmentManager().findFragmentByTag("首页");
    }

    /** The shop cards the home list holds, in order. */
    private static List<String> shops(FragmentMain home) {
        List<String> names = new ArrayList<>();
        for (Object item : home.getAdapter().getItems()) {
            // Items other than StoreModel, such as banners or product rows, are skipped, so only
            // shop cards count.
            if (item instanceof StoreModel) names.add(((StoreModel) item).model.shopName);
        }
        return names;
    }

    @Test
    public void showsTheShopsOfMyDistrictAndRefreshes() {
        NewMainActivity main = openMain();
        FragmentMain home = home(main);
        View root = root(main);
        // Waiting on both the shop count and a product name that is bound late makes sure the
        // whole list is bound before checking.
        await(() -> shops(home).size() == 2 && find(root, "酸梅汤") != null);
        assertEquals("仙林校区", text(home.mRootView, R.id.tvArea));
        // Open food shops (shopType 1) of 仙林校区 only, each with its products on sale.
        assertEquals(Arrays.asList("仙林美食坊", "仙林综合店"), shops(home));
        assertTrue(find(root, "黄焖鸡米饭") != null && find(root, "鸡腿饭") != null);
        // 卤肉饭 is expected to be left out of this district's list.
        assertNull(find(root, "卤肉饭"));
        ImageView logo = (ImageView) near(root, "仙林美食坊", R.id.ivLogoTitle);
        ImageView picture = (ImageView) near(root, "黄焖鸡米饭", R.id.ivLogo);
        // Logos and product pictures load asynchronously, so both drawables are awaited.
        await(() -> logo.getDrawable() != null && picture.getDrawable() != null);

        String merchant = tokenOf("13900000001");
        // The shop of merchant 13900000001 is closed on the server, and after the refresh only
        // 仙林美食坊 may remain.
        post("SellerShop/UpdateOpenShopStatus", "access_token=" + merchant + "&status=false");
        home.onRefresh(); // what a pull on the list calls through the refresh frame's handler
        await(() -> shops(home).equals(Collections.singletonList("仙林美食坊")));
    }

    @Test
    public void addsOneUnitWithTheFlightAndTheBadge() {
        NewMainActivity main = openMain();
        FragmentMain home = home(main);
        View root = root(main);
        await(() -> find(root, "黄焖鸡米饭") != null);
        List<View> flights = watchFlights(home.mRootView);

        near(root, "黄焖鸡米饭", R.id.ivAdd).performClick();
        // One click must start exactly one flight.
        await(() -> flights.size() == 1);
        assertTrue(flights.get(0) instanceof ImageView);
        assertEquals(1, serverCartCount());
        // The stock label is expected to read 库存 49 once the added unit is counted.
        await(() -> "库存 49".equals(((TextView) near(root, "黄焖鸡米饭", R.id.tvNum)).getText().toString()));
        // The second of moved time lets the flight finish and the badge update. The finished
        // flight view has also been removed from its parent.
        later(1000);
        assertEquals("1", badge(home.mRootView).getText().toString());
        assertNull(flights.get(0).getParent());
    }

    @Test
    public void anAddThatGetsNoAnswerHidesTheLoadingView() {
        NewMainActivity main = openMain();
        FragmentMain home = home(main);
        View root = root(main);
        await(() -> find(root, "黄焖鸡米饭") != null);
        LoadingDataTipsView loading = home.mRootView.findViewById(R.id.alertview);
        // With the server stopped, the add gets no answer, and the loading view must still be
        // hidden after the 网络不给力 toast.
        server.stop();

        near(root, "黄焖鸡米饭", R.id.ivAdd).performClick();
        assertTrue(loading.isShowLoading());
        awaitToast("网络不给力");
        assertFalse(loading.isShowLoading());
    }

    @Test
    public void soldOutProductsCannotBeAdded() throws Exception {
        NewMainActivity main = openMain();
        FragmentMain home = home(main);
        View root = root(main);
        await(() -> find(root, "酸梅汤") != null);
        assertEquals("库存 0", ((TextView) near(root, "酸梅汤", R.id.tvNum)).getText().toString());
        // A stock of 0 goes with a visible rlCover over the row, which marks the product as sold
        // out.
        assertEquals(View.VISIBLE, near(root, "酸梅汤", R.id.rlCover).getVisibility());
        List<View> flights = watchFlights(home.mRootView);

        near(root, "酸梅汤", R.id.ivAdd).performClick();
        // settle and the moved second give any request or animation time to happen before the
        // check finds none.
        settle();
        later(1000);
        assertTrue(flights.isEmpty());
        assertEquals("0", badge(home.mRootView).getText().toString());
    }

    @Test
    public void badgeShowsTheCartCount() {
        // Units are added on the server before the main screen opens: 2 of one product and 1 of
        // another. The badge shows 3, the sum of quantities, not the 2 cart lines.
        token = login(BUYER, PASSWORD);
        addOnServer("20001", "3001", 2);
        addOnServer("20012", "3002", 1);
        FragmentMain home = home(openMain());
        await(() -> "3".equals(badge(home.mRootView).getText().toString()));
    }

    @Test
    public void changingTheDistrictShowsItsShops() {
        NewMainActivity main = openMain();
        FragmentMain home = home(main);
        await(() -> shops(home).size() == 2);

        home.mRootView.findViewById(R.id.tvArea).performClick();
        Intent intent = awaitStarted(main, SelectAddressActivity.class);
        // The picker receives the current district in its area extra.
        assertTrue(intent.getStringExtra("area").contains("仙林校区"));
        SelectAddressActivity picker = launch(SelectAddressActivity.class, intent);
        // Picking 鼓楼 finishes the picker, and the home list then reloads to show only that
        // district's shop.
        pickGulou(picker);
        await(picker::isFinishing);
        await(() -> shops(home).equals(Collections.singletonList("鼓楼面馆")));
        assertEquals("鼓楼校区", text(home.mRootView, R.id.tvArea));
        await(() -> find(root(main), "兰州牛肉拉面") != null);
    }

    @Test
    public void aRefusedAddSaysWhyAndFliesNothing() throws Exception {
        NewMainActivity main = openMain();
        FragmentMain home = home(main);
        View root = root(main);
        await(() -> find(root, "黄焖鸡米饭") != null);
        // Product 20001 goes off sale after the list shows it, so the server refuses the add with
        // 商品已下架.
        post("SellerProduct/UpdateProductSaleStatus", "access_token=" + tokenOf("13900000002") + "&productId=20001&status=0");
        List<View> flights = watchFlights(home.mRootView);

        near(root, "黄焖鸡米饭", R.id.ivAdd).performClick();
        awaitToast("商品已下架");
        later(1000);
        assertTrue(flights.isEmpty());
        assertEquals("0", badge(home.mRootView).getText().toString());
    }

    @Test
    public void reloadingADistrictShowsEachShopOnce() throws Exception {
        NewMainActivity main = openMain();
        FragmentMain home = home(main);
        await(() -> shops(home).size() == 2);

        home.request("100"); // 仙林校区
        // The wait accepts two or more so that a duplicated shop would still pass it. settle then
        // lets any second response land before the exact comparison.
        await(() -> shops(home).size() >= 2);
        settle();
        assertEquals(Arrays.asList("仙林美食坊", "仙林综合店"), shops(home));
    }

    @Test
    public void anEmptyDistrictSaysSo() {
        token = login(BUYER, PASSWORD);
        // The buyer's default address moves to 江南大学 蠡湖校区, where no shop opens.
        post("Address/EditAccountAddress", "access_token=" + token + "&id=801&dormId=20001&isDefault=true");
        FragmentMain home = home(openMain());
        // A district with no open shop shows this empty-list message in place of cards.
        await(() -> find(home.mRootView, "O，东西都卖光了，明天再来看看吧") != null);
        assertEquals("蠡湖校区", text(home.mRootView, R.id.tvArea));
        assertTrue(shops(home).isEmpty());
    }

    @Test
    public void theCartsCountComesBackToTheBadge() {
        token = login(BUYER, PASSWORD);
        addOnServer("20001", "3001", 2);
        NewMainActivity main = openMain();
        FragmentMain home = home(main);
        await(() -> "2".equals(badge(home.mRootView).getText().toString()));
        // The second add comes after the badge reads 2, so only the return from the cart can raise
        // it to 3.
        addOnServer("20012", "3002", 1);

        home.mRootView.findViewById(R.id.rlRoot).performClick();
        Intent intent = awaitStarted(main, ShopCartActivity.class);
        ShopCartActivity cart = launch(ShopCartActivity.class, intent);
        await(() -> find(root(cart), "可口可乐 330ml") != null);
        cart.finish(); // what the toolbar's back arrow calls
        // Finishing the cart sets RESULT_OK, which the main screen needs before it reloads the
        // count.
        assertEquals(Activity.RESULT_OK, shadowOf(cart).getResultCode());
        // The result is handed over by hand because Robolectric does not deliver it on finish.
        shadowOf(main).receiveResult(intent, shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
        await(() -> "3".equals(badge(home.mRootView).getText().toString()));
    }
}
