/*
 * Sets up process-wide state once at start: the WeChat API handle, shared through the static api
 * field, and the HTTP client with the backend base URL and a token-adding interceptor. The
 * application context is kept in a static field so code that has no Context, such as that
 * interceptor, can read saved prefs.
 */
package com.galrevel.app;

import android.app.Application;
import android.content.Context;

import com.allen.library.RxHttpUtils;
import com.galrevel.app.common.Constant;
import com.galrevel.app.utils.pref.UserPrefManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

public class CustomApplication extends Application {

    /**
     * Created and registered in onCreate and null before it runs, so callers such as LoginActivity
     * depend on the application having started.
     */
    public static IWXAPI api;

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the HTTP client is configured, because the interceptor reads prefs through
        // sContext on each request.
        sContext = getApplicationContext();

        api = WXAPIFactory.createWXAPI(this, Constant.WECHAT_APPID, true);
        api.registerApp(Constant.WECHAT_APPID);

        RxHttpUtils.getInstance().init(this)
                .config()
                .setBaseUrl(Constant.API_URL)
                .addInterceptor(tokenInterceptor());
    }

    public static Context getAppContext() {
        return sContext;
    }

    /**
     * Many ApiService calls carry no token. For requests to the backend host only, adds the saved
     * access_token as a query parameter when the request has none.
     */
    private Interceptor tokenInterceptor() {
        final HttpUrl backend = HttpUrl.get(Constant.API_URL);
        return chain -> {
            Request request = chain.request();
            HttpUrl url = request.url();
            if (url.host().equals(backend.host()) && url.port() == backend.port()
                    && url.queryParameter("access_token") == null) {
                String token = UserPrefManager.getToken(sContext);
                request = request.newBuilder()
                        .url(url.newBuilder().addQueryParameter("access_token", token).build())
                        .build();
            }
            return chain.proceed(request);
        };
    }
}
