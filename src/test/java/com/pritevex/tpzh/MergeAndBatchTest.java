/*
 * Tests the document merge tools and the picker's batch mode under Robolectric as a new guest,
 * using the steps of DocumentSteps: make files, open home, tap a tile, pick files and read the
 * result path. Each test starts and resets StubServer first, and quit() runs after it. Outputs are
 * read back with PDFBox and Apache POI and checked by page count and by the order of text within
 * the document. mergeScreen() builds the two-file PDF merge screen by calling the add tile and
 * handing the picker's result back by hand. The batch tests switch the list into batch mode before
 * picking, and one of them checks the ten-file limit.
 */
package com.pritevex.tpzh;

import static com.pritevex.tpzh.DocumentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.pritevex.tpzh.activity.ui.activity.MainActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.FileListActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.MergeFileActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PdfMergeActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PdfMergeItemHelper;
import com.pritevex.tpzh.activity.ui.activity.kt.PdfToWordActivity;
import com.pritevex.tpzh.stubserver.StubServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** PDF合并, Word合并 and the batch conversion of the picker, as a new guest uses them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MergeAndBatchTest {

    @Before
    public void server() throws Exception {
        StubServer.start();
        StubServer.reset();
    }

    @After
    public void quitApp() {
        quit();
    }

    private static String docxText(File f) throws Exception {
        // Pulls out all of the docx text, so that tests can compare where two phrases sit with
        // indexOf.
        try (XWPFDocument d = new XWPFDocument(new FileInputStream(f))) { return new XWPFWordExtractor(d).getText(); }
    }

    /** The merge screen with first.pdf, then second.pdf added through its add tile. */
    private static PdfMergeActivity mergeScreen(MainActivity main) throws Exception {
        FileListActivity list = tapTile(main, "PDF合并");
        pick(list, "first.pdf");
        PdfMergeActivity merge = open(list, PdfMergeActivity.class);
        RecyclerView rv = laidOut(merge.findViewById(R.id.activity_pdf_merge_rv));
        // Child 0 is first.pdf and child 1 is the add tile that follows it.
        rv.getChildAt(1).performClick(); // the add tile
        // The intent is only peeked, not removed, so the same intent can be passed to
        // receiveResult later.
        Intent asked = shadowOf(merge).peekNextStartedActivity();
        FileListActivity more = openList(merge);
        pick(more, "second.pdf");
        shadowOf(merge).receiveResult(asked, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
        // Three entries: the two PDFs plus the add tile.
        assertEquals(3, merge.getList().size());
        return merge;
    }

    /** second.pdf dragged above first.pdf gives second's page first; the guest's next merge needs a VIP. */
    @Test
    public void pdfMergeKeepsTheChosenOrderAndTheNextOneAsksForVip() throws Exception {
        pdf("first.pdf", null, "Page of first");
        pdf("second.pdf", null, "Page of second");
        MainActivity main = home();
        PdfMergeActivity merge = mergeScreen(main);
        RecyclerView rv = laidOut(merge.findViewById(R.id.activity_pdf_merge_rv));
        // Drives the drag through the helper directly: onMove from position 1 to 0, then clearView
        // to end the drag.
        PdfMergeItemHelper drag = new PdfMergeItemHelper(merge);
        RecyclerView.ViewHolder moved = rv.findViewHolderForAdapterPosition(1);
        assertTrue(drag.onMove(rv, moved, rv.findViewHolderForAdapterPosition(0)));
        drag.clearView(rv, moved);
        merge.findViewById(R.id.activity_pdf_merge_start).performClick();
        File out = new File(result(merge).getPath());
        try (PDDocument d = PDDocument.load(out)) {
            String text = new PDFTextStripper().getText(d);
            assertEquals(2, d.getNumberOfPages());
            // second's text must be present and must come before first's, which proves the dragged
            // order was kept.
            assertTrue(text, text.indexOf("Page of second") >= 0 && text.indexOf("Page of second") < text.indexOf("Page of first"));
        }

        // The same home screen is used again, so the same guest tries a second merge.
        PdfMergeActivity again = mergeScreen(main);
        again.findViewById(R.id.activity_pdf_merge_start).performClick();
        // Waits up to 10000 ms for a dialog that contains dialog_vip_hint_open.
        WaitFor.value("the VIP hint", 10000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_vip_hint_open) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No activity was started, so the merge did not go ahead.
        assertEquals(null, shadowOf(again).peekNextStartedActivity());
    }

    @Test
    public void wordMergeHoldsBothTextsInPickOrder() throws Exception {
        docx("part1.docx", "Opening words");
        docx("part2.docx", "Closing words");
        MainActivity main = home();
        FileListActivity list = tapTile(main, "Word合并");
        // Pick order is part1 then part2; the merged text must keep that order.
        pick(list, "part1.docx");
        pick(list, "part2.docx");
        list.findViewById(R.id.activity_file_list_ok).performClick();
        MergeFileActivity merge = open(list, MergeFileActivity.class);
        merge.findViewById(R.id.activity_merge_file_start_zhuanhuan).performClick();
        File out = new File(result(merge).getPath());
        assertTrue(out.getName(), out.getName().endsWith(".docx"));
        String text = docxText(out);
        assertTrue(text, text.indexOf("Opening words") >= 0 && text.indexOf("Opening words") < text.indexOf("Closing words"));
    }

    @Test
    public void batchOfTwoPdfsToWordGivesTwoDocx() throws Exception {
        pdf("april.pdf", null, "April report");
        pdf("may.pdf", null, "May report");
        FileListActivity list = tapTile(home(), "PDF转Word");
        // Batch mode has to be switched on before picking, so that both PDFs can be chosen.
        list.findViewById(R.id.activity_file_list_piliang).performClick();
        pick(list, "april.pdf");
        pick(list, "may.pdf");
        list.findViewById(R.id.activity_file_list_ok).performClick();
        PdfToWordActivity job = open(list, PdfToWordActivity.class);
        job.findViewById(R.id.doc_convert_start).performClick();
        // The two outputs are looked up as april.docx and may.docx in the folder of the reported
        // result file.
        File last = new File(result(job).getPath());
        assertTrue(docxText(new File(last.getParentFile(), "april.docx")).contains("April report"));
        assertTrue(docxText(new File(last.getParentFile(), "may.docx")).contains("May report"));
    }

    /** CAD转PDF in batch mode takes ten files: the eleventh box ticked is refused and shows unticked. */
    @Test
    public void batchRefusesTheEleventhTickAndLeavesItsBoxEmpty() throws Exception {
        // Eleven one-byte files, plan10.dwg to plan20.dwg, each holding the byte i.
        for (int i = 10; i <= 20; i++) try (FileOutputStream out = new FileOutputStream(phoneFile("plan" + i + ".dwg"))) { out.write(i); }
        FileListActivity list = tapTile(home(), "CAD转PDF");
        list.findViewById(R.id.activity_file_list_piliang).performClick();
        RecyclerView rv = laidOut(list.findViewById(R.id.activity_file_list_rv));
        // Ticks rows 0 to 10, with each click wrapped in a press so it looks like a finger tap.
        for (int i = 0; i < 11; i++) {
            CheckBox box = rv.getChildAt(i).findViewById(R.id.item_files_list3_check);
            box.setPressed(true); // a finger on the box
            box.performClick();
            box.setPressed(false);
        }
        assertEquals("最多可以选择10份文件!", ShadowToast.getTextOfLatestToast());
        // The count stays at 10 after the eleventh tick, and that eleventh box is shown unticked.
        assertEquals(10, list.getDataNumber());
        assertFalse(((CheckBox) rv.getChildAt(10).findViewById(R.id.item_files_list3_check)).isChecked());
    }
}
