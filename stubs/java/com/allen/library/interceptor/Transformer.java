/*
 * Stand-in for com.allen.library.interceptor.Transformer (RxHttpUtils library), which is not served
 * by any registry here. Holds only the members the app calls.
 */
package com.allen.library.interceptor;

import android.app.Dialog;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class Transformer {

    /**
     * Runs the request on the io scheduler and delivers results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> switchSchedulers() {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * As switchSchedulers(), and shows the dialog on subscribe (on the subscribing thread) and
     * dismisses it once the request ends or is disposed.
     */
    public static <T> ObservableTransformer<T, T> switchSchedulers(final Dialog dialog) {
        return upstream -> upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> dialog.show())
                .doFinally(dialog::dismiss);
    }
}
