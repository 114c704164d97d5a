/*
 * Stand-in for com.allen.library.RxHttpUtils (RxHttpUtils library), which is not served by any
 * registry here. Holds only the members the app calls, on Retrofit 2.9 / OkHttp 3.14 / RxJava 2.
 */
package com.allen.library;

import android.app.Application;

import com.allen.library.http.HttpClient;

import okhttp3.Interceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Keeps one shared instance whose Retrofit client is built on the first createApi from the base
 * URL and the shared OkHttp builder; setBaseUrl and addInterceptor drop the client so the next
 * call rebuilds it.
 */
public class RxHttpUtils {

    private static RxHttpUtils instance;

    private Application context;

    private final Config config = new Config();

    private Retrofit retrofit;

    public static synchronized RxHttpUtils getInstance() {
        if (instance == null) {
            instance = new RxHttpUtils();
        }
        return instance;
    }

    public RxHttpUtils init(Application app) {
        context = app;
        return this;
    }

    public Config config() {
        return config;
    }

    /**
     * A Retrofit service on the configured base URL: Gson bodies, RxJava 2 call results.
     */
    public static <K> K createApi(Class<K> cls) {
        return getInstance().getRetrofit().create(cls);
    }

    private synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(config.baseUrl)
                    .client(HttpClient.getInstance().getBuilder().build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private synchronized void reset() {
        retrofit = null;
    }

    public class Config {

        private String baseUrl;

        public Config setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            reset();
            return this;
        }

        public Config addInterceptor(Interceptor interceptor) {
            HttpClient.getInstance().getBuilder().addInterceptor(interceptor);
            reset();
            return this;
        }
    }
}
