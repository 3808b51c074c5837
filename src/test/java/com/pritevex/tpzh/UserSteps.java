package com.pritevex.tpzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.CheckBox;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.support.account.SignInHubActivity;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.PictureSelector;
import com.pritevex.tpzh.activity.ui.activity.MainActivity;
import com.pritevex.tpzh.utils.MyUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** What a user does around the tools: open the app, tap a tile, pick pictures, sign in, wait. */
final class UserSteps {
    private UserSteps() {
    }

    /** The app as a user who accepted the terms and allowed storage access opens it. */
    static MainActivity openApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileDownloaderBinding.bind();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        StartTest.privacyDialog().findViewById(R.id.dialog_yinsi_ok).performClick();
        idle();
        return main;
    }

    /** A photo-like picture (gradient and noise) of w x h written as PNG or JPEG by its name. */
    static String picture(String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Random random = new Random(name.hashCode());
        Paint paint = new Paint();
        Canvas canvas = new Canvas(bitmap);
        for (int y = 0; y < h; y += 2) {
            for (int x = 0; x < w; x += 2) {
                paint.setColor(Color.rgb(x * 255 / w, y * 255 / h, random.nextInt(256)));
                canvas.drawRect(x, y, x + 2, y + 2, paint);
            }
        }
        return write(name, bitmap);
    }

    /** A picture of one colour. */
    static String solid(String name, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return write(name, bitmap);
    }

    /** Writes the picture under its name (PNG or JPEG by the extension) to the app's files; gives its path. */
    static String write(String name, Bitmap bitmap) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    /** The pictures saved to the album, oldest first. */
    static File[] album() {
        File[] files = new File(MyUtils.getSaveImagePath()).listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
        return files;
    }

    /** The first n bytes of the file (all must be there), one char each. */
    static String magic(String path, int n) throws Exception {
        byte[] b = new byte[n];
        try (FileInputStream in = new FileInputStream(path)) {
            assertEquals(n, in.read(b));
        }
        return new String(b, "ISO-8859-1");
    }

    /** Hands the picked files to the picker that activity opened, as the system picker answers. */
    static void pick(Activity activity, String... paths) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("a picker is open", request);
        Intent data = new Intent();
        ArrayList<String> list = new ArrayList<>();
        for (String p : paths) {
            list.add(p);
        }
        data.putStringArrayListExtra(PictureSelector.EXTRA_RESULT_PATHS, list);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
    }

    /** The next screen the app started of this class, created and shown. */
    static <T extends Activity> T next(Class<T> cls) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                T activity = Robolectric.buildActivity(cls, intent).setup().visible().windowFocusChanged(true).get();
                idle();
                return activity;
            }
        }
        fail("not started: " + cls.getSimpleName());
        return null;
    }

    /** Whether a screen of this class was started (and forgets the started screens). */
    static boolean started(Class<?> cls) {
        Intent intent;
        boolean found = false;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            found |= intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName());
        }
        return found;
    }

    /** In the login dialog that activity shows: agree, sign in with the Huawei account. */
    static void signIn(Activity activity) throws Exception {
        answerSignIn(activity);
        waitFor("signed in", () -> !App.getApp().getToken().isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** As signIn, without waiting for the app's check of the id token. */
    static void answerSignIn(Activity activity) {
        Dialog login = ShadowDialog.getLatestDialog();
        assertNotNull("the login dialog shows", login.findViewById(R.id.dialog_login_huawei_layout));
        ((CheckBox) login.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        login.findViewById(R.id.dialog_login_huawei_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, request.intent).create().get();
        shadowOf(activity).receiveResult(request.intent, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
    }

    /** The user bought the yearly VIP in the Huawei store (the IAP stand-in's test hook). */
    static void ownsVip() {
        Iap.addOwnedPurchaseForTest("{\"kind\":1,\"purchaseState\":0,\"productName\":\"年度会员\"}");
    }

    /**
     * Forgets what a test left in static state: the download service binding (the next test's app
     * binds its own service), the store purchases and the VIP and free-use values.
     */
    @SuppressWarnings("unchecked")
    static void forget() throws Exception {
        FileDownloader.getImpl().unBindService();
        java.lang.reflect.Field owned = Iap.class.getDeclaredField("OWNED");
        owned.setAccessible(true);
        ((List<String>) owned.get(null)).clear();
        App.isVip = "0";
        App.mianfeiwenjian = 0;
        App.VipPiLiang = 0;
    }

    /** From now on, what reaches the main thread's uncaught-exception handler (on a device: a crash) is kept in the list. */
    static List<Throwable> crashes() {
        List<Throwable> crashes = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        return crashes;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** WaitFor.value for a condition (60 s at most), then what it posted runs. */
    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        WaitFor.value(what, 60_000, condition::getAsBoolean);
        idle();
    }
}
