// Stand-in for Blankj utilcode Utils (AndroidX build, not used): holds the Application for the other utils.
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {
    private static Application sApp;

    private Utils() {
    }

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        // Throws at once when init was not called, unlike Blankj utilcode, which first tries to
        // find the Application by reflection before failing.
        if (sApp == null) {
            throw new NullPointerException("Utils.init(Application) has not been called");
        }
        return sApp;
    }
}
