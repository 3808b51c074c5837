/*
 * Drives the single-picture home tools under Robolectric, from tile and picker to the saved
 * picture, which it reads back from UserSteps.album() or from the path on ConvertSuccessActivity.
 * Each test starts and resets StubServer, and UserSteps.forget() runs afterwards. The shared
 * helpers build the recurring paths: saveAsVip() handles a save that first meets the login,
 * signScreen() and addSticker() set up the watermark screen and its layers, and sizeScreen() opens
 * the single resize screen in free mode. touch() sends raw MotionEvents so the colour picker sees
 * real touches. Pixel sizes, counts and toast texts are the only things checked.
 */
package com.pritevex.tpzh;

import static com.pritevex.tpzh.UserSteps.album;
import static com.pritevex.tpzh.UserSteps.next;
import static com.pritevex.tpzh.UserSteps.openApp;
import static com.pritevex.tpzh.UserSteps.pick;
import static com.pritevex.tpzh.UserSteps.picture;
import static com.pritevex.tpzh.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pritevex.tpzh.activity.ui.activity.MainActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ConvertSuccessActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ImageCropActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ImageSelectActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ImageSignActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ImageSizeActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ImageSizePiLiangActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PdfCompressActivity;
import com.pritevex.tpzh.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** 首页 tools on one picture: 九宫格, 拼图, 图片加水印, 图片裁剪, 图片尺寸 (one and several) and single 压缩. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToolsTest {

    @Before
    public void server() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    @After
    public void forget() throws Exception {
        UserSteps.forget();
    }

    /**
     * BitmapFactory.decodeFile returns null for a file it cannot decode, so a broken output
     * surfaces as a NullPointerException at the caller's getWidth().
     */
    private static Bitmap decode(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * The success dialog is recognised by its dialog_zh_ok2_look view; any other latest dialog
     * fails with the given message.
     */
    private static void assertSavedDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull("the success dialog", dialog.findViewById(R.id.dialog_zh_ok2_look));
    }

    /** Tap save; a VIP who is not signed in signs in at the login dialog and taps save again. */
    private static void saveAsVip(Activity tool, int save) throws Exception {
        // The first tap meets the login as a guest; after ownsVip() and signIn(), the second tap
        // does the save, and idle() lets the queued work run.
        tool.findViewById(save).performClick();
        UserSteps.ownsVip();
        UserSteps.signIn(tool);
        tool.findViewById(save).performClick();
        UserSteps.idle();
    }

    @Test
    public void nineGridCutsNineThirds() throws Exception {
        MainActivity main = openApp();
        main.findViewById(R.id.fragment_home_image_jiugongge).performClick();
        ImageSelectActivity select = next(ImageSelectActivity.class);
        pick(select, picture("a.jpg", 300, 210));
        select.findViewById(R.id.activity_image_select_ok).performClick();
        // A 300x210 picture is cut into thirds both ways, giving nine pieces of 100x70 (300/3 and
        // 210/3).
        waitFor("saved", () -> album().length == 9);
        for (File piece : album()) {
            Bitmap b = decode(piece);
            assertEquals(100, b.getWidth());
            assertEquals(70, b.getHeight());
        }
        assertSavedDialog();
    }

    @Test
    public void collageOfTwoIsAsTallAsBoth() throws Exception {
        MainActivity main = openApp();
        main.findViewById(R.id.fragment_home_image_pingtu).performClick();
        ImageSelectActivity select = next(ImageSelectActivity.class);
        pick(select, picture("a.jpg", 120, 50), picture("b.jpg", 120, 90));
        select.findViewById(R.id.activity_image_select_ok).performClick();
        // One saved file, with the 120x50 and 120x90 pictures stacked vertically: width 120,
        // height 50 + 90 = 140.
        waitFor("saved", () -> album().length == 1);
        Bitmap b = decode(album()[0]);
        assertEquals(120, b.getWidth());
        assertEquals(140, b.getHeight());
        assertSavedDialog();
    }

    /**
     * Text in a 自定义 colour (cyan: the middle of the hue bar, then the square's top-right) and a red sticker
     * from the in-app picker on a dark picture: both are in the saved picture, and the rest of it keeps its pixels.
     */
    @Test
    public void watermarkTextEndsInSavedPicture() throws Exception {
        MainActivity main = openApp();
        main.findViewById(R.id.fragment_home_image_watermask).performClick();
        // A dark solid background keeps the cyan and red counts below from matching the picture
        // itself.
        pick(main, UserSteps.solid("a.jpg", 200, 150, Color.rgb(20, 30, 60)));
        ImageSignActivity sign = next(ImageSignActivity.class);

        sign.findViewById(R.id.activity_image_sign_tiezhi_add).performClick();
        // The sticker picker is started for a result, so the test builds ImageSelectActivity from
        // that intent and later hands its result back by hand.
        ShadowActivity.IntentForResult sticker = shadowOf(sign).getNextStartedActivityForResult();
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class, sticker.intent).setup().get();
        pick(select, UserSteps.solid("s.png", 30, 30, Color.RED));
        // Picking one picture is enough to finish the picker, which is what makes its result code
        // and intent ready.
        assertTrue(select.isFinishing());
        shadowOf(sign).receiveResult(sticker.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        ((EditText) sign.findViewById(R.id.activity_image_sign_wz_edit)).setText("水印文字");
        sign.findViewById(R.id.activity_image_sign_wz_ok).performClick();
        // Lets the text just confirmed be placed before the colour dialog opens.
        UserSteps.idle();
        sign.findViewById(R.id.activity_image_sign_wz_zidingyi).performClick();
        Dialog colors = ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out, so the picker's width and height are no longer zero.
        UserSteps.idle();
        View picker = colors.findViewById(R.id.dialog_zidingyi_color_picker_view);
        // The picker height less 34 dp, halved: for example, a height of 234 px at density 1.0
        // gives y = 100.
        float hueMiddle = (picker.getHeight() - 34 * picker.getResources().getDisplayMetrics().density) / 2;
        // x = width - 1 is the rightmost column, where the doc comment places the hue bar.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() - 1, hueMiddle);
        // A DOWN at the square's top-left followed by a MOVE to its top-right, as the doc comment
        // describes.
        touch(picker, MotionEvent.ACTION_DOWN, 0, 0);
        touch(picker, MotionEvent.ACTION_MOVE, picker.getWidth(), 0);
        colors.dismiss();
        saveAsVip(sign, R.id.activity_image_sign_save);
        assertEquals(1, album().length);
        Bitmap saved = decode(album()[0]);
        int cyan = 0;
        int red = 0;
        // Counts every pixel close to cyan (text) or close to red (sticker) using fixed channel
        // thresholds.
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                int c = saved.getPixel(x, y);
                cyan += Color.red(c) < 50 && Color.green(c) > 200 && Color.blue(c) > 200 ? 1 : 0;
                red += Color.red(c) > 200 && Color.green(c) < 50 && Color.blue(c) < 50 ? 1 : 0;
            }
        }
        // A pixel two in from the bottom-right corner must keep the background colour within 8 per
        // channel, which allows for JPEG rounding.
        int corner = saved.getPixel(saved.getWidth() - 2, saved.getHeight() - 2);
        assertEquals(20, Color.red(corner), 8);
        assertEquals(30, Color.green(corner), 8);
        assertEquals(60, Color.blue(corner), 8);
        // At least 21 cyan and 101 red pixels show that both layers reached the saved file.
        assertTrue("text pixels: " + cyan, cyan > 20);
        assertTrue("sticker pixels: " + red, red > 100);
        assertSavedDialog();
    }

    private static ImageSignActivity signScreen(String picture) throws Exception {
        MainActivity main = openApp();
        main.findViewById(R.id.fragment_home_image_watermask).performClick();
        pick(main, picture);
        return next(ImageSignActivity.class);
    }

    /** A sticker of one colour from the in-app picker; gives its layer. */
    private static View addSticker(ImageSignActivity sign, int color) throws Exception {
        ViewGroup stage = sign.findViewById(R.id.activity_image_sign_gif_bg);
        sign.findViewById(R.id.activity_image_sign_tiezhi_add).performClick();
        ShadowActivity.IntentForResult sticker = shadowOf(sign).getNextStartedActivityForResult();
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class, sticker.intent).setup().get();
        pick(select, UserSteps.solid("s" + color + ".png", 30, 30, color));
        shadowOf(sign).receiveResult(sticker.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        UserSteps.idle();
        // The layer just added is taken to be the stage's last child; the colour is part of the
        // file name, so two stickers get two files.
        return stage.getChildAt(stage.getChildCount() - 1);
    }

    @Test
    public void deletingTheFirstOfTwoStickersKeepsTheSecond() throws Exception {
        ImageSignActivity sign = signScreen(picture("a.jpg", 200, 150));
        View first = addSticker(sign, Color.RED);
        View second = addSticker(sign, Color.GREEN);
        // The first child of the layer holds the sticker, and the sticker's last child is its ×
        // button.
        ViewGroup firstSticker = (ViewGroup) ((ViewGroup) first).getChildAt(0);
        firstSticker.getChildAt(firstSticker.getChildCount() - 1).performClick(); // its ×
        // A null parent shows the first layer was detached, while the second layer stays attached.
        assertNull(first.getParent());
        assertNotNull(second.getParent());
    }

    /** A downloaded font stays on the text when bold is then ticked, and is drawn bold. */
    @Test
    public void boldAfterFontDownloadKeepsTheFont() throws Exception {
        ImageSignActivity sign = signScreen(picture("a.jpg", 200, 150));
        sign.findViewById(R.id.activity_image_sign_add_text).performClick();
        ((EditText) sign.findViewById(R.id.activity_image_sign_wz_edit)).setText("Wm水印");
        RecyclerView fonts = sign.findViewById(R.id.activity_image_sign_wz_zt_rv);
        // Row 1 of the font list exists only once the adapter has loaded and laid it out.
        waitFor("the fonts", () -> fonts.findViewHolderForAdapterPosition(1) != null);
        fonts.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Confirms the prompt that the font click opened, which is what starts the download the
        // next waits depend on.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_hint_ok).performClick();
        // Built before the wait: the font file path is App.ZT_DOWN_PATH plus the bean's name and
        // endName.
        File font = new File(App.ZT_DOWN_PATH, sign.getZtBeanList().get(1).getName() + sign.getZtBeanList().get(1).getEndName());
        waitFor("the font", () -> sign.getZtBeanList().get(1).isDown());
        CheckBox bold = sign.findViewById(R.id.activity_image_sign_wz_jiazu);
        // The box is pressed before the click so the click looks like a finger tap rather than a
        // programmatic change.
        bold.setPressed(true);
        bold.performClick();
        TextView text = sign.getMyTextTuoDongView().getTextView();
        // The expected Paint copies the text's paint and swaps in the downloaded face in bold;
        // widths equal within 0.01 show the font was kept.
        Paint expected = new Paint(text.getPaint());
        expected.setTypeface(Typeface.create(Typeface.createFromFile(font), Typeface.BOLD));
        assertEquals(expected.measureText("Wm水印"), text.getPaint().measureText("Wm水印"), 0.01f);
        // Bold may come either from fake bold on the paint or from a bold typeface, so either one
        // passes.
        assertTrue(text.getPaint().isFakeBoldText() || text.getTypeface().isBold());
    }

    /** A picture larger than the area both ways and taller than it in proportion fits inside it. */
    @Test
    public void tallLargePictureFitsTheArea() throws Exception {
        ImageSignActivity sign = signScreen(UserSteps.solid("t.jpg", 1000, 3000, Color.GRAY));
        UserSteps.idle();
        View area = sign.findViewById(R.id.activity_image_sign_gif_bg_layout);
        View stage = sign.findViewById(R.id.activity_image_sign_gif_bg);
        // The 1000x3000 picture is taller than the area, so the stage must fit its height and keep
        // the ratio 1/3 ≈ 0.333 within 0.01.
        assertTrue(stage.getHeight() + " in " + area.getHeight(), stage.getHeight() <= area.getHeight());
        assertEquals(1000f / 3000f, stage.getWidth() / (float) stage.getHeight(), 0.01f);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0 and meta state is 0; dispatchTouchEvent sends the
        // event through the view's own touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void cropOneToOneGivesSquare() throws Exception {
        MainActivity main = openApp();
        main.findViewById(R.id.fragment_home_imagecropicon).performClick();
        pick(main, picture("a.jpg", 240, 160));
        ImageCropActivity crop = next(ImageCropActivity.class);
        // The 1:1 ratio is chosen, then idle() lets the crop frame update before the save.
        crop.findViewById(R.id.activity_image_crop_xz_1bi1).performClick();
        UserSteps.idle();
        saveAsVip(crop, R.id.activity_image_crop_save);
        assertEquals(1, album().length);
        Bitmap b = decode(album()[0]);
        // Only squareness and a positive side are checked; the exact side is left open.
        assertEquals(b.getWidth(), b.getHeight());
        assertTrue(b.getWidth() > 0);
    }

    private static ImageSizeActivity sizeScreen() throws Exception {
        MainActivity main = openApp();
        main.findViewById(R.id.fragment_home_imagesizeicon).performClick();
        // The size tile first shows a choice dialog; the danzhang button leads to the
        // single-picture screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choice_size_danzhang).performClick();
        pick(main, picture("a.jpg", 160, 120));
        ImageSizeActivity size = next(ImageSizeActivity.class);
        ((CheckBox) size.findViewById(R.id.activity_image_size_checkbox)).setChecked(false);
        return size;
    }

    @Test
    public void singleResizeTo300x200() throws Exception {
        ImageSizeActivity size = sizeScreen();
        ((EditText) size.findViewById(R.id.activity_image_size_width)).setText("300");
        ((EditText) size.findViewById(R.id.activity_image_size_height)).setText("200");
        // sure applies the typed 300x200 before the save; without it the saved picture would not
        // be stretched.
        size.findViewById(R.id.activity_image_size_sure).performClick();
        saveAsVip(size, R.id.activity_image_size_save);
        Bitmap b = decode(album()[0]);
        assertEquals(300, b.getWidth());
        assertEquals(200, b.getHeight());
        assertSavedDialog();
    }

    /** A stretch applied in free mode is dropped when the proportional box is ticked again. */
    @Test
    public void tickingProportionalAgainSavesTheOriginal() throws Exception {
        ImageSizeActivity size = sizeScreen();
        ((EditText) size.findViewById(R.id.activity_image_size_width)).setText("300");
        ((EditText) size.findViewById(R.id.activity_image_size_height)).setText("200");
        size.findViewById(R.id.activity_image_size_sure).performClick();
        ((CheckBox) size.findViewById(R.id.activity_image_size_checkbox)).setChecked(true);
        saveAsVip(size, R.id.activity_image_size_save);
        Bitmap b = decode(album()[0]);
        assertEquals(160, b.getWidth());
        assertEquals(120, b.getHeight());
    }

    @Test
    public void sizesOver4000AreRefused() throws Exception {
        ImageSizeActivity size = sizeScreen();
        EditText width = size.findViewById(R.id.activity_image_size_width);
        EditText height = size.findViewById(R.id.activity_image_size_height);
        width.setText("5000");
        height.setText("5000");
        // In free mode both sides at 5000 are refused together with one toast.
        size.findViewById(R.id.activity_image_size_sure).performClick();
        assertEquals("宽高不能超过4000", ShadowToast.getTextOfLatestToast());
        ((CheckBox) size.findViewById(R.id.activity_image_size_checkbox)).setChecked(true);
        // Height gets focus before it is typed into, as a user would give it, and idle() lets the
        // resulting handling and toast run.
        height.requestFocus();
        height.setText("4001");
        UserSteps.idle();
        assertEquals("高不能超过4000", ShadowToast.getTextOfLatestToast());
        // The size label still reads 160X120, so neither refused value was applied.
        assertEquals("当前宽高：160X120", ((TextView) size.findViewById(R.id.activity_image_size_text)).getText().toString());
    }

    @Test
    public void emptyWidthAsksForWidthAndHeight() throws Exception {
        ImageSizeActivity size = sizeScreen();
        ((EditText) size.findViewById(R.id.activity_image_size_height)).setText("200");
        // With width left empty, sure only shows a toast, and nothing reaches the album.
        size.findViewById(R.id.activity_image_size_sure).performClick();
        assertEquals("请输入宽高", ShadowToast.getTextOfLatestToast());
        assertEquals(0, album().length);
    }

    @Test
    public void batchResizeOfTwo() throws Exception {
        MainActivity main = openApp();
        main.findViewById(R.id.fragment_home_imagesizeicon).performClick();
        // The duozhang button of the same choice dialog opens the batch screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_choice_size_duozhang).performClick();
        pick(main, picture("a.jpg", 160, 120), picture("b.png", 90, 200));
        ImageSizePiLiangActivity batch = next(ImageSizePiLiangActivity.class);
        ((EditText) batch.findViewById(R.id.activity_image_size_piliang_width)).setText("150");
        ((EditText) batch.findViewById(R.id.activity_image_size_piliang_height)).setText("100");
        batch.findViewById(R.id.activity_image_size_piliang_save).performClick();
        // Waits both for the two files and for the success dialog, because the files can appear
        // before the dialog does.
        waitFor("saved", () -> album().length == 2 && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_zh_ok2_look) != null);
        for (File f : album()) {
            // Both pictures are forced to 150x100 whatever their own ratio, including the portrait
            // 90x200.
            assertEquals(150, decode(f).getWidth());
            assertEquals(100, decode(f).getHeight());
        }
        // The look button of the success dialog leads back to MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_zh_ok2_look).performClick();
        assertTrue(UserSteps.started(MainActivity.class));
    }

    @Test
    public void singleCompressGivesSmallerFile() throws Exception {
        MainActivity main = openApp();
        main.findViewById(R.id.image_yasuo1).performClick();
        // The source path is kept so its length can be compared with the output's.
        String source = picture("a.png", 300, 200);
        pick(main, source);
        PdfCompressActivity compress = next(PdfCompressActivity.class);
        compress.findViewById(R.id.activity_pdf_compress_high).performClick();
        compress.findViewById(R.id.activity_pdf_compress_ok).performClick();
        waitFor("compressed", compress::isFinishing);
        ConvertSuccessActivity result = next(ConvertSuccessActivity.class);
        File out = new File(result.getPath());
        assertTrue(out.getPath().startsWith(App.APP_DOWN_PATH));
        // The output sits under App.APP_DOWN_PATH, is non-empty and is smaller than the source,
        // while its width stays 300.
        assertTrue(out.length() > 0 && out.length() < new File(source).length());
        assertEquals(300, decode(out).getWidth());
        assertFalse(result.isFinishing());
    }
}
