// Stand-in for Umeng MobclickAgent (analytics, not used here): records nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
    }

    /** Takes String and Object maps alike (the real SDK splits them into onEvent and onEventObject). */
    public static void onEvent(Context context, String eventId, Map<String, ?> map) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * The SDK saves pending statistics here; this keeps none.
     */
    public static void onKillProcess(Context context) {
    }
}
