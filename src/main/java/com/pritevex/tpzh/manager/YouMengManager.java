/*
 * Reports analytics events through MobclickAgent from a lazily created singleton. Most events go
 * through send, which attaches the conversion or function type and the moment of the call as
 * string attributes. The two upload failure events are sent bare, with no attributes.
 */
package com.pritevex.tpzh.manager;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Analytics events of the conversion flow and the VIP prompts.
 */
public class YouMengManager {
    private static volatile YouMengManager mInstance;

    private YouMengManager() {
    }

    /**
     * The volatile field together with the second null check inside the lock makes sure concurrent
     * first callers build only one instance, and that other threads see it fully constructed.
     */
    public static YouMengManager getInstance() {
        if (mInstance == null) {
            synchronized (YouMengManager.class) {
                if (mInstance == null) {
                    mInstance = new YouMengManager();
                }
            }
        }
        return mInstance;
    }

    /** A conversion of the given type starts. */
    public void sendConvert(Context context, String type) {
        send(context, "convert_start", type);
    }

    /** The file upload was answered with a failure. */
    public void sendUpFileFail(Context context) {
        MobclickAgent.onEvent(context, "upfile_fail");
    }

    /** The upload request itself failed (network or server error). */
    public void sendUpFileServiceFail(Context context) {
        MobclickAgent.onEvent(context, "upfile_service_fail");
    }

    /** The conversion did not finish in time. */
    public void sendConvertFailureTimeout(Context context, String type) {
        send(context, "convert_fail_timeout", type);
    }

    /** The conversion server reported a failure. */
    public void sendConvertFailure(Context context, String type) {
        send(context, "convert_fail", type);
    }

    /** The VIP prompt was shown. */
    public void sendVipHint(Context context, String type) {
        send(context, "vip_hint", type);
    }

    /** The user went from the VIP prompt to the open-VIP screen. */
    public void sendVipHintToVip(Context context, String type) {
        send(context, "vip_hint_to_vip", type);
    }

    /** A file detail (function) screen was opened. */
    public void sendFileDetails(Context context, String type) {
        send(context, "file_details", type);
    }

    private void send(Context context, String eventId, String type) {
        HashMap<String, String> map = new HashMap<>();
        // A null type is stored as "" so that every event carries the type key and the map never
        // holds a null value.
        map.put("type", type == null ? "" : type);
        // The time is the device clock in epoch milliseconds, turned into a string because the
        // attribute map holds only strings.
        map.put("time", String.valueOf(System.currentTimeMillis()));
        MobclickAgent.onEvent(context, eventId, map);
    }
}
