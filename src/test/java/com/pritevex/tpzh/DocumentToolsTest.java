/*
 * Drives each document tool as a guest would. A file is put on the phone, its 首页 tile opens the
 * file list, the file is picked, and the tool screen is opened and started. The output is then
 * read back with PDFBox or POI to check its content. Each test starts and resets StubServer first
 * and calls quit afterwards, so no conversion record or queued failure carries over to the next
 * test. The helpers start and convert chain these shared steps, while entries and text read ZIP
 * results and PDF streams. Refusal cases check a dialog, a toast or a hint, and that the list
 * started no screen.
 */
package com.pritevex.tpzh;

import static com.pritevex.tpzh.DocumentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.pritevex.tpzh.activity.ui.activity.MainActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ConvertSuccessActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.FileListActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PdfCompressActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PdfSplitActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PdfToImageActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PdfToWordActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.TbsWebviewActivity;
import com.pritevex.tpzh.stubserver.StubServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** The document tools from their 首页 tile to the result, as a new guest uses them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DocumentToolsTest {

    @Before
    public void server() throws Exception {
        // start comes before reset so the server is running when its state is cleared for this
        // test.
        StubServer.start();
        StubServer.reset();
    }

    @After
    public void quitApp() {
        // Runs after every test, whether it passed or failed.
        quit();
    }

    /** Tile, pick the file, start: the tool screen at work. */
    private static <T extends Activity> T start(String tile, String file, Class<T> screen) throws Exception {
        // tapTile returns the file list that the tile opened; pick chooses the file there; open
        // returns the screen the list started, typed as screen.
        FileListActivity list = tapTile(home(), tile);
        pick(list, file);
        T job = open(list, screen);
        // The compress screen has its own start button id, while every other tool here uses
        // doc_convert_start, so the screen class passed in decides which button is clicked.
        job.findViewById(job instanceof PdfCompressActivity ? R.id.activity_pdf_compress_ok : R.id.doc_convert_start).performClick();
        return job;
    }

    private static File convert(String tile, String file, Class<? extends Activity> screen) throws Exception {
        // result returns the result screen, and its getPath names the converted file on disk, so
        // the caller gets a File it can open directly.
        return new File(result(start(tile, file, screen)).getPath());
    }

    private static String text(InputStream pdf) throws Exception {
        // try-with-resources closes the loaded document even if text extraction throws.
        try (PDDocument d = PDDocument.load(pdf)) { return new PDFTextStripper().getText(d); }
    }

    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) { for (ZipEntry e : Collections.list(z.entries())) names.add(e.getName()); }
        // Sorting makes toString independent of the order the entries were written, so a test can
        // compare against a fixed string such as "[slides_1.jpg, slides_2.jpg]".
        Collections.sort(names);
        return names;
    }

    @Test
    public void pdfToWordGivesDocxWithTheText() throws Exception {
        // As pdf is used in this class, null means no password and each further argument becomes
        // one page's text, so this file has two pages.
        pdf("report.pdf", null, "First page text", "Second page text");
        File out = convert("PDF转Word", "report.pdf", PdfToWordActivity.class);
        // The file name is the assertion message, so a failure shows which extension came back.
        assertTrue(out.getName(), out.getName().endsWith(".docx"));
        try (XWPFDocument d = new XWPFDocument(new FileInputStream(out))) {
            String text = new XWPFWordExtractor(d).getText();
            // Both pages' text must appear, so a result holding only the first page fails.
            assertTrue(text, text.contains("First page text") && text.contains("Second page text"));
        }
    }

    @Test
    public void pdfToImagesGivesOnePicturePerPage() throws Exception {
        pdf("slides.pdf", null, "one", "two");
        File out = convert("PDF转图片", "slides.pdf", PdfToImageActivity.class);
        // Two pages must give exactly two images in one ZIP, named from the source name plus a
        // 1-based page number.
        assertEquals("[slides_1.jpg, slides_2.jpg]", entries(out).toString());
    }

    @Test
    public void splitPutsPagesOneAndTwoApart() throws Exception {
        pdf("book.pdf", null, "Alpha", "Beta");
        FileListActivity list = tapTile(home(), "PDF拆分");
        pick(list, "book.pdf");
        PdfSplitActivity job = open(list, PdfSplitActivity.class);
        ((EditText) job.findViewById(R.id.doc_convert_edit)).setText("1,2");
        // The "1,2" typed above must be set before start, since the job reads the field when it
        // begins.
        job.findViewById(R.id.doc_convert_start).performClick();
        File zip = new File(result(job).getPath());
        assertEquals("[book_1.pdf, book_2.pdf]", entries(zip).toString());
        try (ZipFile z = new ZipFile(zip)) {
            // trim drops the line endings PDFTextStripper writes around page text, so each part
            // can be compared with its exact page text.
            assertEquals("Alpha", text(z.getInputStream(z.getEntry("book_1.pdf"))).trim());
            assertEquals("Beta", text(z.getInputStream(z.getEntry("book_2.pdf"))).trim());
        }
    }

    @Test
    public void compressGivesASmallerPdf() throws Exception {
        // phoneFile gives the File that pick later finds under this name; here the PDF is written
        // with PDFBox directly instead of through pdf.
        File in = phoneFile("scan.pdf");
        BufferedImage noise = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(1);
        // Random pixels from a fixed seed give the same image on every run; noise stored
        // losslessly makes a large input that a smaller encoding can shrink.
        for (int y = 0; y < 500; y++) for (int x = 0; x < 500; x++) noise.setRGB(x, y, r.nextInt());
        try (PDDocument d = new PDDocument()) {
            PDPage p = new PDPage();
            d.addPage(p);
            // At (50, 200) with size 500x500, the image fits inside the default PDPage, since 550
            // and 700 stay within its width and height, and it is the page's only content.
            try (PDPageContentStream cs = new PDPageContentStream(d, p)) { cs.drawImage(LosslessFactory.createFromImage(d, noise), 50, 200, 500, 500); }
            d.save(in);
        }
        File out = convert("PDF压缩", "scan.pdf", PdfCompressActivity.class);
        assertTrue(out.getName(), out.getName().endsWith(".pdf"));
        // The output must be under half the input, not merely smaller; with integer division an
        // 800001-byte input gives 400000, so the output must be 399999 bytes or less.
        assertTrue(out.length() + " < " + in.length(), out.length() < in.length() / 2);
        // Compression must keep the single page.
        try (PDDocument d = PDDocument.load(out)) { assertEquals(1, d.getNumberOfPages()); }
    }

    /** PDF解密: the picked file asks its password, the job removes it. */
    @Test
    public void decryptWithThePasswordGivesAnOpenPdf() throws Exception {
        // The same password locks the file and is typed into the dialog below.
        pdf("locked.pdf", "s3cret", "Locked words");
        FileListActivity list = tapTile(home(), "PDF解密");
        pick(list, "locked.pdf");
        // Picking a locked file shows the password dialog rather than opening a screen; this
        // dialog is the latest one.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.dialog_pwd_edit_edit)).setText("s3cret");
        ask.findViewById(R.id.dialog_pwd_edit_ok).performClick();
        // The PDF解密 tile runs in PdfToWordActivity, the same screen class the PDF转Word test uses.
        PdfToWordActivity job = open(list, PdfToWordActivity.class);
        job.findViewById(R.id.doc_convert_start).performClick();
        File out = new File(result(job).getPath());
        try (PDDocument d = PDDocument.load(out)) {
            // Both the missing encryption and the readable text are checked, so an unchanged copy
            // of the locked file fails the test.
            assertFalse(d.isEncrypted());
            assertTrue(new PDFTextStripper().getText(d).contains("Locked words"));
        }
    }

    @Test
    public void wrongPasswordKeepsTheDialogAndOpensNothing() throws Exception {
        pdf("locked.pdf", "s3cret", "Locked words");
        // The password is asked on pick for PDF转Word too, not only from the PDF解密 tile.
        FileListActivity list = tapTile(home(), "PDF转Word");
        pick(list, "locked.pdf");
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.dialog_pwd_edit_edit)).setText("guess");
        ask.findViewById(R.id.dialog_pwd_edit_ok).performClick();
        assertTrue(ask.isShowing());
        assertEquals(View.VISIBLE, ask.findViewById(R.id.dialog_pwd_edit_hint).getVisibility());
        // A null next activity means the list started no screen after the wrong password.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void fileOverTheGuestLimitIsRefused() throws Exception {
        // setLength grows the file to 100*1024*1024+1 = 104857601 bytes, one byte over 100 MiB,
        // without writing a real PDF; the refusal therefore comes from the size alone.
        try (RandomAccessFile f = new RandomAccessFile(phoneFile("huge.pdf"), "rw")) { f.setLength(100L * 1024 * 1024 + 1); }
        FileListActivity list = tapTile(home(), "PDF转Word");
        pick(list, "huge.pdf");
        // The dialog text is also the message, so a failure shows what the dialog said.
        assertTrue(dialogText(), dialogText().contains("100M"));
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void splitRefusesAOnePagePdf() throws Exception {
        pdf("single.pdf", null, "Only page");
        FileListActivity list = tapTile(home(), "PDF拆分");
        pick(list, "single.pdf");
        // A one-page file is refused with this toast at pick time, before any screen opens.
        assertEquals("文档页数少于2页,不能进行拆分！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** The server's job fails: the screen stays with the contact hint and the record is marked failed. */
    @Test
    public void failedConversionShowsTheContactHint() throws Exception {
        pdf("report.pdf", null, "Text");
        StubServer.failNextConversion();
        PdfToWordActivity job = start("PDF转Word", "report.pdf", PdfToWordActivity.class);
        TextView hint = job.findViewById(R.id.doc_hint);
        // The failure arrives asynchronously, so the test polls for up to 20 s instead of checking
        // once.
        WaitFor.value("the hint", 20000, () -> hint.getVisibility() == View.VISIBLE);
        assertTrue(hint.getText().toString(), hint.getText().toString().contains("联系客服"));
        // The record is looked up by the screen's getFileKey and must reach status "2" within a
        // separate 5 s wait after the hint has shown.
        WaitFor.value("the failed record", 5000, () -> "2".equals(StubServer.document(job.getFileKey()).get("status")));
        assertNull(shadowOf(job).getNextStartedActivity());
    }

    /** The result's download fails on two screens in turn: each 重新下载 shows its progress on the screen in front. */
    @Test
    public void reDownloadOnALaterScreenShowsThere() throws Exception {
        pdf("report.pdf", null, "Text");
        // Two rounds make the second 重新下载 happen on a new PdfToWordActivity after the first one
        // has finished.
        for (int run = 0; run < 2; run++) {
            StubServer.reset(); // a new day: the guest's free conversion again
            // Any request whose path contains /files/ fails, so the result's download fails and
            // the re-download offer appears; it is set again after each reset.
            StubServer.failRequests("/files/");
            PdfToWordActivity job = start("PDF转Word", "report.pdf", PdfToWordActivity.class);
            View redown = job.findViewById(R.id.doc_redown);
            WaitFor.value("the re-download offer", 20000, () -> redown.getVisibility() == View.VISIBLE);
            redown.performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // The dialog's context wraps an activity, and its base context must be this round's
            // screen, so a progress dialog shown on the finished first screen fails round two.
            assertEquals(job, ((android.content.ContextWrapper) progress.getContext()).getBaseContext());
            // /files/ still fails, so the re-download fails as well and its progress dialog
            // closes.
            WaitFor.value("the download failed again", 20000, () -> !progress.isShowing());
            // Finishing this screen puts the next round's screen in front.
            job.finish();
        }
    }

    /** Word转PDF of English and Chinese text, then the result opened from the result screen is read in the preview. */
    @Test
    public void wordToPdfAndReadingTheResult() throws Exception {
        // The text mixes Latin and Chinese, so both scripts must come through into the PDF's
        // extracted text.
        docx("letter.docx", "Dear reader, 亲爱的读者");
        // Word转PDF also runs on the PdfToWordActivity screen class.
        ConvertSuccessActivity done = result(start("Word转PDF", "letter.docx", PdfToWordActivity.class));
        File out = new File(done.getPath());
        // The output keeps the base name of the input and takes the .pdf extension.
        assertEquals("letter.pdf", out.getName());
        assertTrue(text(new FileInputStream(out)).contains("Dear reader, 亲爱的读者"));

        done.findViewById(R.id.activity_convert_success_open).performClick();
        TbsWebviewActivity preview = open(done, TbsWebviewActivity.class);
        LinearLayout content = preview.findViewById(R.id.activity_tbs_webview_content);
        TextView text = preview.findViewById(R.id.activity_tbs_webview_text);
        // The preview either adds page views to content or fills the text view, so the wait ends
        // on either outcome.
        WaitFor.value("the pages", 10000, () -> content.getChildCount() > 1 || text.getText().length() > 0);
        assertTrue("a page or its text", content.getChildCount() > 1 || text.getText().toString().contains("Dear reader"));
        // The preview's title shows the file name.
        assertEquals("letter.pdf", ((TextView) preview.findViewById(R.id.doc_title_text)).getText().toString());
    }

    /**
     * Another app shares a file (a content:// stream): the app copies it in and shows it in the preview. With the app
     * running, a PDF viewed from another app arrives as a new intent and opens in the preview too.
     */
    @Test
    public void fileFromAnotherAppReachesThePreview() throws Exception {
        // The ids 7 and 8 only keep the two content URIs distinct.
        Uri shared = fromAnotherApp("7", "notes.txt", new ByteArrayInputStream("shared text".getBytes(StandardCharsets.UTF_8)));
        // The share is addressed to MainActivity by explicit class name and carries the URI in
        // EXTRA_STREAM, with a text MIME type.
        MainActivity main = home(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, shared)
                .setClassName("com.pritevex.tpzh", MainActivity.class.getName()));
        TbsWebviewActivity preview = open(main, TbsWebviewActivity.class);
        assertEquals("notes.txt", ((TextView) preview.findViewById(R.id.doc_title_text)).getText().toString());
        // The preview shows the shared words, so the stream registered for the URI was read and
        // copied in.
        assertEquals("shared text", ((TextView) preview.findViewById(R.id.activity_tbs_webview_text)).getText().toString());

        // pdf returns the File it wrote, and its bytes become the content behind the second URI.
        Uri viewed = fromAnotherApp("8", "invoice.pdf", new FileInputStream(pdf("invoice-src.pdf", null, "Invoice")));
        // callActivityOnNewIntent hands the view intent to the MainActivity already running
        // instead of building a new one.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main,
                new Intent(Intent.ACTION_VIEW, viewed).setClassName("com.pritevex.tpzh", MainActivity.class.getName()));
        // open is called on main again and returns the preview started by the new intent.
        preview = open(main, TbsWebviewActivity.class);
        assertEquals("invoice.pdf", ((TextView) preview.findViewById(R.id.doc_title_text)).getText().toString());
    }

    private static Uri fromAnotherApp(String id, String name, InputStream content) {
        // Only the id differs between the URIs this builds, so each call needs its own id.
        Uri uri = Uri.parse("content://com.other.app.files/shared/" + id);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, content);
        // A query on the URI gets a cursor that claims a first row and returns name for every
        // column, so a display-name lookup gets the file name whatever column index it asks for.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return name; }
            // close does nothing, so the app may close the cursor without error.
            @Override public void close() { }
        });
        return uri;
    }
}
