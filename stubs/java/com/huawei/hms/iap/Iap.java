// Stand-in for HMS Iap (not served): no payment service here, so nothing is owned and no purchase completes.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Iap {
    /** OrderStatusCode.ORDER_STATE_CANCEL of the real SDK. */
    private static final int ORDER_STATE_CANCEL = 60000;

    private static final List<String> OWNED = new ArrayList<>();

    private static final IapClient CLIENT = new IapClient() {
        @Override
        public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
            List<String> data = new ArrayList<>();
            List<String> signatures = new ArrayList<>();
            synchronized (OWNED) {
                for (String json : OWNED) {
                    if (matchesPriceType(json, req.getPriceType())) {
                        data.add(json);
                        signatures.add("");
                    }
                }
            }
            return Tasks.fromResult(new OwnedPurchasesResult(data, signatures));
        }

        @Override
        public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
            return Tasks.fromException(new IapApiException(
                    new Status(ORDER_STATE_CANCEL, "no payment service available, purchase not started")));
        }

        @Override
        public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
            return new PurchaseResultInfo(ORDER_STATE_CANCEL, null, null);
        }
    };

    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return CLIENT;
    }

    /** Test hook only: after this, obtainOwnedPurchases lists the given InAppPurchaseData JSON. */
    public static void addOwnedPurchaseForTest(String inAppPurchaseDataJson) {
        synchronized (OWNED) {
            OWNED.add(inAppPurchaseDataJson);
        }
    }

    /** Test hook only: forgets the owned purchases, as on a fresh install with another account. */
    public static void clearOwnedPurchasesForTest() {
        synchronized (OWNED) {
            OWNED.clear();
        }
    }

    /** An entry is listed for the price type of its "kind" field; entries without a readable kind are listed for every type. */
    private static boolean matchesPriceType(String json, int priceType) {
        try {
            JSONObject o = new JSONObject(json);
            return !o.has("kind") || o.getInt("kind") == priceType;
        } catch (JSONException e) {
            return true;
        }
    }
}
