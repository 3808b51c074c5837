// Stand-in for HMS JosApps (not served): the update check never finds an update.
package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public final class JosApps {
    /** UpdateStatusCode.NO_UPGRADE_INFO of the real update SDK. */
    private static final int NO_UPGRADE_INFO = 3;

    private static final AppUpdateClient CLIENT = new AppUpdateClient() {
        @Override
        public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
            if (callback != null) {
                // Reports that there is no update at once, on the calling thread and without
                // contacting any server, while the real client asks the update service and calls
                // back later.
                callback.onUpdateInfo(new Intent().putExtra("status", NO_UPGRADE_INFO));
            }
        }

        @Override
        public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
            // No update is ever found here, so there is nothing to offer.
        }
    };

    private JosApps() {
    }

    public static AppUpdateClient getAppUpdateClient(Context context) {
        return CLIENT;
    }
}
