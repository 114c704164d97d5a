package com.galrevel.app.mine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galrevel.R;
import com.galrevel.app.AppTestSupport;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.main.login.LoginActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reaches the main screen the way a user does (the login screen, then the screens it opens), and
 * plays WeChat's part where a job hands over to it.
 */
abstract class MineTestSupport extends AppTestSupport {

    static final String BUYER = "13800000001";
    static final String PASSWORD = "123456";
    static final String WECHAT = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;

    /** Logs in on LoginActivity and returns the main screen once its tabs are built. */
    NewMainActivity signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etLoginPhone, phone);
        type(login, R.id.etLoginPwd, password);
        click(login, R.id.btLogin);
        NewMainActivity main = launch(NewMainActivity.class, awaitStarted(login, NewMainActivity.class));
        await(() -> ((TabLayout) main.findViewById(R.id.tab)).getTabCount() == 4);
        return main;
    }

    /** Taps a bottom tab (the seed's order: 首页, 商圈, 更多, 我的) and returns its fragment. */
    static Fragment tab(NewMainActivity main, int index) {
        TabLayout tabs = main.findViewById(R.id.tab);
        tabs.getTabAt(index).select();
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentByTag(tabs.getTabAt(index).getText().toString());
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

    /** WeChat present, signed as the open SDK checks, and naming its pay screen in its metadata. */
    static void installWeChat() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WECHAT;
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = WECHAT;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT + ".PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** What the app handed WeChat: the extras of the screen the open SDK started in WeChat. */
    static Bundle weChatReceives() {
        Application app = RuntimeEnvironment.getApplication();
        await(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && WECHAT.equals(next.getComponent().getPackageName());
        });
        return shadowOf(app).getNextStartedActivity().getExtras();
    }

    /** WeChat answers through the open SDK's own channel; returns the app's entry screen it starts. */
    static <T extends Activity> T weChatAnswers(Class<T> entry, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        };
        assertTrue(MMessageActV2.send(weChat, args));
        return launch(entry, shadowOf(app).getNextStartedActivity());
    }
}
