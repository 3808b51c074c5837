// Stand-in for HMS AccountIcon (not served).
package com.huawei.hms.support.account.result;

import android.graphics.Bitmap;

public class AccountIcon {
    private final Bitmap icon;

    public AccountIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
