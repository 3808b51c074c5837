package com.pritevex.tpzh.retrofitService;

import com.pritevex.tpzh.base.RetrofitManager;

public class ApiManage {
    private static MyApi mLoginApi;
    private static MyApi upFileApi;

    public static MyApi getApi() {
        if (mLoginApi != null) {
            return mLoginApi;
        }
        synchronized (MyApi.class) {
            mLoginApi = RetrofitManager.createApiService(MyApi.class, MyApi.BASE_URL, RetrofitManager.createOkHttpClientBuilder().build());
        }
        return mLoginApi;
    }

    public static MyApi getApi2() {
        if (upFileApi != null) {
            return upFileApi;
        }
        synchronized (MyApi.class) {
            upFileApi = RetrofitManager.createApiService(MyApi.class, MyApi.BASE_URL, RetrofitManager.createOkHttpClientBuilderNoTime().build());
        }
        return upFileApi;
    }
}
