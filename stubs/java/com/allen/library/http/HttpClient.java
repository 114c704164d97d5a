/*
 * Stand-in for com.allen.library.http.HttpClient (RxHttpUtils library), which is not served by any
 * registry here. Holds only the member the app calls: the shared OkHttp builder.
 */
package com.allen.library.http;

import okhttp3.OkHttpClient;

public class HttpClient {

    private static HttpClient instance;

    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * The builder the API client is built from, with every interceptor added through
     * RxHttpUtils' config.
     */
    public OkHttpClient.Builder getBuilder() {
        return builder;
    }
}
