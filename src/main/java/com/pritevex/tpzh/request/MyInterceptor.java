/*
 * Adds the current token and app channel as query parameters, and the version code and token as
 * headers, to every request this interceptor sees. After the response arrives, it reads a copy of
 * the body without consuming it. If that JSON carries code 401, it clears the token both in memory
 * and in SPUtils storage, so later requests go out with an empty token. String concatenation turns
 * a null token or channel into the text "null".
 */
package com.pritevex.tpzh.request;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.pritevex.tpzh.App;
import com.pritevex.tpzh.bean.BaseSocketBean;
import com.pritevex.tpzh.utils.MyLogUtils;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

public class MyInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        String channel = App.getApp().getAppChannel();
        HttpUrl url = httpUrl.newBuilder()
                .addQueryParameter("token", App.getApp().getToken() + "")
                .addQueryParameter("channel", channel + "")
                .build();
        request = request.newBuilder()
                .addHeader("version", AppUtils.getAppVersionCode() + "")
                .addHeader("token", App.getApp().getToken() + "")
                .url(url)
                .build();

        Response response = chain.proceed(request);
        // Peek at the body without consuming it, to detect an expired token
        BufferedSource source = response.body().source();
        // Buffers the whole body, then reads a clone, so the original bytes stay for the caller's
        // converter.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();
        Charset charset = Charset.forName("UTF-8");
        String s = buffer.clone().readString(charset);
        // A body that is not JSON or does not fit BaseSocketBean is ignored, and the response is
        // returned unchanged.
        try {
            BaseSocketBean jsonBean = new Gson().fromJson(s, BaseSocketBean.class);
            if (jsonBean != null) {
                if (jsonBean.getCode() == 401) {
                    MyLogUtils.testLog("code==" + jsonBean.getCode());
                    App.getApp().setToken("");
                    SPUtils.getInstance().put("token", "");
                }
            }
        } catch (Exception e) {
        }
        return response;
    }
}
