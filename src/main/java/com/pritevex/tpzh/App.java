/*
 * Holds the app-wide state that every screen reads and writes through static fields and
 * App.getApp(). onCreate must run first: it publishes the instance, starts the utility and
 * download libraries, and fills the folder paths, which are empty strings until then. The login
 * token is kept both in memory and in SPUtils under "token", and setToken updates both together.
 * Server requests identify the user through getUserIdOrDeviceId, which falls back to a device id
 * made once and kept in SPUtils. The WeChat API object is made on first use.
 */
package com.pritevex.tpzh;

import android.app.Application;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The application: holds the singleton, the app folders and the state of the signed-in user.
 * Every String field starts non-null; the user fields go back to these values on logout.
 */
public class App extends Application {

    /**
     * WeChat open platform app id of this app.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Channel sent with every request; "other" hides the channel-specific hints.
     */
    public static final String CHANNEL = "other";

    /**
     * Lower-case name of the app folder; files converted by this app are in savepaht + "/down".
     */
    public static String savepaht = "tpzh";
    /**
     * These stay empty until onCreate sets them. Each path then ends with "/", so callers only
     * append a file name, e.g. <files dir>/tpzh/down/report.pdf.
     */
    public static String APP_DOWN_PATH = "";
    public static String APP_IMAGE_CACHE_PATH = "";
    public static String APK_DOWN_PATH = "";
    public static String APP_ZIP_PATH = "";
    public static String ZT_DOWN_PATH = "";
    public static boolean isCreatDirectory = false;

    public static final int MY_PERMISSION_REQUEST_CODE = 1001;
    /**
     * Compound drawable positions (left, top, right, bottom = 0..3).
     */
    public static final int DrawableLeft = 0;
    public static final int DrawableRight = 2;

    /**
     * "1" = VIP. vip_type "1" is a time-limited VIP (vipTime = expiry in epoch seconds), other
     * types count vip_times uses.
     */
    public static String isVip = "0";
    public static String vip_type = "0";
    public static String vip_times = "0";
    public static String free_times = "0";
    public static String name = "";
    public static String head = "";
    public static String mobile = "";
    public static String vipName = "";
    public static String vipTime = "";
    public static String vipTimeText = "";
    public static String buySingPack = "0";
    public static boolean isSuperPack = false;

    /**
     * The goods of the current payment.
     */
    public static String goodsName = "";
    public static String goodsId = "";
    public static String goodsNumber = "";
    public static BigDecimal payMoney = new BigDecimal(0);

    /**
     * VIP package limits: file size in MB, conversions a day (0 = no limit), and 0/1 switches.
     */
    public static int Viplimit = 100;
    public static int VipDayCiShu = 0;
    public static int VipShuiYin = 0;
    public static int VipHeBing = 0;
    public static int VipPiLiang = 0;

    /**
     * Limits shown in the hints, in MB: files over 100 MB need a VIP.
     */
    public static int HintViplimit = 100;
    public static int youkelimit = 100;
    public static int userlimit = 100;
    public static int maxSize = 100;
    public static int minSize = 100;
    /**
     * The VIP hint dialogs' columns and price: the dearest and the cheapest of OpenVipActivity's
     * packs, what a pack gives in conversions, and the cheapest price in yuan.
     */
    public static String maxTitle = "永久会员";
    public static String minTitle = "季度会员";
    public static String minNumber = "不限次数";
    public static String minPrice = "25";
    /**
     * Pages a non-VIP may convert of a document.
     */
    public static int OtherFreePage = 1;

    /**
     * Free conversions already used (server count), and the free conversions a guest
     * (youkecishu) or a signed-in non-VIP (usercishu) has.
     */
    public static int mianfeiwenjian = 0;
    public static int youkecishu = 1;
    public static int usercishu = 1;

    /**
     * Static and not persisted, like the user fields above, so a restarted process starts again
     * from these empty lists.
     */
    public static List<Bitmap> bitmaps = new ArrayList<>();
    public static Bitmap photoBitmap;
    public static List<InAppPurchaseData> orderList = new ArrayList<>();

    /**
     * Set in onCreate and null before it runs, so getApp() returns null until then.
     */
    private static App app;

    /**
     * In-memory copy of the value saved under "token"; "" means there is no token.
     */
    private String token = "";
    /**
     * Signed-in user id, "0" when signed out. A public field rather than a getter, because
     * Context already has a (hidden) int getUserId().
     */
    public String userId = "0";
    /**
     * Cache for getImei, filled on its first call.
     */
    private String imei;
    private IWXAPI msgApi;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published before the libraries start, so anything that runs after this
        // line can reach App.getApp().
        app = this;
        Utils.init(this);
        FileDownloader.setup(this);
        File root = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable. The internal files
        // dir keeps every path below valid in that case.
        if (root == null) {
            root = getFilesDir();
        }
        String base = root.getAbsolutePath() + "/" + savepaht + "/";
        APP_DOWN_PATH = base + "down/";
        APP_IMAGE_CACHE_PATH = base + "imagecache/";
        APK_DOWN_PATH = base + "apk/";
        APP_ZIP_PATH = base + "zip/";
        ZT_DOWN_PATH = base + "font/";
        // Restores the last saved token after a restart; getToken still maps a null to "".
        token = SPUtils.getInstance().getString("token");
    }

    public String getAppChannel() {
        return CHANNEL;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    /**
     * Also saved, so an empty token (logout, or a 401 answer) stays cleared after a restart.
     */
    public void setToken(String token) {
        this.token = token == null ? "" : token;
        SPUtils.getInstance().put("token", this.token);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The id that identifies the user to the servers: the signed-in user's id ("0" = none), else
     * the saved one, else the device id.
     */
    public String getUserIdOrDeviceId() {
        // Example: userId "0" with nothing saved under "userid" returns getImei(). userId "123"
        // returns "123" without reading the saved value.
        if (!TextUtils.isEmpty(userId) && !"0".equals(userId)) {
            return userId;
        }
        String saved = SPUtils.getInstance().getString("userid");
        return TextUtils.isEmpty(saved) ? getImei() : saved;
    }

    /**
     * A stable device id: ANDROID_ID, else a random UUID saved on first use.
     */
    public String getImei() {
        // Worked out once per process and then cached in imei, so later calls return the same
        // string.
        if (TextUtils.isEmpty(imei)) {
            String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty ANDROID_ID, or one equal to that fixed value, is not used, and the saved
            // "uuid" takes its place.
            if (TextUtils.isEmpty(id) || "9774d56d68ae4b6".equals(id)) {
                id = SPUtils.getInstance().getString("uuid");
                if (TextUtils.isEmpty(id)) {
                    // Removing the dashes leaves 32 hex characters. The value is saved so the id
                    // stays the same across restarts.
                    id = UUID.randomUUID().toString().replace("-", "");
                    SPUtils.getInstance().put("uuid", id);
                }
            }
            imei = id;
        }
        return imei;
    }

    public IWXAPI getMsgApi() {
        // Created and registered with WX_APP_ID only on the first call; later callers share the
        // same instance.
        if (msgApi == null) {
            msgApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
            msgApi.registerApp(WX_APP_ID);
        }
        return msgApi;
    }
}
