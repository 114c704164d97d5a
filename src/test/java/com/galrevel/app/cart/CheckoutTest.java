/*
 * Runs checkout from the cart. checkOut taps 去结算 and confirms the address dialog, after which the
 * cart makes the order and starts PayResultActivity with the payment's outcome. Unless a test runs
 * with ShadowPaidPayTask through @Config, Alipay's answer is unpaid. Orders and the cart are then
 * read back from the server, with status 1 expected for an unpaid order and 2 once paid.
 */
package com.galrevel.app.cart;

import com.galrevel.app.ShadowPaidPayTask;

import android.app.Activity;
import android.app.Dialog;

import com.galrevel.R;
import com.galrevel.app.address.NewUpdateAddressActivity;
import com.galrevel.app.main.order.PayResultActivity;
import com.galrevel.app.main.order.ShopCartActivity;
import com.galrevel.app.utils.pref.UserPrefManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C3/C4 check out from the cart, C5 pay with Alipay, C7 change the delivery address on the way. */
public class CheckoutTest extends CartTestSupport {

    /** 去结算, then 确认 in the address dialog. */
    static void checkOut(Activity cart) {
        // The dialog is taken as the latest one shown, so this must run right after the tap.
        // performClick returns true only if btConfirm has a click listener.
        click(cart, R.id.tvPay);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.btConfirm).performClick());
    }

    /**
     * Without the shadow the answer is unpaid, so the page shows 支付失败. The order is still made:
     * one order with status 1 and amount 2×15 = 30, and the cart is emptied.
     */
    @Test
    public void alipayCheckoutMakesTheOrderAndAnUnpaidAnswerShowsTheFailure() {
        loginBuyer();
        addToCart(RICE, 2);
        ShopCartActivity cart = openCart();

        checkOut(cart);
        PayResultActivity result = launch(PayResultActivity.class, awaitStarted(cart, PayResultActivity.class));

        assertEquals("支付失败", text(result.getWindow().getDecorView(), R.id.tvPayResult));
        assertTrue(cart.isFinishing());
        // The ordered rows left the cart, so the count handed back to the badge is the server's 0.
        assertEquals(0, shadowOf(cart).getResultIntent().getIntExtra(ShopCartActivity.KEY_NUM, -1));
        assertEquals(1, serverOrders().size());
        assertEquals(1, serverOrders().get(0).orderStatus);
        assertEquals(30.0, serverOrders().get(0).amount, 0);
        assertTrue(serverCart().isEmpty());
    }

    /**
     * The shadow's resultStatus 9000 leads to 支付成功. The status change to 2 is polled because it
     * may arrive after the page opens.
     */
    @Test
    @Config(shadows = ShadowPaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void aPaidAlipayAnswerMarksTheOrderPaidAndShowsSuccess() {
        loginBuyer();
        addToCart(TEA, 1);
        ShopCartActivity cart = openCart();

        checkOut(cart);
        PayResultActivity result = launch(PayResultActivity.class, awaitStarted(cart, PayResultActivity.class));

        assertEquals("支付成功", text(result.getWindow().getDecorView(), R.id.tvPayResult));
        await(() -> serverOrders().get(0).orderStatus == 2);
    }

    /**
     * A merchant account takes noodles off sale through the server directly, so the first order is
     * refused with 下单失败. After the noodle row is deleted, the second checkout must send only the
     * rice row, and the new order holds exactly that one product.
     */
    @Test
    public void aSecondCheckoutAfterARefusedOrderSendsEachCartRowOnce() {
        loginBuyer();
        addToCart(RICE, 1);
        addToCart(NOODLES, 1);
        String merchant = post("Oauth2/Access_token", "grant_type=password&account=13900000002&password=123456")
                .get("Access_Token").getAsString();
        post("SellerProduct/UpdateProductSaleStatus", "access_token=" + merchant + "&productId=" + NOODLES + "&status=0");
        ShopCartActivity cart = openCart();

        checkOut(cart);
        awaitToast("下单失败");
        // Row 1 is the noodle row, the second one added.
        assertTrue(rows(cart).getChildAt(1).findViewById(R.id.tv_delete).performClick());
        await(() -> rows(cart).getAdapter().getItemCount() == 1);
        checkOut(cart);

        awaitStarted(cart, PayResultActivity.class);
        assertEquals("黄焖鸡米饭", serverOrders().get(0).productList.get(0).productName);
        assertEquals(1, serverOrders().get(0).productList.size());
    }

    /**
     * A buyer with no saved address gets no order after confirming. Nothing is started, the cart
     * stays open and its row stays on the server.
     */
    @Test
    public void withoutAnAddressNoOrderIsMade() {
        token = login(NO_ADDRESS_BUYER, "123456");
        addToCart(RICE, 1);
        ShopCartActivity cart = openCart();

        checkOut(cart);
        // settle waits a fixed 1.5 s, as there is no screen change to wait for.
        settle();

        assertNull(shadowOf(cart).getNextStartedActivity());
        assertFalse(cart.isFinishing());
        assertTrue(serverOrders().isEmpty());
        assertEquals(1, serverCart().size());
    }

    /**
     * btUpdate in the checkout dialog opens the address book. Making 802 the default there must
     * make the next 去结算 dialog show 802's address.
     */
    @Test
    public void changingTheAddressOnTheWayShowsTheNewOneAtTheNextCheckout() {
        loginBuyer();
        addToCart(RICE, 1);
        ShopCartActivity cart = openCart();

        click(cart, R.id.tvPay);
        ShadowDialog.getLatestDialog().findViewById(R.id.btUpdate).performClick();
        NewUpdateAddressActivity book = launch(NewUpdateAddressActivity.class, awaitStarted(cart, NewUpdateAddressActivity.class));
        await(() -> rows(book, R.id.rvAddress).getChildCount() == 2);
        rows(book, R.id.rvAddress).getChildAt(1).findViewById(R.id.btAddressDefault).performClick();
        awaitToast("设置成功");
        // The wait makes sure the stored area holds 802 before the book closes and the dialog is
        // opened again.
        await(() -> UserPrefManager.getArea(cart) != null && "802".equals(UserPrefManager.getArea(cart).id));
        book.finish();

        click(cart, R.id.tvPay);
        assertEquals("南京大学仙林校区2号楼202", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvAddress));
    }
}
