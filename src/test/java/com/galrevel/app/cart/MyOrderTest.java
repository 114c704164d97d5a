/*
 * Lists the buyer's orders on MyOrderActivity, grouped under one date header row per day, newest
 * first. Orders are made directly with orderCart, one product each, so each order row's title is
 * that product's name. server.setOrderDate moves an order's time back to test the split by day.
 */
package com.galrevel.app.cart;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.CustomApplication;
import com.galrevel.app.main.order.FragmentMyOrder;
import com.galrevel.app.main.order.MyOrderActivity;
import com.leo.utils.DateUtils;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** Y1 my orders by date: date headers, status labels, and loading more. */
public class MyOrderTest extends CartTestSupport {

    private MyOrderActivity openMyOrders() {
        return launch(MyOrderActivity.class, new Intent(CustomApplication.getAppContext(), MyOrderActivity.class));
    }

    private String orderOf(String productId) {
        addToCart(productId, 1);
        return orderCart();
    }

    @Test
    public void ordersAreListedUnderTheHeaderOfTheirDay() {
        loginBuyer();
        // Seconds since the epoch, the unit setOrderDate and DateUtils.getTimeString are given
        // here. 86400 s is one day back.
        long now = System.currentTimeMillis() / 1000;
        server.setOrderDate(orderOf(RICE), now - 86400);
        orderOf(NOODLES);
        orderOf(TEA);
        MyOrderActivity myOrders = openMyOrders();
        await(() -> rows(myOrders).getChildCount() >= 5);

        String today = DateUtils.getTimeString(now, "yyyy-MM-dd"), yesterday = DateUtils.getTimeString(now - 86400, "yyyy-MM-dd");
        // The expected order is today's header, the two newer orders newest first (tea, then
        // noodles), then yesterday's header and the back-dated rice order.
        assertEquals(Arrays.asList(today, "珍珠奶茶", "红烧牛肉面", yesterday, "黄焖鸡米饭"), Arrays.asList(
                text(rows(myOrders).getChildAt(0), R.id.tvDate),
                text(rows(myOrders).getChildAt(1), R.id.tvTitle),
                text(rows(myOrders).getChildAt(2), R.id.tvTitle),
                text(rows(myOrders).getChildAt(3), R.id.tvDate),
                text(rows(myOrders).getChildAt(4), R.id.tvTitle)));
    }

    @Test
    public void loadingMoreAfterTheOldestOrderAddsNoOrderTwice() {
        loginBuyer();
        // 14 orders made now give at least 15 items: a date header and the 14 order rows.
        for (int i = 0; i < 14; i++) orderOf(RICE);
        MyOrderActivity myOrders = openMyOrders();
        await(() -> rows(myOrders).getAdapter().getItemCount() >= 15);
        int shown = rows(myOrders).getAdapter().getItemCount();

        ((FragmentMyOrder) myOrders.getSupportFragmentManager().getFragments().get(0)).onLoadMore();
        // settle, because no change is expected that could be waited for.
        settle();

        // Loading more past the oldest order must add no rows and must not show the empty text.
        assertEquals(shown, rows(myOrders).getAdapter().getItemCount());
        assertFalse(visibleTexts(myOrders).contains("暂无订单内容"));
    }

    /**
     * Row 0 is the date header and row 1 the order. Status 2 reads 买家已经付款, and its text color must
     * not be white, so it shows on the white row.
     */
    @Test
    public void aPaidOrdersStatusCanBeReadOnItsWhiteRow() {
        loginBuyer();
        api().updateOrder(token, orderOf(RICE), "2").blockingFirst();
        MyOrderActivity myOrders = openMyOrders();
        await(() -> rows(myOrders).getChildCount() >= 2);

        TextView status = rows(myOrders).getChildAt(1).findViewById(R.id.tvStatus);
        assertEquals("买家已经付款", status.getText().toString());
        assertNotEquals(Color.WHITE, status.getCurrentTextColor());
    }
}
