/*
 * Singleton that owns one FileDownloader task at a time and routes every outcome through deliver.
 * deliver ignores results from any task other than the current one, so a stopped or replaced
 * download cannot reach a newer listener. While no listener is set, the outcome waits in
 * hasResult, resultPath and resultError until setOnDownStatusListen picks it up.
 */
package com.pritevex.tpzh.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.pritevex.tpzh.App;

/**
 * Downloads one file at a time with FileDownloader and reports the result to the listener.
 * Callers set the listener right after startDown, so a result that arrives before it is kept and
 * handed over when the listener is set. Callbacks run on the main thread.
 */
public class DownLoadManager {
    private static volatile DownLoadManager mInstance;
    /**
     * Main-looper handler that posts the early failure, so even that result arrives after
     * startDown returns and after the caller has set its listener.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The current task; deliver compares against it, and it becomes null once a result is
     * delivered or the download is cleared.
     */
    private BaseDownloadTask task;
    private OnDownStatusListen listen;
    /**
     * True while a result waits for a listener; resultPath and resultError hold that result, and a
     * null resultError means success.
     */
    private boolean hasResult;
    private String resultPath;
    private Throwable resultError;

    public interface OnDownStatusListen {
        void onSuccess(String localPath);

        void onError(Throwable e);
    }

    private DownLoadManager() {
    }

    public static DownLoadManager getInstance() {
        if (mInstance == null) {
            synchronized (DownLoadManager.class) {
                if (mInstance == null) {
                    mInstance = new DownLoadManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Starts downloading url to localPath. A download still running from an earlier call is
     * stopped first, and its result is no longer reported.
     */
    public void startDown(final String localPath, String url) {
        // The old task is replaced below, so any late callback from it fails the from != task test
        // in deliver.
        if (task != null) {
            task.pause();
        }
        task = null;
        // The listener from the earlier call is dropped, so callers must set their listener again
        // after every startDown.
        listen = null;
        hasResult = false;
        resultPath = null;
        resultError = null;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(localPath)) {
            // Posted rather than delivered at once, so the listener the caller sets right
            // afterwards receives it. deliver gets null as from, which matches task, since task is
            // null here.
            final Throwable e = new IllegalArgumentException("empty download url or path");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(null, null, e);
                }
            });
            return;
        }
        // Sets up FileDownloader on first use if the application has not already done so.
        if (FileDownloadHelper.getAppContext() == null) {
            FileDownloader.setup(App.getApp());
        }
        task = FileDownloader.getImpl().create(url)
                .setPath(localPath)
                .setForceReDownload(true)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask t, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask t, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void completed(BaseDownloadTask t) {
                        deliver(t, localPath, null);
                    }

                    @Override
                    protected void paused(BaseDownloadTask t, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void error(BaseDownloadTask t, Throwable e) {
                        deliver(t, null, e);
                    }

                    @Override
                    protected void warn(BaseDownloadTask t) {
                        // Another task with the same url and path is still running; this one is
                        // dropped by FileDownloader and would never finish.
                        deliver(t, null, new IllegalStateException("the same download is already running"));
                    }
                });
        task.start();
    }

    public void setOnDownStatusListen(OnDownStatusListen listen) {
        this.listen = listen;
        // A waiting result is handed over once and then cleared, so setting another listener later
        // does not report it twice.
        if (hasResult && listen != null) {
            hasResult = false;
            if (resultError == null) {
                listen.onSuccess(resultPath);
            } else {
                listen.onError(resultError);
            }
            resultPath = null;
            resultError = null;
        }
    }

    /**
     * Cancels the download and forgets the listener. Every running FileDownloader task is paused,
     * which also stops downloads started directly through FileDownloader (the font download).
     */
    public void clearDown() {
        if (task != null) {
            task.pause();
            task = null;
        }
        // pauseAll needs FileDownloader to be set up, so it is skipped when no download has ever
        // started.
        if (FileDownloadHelper.getAppContext() != null) {
            FileDownloader.getImpl().pauseAll();
        }
        listen = null;
        hasResult = false;
        resultPath = null;
        resultError = null;
    }

    private void deliver(BaseDownloadTask from, String path, Throwable e) {
        // Drops results from a task that startDown or clearDown has replaced. For example, if A is
        // paused and B started, a late error from A finds task == B and is ignored.
        if (from != task) {
            return;
        }
        // Cleared before the callback, so the finished task is not paused later by startDown or
        // clearDown.
        task = null;
        if (listen == null) {
            hasResult = true;
            resultPath = path;
            resultError = e;
            return;
        }
        if (e == null) {
            listen.onSuccess(path);
        } else {
            listen.onError(e);
        }
    }
}
