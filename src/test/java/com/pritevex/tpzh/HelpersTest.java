/*
 * Tests single helpers outside the conversion flows: the group call adapter's row marks, how saved
 * local records become the 文件 tab's list, DownLoadManager's reports against StubServer, and
 * CropImageView's crop after a corner drag. Each test builds only what it needs; only the download
 * test starts StubServer and binds FileDownloader. file writes small files whose content is their
 * own name.
 */
package com.pritevex.tpzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.pritevex.tpzh.activity.ui.activity.MainActivity;
import com.pritevex.tpzh.activity.ui.fragment.kt.FilesFragment;
import com.pritevex.tpzh.adapter.B2BGroupCallListAdapter;
import com.pritevex.tpzh.bean.GroupCallBean;
import com.pritevex.tpzh.bean.FilesListBean;
import com.pritevex.tpzh.manager.DownLoadManager;
import com.pritevex.tpzh.stubserver.StubServer;
import com.pritevex.tpzh.utils.MyUtils;
import com.pritevex.tpzh.utils.imageucrop.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules of the helper classes that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

    private static File file(File dir, String name) throws Exception {
        // mkdirs creates missing parent directories; the content is the name in UTF-8, e.g. a.pdf
        // holds 5 bytes.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(name.getBytes("UTF-8")); }
        return f;
    }

    @Test
    public void groupCallListMarksOnlyTheLastRowAsInCall() {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new B2BGroupCallListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(new GroupCallBean(), new GroupCallBean())));
        // The list is in no window, so it is measured and laid out at 480x800 by hand; without
        // this it would have no child rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // With two rows, only the second, which is the last, shows the in-call mark.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.item_group_call_tonghuazhong).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.item_group_call_tonghuazhong).getVisibility());
    }

    @Test
    public void savedRecordsShowNewestFirstInTheFilesTab() throws Exception {
        SPUtils.getInstance().put("isXieYi", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        File dir = new File(App.APP_DOWN_PATH);
        File a = file(dir, "a.pdf"), b = file(dir, "b.png"), c = file(dir, "c.txt");
        MyUtils.saveLocalData("k1", "pdf2word", a.getPath());
        // The sleeps give each record a distinct time stamp, so the newest-first order is fixed.
        Thread.sleep(3);
        MyUtils.saveLocalData("k2", "img2img", b.getPath());
        Thread.sleep(3);
        MyUtils.saveLocalData("k3", "txt2pdf", c.getPath());
        Thread.sleep(3);
        MyUtils.saveLocalData("k4", "pdf2word", a.getPath()); // made again: replaces its record and is the newest
        // c.txt is deleted after its record was saved, so that record now points to a missing
        // file.
        assertTrue(c.delete());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_files).performClick();
        // The fragment counts as ready once it has an adapter, and WaitFor.value returns it.
        FilesFragment files = WaitFor.value("the list", 5000, () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof FilesFragment && ((FilesFragment) f).getMAdapter() != null) return (FilesFragment) f;
            return null;
        });
        List<String> shown = new ArrayList<>();
        for (FilesListBean.Data.mData d : files.getFileList()) shown.add(d.getNew_file_name() + "/" + d.getFile_key());
        // k4 replaced k1 for a.pdf and the c.txt record was dropped, leaving two records, newest
        // first.
        assertEquals("[a.pdf/k4, b.png/k2]", shown.toString());
        assertFalse("a missing file's record is dropped", SPUtils.getInstance().getString("saveLocalData").contains("c.txt"));
    }

    @Test
    public void downloadManagerReportsSuccessAndFailure() throws Exception {
        StubServer.start();
        StubServer.reset();
        // Bound before the first startDown, so FileDownloader's connection reaches the created
        // service.
        FileDownloaderBinding.bind();
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        List<String> reports = new ArrayList<>();
        DownLoadManager.OnDownStatusListen listen = new DownLoadManager.OnDownStatusListen() {
            @Override public void onSuccess(String localPath) { reports.add("ok " + localPath); }
            @Override public void onError(Throwable e) { reports.add("error " + e); }
        };
        String ok = new File(dir, "head.png").getPath(), missing = new File(dir, "none.png").getPath();

        DownLoadManager.getInstance().startDown(ok, "http://" + StubServer.APP + "/avatar/local-open-id.png");
        // The listener is set just after startDown; the download finishes asynchronously, so its
        // report still reaches the listener.
        DownLoadManager.getInstance().setOnDownStatusListen(listen);
        WaitFor.value("the download", 10000, () -> reports.size() == 1);
        assertEquals("ok " + ok, reports.get(0));
        // The test expects the avatar to decode 160 pixels wide, which shows the server's image
        // bytes were written to the path.
        assertEquals(160, BitmapFactory.decodeFile(ok).getWidth());

        // The server has no avatar at this path, so the report starts with "error " and no file is
        // left at the target.
        DownLoadManager.getInstance().startDown(missing, "http://" + StubServer.APP + "/avatar/nobody.png");
        DownLoadManager.getInstance().setOnDownStatusListen(listen);
        WaitFor.value("the failed download", 10000, () -> reports.size() == 2);
        assertTrue(reports.get(1), reports.get(1).startsWith("error "));
        assertFalse(new File(missing).exists());
    }

    @Test
    public void cropGivesTheFramedPixelsAfterACornerDrag() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        Bitmap bm = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.BLUE);
        bm.setPixel(100, 100, Color.GREEN);
        int[] reported = new int[2];
        view.setOnCropSizeListener((w, h) -> { reported[0] = w; reported[1] = h; });
        view.setDrawable(bm, 200, 100); // centred: bitmap (100,100)-(300,200)
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600); // scale 2: the frame's bottom-right corner is at (600, 400) on screen

        touch(view, MotionEvent.ACTION_DOWN, 600, 400);
        // Dragging the corner by (100, 40) on screen is (50, 20) in the bitmap at scale 2, so the
        // frame grows from 200x100 to 250x120.
        touch(view, MotionEvent.ACTION_MOVE, 700, 440);
        touch(view, MotionEvent.ACTION_UP, 700, 440);

        Bitmap crop = view.getCropImage();
        assertEquals(250, crop.getWidth());
        assertEquals(120, crop.getHeight());
        assertEquals(250, reported[0]);
        assertEquals(120, reported[1]);
        // The top-left corner did not move from bitmap (100,100), so the crop's first pixel is the
        // green one set there.
        assertEquals(Color.GREEN, crop.getPixel(0, 0));
    }

    private static void touch(View v, int action, float x, float y) {
        // Each event uses the same current time for down time and event time.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        // The event goes straight to onTouchEvent rather than through dispatch, and is recycled
        // afterwards.
        v.onTouchEvent(e);
        e.recycle();
    }
}
