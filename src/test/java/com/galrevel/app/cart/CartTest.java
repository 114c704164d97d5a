/*
 * Checks the cart screen against the server's cart. Rows are added through addToCart, then the
 * screen is opened either from home or with openCart, and each change made on screen is checked in
 * the view and in serverCart. Prices come from the seed products, rice ¥15, noodles ¥12 and tea
 * ¥8, so a total is the sum of quantity times price, e.g. 2×15 + 1×8 = 38.
 */
package com.galrevel.app.cart;

import android.view.View;

import com.galrevel.R;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.main.WelcomeActivity;
import com.galrevel.app.main.order.ShopCartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** C1 view the cart and its total, C2 change a quantity (the server may refuse it) or remove an item. */
public class CartTest extends CartTestSupport {

    /**
     * Reaches the cart the way a user does: the welcome screen starts home, and home's rlRoot
     * click starts the cart. Each screen is launched from the intent the previous one started.
     */
    @Test
    public void homeCartButtonOpensTheCartWithItsRowsAndTotal() {
        loginBuyer();
        addToCart(RICE, 2);
        addToCart(TEA, 1);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        NewMainActivity home = launch(NewMainActivity.class, awaitStarted(welcome, NewMainActivity.class));
        await(() -> home.findViewById(R.id.rlRoot) != null);

        click(home, R.id.rlRoot);
        ShopCartActivity cart = launch(ShopCartActivity.class, awaitStarted(home, ShopCartActivity.class));
        await(() -> rows(cart).getChildCount() == 2);

        assertEquals("黄焖鸡米饭", text(rows(cart).getChildAt(0), R.id.tvName));
        assertEquals("珍珠奶茶", text(rows(cart).getChildAt(1), R.id.tvName));
        // 2 rice at ¥15 plus 1 tea at ¥8 gives 38, shown with two decimals.
        assertEquals("¥38.00", cartTotal(cart));
    }

    @Test
    public void plusAndATypedCountChangeTheQuantityAndTheTotalFollows() {
        loginBuyer();
        addToCart(RICE, 1);
        ShopCartActivity cart = openCart();
        View row = rows(cart).getChildAt(0);

        // tv_add raises the quantity from 1 to 2, so the total becomes 2×15 = 30 and the server's
        // quantity must follow.
        assertTrue(row.findViewById(R.id.tv_add).performClick());
        await(() -> "¥30.00".equals(cartTotal(cart)));
        assertEquals(2, serverCart().get(0).Quantity);

        // A typed count sets the quantity directly. 5×15 = 75 must show both as the cart total and
        // as the row's own price.
        typeCount(row, "5");
        await(() -> "¥75.00".equals(cartTotal(cart)));
        assertEquals(5, serverCart().get(0).Quantity);
        assertEquals("5", text(row, R.id.tv_current_count));
        assertEquals("¥75.00", text(row, R.id.tvPrice));
    }

    @Test
    public void aCountAboveTheStockGivesWayToWhatTheServerHolds() {
        loginBuyer();
        addToCart(RICE, 2);
        ShopCartActivity cart = openCart();
        View row = rows(cart).getChildAt(0);

        // The server does not take 51. The row falls back to the server's 2 and the total to 2×15
        // = 30. The loading view must be hidden again, and on finish the cart hands 2 back under
        // "num".
        typeCount(row, "51");
        await(() -> "2".equals(text(rows(cart).getChildAt(0), R.id.tv_current_count)));
        assertEquals("¥30.00", cartTotal(cart));
        assertEquals(View.GONE, cart.findViewById(com.leo.baseui.R.id.chelun_loading_view).getVisibility());
        cart.finish();
        assertEquals(2, Shadows.shadowOf(cart).getResultIntent().getIntExtra("num", -1));
    }

    @Test
    public void aTypedCountAboveTheWidgetsLimitIsTurnedBackInTheDialog() {
        loginBuyer();
        addToCart(RICE, 2);
        ShopCartActivity cart = openCart();

        // 99999 is turned back by the count dialog itself with its 超出最大库存 toast, and the row keeps
        // 2.
        typeCount(rows(cart).getChildAt(0), "99999");
        awaitToast("超出最大库存");
        assertEquals("2", text(rows(cart).getChildAt(0), R.id.tv_current_count));
    }

    @Test
    public void minusToZeroRemovesTheLastRowAndTheCartSaysItIsEmpty() {
        loginBuyer();
        addToCart(TEA, 1);
        ShopCartActivity cart = openCart();

        // tv_delete on a count of 1 steps the quantity to zero. That removes the row on the server
        // and the screen, shows the empty text and hides the pay button.
        assertTrue(rows(cart).getChildAt(0).findViewById(R.id.tv_delete).performClick());
        await(() -> visibleTexts(cart).contains("购物车暂无商品"));

        assertTrue(serverCart().isEmpty());
        assertEquals(0, rows(cart).getAdapter().getItemCount());
        assertFalse(cart.findViewById(R.id.tvPay).isShown());
    }

    /**
     * openCart already waits until either rows or the empty text appear, so this test needs no
     * further wait.
     */
    @Test
    public void anEmptyCartOffersNoCheckout() {
        loginBuyer();
        ShopCartActivity cart = openCart();

        assertTrue(visibleTexts(cart).contains("购物车暂无商品"));
        assertFalse(cart.findViewById(R.id.tvPay).isShown());
    }
}
