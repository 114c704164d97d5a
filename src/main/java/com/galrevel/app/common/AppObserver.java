package com.galrevel.app.common;

import com.allen.library.observer.CommonObserver;
import com.galrevel.app.main.model.BaseModel;

/**
 * A BaseModel answer with status != 0 goes to fail(status); everything else, including any T that
 * is not a BaseModel, goes to success. Network and parse errors go to onError(String).
 */
public abstract class AppObserver<T> extends CommonObserver<T> {

    protected abstract void success(T t);

    /**
     * Default does nothing.
     */
    protected void fail(int code) {
    }

    @Override
    protected void onSuccess(T t) {
        if (t instanceof BaseModel && ((BaseModel) t).status != 0) {
            fail(((BaseModel) t).status);
        } else {
            success(t);
        }
    }
}
