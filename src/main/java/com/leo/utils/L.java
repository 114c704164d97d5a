package com.leo.utils;

import android.util.Log;

/**
 * Short logging helper. Everything goes out under one tag.
 */
public class L {

    private static final String TAG = "L";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
