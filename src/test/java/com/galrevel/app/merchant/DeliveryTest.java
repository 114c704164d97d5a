/*
 * Each test first has the seed buyer order one product and pay, through direct server calls
 * (paidOrder). Then the merchant's manager screen opens on tab 1, the orders to deliver. Sending
 * an order marks it delivered and moves it to the history tab. An order already marked delivered
 * on the server behind the screen is refused, and the loading view is hidden again. For the busine
 * merchant, the test checks that the buyer's order reaches status 5. paidOrder stores the order id
 * in orderId for the refusal test.
 */
package com.galrevel.app.merchant;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galrevel.R;
import com.galrevel.app.manager.ManagerMainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** M6: orders to deliver (the server may refuse) and the history. */
public class DeliveryTest extends MerchantTestSupport {

    @Test
    public void deliveredOrderMovesToHistory() {
        // 20001 is a product of the catering merchant.
        paidOrder("20001");
        ManagerMainActivity main = start(CATE);
        Fragment orders = tab(main, 1);
        View card = row(orders.getView(), 0);
        // The card counts down the remaining time and ends the address with the buyer's name and
        // phone.
        assertTrue(text(card, R.id.tvTime).startsWith("剩余时间"));
        assertTrue(text(card, R.id.tvAddress).endsWith("张三  13800000001"));
        RecyclerView lines = card.findViewById(R.id.rlContent);
        assertEquals("黄焖鸡米饭  x1", text(lines.getChildAt(0), R.id.tvTitle));

        card.findViewById(R.id.btSend).performClick();
        awaitToast("已配送更新成功");
        RecyclerView toSend = orders.getView().findViewById(com.leo.baseui.R.id.mutiRecyclerView);
        // The delivered order leaves the to-deliver list.
        await(() -> toSend.getAdapter().getItemCount() == 0);

        ((TabLayout) orders.getView().findViewById(R.id.flTabs)).getTabAt(1).select();
        orders.getChildFragmentManager().executePendingTransactions();
        View history = orders.getChildFragmentManager().findFragmentByTag("历史订单").getView();
        assertEquals("黄焖鸡米饭  x1", text(((RecyclerView) row(history, 0).findViewById(R.id.rlContent)).getChildAt(0), R.id.tvTitle));
    }

    @Test
    public void anOrderDeliveredMeanwhileIsRefused() {
        paidOrder("20001");
        ManagerMainActivity main = start(CATE);
        Fragment orders = tab(main, 1);
        View card = row(orders.getView(), 0);
        // Marks the order delivered (status 5) on the server with the merchant's token, so the
        // screen's later send conflicts.
        post("ShipOrder/UpdateShipOrderStatus", "access_token=" + token + "&orderId=" + orderId + "&orderStatus=5");

        card.findViewById(R.id.btSend).performClick();
        awaitToast("更新失败");
        // The loading view is hidden after the failure, so the screen is not left waiting.
        assertEquals(View.GONE, orders.getView().findViewById(com.leo.baseui.R.id.chelun_loading_view).getVisibility());
    }

    @Test
    public void busineMerchantDeliversByOrder() {
        String buyer = paidOrder("20011");
        ManagerMainActivity main = start(BUSINE);
        View card = row(tab(main, 1).getView(), 0);
        card.findViewById(R.id.btSend).performClick();
        awaitToast("已配送更新成功");
        // The buyer's first listed order now has status 5.
        assertEquals(5, post("Order/GetMyOrderList", "access_token=" + buyer)
                .getAsJsonArray("orderList").get(0).getAsJsonObject().get("orderStatus").getAsInt());
    }

    /**
     * Set by paidOrder and only meaningful after it has run.
     */
    private String orderId;

    /** The seed buyer orders one of the product and pays (the order is orderId); returns the buyer's token. */
    private String paidOrder(String productId) {
        String buyer = login(BUYER, PASSWORD);
        // The order is placed from the cart; the first cart entry's id is what AddMyOrder takes.
        post("ShoppingCart/AddShoppingCart", "access_token=" + buyer + "&ProductId=" + productId + "&Quantity=1");
        String cartId = post("ShoppingCart/GetMyShoppingCartList", "access_token=" + buyer)
                .getAsJsonArray("shoppingcartList").get(0).getAsJsonObject().get("CartId").getAsString();
        // AddMyOrder takes the cart ids as JSON with no address; its answer gives the new order's
        // id.
        orderId = postJson("Order/AddMyOrder?access_token=" + buyer,
                "{\"cartIds\":[\"" + cartId + "\"],\"remark\":\"\",\"addressId\":\"\",\"orderType\":\"0\"}");
        // Moves the order to status 2, the paid state, after which the merchant's to-deliver list
        // shows it.
        post("Order/UpdateOrderStatus", "access_token=" + buyer + "&orderId=" + orderId + "&orderStatus=2");
        return buyer;
    }

    /** A JSON POST (AddMyOrder reads its body as JSON); returns the orderId answered. */
    private String postJson(String path, String json) {
        try {
            // Any failure here, whether connection, I/O or a missing orderId, becomes an
            // AssertionError and fails the test.
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // The answer is read as UTF-8 JSON, and only its orderId is kept.
            return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class)
                    .get("orderId").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
