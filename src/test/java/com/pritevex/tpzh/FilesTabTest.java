/*
 * Checks the 文件 tab against three saved results: listing order, search, sorting, filters, delete,
 * rename, batch delete and preview. Setup writes each file and records it with
 * MyUtils.saveLocalData; the PDF also gets a server record under its file_key. It then builds and
 * shows MainActivity, taps the tab and keeps the visible FilesFragment. Tests read the list data
 * through names and find on-screen rows through row, which first runs the main looper so the
 * RecyclerView has laid out. Popups are driven through pick.
 */
package com.pritevex.tpzh;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.pritevex.tpzh.activity.ui.activity.MainActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.FilesOperateActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.TbsWebviewActivity;
import com.pritevex.tpzh.activity.ui.fragment.kt.FilesFragment;
import com.pritevex.tpzh.bean.FilesListBean;
import com.pritevex.tpzh.retrofitService.ApiManage;
import com.pritevex.tpzh.stubserver.StubServer;
import com.pritevex.tpzh.utils.MyUtils;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The 文件 tab with three saved results: a PDF, an image and a text file, saved in that order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesTabTest {
    ActivityController<MainActivity> controller;
    MainActivity main;
    FilesFragment files;
    File pdf, png, txt;

    @Before
    public void saveThreeResultsAndOpenTheTab() throws Exception {
        StubServer.start();
        StubServer.reset();
        SPUtils.getInstance().put("isXieYi", true);
        // Both storage permissions are granted before the activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        pdf = new File(App.APP_DOWN_PATH, "report.pdf");
        pdf.getParentFile().mkdirs();
        // A blank one-page PDF made with the Android PDFBox port.
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            doc.save(pdf);
        }
        // A conversion result: its record is on the server under the same file_key.
        ApiManage.getApi().createFileRecord("key-report", pdf.getName(), StubServer.CONVERT_URL, "wordtopdf",
                "" + pdf.length(), "", "", "", "", "").blockingFirst();
        // The local record ties the key and tool name to the path; the tab lists from these
        // records.
        MyUtils.saveLocalData("key-report", "wordtopdf", pdf.getPath());
        Thread.sleep(10); // a real wait: the records are stamped with the wall clock
        // The image goes to the image save directory rather than APP_DOWN_PATH, yet it still
        // appears in the list.
        png = new File(MyUtils.getSaveImagePath(), "photo.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8x8 PNG is the smallest of the three files, so it comes first in the ascending
            // size sort.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MyUtils.saveLocalData("key-photo", "imagecrop", png.getPath());
        Thread.sleep(10); // a real wait: the records are stamped with the wall clock
        txt = new File(App.APP_DOWN_PATH, "notes.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            // 20000 zero bytes make notes.txt larger than the blank one-page PDF, so it sorts last
            // by size.
            out.write(new byte[20000]);
        }
        MyUtils.saveLocalData("key-notes", "pdftotxt", txt.getPath());

        // setup brings the activity to resumed, and visible attaches its window so clicks and
        // layout work.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main = controller.get();
        main.findViewById(R.id.main_files).performClick();
        // Runs the work posted by the tap, so the fragment switch is done before the fragments are
        // searched.
        ShadowLooper.idleMainLooper();
        // Several fragments can be attached at once; the one not hidden is the one the tab shows.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FilesFragment && !f.isHidden()) files = (FilesFragment) f;
        }
        // The list fills asynchronously; a size of three means all saved records were loaded.
        UserSteps.waitFor("the three results", () -> files.getFileList().size() == 3);
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        // The names come in the fragment's data order, which is the order the list shows.
        for (FilesListBean.Data.mData d : files.getFileList()) names.add(d.getNew_file_name());
        return names;
    }

    View row(String name) {
        // 100 ms of main-looper time lets the adapter bind and lay out rows before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rv = files.requireView().findViewById(R.id.fragment_files_rv1);
        // Only laid-out rows are children, so a row scrolled off screen is not found and the test
        // fails.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.item_files_list1_name)).getText())) return row;
        }
        // fail throws, so the return null below only completes the method.
        fail("no row " + name);
        return null;
    }

    void search(String word) {
        ((EditText) files.requireView().findViewById(R.id.fragment_files_edit)).setText(word);
        files.requireView().findViewById(R.id.fragment_files_seek).performClick();
        // Running the looper leaves the filtered list in place when search returns.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the popup under anchor and taps its entry at position. */
    void pick(int anchor, int position) {
        files.requireView().findViewById(anchor).performClick();
        // The popup is the latest one the app showed; the looper then runs so its list has rows to
        // tap.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((RecyclerView) pop.getContentView().findViewById(R.id.view_paixu_rv)).getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsTheResultsNewestFirst() {
        // The files were saved as pdf, png, txt, so newest first reverses that order.
        assertEquals(asList("notes.txt", "photo.png", "report.pdf"), names());
        // The counter puts the total in brackets: three records give 所有文档(3).
        assertEquals("所有文档(3)", ((TextView) files.requireView().findViewById(R.id.fragment_files_number)).getText().toString());
        // row also checks that the newest record is on screen.
        row("notes.txt");
    }

    @Test
    public void searchFindsOneAndMatchingNothingShowsTheEmptyView() {
        search("photo");
        // The search matches names, so "photo" keeps only photo.png.
        assertEquals(asList("photo.png"), names());
        row("photo.png");
        search("nothing");
        assertTrue(names().isEmpty());
        // A word that matches nothing empties the list and shows the no-file layout.
        assertEquals(View.VISIBLE, files.requireView().findViewById(R.id.fragment_files_nofile_layout).getVisibility());
    }

    @Test
    public void sortBySizeOrdersThemAndASecondTapReverses() {
        // Entry 1 of the sort popup sorts by size; the first tap puts the smallest first: PNG,
        // then PDF, then the 20000-byte text.
        pick(R.id.fragment_files_paixu, 1);
        assertEquals(asList("photo.png", "report.pdf", "notes.txt"), names());
        // Tapping the same entry a second time reverses the order.
        pick(R.id.fragment_files_paixu, 1);
        assertEquals(asList("notes.txt", "report.pdf", "photo.png"), names());
    }

    @Test
    public void typeAndReadFiltersNarrowTheList() {
        // Entry 7 of the type popup keeps only the image; entry 0 then brings back every type.
        pick(R.id.fragment_files_type, 7);
        assertEquals(asList("photo.png"), names());
        pick(R.id.fragment_files_type, 0);
        // Opening report.pdf changes its read state, so the status filter's entry 2 then leaves it
        // out and keeps the two unopened files.
        row("report.pdf").findViewById(R.id.item_files_list1_layout).performClick();
        pick(R.id.fragment_files_status, 2);
        assertEquals(asList("notes.txt", "photo.png"), names());
    }

    @Test
    public void deleteRemovesOneFromTheListAndTheDisk() {
        row("notes.txt").findViewById(R.id.item_files_list1_delete).performClick();
        // Delete waits for this confirmation; nothing is removed until OK is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_caozuo2_hint_ok).performClick();
        assertEquals(asList("photo.png", "report.pdf"), names());
        assertFalse(txt.exists());
        // The local records are one string stored under saveLocalData, so a plain contains finds
        // any leftover name.
        assertFalse(SPUtils.getInstance().getString("saveLocalData").contains("notes.txt"));
    }

    @Test
    public void renameRenamesOnTheServerThenTheFile() throws Exception {
        row("report.pdf").findViewById(R.id.item_files_list1_gaiming).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_rename_edit)).setText("contract");
        dialog.findViewById(R.id.dialog_rename_ok).performClick();
        // The typed name gets the original .pdf extension.
        File renamed = new File(App.APP_DOWN_PATH, "contract.pdf");
        // The server is renamed first and the file second, so waiting for the new file covers both
        // steps.
        UserSteps.waitFor("the renamed file", renamed::exists);
        assertFalse(pdf.exists());
        // The server record, found by the same key, holds the new name.
        assertEquals("contract.pdf", StubServer.document("key-report").get("new_file_name"));
        row("contract.pdf");
        // The record follows the file: it is still listed after the tab is left and opened again.
        main.findViewById(R.id.main_shouye).performClick();
        main.findViewById(R.id.main_files).performClick();
        UserSteps.waitFor("the record listed again", () -> names().contains("contract.pdf") && names().size() == 3);
    }

    /** The network is down: the rename says so, the file keeps its name and the app does not crash. */
    @Test
    public void renameWithTheNetworkDownKeepsTheName() throws Exception {
        // Crashes are collected from here on, and the list must stay empty.
        List<Throwable> crashes = UserSteps.crashes();
        // Only requests whose path contains document/rename fail; all other traffic works.
        StubServer.failRequests("document/rename");
        row("report.pdf").findViewById(R.id.item_files_list1_gaiming).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_rename_edit)).setText("contract");
        dialog.findViewById(R.id.dialog_rename_ok).performClick();
        // 服务异常! is the toast shown when the rename request fails.
        UserSteps.waitFor("the failure shown", () -> "服务异常!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(new ArrayList<>(), crashes);
        // The server step failed, so the file on disk keeps its name.
        assertTrue(pdf.exists());
        row("report.pdf");
    }

    @Test
    public void batchDeleteOfTwoLeavesOne() throws Exception {
        files.requireView().findViewById(R.id.fragment_files_caozuo_layout).performClick();
        // The operate screen is started by an intent that Robolectric does not run, so it is built
        // from that intent by hand, and main is paused as it would be behind it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        controller.pause();
        FilesOperateActivity operate = Robolectric.buildActivity(FilesOperateActivity.class, intent).setup().visible().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView rv = operate.findViewById(R.id.activity_files_operate_rv);
        // Rows 0 and 1 are the two newest, notes.txt and photo.png, as the deleted files checked
        // below show.
        rv.getChildAt(0).performClick();
        rv.getChildAt(1).performClick();
        operate.findViewById(R.id.activity_files_operate_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_caozuo2_hint_ok).performClick();
        // The operate screen's own list drops to the one file left.
        assertEquals(1, operate.getFileList().size());
        assertFalse(txt.exists());
        assertFalse(png.exists());
        operate.findViewById(R.id.activity_files_operate_back).performClick();
        assertTrue(operate.isFinishing());
        // Nothing brings main back by itself, so it is resumed by hand, and the tab must then show
        // only the PDF.
        controller.resume();
        UserSteps.waitFor("the list of one", () -> names().equals(asList("report.pdf")));
    }

    @Test
    public void previewShowsAnImageInTheDialogAndAPdfInTheViewer() {
        // An image row previews inside a dialog on the tab and starts no screen.
        row("photo.png").findViewById(R.id.item_files_list1_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.dialog_big_image_image) != null);
        // A PDF row starts TbsWebviewActivity and passes the file's path in the "path" extra.
        row("report.pdf").findViewById(R.id.item_files_list1_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TbsWebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(pdf.getPath(), intent.getStringExtra("path"));
    }
}
