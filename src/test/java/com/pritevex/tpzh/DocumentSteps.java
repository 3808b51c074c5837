/*
 * Static helpers that act as a user of the document tools. The file builders write real PDFs
 * (PDFBox) and DOCX files (POI) into Download, where the picker's scan lists them. home starts
 * MainActivity past the terms. tapTile, openList, open, pick and result move between screens by
 * taking the intent one screen started and building the next activity from it. running keeps those
 * controllers so finished screens can be destroyed before the next start; quit clears the list
 * between tests.
 */
package com.pritevex.tpzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.pritevex.tpzh.activity.ui.activity.MainActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ConvertSuccessActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.FileListActivity;
import com.pritevex.tpzh.stubserver.StubServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** What a user does in the document tools: files on the phone, the 首页 tile, the picker row, waiting for the result. */
final class DocumentSteps {
    private DocumentSteps() { }

    /**
     * Controllers built by open, in start order; static, so the list lasts until quit clears it.
     */
    private static final List<ActivityController<?>> running = new ArrayList<>();

    /** A file in the phone's Download folder, where FileListActivity's scan of the storage finds it. */
    static File phoneFile(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        // Created on first use; an existing folder is left as it is.
        dir.mkdirs();
        return new File(dir, name);
    }

    /** A PDF with one page per text; encrypted with userPassword when it is not null. */
    static File pdf(String name, String userPassword, String... pages) throws Exception {
        File f = phoneFile(name);
        // Try-with-resources closes the document even when writing a page or saving throws.
        try (PDDocument d = new PDDocument()) {
            for (String text : pages) {
                PDPage p = new PDPage();
                d.addPage(p);
                try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
                    // Text starts at x 60, y 700 in PDF points measured from the bottom left,
                    // which is near the top of a default page.
                    cs.beginText(); cs.setFont(PDType1Font.HELVETICA, 14); cs.newLineAtOffset(60, 700);
                    cs.showText(text); cs.endText();
                }
            }
            if (userPassword != null) {
                // The owner password is the user password with an "owner-" prefix, so the two
                // always differ. A default AccessPermission grants every permission once the file
                // is opened.
                StandardProtectionPolicy policy = new StandardProtectionPolicy("owner-" + userPassword, userPassword, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                d.protect(policy);
            }
            // Saved after protect, so the file on disk is encrypted whenever a password was given.
            d.save(f);
        }
        return f;
    }

    static File docx(String name, String text) throws Exception {
        File f = phoneFile(name);
        // Both resources close in reverse order, the stream last, after the document has been
        // written into it.
        try (XWPFDocument d = new XWPFDocument(); FileOutputStream out = new FileOutputStream(f)) {
            d.createParagraph().createRun().setText(text);
            d.write(out);
        }
        return f;
    }

    /** The app after the terms were accepted once, on its 首页. */
    static MainActivity home() {
        return home(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static MainActivity home(Intent launch) {
        // Stored before the activity is built, so MainActivity starts past the terms screen.
        SPUtils.getInstance().put("isXieYi", true);
        FileDownloaderBinding.bind();
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** The app's process ends: FileDownloader lets its service go, so the next test binds afresh. */
    static void quit() {
        // The controllers are dropped without being destroyed.
        running.clear();
        FileDownloader.getImpl().unBindService();
    }

    /** Taps the 首页 tile with this label and opens the picker it starts. */
    static FileListActivity tapTile(MainActivity main, String label) throws Exception {
        // Runs pending main-looper work so the home tiles exist before the search.
        ShadowLooper.idleMainLooper();
        // withText returns the nearest clickable ancestor of the label, since the label view
        // itself may carry no click listener.
        View tile = withText(main.findViewById(R.id.fragment_home_pdf_tools), label);
        assertNotNull("tile " + label, tile);
        tile.performClick();
        return openList(main);
    }

    /** Opens the picker started from this screen, once its scan of the phone is shown. */
    static FileListActivity openList(Activity from) throws Exception {
        FileListActivity list = open(from, FileListActivity.class);
        // getMAdapter stays null until the scan has been shown; the wait gives up after 10 s.
        WaitFor.value("the scan", 10000, () -> list.getMAdapter() != null);
        return list;
    }

    /** Starts the activity started last (from any screen), as the system would; screens that finished are destroyed first. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Screens that finished but were not destroyed are torn down first, so their onDestroy
        // runs before the next screen starts.
        for (ActivityController<?> c : running) if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        // Consumes the intent, so the next call opens the next activity started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        // Fails with both class names when a different screen was started.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        running.add(c);
        return c.get();
    }

    /** Taps the row of the named file in the picker. */
    static void pick(FileListActivity list, String name) {
        // The picker's rows exist only after measure and layout, so only rows within the 4000 px
        // height are searched.
        RecyclerView rv = laidOut(list.findViewById(R.id.activity_file_list_rv));
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.item_files_list3_name)).getText().toString())) {
                row.performClick();
                // Runs what the tap posted before returning, so the caller sees its effect.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail(name + " is not listed");
    }

    /** The list drawn on a phone-sized screen, so its rows exist. */
    static RecyclerView laidOut(RecyclerView rv) {
        // An exact 1080 by 4000 px size lays out as many rows as fit in that height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** Waits (running the main looper) until the job screen opens the result screen, and opens it. */
    static ConvertSuccessActivity result(Activity job) throws Exception {
        try {
            // peek leaves the intent in place for open to consume below.
            WaitFor.value("the result", 30000, () -> shadowOf(job).peekNextStartedActivity() != null);
        } catch (AssertionError e) {
            TextView hint = job.findViewById(R.id.doc_hint);
            throw new AssertionError("no result; hint: " + (hint == null ? null : hint.getText()) + "; toast: "
                    + ShadowToast.getTextOfLatestToast() + "; server: " + StubServer.errorLogs());
        }
        return open(job, ConvertSuccessActivity.class);
    }

    /** The latest dialog's text views, joined. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        StringBuilder s = new StringBuilder();
        // Walking from the decor view reaches every text view in the dialog, titles and buttons
        // included.
        texts(d.getWindow().getDecorView(), s);
        return s.toString();
    }

    private static void texts(View v, StringBuilder s) {
        // Depth-first, in child order, with each text followed by a newline.
        if (v instanceof TextView) s.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), s);
    }

    static View withText(View v, String text) {
        // The text must match exactly. The match returns its clickable ancestor, or null when no
        // view up to the root has a listener.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return findClickable(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findClickable(View v) {
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }
}
