package com.galrevel.app.mine;

import android.view.View;

import com.galrevel.R;
import com.galrevel.app.AppTestSupport;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.main.login.LoginActivity;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.util.ArrayList;

/**
 * Reaches the main screen the way a user does (the login screen, then the screens it opens).
 */
abstract class MineTestSupport extends AppTestSupport {

    /** Logs in on LoginActivity and returns the main screen once its tabs are built. */
    NewMainActivity signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etLoginPhone, phone);
        type(login, R.id.etLoginPwd, password);
        click(login, R.id.btLogin);
        return awaitMainScreen(login);
    }

    /** Whether a view under root shows the text. */
    static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** The account as the server holds it (Account/GetAccountInfo). */
    JsonObject accountInfo(String phone, String password) {
        return post("Account/GetAccountInfo", "access_token=" + login(phone, password)).getAsJsonObject("accountInfo");
    }
}
