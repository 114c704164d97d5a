/*
 * Stand-in for com.loveplusplus.update.UpdateChecker (an app-update dialog library), which is not
 * served by any registry here. Holds only the members the app calls.
 *
 * Feed: GET System.getProperty("update.url", "http://localhost:8080/update/") + "buyer.json" (buyer
 * program) or "merchant.json" (merchant program), answering
 * {"versionCode":int,"versionName":str,"url":str,"updateMessage":str}.
 */
package com.loveplusplus.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateChecker {

    private static final String FEED_URL = "http://localhost:8080/update/";

    public static void checkForDialog(Context context) {
        check(context, "buyer.json");
    }

    public static void checkForManageDialog(Context context) {
        check(context, "merchant.json");
    }

    /**
     * Reads the feed on a background thread and, when it names a newer versionCode than the
     * installed one, shows the dialog on the main thread. Any failure is ignored.
     */
    private static void check(final Context context, String feed) {
        final String url = System.getProperty("update.url", FEED_URL) + feed;
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Request request = new Request.Builder().url(url).build();
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    JSONObject json = new JSONObject(response.body().string());
                    int versionCode = json.getInt("versionCode");
                    int installed = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                    if (versionCode > installed) {
                        String versionName = json.optString("versionName");
                        String apkUrl = json.getString("url");
                        String message = json.optString("updateMessage");
                        handler.post(() -> showDialog(context, versionName, message, apkUrl));
                    }
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    private static void showDialog(final Context context, String versionName, String message, final String apkUrl) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + versionName)
                .setMessage(message)
                .setPositiveButton("立即下载", (dialog, which) -> {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
