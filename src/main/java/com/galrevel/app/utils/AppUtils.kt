/*
 * Works out which app build and merchant type is running, and opens the matching main screen. The
 * merchant build is recognised by its package name. The merchant type read from UserPrefManager is
 * then compared with the TYPE_ constants. A Double formatter is also here.
 */
package com.galrevel.app.utils

import android.content.Context
import com.galrevel.app.CustomApplication
import com.galrevel.app.main.NewMainActivity
import com.galrevel.app.manager.ManagerMainActivity
import com.galrevel.app.utils.pref.UserPrefManager

//是商家
fun isManager(): Boolean {
    // Example: a package "com.galrevel.app.manager" gives true, and any package without that
    // suffix gives false, whatever the stored manager type.
    return CustomApplication.getAppContext().packageName.endsWith(".manager")
}

fun isTest(): Boolean {
    return false
}

fun isTypeBusine(): Boolean {
    // On the customer build the && short-circuits before the preference read, so all three type
    // checks are false there, even if a type is stored.
    return isManager() && UserPrefManager.getManagerType(CustomApplication.getAppContext()) == TYPE_BUSINE
}

fun isTypeCate(): Boolean {
    return isManager() && UserPrefManager.getManagerType(CustomApplication.getAppContext()) == TYPE_CATE
}

fun isTypeMarket(): Boolean {
    return isManager() && UserPrefManager.getManagerType(CustomApplication.getAppContext()) == TYPE_MARKET
}

/**
 * Example: 3.14159.nail(2, "¥") gives "¥3.14". String.format uses the default locale, so the
 * decimal separator can differ by device.
 */
fun Double.nail(decimals: Int = 2, prefix: String = "", suffix: String = ""): String = prefix + String.format("%.${decimals}f", this) + suffix

fun startMainActivity(context: Context, json: String) {
    if (isManager()) {
        // The merchant branch ignores json and opens the screen for the stored merchant type.
        ManagerMainActivity.start(context, UserPrefManager.getManagerType(context))
    } else {
        NewMainActivity.start(context,json)
    }
}


//商家类型
const val TYPE_BUSINE = 0//综合商家
const val TYPE_CATE = 1
const val TYPE_MARKET = 2

/**
 * Each service type is one above its merchant type (TYPE_CATE 1 maps to TYPE_SERVICE_CATE 2),
 * which leaves 0 for the common service.
 */
const val TYPE_SERVICE_COMMON = 0
const val TYPE_SERVICE_BUSINE = 1
const val TYPE_SERVICE_CATE = 2
const val TYPE_SERVICE_MARKET = 3
