package com.pritevex.tpzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.pritevex.tpzh.retrofitService.ApiManage;
import com.pritevex.tpzh.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** ApiManage's Retrofit on RetrofitManager's client with MyInterceptor, against a loopback server behind the JVM proxy. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private final MockWebServer server = new MockWebServer();
    private String proxyHost, proxyPort;

    @Before
    public void proxy() throws Exception {
        StubServer.stop(); // closes the connections the app's client keeps to it, so this test's server gets the calls
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        proxyHost = System.getProperty("http.proxyHost");
        proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getPort());
    }

    @After
    public void restore() throws Exception {
        if (proxyHost == null) System.clearProperty("http.proxyHost"); else System.setProperty("http.proxyHost", proxyHost);
        if (proxyPort == null) System.clearProperty("http.proxyPort"); else System.setProperty("http.proxyPort", proxyPort);
        server.shutdown();
    }

    @Test
    public void addsTokenChannelVersionAndA401ClearsTheToken() throws Exception {
        App.getApp().setToken("idtoken-abc");
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"msg\":\"ok\",\"data\":4}"));
        assertEquals(4, ApiManage.getApi().getCount("dev-1", "0", "1", "", "0").blockingFirst().getData());

        RecordedRequest r = server.takeRequest();
        HttpUrl url = HttpUrl.parse(r.getRequestLine().split(" ")[1]);
        assertEquals("http://app-api.example/api/wxapp/document/getcount", url.newBuilder().query(null).build().toString());
        assertEquals("idtoken-abc", url.queryParameter("token"));
        assertEquals(App.CHANNEL, url.queryParameter("channel"));
        assertEquals("idtoken-abc", r.getHeader("token"));
        assertEquals("" + AppUtils.getAppVersionCode(), r.getHeader("version"));
        assertTrue(r.getBody().readUtf8().contains("uuid=dev-1"));

        server.enqueue(new MockResponse().setBody("{\"code\":401,\"msg\":\"请先登录\"}"));
        assertEquals(401, ApiManage.getApi().getMy("idtoken-abc").blockingFirst().getCode());
        assertEquals("", App.getApp().getToken());
        assertEquals("", SPUtils.getInstance().getString("token"));
    }
}
