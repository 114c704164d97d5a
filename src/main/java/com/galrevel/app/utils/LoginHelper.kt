/*
 * Runs the post-login chain: it refreshes the user, then picks the first screen. requestUser
 * fetches the user, saves it and only then calls requestArea. requestArea asks for the default
 * address using the token from UserPrefManager. A usable address opens the main screen with that
 * address as JSON and stores it. Otherwise the merchant build still opens the main screen and the
 * customer build opens ConfirmUserActivity. Every navigating branch casts context to Activity and
 * finishes it, so callers must pass an Activity.
 */
package com.galrevel.app.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.allen.library.RxHttpUtils
import com.allen.library.interceptor.Transformer
import com.galrevel.app.CustomApplication
import com.galrevel.app.address.model.DefaultSelectModel
import com.galrevel.app.common.AppObserver
import com.galrevel.app.main.api.ApiService
import com.galrevel.app.main.model.user.UserModel
import com.galrevel.app.user.ConfirmUserActivity
import com.galrevel.app.utils.pref.UserPrefManager
import com.google.gson.Gson
import com.leo.utils.CheckUtils

//刷新用户默认地址
fun requestUser(context: Context) {
    RxHttpUtils.createApi(ApiService::class.java)
            .user
            .compose(Transformer.switchSchedulers())
            .subscribe(object : AppObserver<UserModel>() {

                override fun success(t: UserModel?) {
                    // With no accountInfo nothing is saved and requestArea is never called, so the
                    // flow stops here without navigating or showing a message.
                    if (t?.accountInfo != null) {
                        UserPrefManager.saveUser(context, t)
                        requestArea(context)
                    }
                }

                override fun onError(msg: String?) {
                    ToastUtils.showNetError(CustomApplication.getAppContext())
                }

            })
}

fun requestArea(context: Context) {
    RxHttpUtils.createApi(ApiService::class.java)
            .getDefaultSelectArea(UserPrefManager.getToken(context))
            .compose(Transformer.switchSchedulers())
            .subscribe(object : AppObserver<DefaultSelectModel>() {
                // A network error only shows a toast and leaves the current screen open.
                override fun onError(msg: String) {
                    ToastUtils.showToast("网络不给力")
                }

                // A failure code is handled like a missing address: merchant goes to main,
                // customer goes to confirm.
                override fun fail(code: Int) {
                    if (isManager()) {
                        startMainActivity(context, "")
                    } else {
                        ConfirmUserActivity.start(context)
                    }
                    (context as Activity).finish()
                }

                override fun success(defaultSelectModel: DefaultSelectModel) {
                    // A null address and an id of "0" both count as no default address and fall to
                    // the else branch.
                    if (!CheckUtils.isNull(defaultSelectModel.defaultAddress) && !TextUtils.equals(defaultSelectModel.defaultAddress.id,"0")) {
                        startMainActivity(context, Gson().toJson(defaultSelectModel.defaultAddress));
                        (context as Activity).finish()
                        // finish() only schedules the Activity's end, so this save still runs
                        // after it.
                        UserPrefManager.saveArea(context, defaultSelectModel.defaultAddress)
                    } else {
                        if (isManager()) {
                            // JSON is built here even though startMainActivity ignores it on the
                            // merchant build.
                            startMainActivity(context, Gson().toJson(defaultSelectModel.defaultAddress));
                        } else {
                            ConfirmUserActivity.start(context)
                        }
                        (context as Activity).finish()
                    }
                }
            })
}
