// Stand-in for the app's server, its conversion server, Huawei's id-token check and Aliyun STS/OSS/imageseg (none reachable here): one loopback proxy answering them all from real state.
package com.pritevex.tpzh.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Start once per test JVM with {@link #start()} (before the app builds any OkHttpClient), {@link #reset()} between tests.
 * Plain http goes through http.proxyHost to one MockWebServer (absolute-URL requests); https goes through https.proxyHost
 * to a second one that answers CONNECT and then speaks TLS with a certificate signed by a root the JVM is told to trust.
 */
public final class StubServer extends Dispatcher {
    public static final String APP = "app-api.example", CONVERT = "convert.example", CONVERT_URL = "http://" + CONVERT,
            HUAWEI = "oauth-login.cloud.huawei.com", SOFT = "softdown.example", OSS = "oss-cn-shanghai.aliyuncs.com",
            BUCKET = "img-segment", SEG = "imageseg.cn-shanghai.aliyuncs.com";
    private static final String[] TLS_HOSTS = {HUAWEI, OSS, "*." + OSS, SEG, SOFT, APP, CONVERT};
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RND = new SecureRandom();
    private static final Logger MWS_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static final StubServer S = new StubServer();
    private static HeldCertificate root, leaf;
    private static MockWebServer plain, tls;
    private static final Map<String, String> savedProps = new HashMap<>();

    static final class User { int id; String openId, nickname, avatar, mobile = ""; String vipName; long vipExp; int dailyLimit; }
    static final class Doc {
        int id, userId; String key, handleType = "", server = "", fileName = "", uuid = "", state, status = "1", error = "", newName;
        long size, createtime = System.currentTimeMillis() / 1000; boolean recorded, free = true, read;
        List<Conversions.Item> outputs = new ArrayList<>();
    }

    private final Map<String, String> accounts = new HashMap<>();      // Huawei openId -> display name
    private final Map<String, User> users = new HashMap<>();           // Huawei openId -> backend user
    private final Map<String, String> sms = new HashMap<>();           // mobile -> code sent
    private final Map<String, Doc> docs = new LinkedHashMap<>();       // file_key -> record and conversion job
    private final Map<String, byte[]> files = new HashMap<>();         // host + path -> uploaded/served bytes
    private final Map<String, String[]> sts = new HashMap<>();         // AccessKeyId -> {secret, security token, expiry millis}
    private final List<Map<String, String>> feedback = new ArrayList<>(), errors = new ArrayList<>();
    private final Map<String, String> logOffs = new HashMap<>();       // token -> remark
    private Map<String, Object> version;
    private String appSecret;
    private int nextUser, nextDoc;
    private boolean failNext, refuseNext;

    private StubServer() { clear(); }

    private void clear() {
        accounts.clear(); users.clear(); sms.clear(); docs.clear(); files.clear(); sts.clear();
        feedback.clear(); errors.clear(); logOffs.clear();
        accounts.put("local-open-id", "HuaweiUser"); // the one account of the HMS sign-in stand-in (SignInHubActivity)
        version = new LinkedHashMap<>();
        version.put("version_code", 1); version.put("version_name", "1.0.0"); version.put("content", "");
        version.put("downloadurl", ""); version.put("md5", "");
        appSecret = hex(8); nextUser = 1001; nextDoc = 1; failNext = refuseNext = false;
    }

    // ------------------------------------------------------------------ lifecycle and test hooks

    /**
     * Starts both proxies on 127.0.0.1, points the JVM proxy properties at them and makes the JVM trust their certificate.
     * Robolectric loads this class once per sandbox (one per test configuration), each with its own proxies and state, while
     * the proxy properties and the trust are the JVM's: so every call points the properties at this sandbox's proxies, and
     * all sandboxes sign with the one root that the first one put in the trust store.
     */
    public static synchronized void start() throws Exception {
        if (plain != null) { pointProxies(); return; }
        System.setProperty("java.awt.headless", "true");
        MWS_LOG.setLevel(Level.WARNING);
        if (root == null) {
            root = trustedRoot();
            HeldCertificate.Builder b = new HeldCertificate.Builder().commonName(HUAWEI).signedBy(root);
            for (String h : TLS_HOSTS) b.addSubjectAlternativeName(h);
            leaf = b.build();
        }
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        plain = new MockWebServer();
        plain.setDispatcher(S);
        plain.start(lo, 0);
        tls = new MockWebServer();
        javax.net.ssl.SSLSocketFactory f = new HandshakeCertificates.Builder().heldCertificate(leaf, root.certificate()).build().sslSocketFactory();
        f.createSocket().close(); // initialises the TLS classes now, before a test environment may put another provider first
        tls.useHttps(f, true);
        tls.setProtocolNegotiationEnabled(false); // HTTP/1.1 only
        tls.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) { return S.dispatch(r); }
            @Override public MockResponse peek() { return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END); }
        });
        tls.start(lo, 0);
        pointProxies();
    }

    private static void pointProxies() {
        prop("http.proxyHost", "127.0.0.1"); prop("http.proxyPort", "" + plain.getPort());
        prop("https.proxyHost", "127.0.0.1"); prop("https.proxyPort", "" + tls.getPort());
    }

    /** The root in the trust store an earlier sandbox wrote (kept there with its key), else a new one, trusted. */
    private static HeldCertificate trustedRoot() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store != null && new File(store).getName().startsWith("stubserver-trust")) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (java.io.InputStream in = new java.io.FileInputStream(store)) { ks.load(in, "changeit".toCharArray()); }
            X509Certificate c = (X509Certificate) ks.getCertificate("root");
            return new HeldCertificate(new java.security.KeyPair(c.getPublicKey(), (java.security.PrivateKey) ks.getKey("root", "changeit".toCharArray())), c);
        }
        HeldCertificate r = new HeldCertificate.Builder().certificateAuthority(0).commonName("Stub Server Root").build();
        trust(r);
        return r;
    }

    /** Trust store file (root + platform roots) for OkHttp's default trust manager, plus the JVM default SSLContext and HttpsURLConnection factory. */
    private static void trust(HeldCertificate root) throws Exception {
        HandshakeCertificates client = new HandshakeCertificates.Builder()
                .addTrustedCertificate(root.certificate()).addPlatformTrustedCertificates().build();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        int i = 0;
        for (X509Certificate c : client.trustManager().getAcceptedIssuers()) ks.setCertificateEntry("ca" + i++, c);
        ks.setKeyEntry("root", root.keyPair().getPrivate(), "changeit".toCharArray(), new X509Certificate[]{root.certificate()});
        File f = File.createTempFile("stubserver-trust", ".p12");
        f.deleteOnExit();
        try (OutputStream o = new FileOutputStream(f)) { ks.store(o, "changeit".toCharArray()); }
        System.setProperty("javax.net.ssl.trustStore", f.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[]{client.trustManager()}, null);
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
        client.sslSocketFactory().createSocket().close();
    }

    private static void prop(String k, String v) {
        if (!savedProps.containsKey(k)) savedProps.put(k, System.getProperty(k));
        System.setProperty(k, v);
    }

    /** Stops both proxies and restores the proxy properties (trust settings stay, they only add a root). */
    public static synchronized void stop() throws Exception {
        if (plain == null) return;
        plain.shutdown(); tls.shutdown(); plain = tls = null;
        for (Map.Entry<String, String> e : savedProps.entrySet()) {
            if (e.getValue() == null) System.clearProperty(e.getKey()); else System.setProperty(e.getKey(), e.getValue());
        }
        savedProps.clear();
    }

    /** Forgets all users, records, uploads, codes, logs and test settings. */
    public static void reset() { synchronized (S) { S.clear(); } }

    /** A test's own purchase: the user of this token becomes a one-year VIP without a daily limit. */
    public static void makeVip(String token) { makeVip(token, 0); }

    /** As makeVip(token), with a daily conversion limit ("file_limit_num"; 0 = unlimited). */
    public static void makeVip(String token, int dailyLimit) {
        synchronized (S) {
            User u = S.user(token);
            if (u == null) throw new IllegalArgumentException("not a valid id token: " + token);
            u.vipName = "年度会员"; u.vipExp = System.currentTimeMillis() / 1000 + 365L * 86400; u.dailyLimit = dailyLimit;
        }
    }

    /** The version wxapp/index/version answers; apk (may be null) is served and its MD5 given. */
    public static void setVersion(int versionCode, String versionName, String content, byte[] apk) {
        synchronized (S) {
            S.version.put("version_code", versionCode); S.version.put("version_name", versionName);
            S.version.put("content", content == null ? "" : content);
            String url = apk == null ? "" : "https://" + SOFT + "/soft/apk/app-" + versionCode + ".apk";
            if (apk != null) S.files.put(SOFT + "/soft/apk/app-" + versionCode + ".apk", apk);
            S.version.put("downloadurl", url); S.version.put("md5", apk == null ? "" : md5(apk));
        }
    }

    /** The next conversion job ends in state 2 (failed). */
    public static void failNextConversion() { synchronized (S) { S.failNext = true; } }
    /** The next upload (conversion upload, OSS put or wxapp/index/upload) is refused. */
    public static void refuseNextUpload() { synchronized (S) { S.refuseNext = true; } }
    /** Registers a Huawei account, so "idtoken-" + openId is a valid id token. */
    public static void addAccount(String openId, String displayName) { synchronized (S) { S.accounts.put(openId, displayName); } }
    /** The SMS code last sent to this mobile (what the user would read on the phone), or null. */
    public static String smsCode(String mobile) { synchronized (S) { return S.sms.get(mobile); } }
    /** The last feedback received (content, contact, images, type, token), or null. */
    public static Map<String, String> lastFeedback() { synchronized (S) { return S.feedback.isEmpty() ? null : S.feedback.get(S.feedback.size() - 1); } }
    /** Every wxapp/index/errorreport received, oldest first. */
    public static List<Map<String, String>> errorLogs() { synchronized (S) { return new ArrayList<>(S.errors); } }
    /** The remark sent with the log-off of this token, or null if it was not logged off. */
    public static String logOffRemark(String token) { synchronized (S) { return S.logOffs.get(token); } }
    /** Bytes the server holds at this URL (feedback pictures, OSS objects, cut-outs, APK), or null. */
    public static byte[] uploaded(String url) {
        HttpUrl u = HttpUrl.parse(url);
        synchronized (S) { return u == null ? null : S.files.get(u.host() + decodedPath(u)); }
    }
    /** The record/job of a file_key as document/info gives it (plus "state" and "error" of the job), or null. */
    public static Map<String, Object> document(String fileKey) {
        synchronized (S) {
            Doc d = S.docs.get(fileKey);
            if (d == null) return null;
            Map<String, Object> m = S.info(d);
            m.put("state", d.state); m.put("error", d.error); m.put("recorded", d.recorded);
            return m;
        }
    }

    // ------------------------------------------------------------------ routing

    @Override public synchronized MockResponse dispatch(RecordedRequest r) {
        if ("CONNECT".equals(r.getMethod())) return new MockResponse().clearHeaders().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        try {
            String target = r.getRequestLine().split(" ")[1];
            String host = r.getHeader("Host");
            if (!target.startsWith("/")) { HttpUrl abs = HttpUrl.parse(target); host = abs.host(); target = abs.encodedPath() + (abs.encodedQuery() == null ? "" : "?" + abs.encodedQuery()); }
            host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            HttpUrl url = HttpUrl.parse((r.getTlsVersion() != null ? "https://" : "http://") + host + target);
            Req q = new Req(r, url);
            if (host.equals(APP)) return app(q);
            if (host.equals(CONVERT)) return convert(q);
            if (host.equals(HUAWEI) && url.encodedPath().equals("/oauth2/v3/tokeninfo")) return tokeninfo(q);
            if (host.equals(SEG)) return segment(q);
            if (host.equals(OSS) || host.endsWith("." + OSS)) return oss(q);
            if (host.equals(SOFT)) return soft(q);
            return json(404, env(0, "unknown host " + host, null));
        } catch (Exception e) {
            return json(500, env(0, "server error: " + e, null));
        }
    }

    /** One request: its URL, the query + form + multipart text fields, and the multipart files. */
    static final class Req {
        final RecordedRequest r; final HttpUrl url; final String path; final byte[] body;
        final Map<String, String> p = new LinkedHashMap<>(); final List<Conversions.Item> files = new ArrayList<>();
        Req(RecordedRequest r, HttpUrl url) throws Exception {
            this.r = r; this.url = url; path = decodedPath(url); body = r.getBody().readByteArray();
            for (String n : url.queryParameterNames()) p.put(n, url.queryParameter(n));
            String ct = r.getHeader("Content-Type") == null ? "" : r.getHeader("Content-Type");
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int i = kv.indexOf('=');
                    if (i >= 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            } else if (ct.startsWith("multipart/")) {
                multipart(ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            }
        }
        String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        String token() { String t = r.getHeader("token"); return t != null && !t.isEmpty() ? t : get("token"); }

        private void multipart(String boundary) {
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start);
                int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.UTF_8), headEnd);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
                Matcher name = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(head);
                Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
                if (file.find()) files.add(new Conversions.Item(file.group(1), data));
                else if (name.find()) p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                pos = next + 2;
            }
        }
    }

    // ------------------------------------------------------------------ app server (http://app-api.example/api/)

    private MockResponse app(Req q) throws Exception {
        if (q.path.startsWith("/uploads/") || q.path.startsWith("/avatar/") || q.path.startsWith("/banner/") || q.path.startsWith("/page/")) return served(q);
        if (!q.path.startsWith("/api/")) return json(404, env(0, "not found", null));
        String api = q.path.substring(5);
        User u = user(q.token());
        switch (api) {
            case "wxapp/index/getserver": {
                Map<String, Object> d = map("server", CONVERT_URL, "AppSecret", appSecret, "serverid", "1", "Referer", CONVERT_URL + "/");
                return ok(d);
            }
            case "wxapp/index/sendsms": {
                String m = q.get("mobile");
                if (!m.matches("1\\d{10}")) return json(200, env(0, "手机号格式不正确", null));
                sms.put(m, String.format(Locale.ROOT, "%04d", RND.nextInt(10000)));
                return json(200, env(1, "验证码已发送", null));
            }
            case "wxapp/user/bind": {
                if (u == null) return json(200, env(401, "请先登录", null));
                String m = q.get("mobile"), c = q.get("code");
                if (!m.matches("1\\d{10}")) return json(200, env(0, "手机号格式不正确", null));
                if (sms.get(m) == null) return json(200, env(0, "请先获取验证码", null));
                if (!sms.get(m).equals(c)) return json(200, env(0, "验证码不正确", null));
                for (User o : users.values()) if (o != u && m.equals(o.mobile)) return json(200, env(0, "该手机号已绑定其他账号", null));
                sms.remove(m); u.mobile = m;
                return json(200, env(1, "绑定成功", null));
            }
            case "wxapp/my": {
                if (u == null) return json(200, env(401, "请先登录", null));
                boolean vip = u.vipExp * 1000 > System.currentTimeMillis();
                Map<String, Object> d = map("user_id", "" + u.id, "nickname", u.nickname, "avatar", u.avatar, "mobile", u.mobile,
                        "isvip", vip ? "1" : "0", "vip_type", vip ? "1" : "0", "vip_times", "0", "free_times", "0", "have_singleday_package", "0");
                if (vip) d.put("vip", map("name", u.vipName, "exptime", "" + u.vipExp, "package_auth", map("file_maxsize", "100",
                        "file_limit_num", "" + u.dailyLimit, "have_watermark", "0", "table_merge", "1", "batch_process", "1")));
                return ok(d);
            }
            case "wxapp/user/logoff": {
                if (u == null) return json(200, env(401, "请先登录", null));
                logOffs.put(q.token(), q.get("remark"));
                users.remove(u.openId);
                for (Iterator<Doc> it = docs.values().iterator(); it.hasNext(); ) if (it.next().userId == u.id) it.remove();
                return json(200, env(1, "注销成功", null));
            }
            case "wxapp/document/create": {
                String key = q.get("file_key");
                if (key.isEmpty()) return json(200, env(0, "缺少file_key", null));
                Doc d = doc(key);
                d.recorded = true; d.fileName = q.get("file_name"); d.server = q.get("server"); d.handleType = q.get("handle_type");
                d.uuid = q.get("uuid"); d.userId = u == null ? 0 : u.id; d.free = u == null || u.vipExp * 1000 <= System.currentTimeMillis();
                try { d.size = Long.parseLong(q.get("file_size")); } catch (NumberFormatException e) { d.size = 0; }
                d.createtime = System.currentTimeMillis() / 1000; d.status = d.state != null ? d.state : "1";
                return ok(map("id", d.id));
            }
            case "wxapp/document/update": {
                Doc d = docs.get(q.get("file_key"));
                if (d == null || !d.recorded) return json(200, env(0, "记录不存在", null));
                if (!q.get("status").matches("[123]")) return json(200, env(0, "状态不正确", null));
                d.status = q.get("status");
                return json(200, env(1, "ok", null));
            }
            case "wxapp/document/getcount": {
                String uuid = q.get("uuid"), time = q.get("time_quick_select");
                long now = System.currentTimeMillis() / 1000, since = "1".equals(time) ? startOfDay() : "2".equals(time) ? now - 7 * 86400 : "3".equals(time) ? now - 30 * 86400 : 0;
                int n = 0;
                for (Doc d : docs.values()) {
                    if (!d.recorded || !((!uuid.isEmpty() && uuid.equals(d.uuid)) || (u != null && d.userId == u.id))) continue;
                    if ("1".equals(q.get("only_unsync")) && d.userId != 0) continue;
                    if ("1".equals(q.get("only_free")) && !d.free) continue;
                    if ("1".equals(q.get("only_effective")) && "2".equals(d.status)) continue;
                    if (d.createtime >= since) n++;
                }
                return ok(n);
            }
            case "wxapp/document/info": {
                Doc d = docs.get(q.get("file_key"));
                if (d == null || d.outputs.isEmpty() && !d.recorded) return json(200, env(0, "文件不存在", null));
                return ok(info(d));
            }
            case "wxapp/document/rename": {
                Doc d = docs.get(q.get("file_key"));
                String name = q.get("file_name");
                if (d == null) return json(200, env(0, "文件不存在", null));
                if (name.isEmpty() || name.matches(".*[\\\\/:*?\"<>|].*")) return json(200, env(0, "文件名不合法", null));
                String old = newName(d);
                d.newName = name + (old.lastIndexOf('.') >= 0 ? old.substring(old.lastIndexOf('.')) : "");
                if (d.outputs.size() == 1) d.outputs.set(0, new Conversions.Item(d.newName, d.outputs.get(0).data));
                return ok(info(d));
            }
            case "wxapp/document/delete": {
                Doc d = docs.get(q.get("file_key"));
                if (d == null) return json(200, env(0, "文件不存在", null));
                docs.remove(d.key);
                return json(200, env(1, "删除成功", null));
            }
            case "wxapp/document/setread": {
                Doc d = docs.get(q.get("file_key"));
                if (d == null) return json(200, env(0, "文件不存在", null));
                d.read = true;
                return json(200, env(1, "ok", null));
            }
            case "wxapp/index/errorreport": {
                Map<String, String> e = new LinkedHashMap<>(q.p); e.put("token", q.token()); errors.add(e);
                return json(200, env(1, "ok", null));
            }
            case "wxapp/index/version": return ok(new LinkedHashMap<>(version));
            case "wxapp/index/banner": {
                List<Object> l = new ArrayList<>();
                l.add(map("id", 1, "title", "开通会员", "image", "http://" + APP + "/banner/1.png", "url", "1"));
                l.add(map("id", 2, "title", "导入文件", "image", "http://" + APP + "/banner/2.png", "url", "2"));
                l.add(map("id", 3, "title", "使用指南", "image", "http://" + APP + "/banner/3.png", "url", "http://" + APP + "/page/guide.html"));
                return ok(l);
            }
            case "wxapp/help/category": {
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < HELP_CATS.length; i++) l.add(map("id", i + 1, "name", HELP_CATS[i], "title", HELP_CATS[i]));
                return ok(l);
            }
            case "wxapp/help/lists": {
                List<Object> l = new ArrayList<>();
                for (String[] h : HELP) if (h[0].equals(q.get("cid"))) l.add(map("id", l.size() + 1, "cid", h[0], "title", h[1], "content", h[2]));
                return ok(l);
            }
            case "wxapp/user/feedback": {
                if (q.get("content").isEmpty()) return json(200, env(0, "请输入反馈内容", null));
                Map<String, String> f = new LinkedHashMap<>();
                for (String k : new String[]{"content", "contact", "images", "type"}) f.put(k, q.get(k));
                f.put("token", q.token());
                feedback.add(f);
                return json(200, env(1, "反馈成功", null));
            }
            case "wxapp/index/upload": {
                if (refuseNext) { refuseNext = false; return json(200, env(0, "上传失败", null)); }
                if (q.files.isEmpty()) return json(200, env(0, "没有上传文件", null));
                Conversions.Item f = q.files.get(0);
                String path = "/uploads/" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + "/" + hex(8) + ext(f.name, ".png");
                files.put(APP + path, f.data);
                return ok(map("url", path, "fullurl", "http://" + APP + path));
            }
            case "alists/token": {
                String ak = "STS." + hex(10), sk = hex(16), st = Base64.getEncoder().encodeToString(hex(24).getBytes(StandardCharsets.UTF_8));
                long exp = System.currentTimeMillis() + 3600_000L;
                sts.put(ak, new String[]{sk, st, "" + exp});
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                return ok(map("accessKeyId", ak, "accessKeySecret", sk, "securityToken", st, "expiration", iso.format(new Date(exp)),
                        "AccessKeyId", ak, "AccessKeySecret", sk, "SecurityToken", st, "Expiration", iso.format(new Date(exp))));
            }
            default: return json(404, env(0, "接口不存在", null));
        }
    }

    private static final String[] HELP_CATS = {"常见问题", "会员与支付", "文件转换"};
    private static final String[][] HELP = {
            {"1", "转换后的文件保存在哪里？", "<p>转换完成的文件保存在“文件”页，也可以在手机的下载目录中找到。</p>"},
            {"1", "为什么需要登录？", "<p>登录后转换记录与会员权益会跟随账号。</p>"},
            {"2", "开通会员后没有生效怎么办？", "<p>请在“我的”页下拉刷新，或重新登录；仍未生效请联系客服。</p>"},
            {"2", "免费次数用完了怎么办？", "<p>开通会员即可不限次数使用全部功能。</p>"},
            {"3", "转换失败怎么办？", "<p>请确认文件未加密、未损坏后重试。</p>"},
            {"3", "支持哪些格式？", "<p>PDF、Word、Excel、PPT、TXT 与常见图片格式。</p>"}};

    /** The backend user of a Huawei id token ("idtoken-" + openId of a known account), created on first use; null if invalid. */
    private User user(String token) {
        String openId = openId(token);
        if (openId == null) return null;
        User u = users.get(openId);
        if (u == null) {
            u = new User(); u.id = nextUser++; u.openId = openId; u.nickname = accounts.get(openId); u.avatar = avatar(openId);
            users.put(openId, u);
        }
        return u;
    }

    private String openId(String token) {
        if (token == null || !token.startsWith("idtoken-")) return null;
        String id = token.substring(8);
        return accounts.containsKey(id) ? id : null;
    }

    private static String avatar(String openId) { return "http://" + APP + "/avatar/" + openId + ".png"; }

    private Doc doc(String key) {
        Doc d = docs.get(key);
        if (d == null) { d = new Doc(); d.id = nextDoc++; d.key = key; docs.put(key, d); }
        return d;
    }

    private static String newName(Doc d) {
        if (d.newName != null) return d.newName;
        if (d.outputs.size() == 1) return d.outputs.get(0).name;
        return Conversions.base(d.fileName.isEmpty() ? d.key : d.fileName) + (d.outputs.isEmpty() ? ext(d.fileName, "") : ".zip");
    }

    private Map<String, Object> info(Doc d) {
        boolean one = d.outputs.size() == 1;
        String size = "" + (one ? d.outputs.get(0).data.length : d.outputs.isEmpty() ? d.size : zip(d.outputs).length);
        return map("id", d.id, "file_key", d.key, "file_name", d.fileName, "new_file_name", newName(d), "new_file_size", size,
                "createtime", d.createtime, "server", d.server, "handle_type", d.handleType, "status", d.status, "isread", d.read ? 1 : 0,
                "fileurl", one ? CONVERT_URL + "/files/" + d.key + "/" + urlName(d.outputs.get(0).name) : "",
                "downloadurl", d.outputs.isEmpty() ? "" : CONVERT_URL + "/files/" + d.key + ".zip");
    }

    private static String urlName(String n) { return n.replace("%", "%25").replace("#", "%23").replace("?", "%3F"); }

    // ------------------------------------------------------------------ conversion server (getserver's "server")

    private MockResponse convert(Req q) throws Exception {
        if (q.path.equals("/pollings")) {
            Doc d = docs.get(q.get("file_key"));
            if (d == null || d.state == null) return json(200, map("code", 0, "success", false, "msg", "任务不存在", "data", new ArrayList<>()));
            List<Object> l = new ArrayList<>();
            l.add(map("file_key", d.key, "handle_type", d.handleType, "state", d.state, "msg", d.error));
            return json(200, map("code", 1, "success", true, "msg", "ok", "data", l));
        }
        if (q.path.startsWith("/files/")) {
            String rest = q.path.substring(7);
            Doc d = docs.get(rest.endsWith(".zip") ? rest.substring(0, rest.length() - 4) : rest.split("/")[0]);
            if (d == null || d.outputs.isEmpty()) return notFound();
            if (rest.endsWith(".zip") && !rest.contains("/")) return file(q, Conversions.base(newName(d)) + ".zip", zip(d.outputs));
            String name = rest.substring(rest.indexOf('/') + 1);
            for (Conversions.Item o : d.outputs) if (o.name.equals(name)) return file(q, o.name, o.data);
            return d.outputs.size() == 1 ? file(q, d.outputs.get(0).name, d.outputs.get(0).data) : notFound();
        }
        if (!"POST".equals(q.r.getMethod())) return notFound();
        if (refuseNext) { refuseNext = false; return json(200, map("code", 0, "success", false, "msg", "上传失败")); }
        if (q.files.isEmpty()) return json(200, map("code", 0, "success", false, "msg", "没有上传文件"));
        if (q.p.containsKey("AppSecret") && !appSecret.equals(q.get("AppSecret"))) return json(200, map("code", 0, "success", false, "msg", "AppSecret错误"));
        String key = q.get("file_key").isEmpty() ? hex(16) : q.get("file_key");
        Doc d = doc(key);
        d.handleType = q.url.pathSegments().get(q.url.pathSize() - 1); d.server = CONVERT_URL; d.fileName = q.files.get(0).name;
        d.size = 0;
        for (Conversions.Item f : q.files) d.size += f.data.length;
        d.outputs.clear(); d.error = "";
        if (failNext) { failNext = false; d.state = "2"; d.error = "转换失败"; }
        else {
            try { d.outputs.addAll(Conversions.run(d.handleType, q.files, q.p)); d.state = "3"; }
            catch (Exception e) { d.state = "2"; d.error = String.valueOf(e.getMessage() == null ? e : e.getMessage()); }
        }
        if (d.recorded) d.status = d.state;
        return json(200, map("code", 1, "success", true, "msg", "ok", "file_key", key, "handle_type", d.handleType));
    }

    // ------------------------------------------------------------------ Huawei id-token check

    private MockResponse tokeninfo(Req q) {
        String token = q.get("id_token"), openId = openId(token);
        if (openId == null) return json(400, map("error", "invalid_token", "sub_error", 20001, "error_description", "id_token is invalid"));
        long now = System.currentTimeMillis() / 1000;
        return json(200, map("iss", "https://accounts.huawei.com", "aud", "stub-app", "sub", openId, "open_id", openId,
                "iat", now, "exp", now + 3600, "display_name", accounts.get(openId), "picture", avatar(openId)));
    }

    // ------------------------------------------------------------------ Aliyun OSS (virtual-host or path style) and imageseg

    private MockResponse oss(Req q) {
        String host = q.url.host(), bucket, key;
        if (host.equals(OSS)) { int i = q.path.indexOf('/', 1); bucket = q.path.substring(1, i < 0 ? q.path.length() : i); key = i < 0 ? "" : q.path.substring(i + 1); }
        else { bucket = host.substring(0, host.length() - OSS.length() - 1); key = q.path.substring(1); }
        String rid = hex(12).toUpperCase(Locale.ROOT);
        if ("GET".equals(q.r.getMethod()) || "HEAD".equals(q.r.getMethod())) {
            byte[] b = files.get(bucket + "/" + key);
            return b == null ? ossError(404, "NoSuchKey", "The specified key does not exist.", rid) : file(q, key, b).setHeader("x-oss-request-id", rid);
        }
        if (!"PUT".equals(q.r.getMethod())) return ossError(405, "MethodNotAllowed", "The specified method is not allowed.", rid);
        String auth = q.r.getHeader("Authorization");
        String ak = auth != null && auth.startsWith("OSS ") && auth.indexOf(':') > 4 ? auth.substring(4, auth.indexOf(':')) : "";
        String[] cred = sts.get(ak);
        if (cred == null) return ossError(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist in our records.", rid);
        if (!cred[1].equals(q.r.getHeader("x-oss-security-token")) || Long.parseLong(cred[2]) < System.currentTimeMillis())
            return ossError(403, "SecurityTokenExpired", "The security token you provided is invalid or expired.", rid);
        if (refuseNext) { refuseNext = false; return ossError(403, "AccessDenied", "You have no right to access this object.", rid); }
        files.put(bucket + "/" + key, q.body);
        return new MockResponse().setHeader("ETag", "\"" + md5(q.body).toUpperCase(Locale.ROOT) + "\"").setHeader("x-oss-request-id", rid)
                .setHeader("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(q.body))).setHeader("Cache-Control", "no-store");
    }

    private static MockResponse ossError(int status, String code, String msg, String rid) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/xml").setHeader("x-oss-request-id", rid)
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + msg
                        + "</Message><RequestId>" + rid + "</RequestId><HostId>" + OSS + "</HostId></Error>");
    }

    /** imageseg SegmentCommonImage (action in x-acs-action or the Action query field; ImageURL/ReturnForm in query or form body). */
    private MockResponse segment(Req q) {
        String rid = hex(16).toUpperCase(Locale.ROOT);
        String action = q.r.getHeader("x-acs-action") != null ? q.r.getHeader("x-acs-action") : q.get("Action");
        String auth = q.r.getHeader("Authorization") == null ? "" : q.r.getHeader("Authorization");
        if (!"SegmentCommonImage".equals(action)) return segError(404, "InvalidAction.NotFound", "Specified api is not found.", rid);
        if (q.get("AccessKeyId").isEmpty() && !auth.contains("Credential=")) return segError(400, "MissingAccessKeyId", "AccessKeyId is mandatory for this action.", rid);
        HttpUrl img = HttpUrl.parse(q.get("ImageURL"));
        byte[] src = img == null ? null : img.host().endsWith("." + OSS) ? files.get(img.host().substring(0, img.host().length() - OSS.length() - 1) + decodedPath(img))
                : files.get(img.host() + decodedPath(img));
        if (src == null) return segError(400, "InvalidImage.Download", "Failed to download the image.", rid);
        byte[] out;
        try { out = Conversions.cutOut(src, q.get("ReturnForm")); }
        catch (Exception e) { return segError(400, "InvalidImage.Content", "The image content is invalid.", rid); }
        String key = "segment/" + hex(8) + ".png";
        files.put(BUCKET + "/" + key, out);
        return json(200, map("RequestId", rid, "Data", map("ImageURL", "https://" + BUCKET + "." + OSS + "/" + key)));
    }

    private static MockResponse segError(int status, String code, String msg, String rid) {
        return json(status, map("RequestId", rid, "HostId", SEG, "Code", code, "Message", msg));
    }

    // ------------------------------------------------------------------ downloads: fonts, APK, uploads, generated pictures

    private MockResponse soft(Req q) throws Exception {
        if (q.path.startsWith("/soft/font/")) {
            File f = Conversions.systemFont(q.path.toLowerCase(Locale.ROOT).endsWith(".otf") ? ".otf" : ".ttf");
            return f == null ? notFound() : file(q, q.path.substring(11), java.nio.file.Files.readAllBytes(f.toPath()));
        }
        return served(q);
    }

    private MockResponse served(Req q) throws Exception {
        String host = q.url.host(), name = q.url.pathSegments().get(q.url.pathSize() - 1);
        byte[] b = files.get(host + q.path);
        if (b != null) return file(q, name, b);
        if (host.equals(APP) && q.path.matches("/avatar/[^/]+\\.png")) {
            String id = name.substring(0, name.length() - 4);
            if (accounts.containsKey(id)) return file(q, name, Conversions.picture(160, 160, accounts.get(id), id.hashCode()));
        }
        if (host.equals(APP) && q.path.matches("/banner/[123]\\.png")) return file(q, name, Conversions.picture(750, 300, "Banner " + name.charAt(0), name.charAt(0)));
        if (host.equals(APP) && q.path.equals("/page/guide.html"))
            return file(q, name, "<html><head><meta charset=\"utf-8\"><title>使用指南</title></head><body><h1>使用指南</h1><p>选择工具，选择文件，等待转换完成。</p></body></html>".getBytes(StandardCharsets.UTF_8));
        return notFound();
    }

    /** A file answer with HEAD and single byte-range support. */
    private static MockResponse file(Req q, String name, byte[] b) {
        MockResponse m = new MockResponse().setHeader("Content-Type", Conversions.mime(name)).setHeader("Cache-Control", "no-store")
                .setHeader("Accept-Ranges", "bytes").setHeader("ETag", "\"" + md5(b) + "\"");
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(q.r.getHeader("Range") == null ? "" : q.r.getHeader("Range"));
        if (range.matches() && Long.parseLong(range.group(1)) < b.length) {
            int from = Integer.parseInt(range.group(1)), to = range.group(2).isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(range.group(2)));
            m.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
            b = Arrays.copyOfRange(b, from, to + 1);
        }
        if ("HEAD".equals(q.r.getMethod())) return m.setHeader("Content-Length", b.length);
        return m.setBody(new okio.Buffer().write(b));
    }

    private static MockResponse notFound() { return json(404, env(0, "not found", null)); }

    // ------------------------------------------------------------------ helpers

    private static MockResponse ok(Object data) { return json(200, env(1, "ok", data)); }

    private static MockResponse json(int status, Object body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8")
                .setHeader("Cache-Control", "no-store").setBody(GSON.toJson(body));
    }

    private static Map<String, Object> env(int code, String msg, Object data) {
        Map<String, Object> m = map("code", code, "msg", msg, "time", "" + System.currentTimeMillis() / 1000);
        if (data != null) m.put("data", data);
        return m;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String decodedPath(HttpUrl u) {
        StringBuilder s = new StringBuilder();
        for (String seg : u.pathSegments()) s.append('/').append(seg);
        return s.toString();
    }

    private static String ext(String name, String dflt) { int i = name.lastIndexOf('.'); return i < 0 ? dflt : name.substring(i).toLowerCase(Locale.ROOT); }

    private static long startOfDay() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0); c.set(java.util.Calendar.MINUTE, 0); c.set(java.util.Calendar.SECOND, 0); c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String md5(byte[] b) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    /** CRC-64/ECMA-182 as OSS reports it (reflected, init and xor-out all ones). */
    private static long crc64(byte[] b) {
        long crc = ~0L;
        for (byte x : b) {
            crc ^= x & 0xff;
            for (int k = 0; k < 8; k++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return ~crc;
    }

    private static byte[] zip(List<Conversions.Item> items) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bos)) {
                for (Conversions.Item i : items) { z.putNextEntry(new ZipEntry(i.name)); z.write(i.data); z.closeEntry(); }
            }
            return bos.toByteArray();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static int indexOf(byte[] a, byte[] n, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (a[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

}
