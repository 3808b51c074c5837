// Stand-in for the app's server, its conversion server, Huawei's id-token check and Aliyun STS/OSS/imageseg (none reachable here): one loopback proxy answering them all from real state.
package com.pritevex.tpzh.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.*;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.*;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/** start() once per JVM before the app builds an OkHttpClient, reset() between tests. http: MockWebServer as http.proxyHost
 *  (absolute-URL requests); https: a second one as https.proxyHost answering CONNECT, then TLS with a root the JVM trusts. */
public final class StubServer extends Dispatcher {
    public static final String APP = "app-api.example", CONVERT_URL = "http://convert.example", HUAWEI = "oauth-login.cloud.huawei.com",
            SOFT = "softdown.example", OSS = "oss-cn-shanghai.aliyuncs.com", SEG = "imageseg.cn-shanghai.aliyuncs.com";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RND = new SecureRandom();
    private static final Logger MWS_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static final StubServer S = new StubServer();
    private static HeldCertificate root, leaf;
    private static MockWebServer plain, tls;

    static final class User { int id, dailyLimit; String openId, mobile = ""; long vipExp; }
    static final class Doc {
        int id, userId; String key, handleType = "", server = "", fileName = "", uuid = "", state, status = "1", error = "", newName;
        long size, createtime = now(); boolean recorded, free = true;
        final List<Conversions.Item> outputs = new ArrayList<>();
    }

    private final Map<String, String> accounts = new HashMap<>(); // Huawei openId -> display name
    private final Map<String, User> users = new HashMap<>();      // openId -> backend user
    private final Map<String, String> sms = new HashMap<>();      // mobile -> code sent
    private final Map<String, Doc> docs = new LinkedHashMap<>();  // file_key -> record and conversion job
    private final Map<String, byte[]> files = new HashMap<>();    // host + path -> bytes held (uploads, OSS objects, APK)
    private final Map<String, String[]> sts = new HashMap<>();    // AccessKeyId -> {secret, security token, expiry millis}
    private final List<Map<String, String>> feedback = new ArrayList<>(), errors = new ArrayList<>();
    private final Map<String, String> logOffs = new HashMap<>();  // token -> remark
    private final Set<String> down = new HashSet<>();             // path parts whose requests lose their connection
    private final Map<String, Long> slow = new HashMap<>();       // path part -> ms before the answer
    private Map<String, Object> version;
    private String appSecret;
    private int nextUser, nextDoc;
    private boolean failNext, refuseNext;
    private RecordedRequest last; // the last request to the app server

    private StubServer() { clear(); }

    private void clear() {
        for (Map<?, ?> m : Arrays.asList(accounts, users, sms, docs, files, sts, logOffs)) m.clear();
        feedback.clear(); errors.clear(); down.clear(); slow.clear();
        accounts.put("local-open-id", "HuaweiUser"); // the one account of the HMS sign-in stand-in (SignInHubActivity)
        version = map("version_code", 1, "version_name", "1.0.0", "content", "", "downloadurl", "", "md5", "");
        appSecret = hex(8); nextUser = 1001; nextDoc = 1; failNext = refuseNext = false; last = null;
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
            for (String h : new String[]{HUAWEI, OSS, "*." + OSS, SEG, SOFT, APP, "convert.example"}) b.addSubjectAlternativeName(h);
            leaf = b.build();
        }
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        plain = new MockWebServer();
        plain.setDispatcher(S);
        plain.start(lo, 0);
        SSLSocketFactory f = new HandshakeCertificates.Builder().heldCertificate(leaf, root.certificate()).build().sslSocketFactory();
        f.createSocket().close(); // initialises the TLS classes now, before a test environment (Robolectric's Conscrypt) goes first
        tls = new MockWebServer();
        tls.useHttps(f, true);
        tls.setProtocolNegotiationEnabled(false); // HTTP/1.1
        tls.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) { return S.dispatch(r); }
            @Override public MockResponse peek() { return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END); }
        });
        tls.start(lo, 0);
        pointProxies();
    }

    private static void pointProxies() {
        System.setProperty("http.proxyHost", "127.0.0.1"); System.setProperty("http.proxyPort", "" + plain.getPort());
        System.setProperty("https.proxyHost", "127.0.0.1"); System.setProperty("https.proxyPort", "" + tls.getPort());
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

    /** Stops both proxies and clears the proxy properties (the trust settings stay: they only add a root). */
    public static synchronized void stop() throws Exception {
        if (plain == null) return;
        plain.shutdown(); tls.shutdown(); plain = tls = null;
        for (String k : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) System.clearProperty(k);
    }

    /** Forgets all users, records, uploads, codes, logs and test settings. */
    public static void reset() { synchronized (S) { S.clear(); } }
    /** A test's own purchase: the user of this id token becomes a one-year VIP without a daily limit. */
    public static void makeVip(String token) { makeVip(token, 0); }
    /** As makeVip(token), with a daily conversion limit (file_limit_num; 0 = none). */
    public static void makeVip(String token, int dailyLimit) {
        synchronized (S) {
            User u = S.user(token);
            if (u == null) throw new IllegalArgumentException("not a valid id token: " + token);
            u.vipExp = now() + 365L * 86400; u.dailyLimit = dailyLimit;
        }
    }
    /** What wxapp/index/version answers; apk (may be null) is served at the download URL with its MD5. */
    public static void setVersion(int versionCode, String versionName, String content, byte[] apk) {
        synchronized (S) {
            String path = "/soft/apk/app-" + versionCode + ".apk";
            if (apk != null) S.files.put(SOFT + path, apk);
            S.version = map("version_code", versionCode, "version_name", versionName, "content", content == null ? "" : content,
                    "downloadurl", apk == null ? "" : "https://" + SOFT + path, "md5", apk == null ? "" : md5(apk));
        }
    }
    /** The next conversion job ends in state 2 (failed). */
    public static void failNextConversion() { synchronized (S) { S.failNext = true; } }
    /** The next upload (conversion upload, OSS put or wxapp/index/upload) is refused. */
    public static void refuseNextUpload() { synchronized (S) { S.refuseNext = true; } }
    /** Requests whose path contains this part lose their connection (a network failure) until reset(). */
    public static void failRequests(String pathPart) { synchronized (S) { S.down.add(pathPart); } }
    /** Requests whose path contains this part are answered ms later (a slow network) until reset(). */
    public static void delayRequests(String pathPart, long ms) { synchronized (S) { S.slow.put(pathPart, ms); } }
    /** The last request the app server received (headers, request line, TLS version), or null. */
    public static RecordedRequest lastRequest() { synchronized (S) { return S.last; } }
    /** A Huawei account: "idtoken-" + openId becomes a valid id token. */
    public static void addAccount(String openId, String displayName) { synchronized (S) { S.accounts.put(openId, displayName); } }
    /** The SMS code last sent to this mobile (what its owner would read), or null. */
    public static String smsCode(String mobile) { synchronized (S) { return S.sms.get(mobile); } }
    /** The last feedback (content, contact, images, type, token), or null. */
    public static Map<String, String> lastFeedback() { synchronized (S) { return S.feedback.isEmpty() ? null : S.feedback.get(S.feedback.size() - 1); } }
    /** Every wxapp/index/errorreport received, oldest first. */
    public static List<Map<String, String>> errorLogs() { synchronized (S) { return new ArrayList<>(S.errors); } }
    /** The remark sent with the log-off of this token, or null. */
    public static String logOffRemark(String token) { synchronized (S) { return S.logOffs.get(token); } }
    /** The bytes held at this URL (feedback pictures, OSS objects, cut-outs, APK), or null. */
    public static byte[] uploaded(String url) {
        HttpUrl u = HttpUrl.parse(url);
        synchronized (S) { return u == null ? null : S.files.get(u.host() + path(u)); }
    }
    /** The record/job of a file_key as document/info gives it, plus the job's "state" and "error"; null if unknown. */
    public static Map<String, Object> document(String fileKey) {
        synchronized (S) {
            Doc d = S.docs.get(fileKey);
            if (d == null) return null;
            Map<String, Object> m = info(d);
            m.put("state", d.state); m.put("error", d.error); m.put("recorded", d.recorded);
            return m;
        }
    }

    // ------------------------------------------------------------------ routing

    @Override public MockResponse dispatch(RecordedRequest r) {
        MockResponse answer = answer(r);
        synchronized (this) { for (Map.Entry<String, Long> e : slow.entrySet()) if (r.getPath().contains(e.getKey())) answer.setHeadersDelay(e.getValue(), java.util.concurrent.TimeUnit.MILLISECONDS); }
        return answer;
    }

    private synchronized MockResponse answer(RecordedRequest r) {
        if ("CONNECT".equals(r.getMethod())) return new MockResponse().clearHeaders().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        try {
            String target = r.getRequestLine().split(" ")[1], host = r.getHeader("Host");
            if (!target.startsWith("/")) { // proxied http: absolute URL
                HttpUrl abs = HttpUrl.parse(target);
                host = abs.host(); target = abs.encodedPath() + (abs.encodedQuery() == null ? "" : "?" + abs.encodedQuery());
            }
            host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            Req q = new Req(r, HttpUrl.parse((r.getTlsVersion() != null ? "https://" : "http://") + host + target));
            for (String d : down) if (q.path.contains(d)) return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
            if (host.equals(APP)) { last = r; return q.path.startsWith("/api/") ? app(q, q.path.substring(5)) : served(q); }
            if (("http://" + host).equals(CONVERT_URL)) return convert(q);
            if (host.equals(HUAWEI) && q.path.equals("/oauth2/v3/tokeninfo")) return tokeninfo(q);
            if (host.equals(SEG)) return segment(q);
            if (host.endsWith(OSS)) return oss(q);
            return served(q);
        } catch (Exception e) {
            return json(500, env(0, "server error: " + e, null));
        }
    }

    /** One request: its URL, query + form + multipart text fields, and multipart files. */
    static final class Req {
        final RecordedRequest r; final HttpUrl url; final String path, method; final byte[] body;
        final Map<String, String> p = new LinkedHashMap<>(); final List<Conversions.Item> files = new ArrayList<>();
        Req(RecordedRequest r, HttpUrl url) throws Exception {
            this.r = r; this.url = url; path = path(url); method = r.getMethod(); body = r.getBody().clone().readByteArray();
            for (String n : url.queryParameterNames()) p.put(n, url.queryParameter(n));
            String ct = r.getHeader("Content-Type") == null ? "" : r.getHeader("Content-Type");
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int i = kv.indexOf('=');
                    if (i >= 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            } else if (ct.startsWith("multipart/")) {
                String b = "--" + ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
                int pos = indexOf(body, b.getBytes(StandardCharsets.UTF_8), 0);
                while (pos >= 0 && pos + b.length() + 1 < body.length && body[pos + b.length()] != '-') {
                    int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), pos), next = indexOf(body, ("\r\n" + b).getBytes(StandardCharsets.UTF_8), head);
                    if (head < 0 || next < 0) break;
                    String h = new String(body, pos, head - pos, StandardCharsets.UTF_8);
                    byte[] data = Arrays.copyOfRange(body, head + 4, next);
                    Matcher name = Pattern.compile("(?i)\\bname=\"([^\"]*)\"").matcher(h), file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(h);
                    if (file.find()) files.add(new Conversions.Item(file.group(1), data));
                    else if (name.find()) p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                    pos = next + 2;
                }
            }
        }
        String get(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        String token() { String t = r.getHeader("token"); return t != null && !t.isEmpty() ? t : get("token"); }
        String header(String n) { String v = r.getHeader(n); return v == null ? "" : v; }
    }

    // ------------------------------------------------------------------ app server (http://app-api.example/api/)

    private MockResponse app(Req q, String api) throws Exception {
        User u = user(q.token());
        String m = q.get("mobile");
        Doc d = docs.get(q.get("file_key"));
        switch (api) {
            case "wxapp/index/getserver": return ok(map("server", CONVERT_URL, "AppSecret", appSecret, "serverid", "1", "Referer", CONVERT_URL + "/"));
            case "wxapp/index/sendsms":
                if (!m.matches("1\\d{10}")) return err("手机号格式不正确");
                sms.put(m, String.format(Locale.ROOT, "%04d", RND.nextInt(10000)));
                return done("验证码已发送");
            case "wxapp/user/bind":
                if (u == null) return login();
                if (!m.matches("1\\d{10}")) return err("手机号格式不正确");
                if (sms.get(m) == null) return err("请先获取验证码");
                if (!sms.get(m).equals(q.get("code"))) return err("验证码不正确");
                for (User o : users.values()) if (o != u && m.equals(o.mobile)) return err("该手机号已绑定其他账号");
                sms.remove(m); u.mobile = m;
                return done("绑定成功");
            case "wxapp/my": {
                if (u == null) return login();
                boolean vip = isVip(u);
                Map<String, Object> data = map("user_id", "" + u.id, "nickname", accounts.get(u.openId), "avatar", avatar(u.openId), "mobile", u.mobile,
                        "isvip", vip ? "1" : "0", "vip_type", vip ? "1" : "0", "vip_times", "0", "free_times", "0", "have_singleday_package", "0");
                if (vip) data.put("vip", map("name", "年度会员", "exptime", "" + u.vipExp, "package_auth", map("file_maxsize", "100",
                        "file_limit_num", "" + u.dailyLimit, "have_watermark", "0", "table_merge", "1", "batch_process", "1")));
                return ok(data);
            }
            case "wxapp/user/logoff":
                if (u == null) return login();
                logOffs.put(q.token(), q.get("remark"));
                users.remove(u.openId);
                docs.values().removeIf(x -> x.userId == u.id);
                return done("注销成功");
            case "wxapp/document/create":
                if (q.get("file_key").isEmpty()) return err("缺少file_key");
                d = doc(q.get("file_key"));
                d.recorded = true; d.fileName = q.get("file_name"); d.server = q.get("server"); d.handleType = q.get("handle_type");
                d.uuid = q.get("uuid"); d.userId = u == null ? 0 : u.id; d.free = u == null || !isVip(u);
                d.size = q.get("file_size").matches("\\d+") ? Long.parseLong(q.get("file_size")) : 0;
                d.createtime = now(); d.status = d.state != null ? d.state : "1";
                return ok(map("id", d.id));
            case "wxapp/document/update":
                if (d == null || !d.recorded) return err("记录不存在");
                if (!q.get("status").matches("[123]")) return err("状态不正确");
                d.status = q.get("status");
                return done("ok");
            case "wxapp/document/getcount": {
                String uuid = q.get("uuid"), t = q.get("time_quick_select");
                long since = "1".equals(t) ? LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
                        : "2".equals(t) ? now() - 7 * 86400 : "3".equals(t) ? now() - 30 * 86400 : 0;
                int n = 0;
                for (Doc x : docs.values()) {
                    if (!x.recorded || !(!uuid.isEmpty() && uuid.equals(x.uuid) || u != null && x.userId == u.id) || x.createtime < since) continue;
                    if ("1".equals(q.get("only_unsync")) && x.userId != 0 || "1".equals(q.get("only_free")) && !x.free
                            || "1".equals(q.get("only_effective")) && "2".equals(x.status)) continue;
                    n++;
                }
                return ok(n);
            }
            case "wxapp/document/info":
                return d == null || d.outputs.isEmpty() && !d.recorded ? err("文件不存在") : ok(info(d));
            case "wxapp/document/rename": {
                String name = q.get("file_name");
                if (d == null) return err("文件不存在");
                if (name.isEmpty() || name.matches(".*[\\\\/:*?\"<>|].*")) return err("文件名不合法");
                String old = newName(d);
                d.newName = name + (old.lastIndexOf('.') >= 0 ? old.substring(old.lastIndexOf('.')) : "");
                if (d.outputs.size() == 1) d.outputs.set(0, new Conversions.Item(d.newName, d.outputs.get(0).data));
                return ok(info(d));
            }
            case "wxapp/index/errorreport": {
                Map<String, String> e = new LinkedHashMap<>(q.p);
                e.put("token", q.token());
                errors.add(e);
                return done("ok");
            }
            case "wxapp/index/version": return ok(version);
            case "wxapp/index/banner": {
                List<Object> l = new ArrayList<>();
                String[][] b = {{"开通会员", "1"}, {"导入文件", "2"}, {"使用指南", "http://" + APP + "/page/guide.html"}};
                for (int i = 0; i < b.length; i++) l.add(map("id", i + 1, "title", b[i][0], "image", "http://" + APP + "/banner/" + (i + 1) + ".png", "url", b[i][1]));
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
                if (q.get("content").isEmpty()) return err("请输入反馈内容");
                Map<String, String> f = new LinkedHashMap<>();
                for (String k : new String[]{"content", "contact", "images", "type"}) f.put(k, q.get(k));
                f.put("token", q.token());
                feedback.add(f);
                return done("反馈成功");
            }
            case "wxapp/index/upload": {
                if (refuseNext) { refuseNext = false; return err("上传失败"); }
                if (q.files.isEmpty()) return err("没有上传文件");
                Conversions.Item f = q.files.get(0);
                String path = "/uploads/" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + "/" + hex(8) + Conversions.ext(f.name);
                files.put(APP + path, f.data);
                return ok(map("url", path, "fullurl", "http://" + APP + path));
            }
            case "alists/token": {
                String ak = "STS." + hex(10), sk = hex(16), st = Base64.getEncoder().encodeToString(hex(24).getBytes(StandardCharsets.UTF_8));
                long exp = System.currentTimeMillis() + 3600_000L;
                sts.put(ak, new String[]{sk, st, "" + exp});
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                return ok(map("AccessKeyId", ak, "AccessKeySecret", sk, "SecurityToken", st, "Expiration", iso.format(new Date(exp)))); // as Aliyun STS names them (STSTokenBean)
            }
            default: return json(404, env(0, "接口不存在", null));
        }
    }

    private static final String[] HELP_CATS = {"常见问题", "会员与支付", "文件转换"};
    private static final String[][] HELP = {
            {"1", "转换后的文件保存在哪里？", "<p>转换完成的文件在“文件”页，也在手机的下载目录中。</p>"},
            {"2", "开通会员后没有生效怎么办？", "<p>请在“我的”页刷新或重新登录；仍未生效请联系客服。</p>"},
            {"2", "免费次数用完了怎么办？", "<p>开通会员即可不限次数使用全部功能。</p>"},
            {"3", "转换失败怎么办？", "<p>请确认文件未加密、未损坏后重试。</p>"},
            {"3", "支持哪些格式？", "<p>PDF、Office、TXT 与常见图片。</p>"}};

    /** The backend user of a valid Huawei id token ("idtoken-" + openId of a known account), made on first use; else null. */
    private User user(String token) {
        String openId = openId(token);
        if (openId == null) return null;
        User u = users.get(openId);
        if (u == null) { u = new User(); u.id = nextUser++; u.openId = openId; users.put(openId, u); }
        return u;
    }

    private String openId(String token) {
        String id = token != null && token.startsWith("idtoken-") ? token.substring(8) : null;
        return accounts.containsKey(id) ? id : null;
    }

    private static boolean isVip(User u) { return u.vipExp > now(); }
    private static String avatar(String openId) { return "http://" + APP + "/avatar/" + openId + ".png"; }

    private Doc doc(String key) {
        Doc d = docs.get(key);
        if (d == null) { d = new Doc(); d.id = nextDoc++; d.key = key; docs.put(key, d); }
        return d;
    }

    private static String newName(Doc d) {
        if (d.newName != null) return d.newName;
        if (d.outputs.size() == 1) return d.outputs.get(0).name;
        return Conversions.base(d.fileName) + (d.outputs.isEmpty() ? Conversions.ext(d.fileName) : ".zip");
    }

    private static Map<String, Object> info(Doc d) {
        boolean one = d.outputs.size() == 1;
        String name = newName(d);
        return map("id", d.id, "file_key", d.key, "file_name", d.fileName, "new_file_name", name,
                "new_file_size", "" + (one ? d.outputs.get(0).data.length : d.outputs.isEmpty() ? d.size : zip(d.outputs).length),
                "createtime", d.createtime, "server", d.server, "handle_type", d.handleType, "status", d.status,
                "fileurl", one ? CONVERT_URL + "/files/" + d.key + "/" + name.replace("%", "%25").replace("#", "%23").replace("?", "%3F") : "",
                "downloadurl", d.outputs.isEmpty() ? "" : CONVERT_URL + "/files/" + d.key + ".zip");
    }

    // ------------------------------------------------------------------ conversion server (getserver's "server")

    private MockResponse convert(Req q) throws Exception {
        Doc d = docs.get(q.get("file_key"));
        if (q.path.equals("/pollings")) {
            if (d == null || d.state == null) return json(200, map("code", 0, "success", false, "msg", "任务不存在", "data", new ArrayList<>()));
            return json(200, map("code", 1, "success", true, "msg", "ok", "data",
                    Collections.singletonList(map("file_key", d.key, "handle_type", d.handleType, "state", d.state, "msg", d.error))));
        }
        if (q.path.startsWith("/files/")) { // /files/<key>.zip or /files/<key>/<name>
            String[] s = q.path.substring(7).split("/", 2);
            boolean zip = s.length == 1 && s[0].endsWith(".zip");
            d = docs.get(zip ? s[0].substring(0, s[0].length() - 4) : s[0]);
            if (d == null || d.outputs.isEmpty()) return notFound();
            if (zip) return file(q, Conversions.base(newName(d)) + ".zip", zip(d.outputs));
            for (Conversions.Item o : d.outputs) if (s.length > 1 && o.name.equals(s[1]) || d.outputs.size() == 1) return file(q, o.name, o.data);
            return notFound();
        }
        if (!"POST".equals(q.method)) return notFound();
        String refused = refuseNext ? "上传失败" : q.files.isEmpty() ? "没有上传文件"
                : q.p.containsKey("AppSecret") && !appSecret.equals(q.get("AppSecret")) ? "AppSecret错误" : null;
        refuseNext = false;
        if (refused != null) return json(200, map("code", 0, "success", false, "msg", refused));
        String key = q.get("file_key").isEmpty() ? hex(16) : q.get("file_key");
        d = doc(key);
        d.handleType = q.url.pathSegments().get(q.url.pathSize() - 1); d.server = CONVERT_URL; d.fileName = q.files.get(0).name;
        d.size = 0;
        for (Conversions.Item f : q.files) d.size += f.data.length;
        d.outputs.clear(); d.error = "";
        if (failNext) { failNext = false; d.state = "2"; d.error = "转换失败"; }
        else {
            try { d.outputs.addAll(Conversions.run(d.handleType, q.files, q.p)); d.state = "3"; }
            catch (Exception e) { d.state = "2"; d.error = e.getMessage() == null ? e.toString() : e.getMessage(); }
        }
        if (d.recorded) d.status = d.state;
        return json(200, map("code", 1, "success", true, "msg", "ok", "file_key", key, "handle_type", d.handleType));
    }

    // ------------------------------------------------------------------ Huawei id-token check, Aliyun OSS and imageseg

    private MockResponse tokeninfo(Req q) {
        // An id token counts as valid here only when it is "idtoken-" followed by the openId of an
        // account added to this stub, and the "exp" returned is always one hour from the time of
        // the request. Huawei's endpoint instead verifies a signed JWT id token and reports that
        // token's own expiry.
        String openId = openId(q.get("id_token"));
        if (openId == null) return json(400, map("error", "invalid_token", "sub_error", 20001, "error_description", "id_token is invalid"));
        return json(200, map("sub", openId, "exp", now() + 3600, "display_name", accounts.get(openId), "picture", avatar(openId)));
    }

    /** OSS objects are held under "bucket.host/key" (path-style requests are mapped to that); public read, STS-signed put. */
    private MockResponse oss(Req q) {
        String obj = q.url.host().equals(OSS) ? q.path.replaceFirst("^/([^/]+)", "$1." + OSS) : q.url.host() + q.path;
        String rid = hex(12).toUpperCase(Locale.ROOT);
        if ("GET".equals(q.method) || "HEAD".equals(q.method)) {
            byte[] b = files.get(obj);
            return b == null ? ossError(404, "NoSuchKey", "no such key", rid) : file(q, obj, b).setHeader("x-oss-request-id", rid);
        }
        // DELETE, POST and the other object methods all get 405 here, although OSS supports them.
        // GET and HEAD always read without any credential check, whatever the bucket's access
        // settings would be.
        if (!"PUT".equals(q.method)) return ossError(405, "MethodNotAllowed", "method not allowed", rid);
        String auth = q.header("Authorization");
        // Only the AccessKeyId part of an "OSS AccessKeyId:Signature" header is read, and the
        // signature itself is never checked. OSS recomputes the signature and rejects a request
        // whose signature does not match (SignatureDoesNotMatch).
        String[] cred = sts.get(auth.startsWith("OSS ") && auth.indexOf(':') > 4 ? auth.substring(4, auth.indexOf(':')) : "");
        if (cred == null) return ossError(403, "InvalidAccessKeyId", "unknown AccessKeyId", rid);
        if (!cred[1].equals(q.header("x-oss-security-token")) || Long.parseLong(cred[2]) < System.currentTimeMillis())
            return ossError(403, "SecurityTokenExpired", "invalid or expired security token", rid);
        if (refuseNext) { refuseNext = false; return ossError(403, "AccessDenied", "access denied", rid); }
        files.put(obj, q.body);
        return new MockResponse().setHeader("ETag", "\"" + md5(q.body).toUpperCase(Locale.ROOT) + "\"").setHeader("x-oss-request-id", rid);
    }

    private static MockResponse ossError(int status, String code, String msg, String rid) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/xml").setHeader("x-oss-request-id", rid)
                .setBody("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + msg
                        + "</Message><RequestId>" + rid + "</RequestId><HostId>" + OSS + "</HostId></Error>");
    }

    /** imageseg SegmentCommonImage: action in x-acs-action (or Action), ImageURL/ReturnForm in query or form; the picture must be one held. */
    private MockResponse segment(Req q) {
        String rid = hex(16).toUpperCase(Locale.ROOT), action = q.header("x-acs-action").isEmpty() ? q.get("Action") : q.header("x-acs-action");
        if (!"SegmentCommonImage".equals(action)) return segError(404, "InvalidAction.NotFound", "no such action", rid);
        // This checks only that an AccessKeyId parameter or a "Credential=" in Authorization is
        // present, and never verifies the request signature. Aliyun's API endpoint verifies the
        // signature and rejects the call when it does not match.
        if (q.get("AccessKeyId").isEmpty() && !q.header("Authorization").contains("Credential="))
            return segError(400, "MissingAccessKeyId", "AccessKeyId missing", rid);
        HttpUrl img = HttpUrl.parse(q.get("ImageURL"));
        // The picture is looked up only among the bytes this stub holds (app uploads, OSS puts,
        // earlier cut-outs) and is never downloaded. Any other ImageURL therefore gives
        // InvalidImage.Download, whereas the real service fetches the image from its URL.
        byte[] src = img == null ? null : files.get(img.host() + path(img)), out;
        if (src == null) return segError(400, "InvalidImage.Download", "image not found", rid);
        try { out = Conversions.cutOut(src, q.get("ReturnForm")); }
        catch (Exception e) { return segError(400, "InvalidImage.Content", "image content invalid", rid); }
        String url = "https://img-segment." + OSS + "/segment/" + hex(8) + ".png";
        files.put(url.substring(8), out);
        return json(200, map("RequestId", rid, "Data", map("ImageURL", url)));
    }

    private static MockResponse segError(int status, String code, String msg, String rid) {
        return json(status, map("RequestId", rid, "HostId", SEG, "Code", code, "Message", msg));
    }

    // ------------------------------------------------------------------ downloads: held files, fonts, generated pictures

    private MockResponse served(Req q) throws Exception {
        String host = q.url.host(), name = q.url.pathSegments().get(q.url.pathSize() - 1);
        byte[] b = files.get(host + q.path);
        if (b != null) return file(q, name, b);
        if (host.equals(SOFT) && q.path.startsWith("/soft/font/")) { // any font name: a font file of the system
            File f = Conversions.systemFont(name.toLowerCase(Locale.ROOT).endsWith(".otf") ? ".otf" : ".ttf");
            return f == null ? notFound() : file(q, name, java.nio.file.Files.readAllBytes(f.toPath()));
        }
        if (!host.equals(APP)) return notFound();
        String id = name.replaceFirst("\\.png$", "");
        if (q.path.startsWith("/avatar/") && accounts.containsKey(id)) return file(q, name, Conversions.picture(160, 160, accounts.get(id), id.hashCode()));
        if (q.path.matches("/banner/[123]\\.png")) return file(q, name, Conversions.picture(750, 300, "Banner " + id, id.hashCode()));
        if (q.path.equals("/page/guide.html"))
            return file(q, name, "<html><meta charset=\"utf-8\"><h1>使用指南</h1><p>选择工具和文件，等待转换完成。</p></html>".getBytes(StandardCharsets.UTF_8));
        return notFound();
    }

    /** A file answer, with HEAD and single byte-range support. */
    private static MockResponse file(Req q, String name, byte[] b) {
        MockResponse m = new MockResponse().setHeader("Content-Type", Conversions.mime(name)).setHeader("Cache-Control", "no-store")
                .setHeader("Accept-Ranges", "bytes");
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(q.header("Range"));
        // Only a single "bytes=from-[to]" range whose start lies inside the body gives 206. A
        // start at or past the end is ignored and the whole body goes out with 200, while an HTTP
        // server following the range rules of RFC 7233 answers 416. Suffix ranges ("bytes=-n") and
        // lists of ranges also fall back to the full body here instead of being honoured.
        if (range.matches() && Long.parseLong(range.group(1)) < b.length) {
            int from = Integer.parseInt(range.group(1)), to = range.group(2).isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(range.group(2)));
            m.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
            b = Arrays.copyOfRange(b, from, to + 1);
        }
        return "HEAD".equals(q.method) ? m.setHeader("Content-Length", b.length) : m.setBody(new okio.Buffer().write(b));
    }

    // ------------------------------------------------------------------ helpers

    private static MockResponse notFound() { return json(404, env(0, "not found", null)); }
    private static MockResponse ok(Object data) { return json(200, env(1, "ok", data)); }
    private static MockResponse done(String msg) { return json(200, env(1, msg, null)); }
    private static MockResponse err(String msg) { return json(200, env(0, msg, null)); }
    private static MockResponse login() { return json(200, env(401, "请先登录", null)); }

    private static MockResponse json(int status, Object body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json; charset=utf-8")
                .setHeader("Cache-Control", "no-store").setBody(GSON.toJson(body));
    }

    private static Map<String, Object> env(int code, String msg, Object data) {
        Map<String, Object> m = map("code", code, "msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String path(HttpUrl u) {
        StringBuilder s = new StringBuilder();
        for (String seg : u.pathSegments()) s.append('/').append(seg);
        return s.toString();
    }

    private static long now() { return System.currentTimeMillis() / 1000; }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String md5(byte[] b) {
        try { return hex(MessageDigest.getInstance("MD5").digest(b)); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static byte[] zip(List<Conversions.Item> items) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bos)) {
            for (Conversions.Item i : items) { z.putNextEntry(new ZipEntry(i.name)); z.write(i.data); z.closeEntry(); }
        } catch (IOException e) { throw new UncheckedIOException(e); }
        return bos.toByteArray();
    }

    private static int indexOf(byte[] a, byte[] n, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (a[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }
}
