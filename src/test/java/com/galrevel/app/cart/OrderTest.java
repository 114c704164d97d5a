/*
 * Tests OrderActivity in its two uses. It is opened for an existing unpaid order from my orders,
 * and it is opened from the cart with OrderActivity.start to place a new order. Both paths end at
 * PayResultActivity. The first test runs with ShadowPaidPayTask so that its payment succeeds.
 */
package com.galrevel.app.cart;

import com.galrevel.app.ShadowPaidPayTask;

import android.content.Intent;

import com.galrevel.R;
import com.galrevel.app.CustomApplication;
import com.galrevel.app.main.order.MyOrderActivity;
import com.galrevel.app.main.order.OrderActivity;
import com.galrevel.app.main.order.PayResultActivity;
import com.galrevel.app.main.order.ShopCartActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The order screen: Y2 pay an unpaid order from my orders, and submitting a pre-order closes the cart. */
public class OrderTest extends CartTestSupport {

    /**
     * The order is made directly and then found in my orders as 等待买家付款. Tapping that status opens
     * the order screen. Paying there must mark the same single order paid rather than make a
     * second one.
     */
    @Test
    @Config(shadows = ShadowPaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void anUnpaidOrderFromMyOrdersIsShownAndPaidOnTheOrderScreen() {
        loginBuyer();
        addToCart(RICE, 1);
        orderCart();
        MyOrderActivity myOrders = launch(MyOrderActivity.class, new Intent(CustomApplication.getAppContext(), MyOrderActivity.class));
        await(() -> rows(myOrders).getChildCount() >= 2);

        assertEquals("等待买家付款", text(rows(myOrders).getChildAt(1), R.id.tvStatus));
        assertTrue(rows(myOrders).getChildAt(1).findViewById(R.id.tvStatus).performClick());
        OrderActivity order = launch(OrderActivity.class, awaitStarted(myOrders, OrderActivity.class));
        await(() -> rows(order, R.id.rvOrderShop).getChildCount() == 1);

        assertEquals("黄焖鸡米饭", text(rows(order, R.id.rvOrderShop).getChildAt(0), R.id.tvTitle));
        assertEquals("¥15.00", text(order.getWindow().getDecorView(), R.id.tvOrderTotal));
        // Only the end of tvOrderAddress is compared, so any text shown before the address does
        // not matter.
        assertTrue(text(order.getWindow().getDecorView(), R.id.tvOrderAddress).endsWith("南京大学仙林校区1号楼101"));
        click(order, R.id.tvOrderPay);
        PayResultActivity result = launch(PayResultActivity.class, awaitStarted(order, PayResultActivity.class));

        assertEquals("支付成功", text(result.getWindow().getDecorView(), R.id.tvPayResult));
        await(() -> serverOrders().get(0).orderStatus == 2);
        assertEquals(1, serverOrders().size());
        // A new MyOrderActivity is launched so that the list loads again and shows the paid
        // status.
        MyOrderActivity again = launch(MyOrderActivity.class, new Intent(CustomApplication.getAppContext(), MyOrderActivity.class));
        await(() -> rows(again).getChildCount() >= 2);
        assertEquals("买家已经付款", text(rows(again).getChildAt(1), R.id.tvStatus));
    }

    /**
     * Three tea at ¥8 come to ¥24.00. Submitting must make an unpaid order with status 1, empty
     * the server cart and finish the cart screen that started the order screen.
     */
    @Test
    public void submittingThePreOrderMakesTheOrderAndClosesTheCart() {
        loginBuyer();
        addToCart(TEA, 3);
        ShopCartActivity cart = openCart();
        OrderActivity.start(cart);
        OrderActivity order = launch(OrderActivity.class, awaitStarted(cart, OrderActivity.class));
        await(() -> rows(order, R.id.rvOrderShop).getChildCount() == 1);
        assertEquals("¥24.00", text(order.getWindow().getDecorView(), R.id.tvOrderTotal));

        click(order, R.id.tvOrderPay);
        awaitStarted(order, PayResultActivity.class);

        assertTrue(cart.isFinishing());
        assertEquals(1, serverOrders().get(0).orderStatus);
        assertTrue(serverCart().isEmpty());
    }
}
