package com.galrevel.app.shop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.AppTestSupport;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.main.SelectAddressActivity;
import com.galrevel.app.main.WelcomeActivity;
import com.galrevel.app.main.model.order.SchoolModel;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reaches the main screen the way the program does: a saved sign-in, then the launcher, which
 * routes to NewMainActivity. A tall screen keeps every row of the lists laid out.
 */
@Config(qualifiers = "w360dp-h2400dp")
abstract class ShopTestSupport extends AppTestSupport {

    String token;

    /** Starts the program from its launcher, signed in as the buyer, and returns the main screen once its tabs are built. */
    NewMainActivity openMain() {
        if (token == null) token = login(BUYER, PASSWORD);
        return awaitMainScreen(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The view of this id in the row that shows the text (e.g. a product's + button). */
    static View near(View root, String text, int id) {
        View v = find(root, text);
        while (v != null && v.findViewById(id) == null) v = (View) v.getParent();
        return v == null ? null : v.findViewById(id);
    }

    /** Records the views added to a list screen's root from now on: the pictures that fly to the cart. */
    static List<View> watchFlights(ViewGroup screen) {
        List<View> added = new ArrayList<>();
        screen.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                added.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return added;
    }

    /** The floating cart's badge of a list screen. */
    static TextView badge(View screen) {
        return screen.findViewById(R.id.rlNum).findViewById(R.id.tvNum);
    }

    /** Lets the clock run on (badge bumps, animations, auto-turning pages). */
    static void later(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets answers that change nothing on screen come back: a second of real time on the main looper. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            await(() -> true);
        }
    }

    int serverCartCount() {
        return post("ShoppingCart/GetMyShoppingCartCount", "access_token=" + token).get("shoppingcartCount").getAsInt();
    }

    /** Another device of the buyer adds to the cart. */
    void addOnServer(String productId, String shopId, int quantity) {
        post("ShoppingCart/AddShoppingCart", "access_token=" + token + "&ProductId=" + productId
                + "&Quantity=" + quantity + "&ShopId=" + shopId);
    }

    /** A token of another account, without touching the app's sign-in. */
    String tokenOf(String phone) {
        return post("Oauth2/Access_token", "grant_type=password&account=" + phone + "&password=" + PASSWORD)
                .get("Access_Token").getAsString();
    }

    /** On the address picker, picks 南京大学 鼓楼校区 南园3舍 301 the way the level lists report picks, and confirms. */
    static void pickGulou(SelectAddressActivity picker) {
        pick(picker, 1, "10", "南京大学");
        pick(picker, 2, "101", "鼓楼校区");
        pick(picker, 3, "1010", "南园3舍");
        pick(picker, 4, "10101", "301");
        click(picker, R.id.btConfirm);
    }

    private static void pick(SelectAddressActivity picker, int level, String id, String name) {
        SchoolModel m = new SchoolModel();
        m.mType = level;
        m.dataId = id;
        m.dataName = name;
        EventBus.getDefault().post(m);
    }
}
