/*
 * Stand-in for com.allen.library.observer.CommonObserver (RxHttpUtils library), which is not served
 * by any registry here. Holds only the members the app calls.
 */
package com.allen.library.observer;

import com.google.gson.JsonParseException;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Passes each item to onSuccess and maps an error to a message for onError by its type: HTTP code,
 * parse, I/O, else the exception's own message.
 */
public abstract class CommonObserver<T> implements Observer<T> {

    public CommonObserver() {
    }

    protected abstract void onError(String errorMsg);

    protected abstract void onSuccess(T t);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onError(message(e));
    }

    @Override
    public void onComplete() {
    }

    private static String message(Throwable e) {
        if (e instanceof HttpException) {
            return "服务器错误 " + ((HttpException) e).code();
        } else if (e instanceof JsonParseException) {
            return "数据解析错误";
        } else if (e instanceof IOException) {
            return "网络不给力";
        }
        return e.getMessage() != null ? e.getMessage() : "网络不给力";
    }
}
