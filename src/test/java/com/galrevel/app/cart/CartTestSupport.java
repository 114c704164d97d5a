package com.galrevel.app.cart;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allen.library.RxHttpUtils;
import com.galrevel.app.AppTestSupport;
import com.galrevel.app.CustomApplication;
import com.galrevel.app.main.api.ApiService;
import com.galrevel.app.main.model.AddOrderModel;
import com.galrevel.app.main.model.cart.CartListModel;
import com.galrevel.app.main.model.order.MyOrderModel;
import com.galrevel.app.main.order.ShopCartActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up of the cart, order and address tests: the seed buyer logged in, cart rows and
 * orders made through the app's own ApiService, and a look at what the screens show.
 */
public abstract class CartTestSupport extends AppTestSupport {

    static final String NO_ADDRESS_BUYER = "13800000002";
    /** 黄焖鸡米饭 ¥15, 红烧牛肉面 ¥12 and 珍珠奶茶 ¥8, all of shop 3001. */
    static final String RICE = "20001", NOODLES = "20002", TEA = "20003";

    String token;

    static ApiService api() {
        return RxHttpUtils.createApi(ApiService.class);
    }

    String loginBuyer() {
        return token = login(BUYER, PASSWORD);
    }

    void addToCart(String productId, int quantity) {
        api().addToShopCart(token, productId, quantity, "3001").blockingFirst();
    }

    List<CartListModel.ShoppingcartListBean> serverCart() {
        return api().getCartList(token).blockingFirst().shoppingcartList;
    }

    /** The buyer's orders as the server holds them, newest first. */
    List<MyOrderModel.OrderListBean> serverOrders() {
        return api().getMyOrder(token, "").blockingFirst().orderList;
    }

    /** Orders what is in the cart now and returns the order id. */
    String orderCart() {
        List<String> ids = new ArrayList<>();
        for (CartListModel.ShoppingcartListBean row : serverCart()) ids.add(row.CartId);
        return api().addMyOrder(new AddOrderModel(ids, "", "", "0"), token).blockingFirst().orderId;
    }

    /** Opens the cart the way the home screen's cart button does, and waits for its rows. */
    ShopCartActivity openCart() {
        ShopCartActivity cart = launch(ShopCartActivity.class, new Intent(CustomApplication.getAppContext(), ShopCartActivity.class));
        await(() -> rows(cart).getChildCount() > 0 || visibleTexts(cart).contains("购物车暂无商品"));
        return cart;
    }

    /** The cart's own list (FragmentCart). */
    static RecyclerView rows(Activity activity) {
        return activity.findViewById(com.leo.baseui.R.id.mutiRecyclerView);
    }

    static RecyclerView rows(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Lets the screen's requests come back when nothing on screen is to change. */
    static void settle() {
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
    }

    /** The cart's total, below the list. */
    static String cartTotal(Activity cart) {
        return text((View) cart.findViewById(com.galrevel.R.id.tvPay).getParent(), com.galrevel.R.id.tvPrice);
    }

    /** Texts of every shown TextView, in screen order. */
    static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
