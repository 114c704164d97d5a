package com.galrevel.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galrevel.R;
import com.galrevel.app.main.NewMainActivity;
import com.galrevel.app.main.order.ContainerActivity;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: a fresh backend stand-in on the port the settings name (see pom.xml),
 * and helpers that let the main looper run until the app's requests have come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /** The seed buyer with a default address, and the password of every seed account. */
    protected static final String BUYER = "13800000001";
    protected static final String PASSWORD = "123456";
    protected static final String WECHAT = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;

    protected BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start(Integer.getInteger("sybemex.port"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Screens register with EventBus (some never unregister); screens of earlier tests must not hear this test's events. */
    @After
    public void forgetSubscribers() throws Exception {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds (requests run on background threads). */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Waits for the activity to start the given screen, and returns that intent. */
    public static Intent awaitStarted(Activity from, Class<?> screen) {
        await(() -> {
            Intent next = Shadows.shadowOf(from).peekNextStartedActivity();
            return next != null && screen.getName().equals(next.getComponent().getClassName());
        });
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** Starts the screen an intent names, as the system would. */
    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the list screen (ContainerActivity) the activity started, and taps its row of that entry. */
    public static void pickFromList(Activity opener, String entry) {
        ContainerActivity list = launch(ContainerActivity.class, awaitStarted(opener, ContainerActivity.class));
        View[] found = new View[1];
        await(() -> (found[0] = find(list.getWindow().getDecorView(), entry)) != null);
        View row = found[0];
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        assertTrue(row.performClick());
        assertTrue(list.isFinishing());
    }

    /** The shown TextView with exactly this text, or null. */
    protected static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the count of a ProductCountView (or ProductMemberCountView) under row and types a new one in the dialog it opens. */
    public static void typeCount(View row, String count) {
        assertTrue(row.findViewById(R.id.tv_current_count).performClick());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(count);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the activity to start NewMainActivity, starts it and returns it once its tabs are built. */
    public static NewMainActivity awaitMainScreen(Activity from) {
        NewMainActivity main = launch(NewMainActivity.class, awaitStarted(from, NewMainActivity.class));
        await(() -> ((TabLayout) main.findViewById(R.id.tab)).getTabCount() == 4);
        return main;
    }

    /** Taps a bottom tab of NewMainActivity (the seed's order: 首页, 商圈, 更多, 我的) and returns its fragment. */
    public static Fragment tab(NewMainActivity main, int index) {
        TabLayout tabs = main.findViewById(R.id.tab);
        tabs.getTabAt(index).select();
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentByTag(tabs.getTabAt(index).getText().toString());
    }

    /** WeChat present, signed as the open SDK checks, and naming its pay screen in its metadata. */
    public static void installWeChat() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WECHAT;
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = WECHAT;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT + ".PayEntry");
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** What the app handed WeChat: the extras of the screen the open SDK started in WeChat. */
    public static Bundle weChatReceives() {
        Application app = RuntimeEnvironment.getApplication();
        await(() -> {
            Intent next = Shadows.shadowOf(app).peekNextStartedActivity();
            return next != null && WECHAT.equals(next.getComponent().getPackageName());
        });
        return Shadows.shadowOf(app).getNextStartedActivity().getExtras();
    }

    /** WeChat answers through the open SDK's own channel (MMessageActV2); returns the app's entry screen it starts. */
    public static <T extends Activity> T weChatAnswers(Class<T> entry, BaseResp resp) {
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
        return launch(entry, Shadows.shadowOf(app).getNextStartedActivity());
    }

    /** WeChat reads the SendAuth.Req (scope snsapi_userinfo) the app sent it and answers with errCode and code. */
    public static <T extends Activity> T weChatAuthorizes(Class<T> entry, int errCode, String code) {
        SendAuth.Req req = new SendAuth.Req(weChatReceives());
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = req.state;
        return weChatAnswers(entry, resp);
    }

    /** Logs in through the backend's password grant and saves the token and user type as the app does. */
    public String login(String phone, String password) {
        JsonObject token = post("Oauth2/Access_token",
                "grant_type=password&account=" + phone + "&password=" + password);
        String accessToken = token.get("Access_Token").getAsString();
        UserPrefManager.saveToken(accessToken, CustomApplication.getAppContext());
        UserPrefManager.saveManagerType(CustomApplication.getAppContext(), token.get("UserType").getAsInt());
        return accessToken;
    }

    /** Whether the server grants a token for this phone and password. */
    public boolean passwordWorks(String phone, String password) {
        return post("Oauth2/Access_token", "grant_type=password&account=" + phone + "&password=" + password)
                .get("Success").getAsBoolean();
    }

    /** A code other than the last one sent to the phone. */
    public String wrongSmsCode(String phone) {
        return server.lastSmsCode(phone).equals("000000") ? "111111" : "000000";
    }

    /** A form POST to the backend stand-in, for setting up state the test does not exercise. */
    public JsonObject post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
