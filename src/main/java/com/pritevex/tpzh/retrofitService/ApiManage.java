/*
 * Lazily builds and caches two MyApi services on the same base URL. getApi uses the default OkHttp
 * builder, and getUpFileApi uses the long-timeout builder.
 */
package com.pritevex.tpzh.retrofitService;

import com.pritevex.tpzh.base.RetrofitManager;

public class ApiManage {
    private static volatile MyApi mLoginApi;
    private static volatile MyApi upFileApi;

    public static MyApi getApi() {
        if (mLoginApi != null) {
            return mLoginApi;
        }
        // Double-checked locking: volatile publishes the finished instance, and the re-check stops
        // two threads from both building it.
        synchronized (MyApi.class) {
            if (mLoginApi == null) {
                mLoginApi = RetrofitManager.createApiService(MyApi.class, MyApi.BASE_URL, RetrofitManager.createOkHttpClientBuilder().build());
            }
        }
        return mLoginApi;
    }

    public static MyApi getUpFileApi() {
        if (upFileApi != null) {
            return upFileApi;
        }
        synchronized (MyApi.class) {
            if (upFileApi == null) {
                upFileApi = RetrofitManager.createApiService(MyApi.class, MyApi.BASE_URL, RetrofitManager.createLongTimeoutOkHttpClientBuilder().build());
            }
        }
        return upFileApi;
    }
}
