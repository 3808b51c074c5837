/*
 * Launches MainActivity as the launcher would and checks the first-run terms dialog, accepting and
 * declining it, then tab switching, the start-up intent extras, and back-press exit. shown and
 * privacyDialog are static so other tests can reuse them; SupportTest calls privacyDialog to
 * accept the terms. screenshot writes the laid-out main screen to target/main-screen.png for a
 * person to inspect.
 */
package com.pritevex.tpzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.pritevex.tpzh.activity.ui.activity.MainActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ImageSizePiLiangActivity;
import com.pritevex.tpzh.activity.ui.fragment.kt.FilesFragment;
import com.pritevex.tpzh.activity.ui.fragment.kt.HomePageFragment;
import com.pritevex.tpzh.activity.ui.fragment.kt.MyFragment;
import com.pritevex.tpzh.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The start as the host runs it: App, then the launcher MainActivity with its three tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void server() throws Exception {
        // Only starts the server, with no reset, so these tests rely on no server state.
        StubServer.start();
    }

    static Fragment shown(FragmentActivity activity) {
        // Idling first commits pending fragment transactions; without it the previous tab could
        // still be reported.
        ShadowLooper.idleMainLooper();
        Fragment visible = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the single added, unhidden fragment in fragment_content, or null if none; a
            // second match fails the test.
            if (f.isAdded() && !f.isHidden() && f.getId() == R.id.fragment_content) { // a tab, not Glide's
                assertTrue("only one tab shows at a time", visible == null);
                visible = f;
            }
        }
        return visible;
    }

    static Dialog privacyDialog() {
        // The latest dialog counts as the terms dialog only if it is showing and contains the
        // dialog_yinsi_ok button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.dialog_yinsi_ok));
        return dialog;
    }

    @Test
    public void startsAcceptsTermsAndSwitchesTabs() throws Exception {
        // visible() attaches the window so the decor view gets a real size, which screenshot
        // needs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity activity = controller.get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertTrue(shown(activity) instanceof HomePageFragment);

        privacyDialog().findViewById(R.id.dialog_yinsi_ok).performClick();
        // Accepting must persist isXieYi, which the relaunch below depends on.
        assertTrue(SPUtils.getInstance().getBoolean("isXieYi", false));

        activity.findViewById(R.id.main_files).performClick();
        assertTrue(shown(activity) instanceof FilesFragment);
        activity.findViewById(R.id.main_my).performClick();
        assertTrue(shown(activity) instanceof MyFragment);
        activity.findViewById(R.id.main_shouye).performClick();
        assertTrue(shown(activity) instanceof HomePageFragment);
        screenshot(activity, new File("target/main-screen.png"));

        // Clearing the dialog record stops the first activity's dialog from being read as the
        // latest one.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog latest = ShadowDialog.getLatestDialog();
        // null is accepted because the relaunch may show no dialog at all.
        assertTrue("not asked again", latest == null || latest.findViewById(R.id.dialog_yinsi_ok) == null);
    }

    @Test
    public void filesLaunchAndContinueIntentsLeadWhereTheySay() throws Exception {
        SPUtils.getInstance().put("isXieYi", true);
        // Terms are marked accepted and storage permissions granted before launch, so the test
        // covers only what the intent extras do.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The extra key is spelled "isFlies" exactly as given; with it, launch opens the 文件 tab
        // instead of the home tab.
        Intent files = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isFlies", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, files).setup();
        MainActivity activity = controller.get();
        assertTrue(shown(activity) instanceof FilesFragment);
        activity.findViewById(R.id.main_shouye).performClick();
        assertTrue(shown(activity) instanceof HomePageFragment);

        // 继续 on the batch-resize result comes back with its title: the picked pictures go to the batch screen
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("isSign", true).putExtra("title", "批量修改尺寸"));
        // Two pictures, 60x40 and 40x60, are picked after the new intent, so the batch screen is
        // reached from the 继续 path.
        UserSteps.pick(activity, UserSteps.picture("a.jpg", 60, 40), UserSteps.picture("b.jpg", 40, 60));
        assertTrue(UserSteps.started(ImageSizePiLiangActivity.class));
    }

    @Test
    public void decliningTheTermsExitsAndAsksAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Declining opens a second hint dialog, and confirming that dialog is what finishes the
        // activity.
        privacyDialog().findViewById(R.id.dialog_yinsi_nook).performClick();
        Dialog hint = ShadowDialog.getLatestDialog();
        hint.findViewById(R.id.dialog_hint2_ok).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean("isXieYi", false));

        // Nothing was stored on decline, so a fresh launch must ask again.
        Robolectric.buildActivity(MainActivity.class).setup();
        privacyDialog();
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        SPUtils.getInstance().put("isXieYi", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A single press leaves the activity running; only the immediate second press finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Draws the window into a PNG so that a person can look at the screen. */
    static void screenshot(Activity activity, File file) throws Exception {
        // Idling lets pending layout and drawing run; the window must already be visible, because
        // createBitmap rejects a zero width or height.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ when missing, so the write does not fail in a fresh checkout.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(true, file.length() > 0);
    }
}
