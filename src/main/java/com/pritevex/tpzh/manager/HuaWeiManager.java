/*
 * Lazily created singleton that builds the Huawei account auth parameters once and hands out
 * AccountAuthService objects bound to a given activity. init only fills the cache early;
 * getService also works without it, because getAuthParams builds the parameters on demand.
 */
package com.pritevex.tpzh.manager;

import android.app.Activity;

import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.service.AccountAuthService;

/**
 * Huawei ID sign-in. The sign-in asks for an ID token, which the login flow reads from the
 * returned AuthAccount.
 */
public class HuaWeiManager {
    private static volatile HuaWeiManager mInstance;
    private AccountAuthParams authParams;

    private HuaWeiManager() {
    }

    public static HuaWeiManager getInstance() {
        if (mInstance == null) {
            synchronized (HuaWeiManager.class) {
                if (mInstance == null) {
                    mInstance = new HuaWeiManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Prepares the sign-in parameters once, when the main screen opens.
     */
    public static void init(Activity activity) {
        // The activity is not used; only the parameter object is built.
        getInstance().getAuthParams();
    }

    public AccountAuthService getService(Activity activity) {
        // Bound to the activity passed in, so ask for a service per activity instead of keeping
        // one across screens.
        return AccountAuthManager.getService(activity, getAuthParams());
    }

    /**
     * Synchronized so that two first calls on different threads still build only one parameter
     * object.
     */
    private synchronized AccountAuthParams getAuthParams() {
        if (authParams == null) {
            authParams = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                    .setIdToken()
                    .createParams();
        }
        return authParams;
    }
}
