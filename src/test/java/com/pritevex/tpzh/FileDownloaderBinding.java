/*
 * Lets a test that downloads run FileDownloader's separate-process service inside the one
 * Robolectric process. bind is called once per test, before the first download starts.
 */
package com.pritevex.tpzh;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * FileDownloader, as App.onCreate sets it up, downloads in FileDownloadService.SeparateProcessService (its own
 * ":filedownloader" process) and binds to it. Robolectric starts no service on bindService (it connects a null binder),
 * so a test that downloads creates the service and hands its binder to the bind. Robolectric also has one process: the
 * service's side and the app's side share FileDownloader's MessageSnapshotFlow, and the service made itself its receiver
 * (in the service process it passes each message on to the app process). The app side's receiver is put back, so the
 * download messages reach the app's listeners as they would after crossing the process boundary. FileDownloader checks
 * the free space before it writes; Robolectric's StatFs reports none unless told, so the disk gets 1 GB free.
 */
final class FileDownloaderBinding {
    /**
     * Not instantiable; bind is used statically.
     */
    private FileDownloaderBinding() {
    }

    static void bind() {
        // The shadow hands the binder only to a bindService for this exact component, so the name
        // must match the service class FileDownloader binds to.
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class);
        // create runs the service's onCreate, so the binder taken below comes from a service that
        // is set up.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        // This must come after the service is created, because creating it replaced the receiver;
        // the other order would leave messages going to the service side.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // Total, free and available block counts are equal, so the root volume reports nothing
        // used.
        ShadowStatFs.registerStats("/", 262144, 262144, 262144);
    }
}
