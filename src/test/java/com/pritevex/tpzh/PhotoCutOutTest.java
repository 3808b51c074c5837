/*
 * Drives the app's cut-out and ID-photo flows the way a user would: tap a 首页 tile, pick a
 * generated photo, wait for the result on screen, save it, and inspect the saved file. The photo
 * helper draws a dark figure on a light wall, so each check can test a known wall point and a
 * known figure point. sizeChoiceFromTile stores the launched MainActivity in the main field, which
 * the ID-photo test later uses to open the 文件 tab. draw and isDark turn "the person is shown" into
 * a single pixel test that waitFor can poll.
 */
package com.pritevex.tpzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pritevex.tpzh.activity.ui.activity.MainActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.MattingActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PhotoIDActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PhotoIDDetailActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PhotoSizeChoiceActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PhotoSizeDetailActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PhotoZiDingYiActivity;
import com.pritevex.tpzh.stubserver.StubServer;
import com.pritevex.tpzh.widget.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** 抠图 from its 首页 tile and 证件照 from its tile, through STS, OSS and imageseg on the stand-in server, to the saved picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCutOutTest {

    @Before
    public void newUser() throws Exception {
        // Runs before every test: the server is started and then reset, and UserSteps.forget is
        // called, so each test begins from the same server and user state.
        StubServer.start();
        StubServer.reset();
        UserSteps.forget();
    }

    /** A photo on the phone: a dark figure before a plain light wall, as JPEG. */
    private static String photo(int width, int height) throws Exception {
        // The wall is (235,235,230) and the figure is (60,40,30). For 240x320 the oval head spans
        // x 72–168, y 32–160, and the body rectangle spans x 36–204, y 160–320.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(235, 235, 230));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(60, 40, 30));
        canvas.drawOval(new RectF(width * 0.3f, height * 0.1f, width * 0.7f, height * 0.5f), paint);
        canvas.drawRect(width * 0.15f, height * 0.5f, width * 0.85f, height, paint);
        // System.nanoTime in the name keeps pictures made in one run from overwriting each other.
        return UserSteps.write("IMG_" + System.nanoTime() + ".jpg", bitmap);
    }

    /**
     * Opens the app, taps the 抠图 tile, picks a 240x320 photo, and returns the MattingActivity that
     * the pick starts.
     */
    private static MattingActivity mattingFromTile() throws Exception {
        MainActivity main = UserSteps.openApp();
        main.findViewById(R.id.fragment_home_koutu).performClick();
        UserSteps.pick(main, photo(240, 320));
        return UserSteps.next(MattingActivity.class);
    }

    @Test
    public void cutOutFromTheTileIsSavedAsPngAfterSignInWithPurchase() throws Exception {
        MattingActivity matting = mattingFromTile();
        View save = matting.findViewById(R.id.activity_matting_save);
        // The save button turning visible is the only sign the test uses that the cut-out has
        // arrived.
        UserSteps.waitFor("the cut-out", () -> save.getVisibility() == View.VISIBLE);

        // This first tap happens while signed out; the purchase is recorded and the user signs in
        // only afterwards.
        save.performClick();
        UserSteps.ownsVip();
        UserSteps.signIn(matting);
        // The second tap must wait until App.isVip reads "1", or it would run under the same state
        // as the first.
        UserSteps.waitFor("VIP from the owned purchase", () -> "1".equals(App.isVip));

        save.performClick();
        UserSteps.waitFor("the saved cut-out", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_zh_ok2_zh) != null);
        // Exactly one file after both taps means the signed-out tap saved nothing.
        File[] files = UserSteps.album();
        assertEquals(1, files.length);
        // Expects the eight-byte PNG signature, so the file is a PNG and can keep an alpha
        // channel.
        assertEquals("\u0089PNG\r\n\u001a\n", UserSteps.magic(files[0].getPath(), 8));
        Bitmap cut = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(240, cut.getWidth());
        // (2,2) is wall and must come out transparent; (120,300) lies inside the body rectangle (x
        // 36–204, y 160–320) and must stay fully opaque.
        assertEquals(Color.TRANSPARENT, cut.getPixel(2, 2));
        assertEquals(255, Color.alpha(cut.getPixel(120, 300)));
    }

    @Test
    public void refusedUploadShowsTheHintAndSavesNothing() throws Exception {
        // Must be set before mattingFromTile, because picking the photo there is what starts the
        // upload.
        StubServer.refuseNextUpload();
        MattingActivity matting = mattingFromTile();
        UserSteps.waitFor("the screen to close", matting::isFinishing);
        assertEquals("图片上传失败，请重新上传", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, matting.findViewById(R.id.activity_matting_save).getVisibility());
        assertEquals(0, UserSteps.album().length);
    }

    @Test
    public void idPhotoOfAChosenSizeIsSavedOnTheChosenColour() throws Exception {
        PhotoSizeChoiceActivity choice = sizeChoiceFromTile();
        View oneInch = sizeRow(choice, 1);
        // Row 1 is the size checked here, by its pixel label, before it is tapped.
        assertEquals("295x413px", ((TextView) oneInch.findViewById(R.id.item_photo_size_list_px)).getText().toString());
        oneInch.performClick();

        PhotoSizeDetailActivity detail = UserSteps.next(PhotoSizeDetailActivity.class);
        detail.findViewById(R.id.activity_photo_detail_xiangce).performClick();
        UserSteps.pick(detail, photo(300, 400));
        PhotoIDActivity photo = UserSteps.next(PhotoIDActivity.class);
        View frame = photo.findViewById(R.id.activity_photo_detail_image_layout);
        // Repeats the frame drawing until the point at 50% width and 95% height, inside the
        // figure's body, is dark.
        UserSteps.waitFor("the cut-out on the frame", () -> isDark(draw(frame), 0.5f, 0.95f));

        photo.findViewById(R.id.activity_photo_bg_lan).performClick();
        photo.findViewById(R.id.activity_photo_id_save).performClick();
        PhotoIDDetailActivity sheet = UserSteps.next(PhotoIDDetailActivity.class);
        sheet.findViewById(R.id.activity_photo_id_detail_save).performClick();
        UserSteps.waitFor("the saved photo", () -> UserSteps.album().length == 1);

        Bitmap saved = BitmapFactory.decodeFile(UserSteps.album()[0].getPath());
        // 295/413 ≈ 0.714; the 0.02 tolerance allows the saved size to differ slightly while
        // keeping the shape.
        assertEquals(295f / 413f, saved.getWidth() / (float) saved.getHeight(), 0.02f);
        int corner = saved.getPixel(2, 2);
        // The corner pixel must match the expected background, 0x39/0x56/0xBE, within 12 per
        // channel; (2,2) lies outside the figure.
        assertEquals(0x39, Color.red(corner), 12);
        assertEquals(0x56, Color.green(corner), 12);
        assertEquals(0xBE, Color.blue(corner), 12);
        assertTrue("the person is on it", isDark(saved, 0.5f, 0.95f));

        // main was set by sizeChoiceFromTile at the start of this test.
        main.findViewById(R.id.main_files).performClick();
        UserSteps.waitFor("the photo listed in the 文件 tab", () -> main.findViewById(R.id.fragment_files_number) != null
                && "所有文档(1)".contentEquals(((TextView) main.findViewById(R.id.fragment_files_number)).getText()));
    }

    private PhotoZiDingYiActivity customSizeFromTile() throws Exception {
        PhotoSizeChoiceActivity choice = sizeChoiceFromTile();
        // Tab index 2 is selected by clicking the parent of its custom view, then row 0 of that
        // tab opens the custom-size screen.
        TabLayout tabs = choice.findViewById(R.id.activity_photo_size_choice_tab_layout);
        ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();
        sizeRow(choice, 0).performClick();
        return UserSteps.next(PhotoZiDingYiActivity.class);
    }

    @Test
    public void customSizeTabTakesTheTypedSizeToThePhotoStep() throws Exception {
        PhotoZiDingYiActivity custom = customSizeFromTile();
        ((TextView) custom.findViewById(R.id.activity_photo_zidingyi_width)).setText("400");
        ((TextView) custom.findViewById(R.id.activity_photo_zidingyi_height)).setText("500");
        custom.findViewById(R.id.activity_photo_zidingyi_start).performClick();
        // getNextStartedActivity only reads the intent that was started, so the test can check its
        // "px" extra without running the next screen.
        Intent next = shadowOf(custom).getNextStartedActivity();
        assertEquals(PhotoSizeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("400x500px", next.getStringExtra("px"));
    }

    /** An out-of-range side keeps the 100-1000 hint and the start shut while the other side is typed in range. */
    @Test
    public void customSizeOutOfRangeKeepsTheHint() throws Exception {
        PhotoZiDingYiActivity custom = customSizeFromTile();
        TextView width = custom.findViewById(R.id.activity_photo_zidingyi_width);
        TextView height = custom.findViewById(R.id.activity_photo_zidingyi_height);
        View hint = custom.findViewById(R.id.activity_photo_zidingyi_cicun_tishi);
        // Both orders are typed in turn, so the hint must stay visible whichever side is out of
        // range, with 50 below the 100 minimum.
        height.setText("50");
        width.setText("400");
        assertEquals(View.VISIBLE, hint.getVisibility());
        width.setText("50");
        height.setText("400");
        assertEquals(View.VISIBLE, hint.getVisibility());
        custom.findViewById(R.id.activity_photo_zidingyi_start).performClick();
        // null means the start tap launched nothing.
        assertNull(shadowOf(custom).getNextStartedActivity());
    }

    /**
     * Null until sizeChoiceFromTile runs; only the tests that call it may use this field.
     */
    private MainActivity main;

    private PhotoSizeChoiceActivity sizeChoiceFromTile() {
        main = UserSteps.openApp();
        main.findViewById(R.id.fragment_home_zhengjian).performClick();
        return UserSteps.next(PhotoSizeChoiceActivity.class);
    }

    private static View sizeRow(PhotoSizeChoiceActivity choice, int position) throws Exception {
        RecyclerView sizes = choice.findViewById(R.id.activity_photo_size_choice_rv);
        // The row exists only once the RecyclerView has bound it, so the test waits for the holder
        // first.
        UserSteps.waitFor("the sizes", () -> sizes.findViewHolderForAdapterPosition(position) != null);
        return sizes.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Bitmap draw(View view) {
        // A view not yet laid out has width 0, and createBitmap rejects a zero size. The 1x1 blank
        // bitmap has a transparent pixel, so isDark returns false and waitFor keeps polling.
        if (view.getWidth() == 0) return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean isDark(Bitmap bitmap, float x, float y) {
        // Fractions map to pixels, e.g. 0.5 and 0.95 on 300x400 give (150,380), inside the body
        // rectangle.
        int c = bitmap.getPixel((int) (bitmap.getWidth() * x), (int) (bitmap.getHeight() * y));
        // Dark means fully opaque with every channel below 100: the figure's (60,40,30) passes,
        // the wall's 235s fail, and transparent pixels fail on alpha.
        return Color.alpha(c) == 255 && Color.red(c) < 100 && Color.green(c) < 100 && Color.blue(c) < 100;
    }
}
