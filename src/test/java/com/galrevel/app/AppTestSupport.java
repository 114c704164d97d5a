package com.galrevel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrevel.app.utils.pref.UserPrefManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: a fresh backend stand-in on the port the settings name (see pom.xml),
 * and helpers that let the main looper run until the app's requests have come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected BackendServer server;

    @Before
    public void startServer() {
        server = BackendServer.start(Integer.getInteger("sybemex.port"));
    }

    @After
    public void stopServer() {
        server.stop();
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

    /** Logs in through the backend's password grant and saves the token and user type as the app does. */
    public String login(String phone, String password) {
        JsonObject token = post("Oauth2/Access_token",
                "grant_type=password&account=" + phone + "&password=" + password);
        String accessToken = token.get("Access_Token").getAsString();
        UserPrefManager.saveToken(accessToken, CustomApplication.getAppContext());
        UserPrefManager.saveManagerType(CustomApplication.getAppContext(), token.get("UserType").getAsInt());
        return accessToken;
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
