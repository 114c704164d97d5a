/*
 * Checks how AppObserver routes each answer to one of its three callbacks. A StatusModel with
 * status 0 reaches success, and any other status reaches fail with that number. An answer of
 * another model type, here TokenModel, also reaches success. An error from the stream reaches
 * onError with a fixed message.
 */
package com.galrevel.app.common;

import com.galrevel.app.main.model.StatusModel;
import com.galrevel.app.main.model.user.TokenModel;

import org.junit.Test;

import java.io.IOException;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;

public class AppObserverTest {

    /** Records which of the three outcomes an answer reached. */
    static class Recorder<T> extends AppObserver<T> {
        /**
         * Starts empty, so a test whose answer reached no callback fails its assertEquals. Each
         * callback overwrites the value, so only the last outcome reached is recorded.
         */
        String outcome = "";

        @Override
        protected void success(T t) {
            outcome = "success";
        }

        @Override
        protected void fail(int code) {
            outcome = "fail " + code;
        }

        @Override
        protected void onError(String msg) {
            outcome = "error " + msg;
        }
    }

    /**
     * Only the status field is set; every other field keeps its default, so the outcome depends on
     * status alone.
     */
    private static StatusModel status(int status) {
        StatusModel model = new StatusModel();
        model.status = status;
        return model;
    }

    @Test
    public void statusZeroIsSuccessAndAnyOtherStatusIsFailWithThatCode() {
        Recorder<StatusModel> ok = new Recorder<>();
        // Observable.just emits synchronously during subscribe, so outcome is already set when the
        // assertion runs and no waiting is needed.
        Observable.just(status(0)).subscribe(ok);
        assertEquals("success", ok.outcome);

        Recorder<StatusModel> refused = new Recorder<>();
        Observable.just(status(3)).subscribe(refused);
        assertEquals("fail 3", refused.outcome);
    }

    @Test
    public void answersThatAreNoBaseModelGoToSuccess() {
        Recorder<TokenModel> observer = new Recorder<>();
        Observable.just(new TokenModel()).subscribe(observer);
        assertEquals("success", observer.outcome);
    }

    @Test
    public void aNetworkErrorReachesOnError() {
        Recorder<StatusModel> observer = new Recorder<>();
        // The expected message is the observer's fixed network text, not the exception's own
        // "refused", so an IOException's message is not passed through.
        Observable.<StatusModel>error(new IOException("refused")).subscribe(observer);
        assertEquals("error 网络不给力", observer.outcome);
    }
}
