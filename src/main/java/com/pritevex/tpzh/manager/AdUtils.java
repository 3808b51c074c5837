/*
 * Static switches that other code reads to decide whether ads, variant screens or test data apply.
 * The variant checks ignore their Context and return constants, while the channel check reads the
 * app channel at every call.
 */
package com.pritevex.tpzh.manager;

import android.content.Context;

import com.pritevex.tpzh.App;

/**
 * Channel and package switches for ads and the lighter package variants. This build is the full
 * app with no rewarded-video ads, so the video switches are off and no variant flag is set.
 */
public class AdUtils {
    // Rewarded-video switches; only "normal" turns a slot on.
    public static String ANDRIOD_STIMULATE_1 = "close";
    /**
     * Public and mutable, so any code can change a slot at run time and isNoVideo sees the new
     * value on its next call.
     */
    public static String ANDRIOD_STIMULATE_2 = "close";

    /**
     * True when no rewarded video can be offered, i.e. neither slot is "normal".
     */
    public static boolean isNoVideo() {
        // With both slots at "close" the result is true; setting only slot 2 to "normal" makes it
        // false, because one working slot is enough.
        return !"normal".equals(ANDRIOD_STIMULATE_1) && !"normal".equals(ANDRIOD_STIMULATE_2);
    }

    /**
     * Image-format package variant. This build is the full app.
     */
    public static boolean isPhoneImageGeShiMaJia(Context context) {
        return false;
    }

    /**
     * PDF package variant. This build is the full app.
     */
    public static boolean isPDFMaJia(Context context) {
        return false;
    }

    /**
     * CAD package variant. This build is the full app.
     */
    public static boolean isCADMaJia(Context context) {
        return false;
    }

    /**
     * Review/test data mode. Off in this build.
     */
    public static boolean checkTestData() {
        return false;
    }

    /**
     * Paid-ad channels: the channel name names one of the ad platforms.
     */
    public static boolean isTouFangChannel(Context context) {
        String channel = App.getApp().getAppChannel();
        // A missing channel counts as not a paid-ad channel.
        if (channel == null) {
            return false;
        }
        // Substring match, so a channel name with extra text around one of these names also
        // counts.
        return channel.contains("头条") || channel.contains("百度信息流") || channel.contains("搜狗");
    }

    /**
     * A file record made on the device (not by the conversion server) has server "local".
     */
    public static boolean isLocal(String server) {
        // The constant comes first, so a null server gives false instead of throwing.
        return "local".equals(server);
    }
}
