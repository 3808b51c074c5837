/*
 * Sends real API calls through ApiManage to StubServer and reads back the recorded request, to
 * check what every request carries: TLS, the token in both query and header, the channel, the app
 * version, and the form body. A second call with an unknown token checks that a 401 clears the
 * token both in memory and in SPUtils.
 */
package com.pritevex.tpzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.pritevex.tpzh.retrofitService.ApiManage;
import com.pritevex.tpzh.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

/** ApiManage's Retrofit on RetrofitManager's client with MyInterceptor, over HTTPS to the stand-in app server. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Before
    public void server() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    @Test
    public void addsTokenChannelVersionAndA401ClearsTheToken() throws Exception {
        App.getApp().setToken("idtoken-local-open-id");
        // blockingFirst waits for the response, so the request is recorded before lastRequest
        // reads it.
        assertEquals(1, ApiManage.getApi().getCount("dev-1", "0", "1", "", "0").blockingFirst().getCode());

        RecordedRequest r = StubServer.lastRequest();
        assertNotNull("sent over TLS", r.getTlsVersion());
        // The recorded request line holds only the path and query, so the Host header is added to
        // rebuild a full URL for comparison.
        HttpUrl url = HttpUrl.parse("https://" + r.getHeader("Host") + r.getRequestLine().split(" ")[1]);
        assertEquals("https://app-api.example/api/wxapp/document/getcount", url.newBuilder().query(null).build().toString());
        assertEquals("idtoken-local-open-id", url.queryParameter("token"));
        assertEquals(App.CHANNEL, url.queryParameter("channel"));
        assertEquals("idtoken-local-open-id", r.getHeader("token"));
        assertEquals("" + AppUtils.getAppVersionCode(), r.getHeader("version"));
        assertTrue(r.getBody().readUtf8().contains("uuid=dev-1"));

        // StubServer answers this token with 401; the call must also leave App's token and the
        // stored "token" both empty.
        App.getApp().setToken("idtoken-nobody");
        assertEquals(401, ApiManage.getApi().getMy("idtoken-nobody").blockingFirst().getCode());
        assertEquals("", App.getApp().getToken());
        assertEquals("", SPUtils.getInstance().getString("token"));
    }
}
