// Stand-in for HMS InAppPurchaseData (not served): reads the fields this app uses from the purchase JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final int purchaseState;
    private final String productName;
    private final boolean subValid;
    private final String developerPayload;
    private final long expirationDate;
    private final long purchaseTime;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        purchaseState = o.optInt("purchaseState", -1);
        productName = o.optString("productName", null);
        subValid = o.optBoolean("subIsvalid", false);
        developerPayload = o.optString("developerPayload", null);
        expirationDate = o.optLong("expirationDate", 0L);
        purchaseTime = o.optLong("purchaseTime", 0L);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isSubValid() {
        return subValid;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
