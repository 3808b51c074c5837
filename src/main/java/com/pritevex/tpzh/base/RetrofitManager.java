/*
 * Builds Retrofit service proxies and the OkHttp client builders they run on. A caller picks one
 * of three builders (normal timeouts, 300-second timeouts, or an offline-aware cache setup),
 * finishes it with build(), and passes the client and a base URL to createApiService. That service
 * uses Gson for bodies and RxJava 2 for call results. All three builders attach a 100 MB disk
 * cache and return an unbuilt builder, so callers can still add settings.
 */
package com.pritevex.tpzh.base;

import android.app.Application;

import com.pritevex.tpzh.App;
import com.pritevex.tpzh.request.MyInterceptor;
import com.pritevex.tpzh.utils.MyUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    // Cache Config
    private static final long CACHE_STALE_SEC = 60 * 60 * 24 * 2; //2days
    /**
     * CACHE_STALE_SEC is 60*60*24*2 = 172800, so this gives "public, only-if-cached,
     * max-stale=172800": serve from cache only, accepting entries up to two days stale.
     */
    private static final String CACHE_CONTROL_CACHE = "public, only-if-cached, max-stale=" + CACHE_STALE_SEC;
    /**
     * Allows an online response to be reused from cache for five seconds.
     */
    private static final String CACHE_CONTROL_AGE = "public, max-age=5";


    // 创建要使用的api
    public static <T> T createApiService(Class<T> tClass, String baseUrl, OkHttpClient okHttpClient) {
        // A new Retrofit instance is built on every call; Retrofit rejects a baseUrl whose path
        // does not end in '/'.
        return new Retrofit
                .Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(tClass);
    }

    public static OkHttpClient.Builder createOkHttpClientBuilder() {

        // Shares the "appCache" directory with the long-timeout builder, and each call opens a new
        // Cache on it; 100*1024*1024 = 104857600 bytes.
        File dirFile = new File(App.getApp().getApplicationContext().getCacheDir(), "appCache");

        // 创建缓存
        Cache cache = new Cache(dirFile, 100 * 1024 * 1024);

        // 配置okhttpclient
        return new OkHttpClient
                .Builder()
                .cache(cache)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .writeTimeout(25, TimeUnit.SECONDS)
                .addInterceptor(new MyInterceptor());
    }
    //创建长超时方法
    public static OkHttpClient.Builder createLongTimeoutOkHttpClientBuilder() {

        // Uses the same cache and interceptor as createOkHttpClientBuilder(); only the connect,
        // read and write timeouts differ.
        File dirFile = new File(App.getApp().getApplicationContext().getCacheDir(), "appCache");

        // 创建缓存
        Cache cache = new Cache(dirFile, 100 * 1024 * 1024);

        // 配置okhttpclient
        return new OkHttpClient
                .Builder()
                .cache(cache)
                .connectTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .addInterceptor(new MyInterceptor());
    }
    //okhttp添加缓存拦截器的方法
    public static OkHttpClient.Builder createOkHttpClientBuilder(Application application) {
        // 设置一个缓存地址和缓存的大小100M
        Cache cache = new Cache(new File(application.getCacheDir(), "HttpCache"), 1024 * 1024 * 100L);
        // The same interceptor is added as both an application and a network interceptor, so a
        // request that reaches the network passes through it twice, and the header rewrite applies
        // to the cached response as well as the returned one.
        Interceptor cacheInterceptor = chain -> {
            Request request = chain.request();
            boolean netWork = MyUtils.isNetworkAvailable();
            // Offline, the request accepts a cached response up to 30 days past its 60-second
            // freshness.
            if (!netWork) {
                //没有网络的时候走这
                CacheControl.Builder builder = new CacheControl.Builder();
                //这个可以根据自己的需求来进行添加
                builder.maxAge(60, TimeUnit.SECONDS);
                builder.maxStale(30, TimeUnit.DAYS);
                CacheControl cacheControl = builder.build();
                request = request.newBuilder()
                        .cacheControl(cacheControl)
                        .build();
            }
            // Network availability is read once before proceeding, so the header choice below
            // follows that reading even if connectivity changes during the request.
            Response originalResponse = chain.proceed(request);
            String cacheControl = getCacheControl(netWork);
            return originalResponse.newBuilder()
                    //清除头信息
                    .removeHeader("Pragma")
                    .header("Cache-Control", cacheControl)
                    .build();
        };
        // 配置okhttpclient
        return new OkHttpClient
                .Builder()
                .cache(cache)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .writeTimeout(25, TimeUnit.SECONDS)
                .addInterceptor(cacheInterceptor)
                .addNetworkInterceptor(cacheInterceptor);
    }

    private static String getCacheControl(boolean isNetwork) {
        return isNetwork ? CACHE_CONTROL_AGE : CACHE_CONTROL_CACHE;
    }

    private static Response logTiming(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();

        long t1 = System.nanoTime();
        Response response = chain.proceed(request);
        long t2 = System.nanoTime();

        return response;
    }

}
