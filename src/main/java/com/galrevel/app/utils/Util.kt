/*
 * Holds shared helpers used across the app. They cover toasts, image loading through ImageLoader
 * and creating ApiService. There are also null-guarded lambdas, view text access and SQLite
 * transactions. An Rx subscription helper applies the library's scheduler transformer before
 * subscribing.
 */
package com.galrevel.app.utils

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.allen.library.RxHttpUtils
import com.allen.library.interceptor.Transformer
import com.galrevel.app.CustomApplication
import com.galrevel.app.common.AppObserver
import com.galrevel.app.main.api.ApiService
import com.google.gson.Gson
import com.leo.imageloader.ImageConfig
import com.leo.imageloader.ImageLoader
import io.reactivex.Observable
import io.reactivex.Observer

fun toast(msg: String) {
    ToastUtils.showToast(msg)
}

fun img(ctx: Context, config: ImageConfig) {
    ImageLoader.displayImage(ctx, config)
}

/**
 * Builds a config with only a URL and a target view, so no other ImageConfig options are set.
 */
fun img(ctx: Context, url: String, view: ImageView) {
    ImageLoader.displayImage(ctx, ImageConfig.Builder()
            .url(url)
            .into(view)
            .build())
}

private inline fun <reified T : Any> Gson.fromJson(json: String?): T = fromJson(json, T::class.java)

private inline fun <reified T : Any> T.debug(log: Any) = Log.d(T::class.simpleName, log.toString())


/**
 * api 接口
 */
fun api(): ApiService =
        RxHttpUtils.createApi(ApiService::class.java)

/**
 * 可空对象的三元运算
 *      返回 可空对象
 */
inline fun <T1, T2, R> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? = if (p1 != null && p2 != null) block(p1, p2) else null
/**
 * Each overload calls block only when every argument is non-null. For example, safeLet(1, null, 3)
 * returns null without running block. Block may return null itself, so a null result does not
 * prove an argument was null.
 */
inline fun <T1, T2, T3, R> safeLet(p1: T1?, p2: T2?, p3: T3?, block: (T1, T2, T3) -> R?): R? = if (p1 != null && p2 != null && p3 != null) block(p1, p2, p3) else null
inline fun <T1, T2, T3, T4, R> safeLet(p1: T1?, p2: T2?, p3: T3?, p4: T4?, block: (T1, T2, T3, T4) -> R?): R? = if (p1 != null && p2 != null && p3 != null && p4 != null) block(p1, p2, p3, p4) else null
inline fun <T1, T2, T3, T4, T5, R> safeLet(p1: T1?, p2: T2?, p3: T3?, p4: T4?, p5: T5?, block: (T1, T2, T3, T4, T5) -> R?): R? = if (p1 != null && p2 != null && p3 != null && p4 != null && p5 != null) block(p1, p2, p3, p4, p5) else null

/**
 * 需要 传入ctx 的扩展
 */

fun RecyclerView.ViewHolder.context(): Context = itemView.context
/**
 * With the default false, the parent supplies only layout params and the inflated view is
 * returned. With true, LayoutInflater returns the parent instead.
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View {
    return LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)
}


/**
 * Commits only if func returns normally. An exception skips setTransactionSuccessful, so
 * endTransaction rolls back, and the exception still propagates.
 */
fun SQLiteDatabase.inTransaction(func: SQLiteDatabase.() -> Unit) {
    beginTransaction()
    try {
        func()
        setTransactionSuccessful()
    } finally {
        endTransaction()
    }
}

/**
 * Has the same effect as img(ctx, url, view), but uses the view's own context.
 */
fun ImageView.show(url: String) {
    ImageLoader.displayImage(context, ImageConfig.Builder().url(url).into(this).build())
}

/**
 * Null text counts as empty, and text made only of spaces counts as not empty.
 */
fun EditText.isEmpty(): Boolean = (this.text?.toString() ?: "").isEmpty()
fun TextView.isEmpty(): Boolean = (this.text?.toString().orEmpty()).isEmpty()

/**
 * Returns "" instead of null, so callers can compare or trim without null checks.
 */
fun TextView.string(): String = (this.text?.toString().orEmpty())
fun EditText.string(): String = (this.text?.toString().orEmpty())


//网络请求相关
fun <T> Observable<T>.subs(observer: Observer<in T>) {
    // Applies Transformer.switchSchedulers before subscribing, the same step requestUser writes
    // out by hand.
    compose(Transformer.switchSchedulers()).subscribe(observer)
}

private fun <T> Observable<T>.subs(funSuccess: (T) -> Unit, funFail: (String?) -> Unit) {
    compose(Transformer.switchSchedulers()).subscribe(object : AppObserver<T>() {
        override fun success(t: T) {
            funSuccess(t)
        }

        override fun onError(msg: String?) {
            funFail(msg)
        }
    })
}

fun showNetError() {
    // Uses the application context, so it can be called without an Activity.
    ToastUtils.showNetError(CustomApplication.getAppContext())
}
