/*
 * Shows short toasts; blank messages are skipped, but the network-error toast always shows its
 * fixed text.
 */
package com.galrevel.app.utils;

import android.content.Context;
import android.widget.Toast;

import com.galrevel.app.CustomApplication;
import com.leo.utils.CheckUtils;

public class ToastUtils {
    public static void showToast(String msg) {
        if (!CheckUtils.isEmpty(msg)) {
            // This uses the application context, so it can be called without an Activity.
            Toast.makeText(CustomApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, String msg) {
        if (!CheckUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showNetError(Context context) {
        Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
    }
}
