package com.pritevex.tpzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.provider.MediaStore;
import android.widget.CheckBox;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.support.account.SignInHubActivity;
import com.luck.picture.lib.PictureSelector;
import com.pritevex.tpzh.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** What a user does that several tests share: a fresh install, a photo to pick, picking it, waiting for the app, the Huawei sign-in, an owned purchase. */
final class AsUser {
    private AsUser() {
    }

    /** The app as a new install finds it: no user state left in memory by an earlier test, nothing bought. */
    static void freshInstall() throws Exception {
        StubServer.start();
        StubServer.reset();
        Iap.clearOwnedPurchasesForTest();
        App.isVip = "0";
        App.name = App.head = App.mobile = App.vipTimeText = "";
        App.orderList.clear();
        App.photoBitmap = null;
        ShadowDialog.reset();
    }

    /** WaitFor.value for a yes/no condition, with time for a cut-out or a download. */
    static void await(String what, BooleanSupplier condition) throws Exception {
        WaitFor.value(what, 30_000, condition::getAsBoolean);
    }

    /** A photo on the phone: a dark figure on a plain light wall, saved as JPEG. */
    static String photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(235, 235, 230));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(60, 40, 30));
        canvas.drawOval(new RectF(width * 0.3f, height * 0.1f, width * 0.7f, height * 0.5f), paint);
        canvas.drawRect(width * 0.15f, height * 0.5f, width * 0.85f, height, paint);
        File file = new File(App.getApp().getExternalFilesDir(null), "IMG_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    /** In the picker the activity opened, picks the file; returns the request code it was opened with. */
    static int pick(Activity activity, String path) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("a picker opened", request);
        shadowOf(activity).getNextStartedActivity(); // the same start, in the list of all starts
        assertTrue(Intent.ACTION_GET_CONTENT.equals(request.intent.getAction()) || MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction()));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(PictureSelector.EXTRA_RESULT_PATHS, new String[]{path}));
        return request.requestCode;
    }

    /** The test's own purchase of a lifetime VIP, as Huawei's owned-purchases list would give it after a paid order. */
    static void ownLifetimeVip() {
        long now = System.currentTimeMillis();
        Iap.addOwnedPurchaseForTest("{\"productName\":\"永久会员\",\"purchaseState\":0,\"kind\":1,\"developerPayload\":\"50\","
                + "\"purchaseTime\":" + now + ",\"expirationDate\":" + (now + 50L * 365 * 86400_000L) + "}");
    }

    /** In the login dialog the activity shows: agree to the terms, choose Huawei, and come back signed in. */
    static void signIn(Activity activity) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the login dialog shows", dialog.findViewById(R.id.dialog_login_huawei_layout));
        ((CheckBox) dialog.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        dialog.findViewById(R.id.dialog_login_huawei_layout).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity(); // the same start, in the list of all starts
        assertEquals(SignInHubActivity.class.getName(), request.getComponent().getClassName());
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, request).setup().get();
        shadowOf(activity).receiveResult(request, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        await("the Huawei profile", () -> !App.name.isEmpty());
        assertTrue(App.getApp().getToken().length() > 0);
    }
}
