/*
 * Drives the app under Robolectric through the home tiles that convert, compress or combine
 * several pictures, and checks the files written under App.APP_DOWN_PATH. Every test starts
 * StubServer and resets it first, and UserSteps.forget() runs after it. The staging() and
 * queueDone() helpers split one path: staging() picks the pictures, taps start once as a guest and
 * signs in a VIP, then queueDone() taps start again and waits on the queue screen. In these
 * assertions a row status of 2 means converted and -1 means failed. The one guest-only test uses
 * the single-picture screen instead and counts files before and after.
 */
package com.pritevex.tpzh;

import static com.pritevex.tpzh.UserSteps.magic;
import static com.pritevex.tpzh.UserSteps.next;
import static com.pritevex.tpzh.UserSteps.openApp;
import static com.pritevex.tpzh.UserSteps.pick;
import static com.pritevex.tpzh.UserSteps.picture;
import static com.pritevex.tpzh.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.pritevex.tpzh.activity.ui.activity.MainActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ConvertSuccessActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ImageGeShiActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ImageToPdfActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PiLiangActivity;
import com.pritevex.tpzh.bean.FileInForBean;
import com.pritevex.tpzh.stubserver.StubServer;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** 首页 tools on several pictures: 图片格式转换, 图片压缩 and 图片转PDF, from the tile to the saved result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageBatchToolsTest {

    /**
     * start() comes before reset(), so the server exists when it is cleared, and every test begins
     * from the same server state.
     */
    @Before
    public void server() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    /**
     * Runs after every test, passed or failed, so whatever UserSteps set up does not carry over
     * into the next test.
     */
    @After
    public void forget() throws Exception {
        UserSteps.forget();
    }

    /** Tile, picker with these pictures, the staging screen; a VIP signs in at its start button. */
    private static ImageToPdfActivity staging(int tile, String... pictures) throws Exception {
        MainActivity main = openApp();
        main.findViewById(tile).performClick();
        pick(main, pictures);
        ImageToPdfActivity staging = next(ImageToPdfActivity.class);
        // The staging list holds one more entry than the pictures picked: with two pictures the
        // assertion expects 3.
        assertEquals(pictures.length + 1, staging.getFileInForBean().size());
        // This first start tap is made as a guest, and the sign-in follows it; the tap that
        // actually converts is the caller's next one.
        staging.findViewById(R.id.activity_image_to_pdf_start_zhuanhuan).performClick();
        UserSteps.ownsVip();
        UserSteps.signIn(staging);
        // App.isVip is a string flag, and "1" confirms that signIn took effect before the helper
        // hands the screen back.
        assertEquals("1", App.isVip);
        return staging;
    }

    private static PiLiangActivity queueDone(ImageToPdfActivity staging) throws Exception {
        // Taps start again, now as a signed-in VIP, because staging() only got as far as the
        // sign-in.
        staging.findViewById(R.id.activity_image_to_pdf_start_zhuanhuan).performClick();
        PiLiangActivity queue = next(PiLiangActivity.class);
        // The wait ends once every row is 2 or -1, so a failed row also ends the wait instead of
        // timing it out.
        waitFor("queue done", () -> queue.getFileList().stream().allMatch(b -> b.getStatus() == 2 || b.getStatus() == -1));
        return queue;
    }

    @Test
    public void twoPicturesConvertToTwoPngFiles() throws Exception {
        ImageToPdfActivity staging = staging(R.id.fragment_home_gszh, picture("a.jpg", 120, 80), picture("b.jpg", 90, 60));
        // The PNG target is chosen before queueDone() taps start, so it applies to both rows.
        staging.findViewById(R.id.activity_image_to_pdf_geshi_png).performClick();
        PiLiangActivity queue = queueDone(staging);
        assertEquals(2, queue.getFileList().size());
        for (FileInForBean row : queue.getFileList()) {
            assertEquals(2, row.getStatus());
            assertTrue(row.getNewFilePath().startsWith(App.APP_DOWN_PATH));
            assertTrue(row.getNewFilePath().endsWith(".png"));
            // Checks the first four bytes of the output, the PNG signature, rather than trusting
            // only the .png extension.
            assertEquals("\u0089PNG", magic(row.getNewFilePath(), 4));
        }
        // Row 0 is a.jpg, and its output keeps the source width of 120, so pick order and picture
        // size both survive the conversion.
        assertEquals(120, BitmapFactory.decodeFile(queue.getFileList().get(0).getNewFilePath()).getWidth());
    }

    @Test
    public void twoPicturesCompressSmaller() throws Exception {
        ImageToPdfActivity staging = staging(R.id.image_yasuo1, picture("a.png", 300, 200), picture("b.png", 200, 300));
        staging.findViewById(R.id.activity_image_to_pdf_yasuo_high).performClick();
        PiLiangActivity queue = queueDone(staging);
        for (FileInForBean row : queue.getFileList()) {
            assertEquals(2, row.getStatus());
            // Each output must be non-empty and smaller than its own source file, for example
            // smaller than the bytes of the 300x200 a.png.
            assertTrue(row.getNewSize() > 0 && row.getNewSize() < new File(row.getPath()).length());
        }
    }

    @Test
    public void threePicturesMakeOneThreePagePdf() throws Exception {
        ImageToPdfActivity staging = staging(R.id.fragment_home_imagetopdf, picture("a.jpg", 100, 140), picture("b.jpg", 140, 100), picture("c.png", 80, 80));
        android.text.Editable name = ((TextView) staging.findViewById(R.id.activity_image_to_pdf_name)).getEditableText();
        // The field is cleared first so the typed text replaces the default name; after the two
        // appends it reads 相册.
        name.clear();
        name.append("相");
        name.append("册");
        // A single start tap is enough here, because staging() already signed the VIP in.
        staging.findViewById(R.id.activity_image_to_pdf_start_zhuanhuan).performClick();
        // The staging screen finishing is the sign that the PDF was written and the result screen
        // was started.
        waitFor("pdf made", staging::isFinishing);
        ConvertSuccessActivity result = next(ConvertSuccessActivity.class);
        // The typed name becomes the file name with .pdf added, inside App.APP_DOWN_PATH.
        assertEquals(App.APP_DOWN_PATH + "相册.pdf", result.getPath());
        // try-with-resources closes the PDDocument; three pages means one page per picture.
        try (PDDocument pdf = PDDocument.load(new File(result.getPath()))) {
            assertEquals(3, pdf.getNumberOfPages());
        }
    }

    /** A guest converts one picture for free; the next one shows the VIP hint and is not converted. */
    @Test
    public void freeUseSpentShowsVipHintAndConvertsNothing() throws Exception {
        // No staging() helper and no sign-in: this whole test runs as a guest on the
        // single-picture screen.
        MainActivity main = openApp();
        main.findViewById(R.id.fragment_home_gszh).performClick();
        pick(main, picture("a.jpg", 60, 40));
        ImageGeShiActivity single = next(ImageGeShiActivity.class);
        single.findViewById(R.id.activity_image_geshi_tif_png).performClick();
        single.findViewById(R.id.activity_image_geshi_ok).performClick();
        waitFor("converted", single::isFinishing);
        ConvertSuccessActivity result = next(ConvertSuccessActivity.class);
        assertTrue(result.getPath().endsWith(".png"));
        // The number of files in the download folder after the free conversion, compared again at
        // the end to prove the second attempt wrote nothing.
        int files = new File(App.APP_DOWN_PATH).list().length;

        main.findViewById(R.id.fragment_home_gszh).performClick();
        pick(main, picture("b.jpg", 60, 40));
        ImageGeShiActivity again = next(ImageGeShiActivity.class);
        // Clears the record of earlier dialogs, so the latest dialog can only come from the second
        // tap.
        ShadowDialog.reset();
        again.findViewById(R.id.activity_image_geshi_ok).performClick();
        // A showing dialog that contains dialog_vip_hint_exit is what identifies the VIP hint, as
        // opposed to any other dialog.
        waitFor("vip hint", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_vip_hint_exit) != null);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("开通会员，低至25元", ((TextView) hint.findViewById(R.id.dialog_vip_hint_open)).getText().toString());
        assertEquals("季度会员 永久会员 不限次数", ((TextView) hint.findViewById(R.id.dialog_vip_hint_week_text)).getText() + " "
                + ((TextView) hint.findViewById(R.id.dialog_vip_hint_week_vip)).getText() + " "
                + ((TextView) hint.findViewById(R.id.dialog_vip_hint_week_number)).getText());
        // The screen stays open, unlike the first run, where finishing marked success.
        assertFalse(again.isFinishing());
        assertEquals(files, new File(App.APP_DOWN_PATH).list().length);
    }

    /** The conversion server fails the first picture: its row shows the failure, the next goes on, retry converts it. */
    @Test
    public void failedRowShowsFailureAndRetryConverts() throws Exception {
        ImageToPdfActivity staging = staging(R.id.fragment_home_gszh, picture("a.jpg", 64, 64), picture("b.jpg", 32, 32));
        staging.findViewById(R.id.activity_image_to_pdf_geshi_icon).performClick();
        // Armed just before the queue starts; the assertions below expect it to hit row 0 while
        // row 1 still converts.
        StubServer.failNextConversion();
        PiLiangActivity queue = queueDone(staging);
        FileInForBean first = queue.getFileList().get(0);
        assertEquals(-1, first.getStatus());
        assertEquals(2, queue.getFileList().get(1).getStatus());
        // Child 0 of the laid-out RecyclerView is the view of row 0, the failed one.
        View row = queue.<RecyclerView>findViewById(R.id.activity_piliang_rv).getChildAt(0);
        assertEquals("转换失败", ((TextView) row.findViewById(R.id.item_piliang_list_status1)).getText().toString());

        // The operation view of the failed row triggers the retry.
        row.findViewById(R.id.item_piliang_list_caozuo).performClick();
        // Waits on the same bean object, so the retry has to update that row's bean in place.
        waitFor("retried", () -> first.getStatus() == 2);
        assertTrue(first.getNewFilePath().endsWith(".ico"));
        // Besides the .ico extension, the first four bytes of the file are checked against a fixed
        // header.
        assertEquals("\0\0\1\0", magic(first.getNewFilePath(), 4));
    }
}
