/*
 * Checks WeChat payment in two halves. A cart checkout with rlWechat chosen makes the order and
 * closes the cart. weChatPays then delivers the PayResp WeChat would send to WXPayEntryActivity.
 * extData is "order" followed by the order id, which ties the answer to its order.
 */
package com.galrevel.app.cart;

import com.galrevel.R;
import com.galrevel.app.main.order.PayResultActivity;
import com.galrevel.app.main.order.ShopCartActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;

import cn.sybemex.wxapi.WXPayEntryActivity;

import static org.junit.Assert.assertEquals;

/** C6/WP1: pay with WeChat; WeChat itself is absent, so each test does its part with the result it would send. */
public class WechatPayTest extends CartTestSupport {

    /** WeChat's answer after a payment, to the program's WXPayEntryActivity. */
    private static WXPayEntryActivity weChatPays(int errCode, String extData) {
        // errCode picks the outcome: ERR_OK for paid and ERR_USER_CANCEL for not paid.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = extData;
        return weChatAnswers(WXPayEntryActivity.class, resp);
    }

    @Test
    public void wechatCheckoutHandsTheOrderToWechatAndAnUnpaidResultShowsTheFailure() {
        loginBuyer();
        addToCart(RICE, 1);
        ShopCartActivity cart = openCart();

        click(cart, R.id.rlWechat);
        CheckoutTest.checkOut(cart);
        // The test waits for the cart to finish, then reads the new order's id from the server.
        await(cart::isFinishing);
        String orderId = serverOrders().get(0).orderId;

        // A cancelled payment must show 支付失败 and leave the order at status 1.
        WXPayEntryActivity entry = weChatPays(BaseResp.ErrCode.ERR_USER_CANCEL, "order" + orderId);
        PayResultActivity result = launch(PayResultActivity.class, awaitStarted(entry, PayResultActivity.class));

        assertEquals("支付失败", text(result.getWindow().getDecorView(), R.id.tvPayResult));
        assertEquals(1, serverOrders().get(0).orderStatus);
    }

    @Test
    public void aPaidWechatResultMarksItsOrderPaid() {
        loginBuyer();
        addToCart(TEA, 1);
        String orderId = orderCart();

        // ERR_OK must show 支付成功, and the order's move to status 2 is polled because it may land
        // after the page opens.
        WXPayEntryActivity entry = weChatPays(BaseResp.ErrCode.ERR_OK, "order" + orderId);
        PayResultActivity result = launch(PayResultActivity.class, awaitStarted(entry, PayResultActivity.class));

        assertEquals("支付成功", text(result.getWindow().getDecorView(), R.id.tvPayResult));
        await(() -> serverOrders().get(0).orderStatus == 2);
    }
}
