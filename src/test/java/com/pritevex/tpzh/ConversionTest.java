/*
 * Each test builds ImageGeShiActivity with a real 40×30 JPEG and the extras MainActivity passes,
 * taps convert, and waits on StubServer for the outcome. FileDownloaderBinding.bind runs before
 * every test, as DocumentSteps.home does before the app starts. The first test follows a success
 * through the download, the server record and the free-use counter. The second follows a failed
 * conversion through the error log, the counts and the hint shown.
 */
package com.pritevex.tpzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pritevex.tpzh.activity.ui.activity.kt.ConvertSuccessActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ImageGeShiActivity;
import com.pritevex.tpzh.bean.FileInForBean;
import com.pritevex.tpzh.retrofitService.ApiManage;
import com.pritevex.tpzh.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

/** A server conversion through UpSingleFileManager, as the image-format screen starts it for a guest. */
@RunWith(RobolectricTestRunner.class)
public class ConversionTest {

    @Before
    public void server() throws Exception {
        StubServer.start();
        StubServer.reset();
        FileDownloaderBinding.bind();
        App.mianfeiwenjian = 0; // a static: the free uses the server counted for an earlier test's device
    }

    /** The screen as MainActivity opens it for one picked JPEG under "JPG转PNG". */
    private static ImageGeShiActivity open() throws Exception {
        // Written to the app's external files folder; the name photo.jpg determines the expected
        // output name photo.png.
        File jpg = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.jpg");
        // A blank RGB image; only its width and height are checked after conversion.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        FileInForBean bean = new FileInForBean();
        bean.setPath(jpg.getPath());
        bean.setName(jpg.getName());
        bean.setSize(jpg.length());
        bean.setTime(jpg.lastModified());
        // "data" carries the FileInForBean as JSON, with an empty password.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGeShiActivity.class)
                .putExtra("data", new Gson().toJson(bean)).putExtra("password", "").putExtra("title", "JPG转PNG");
        return Robolectric.buildActivity(ImageGeShiActivity.class, intent).setup().get();
    }

    @Test
    public void convertsDownloadsAndCountsTheFreeUse() throws Exception {
        ImageGeShiActivity screen = open();
        screen.findViewById(R.id.activity_image_geshi_ok).performClick();
        // Waits up to 30 s for the screen to start another activity.
        Intent success = WaitFor.value("the success screen", 30000, () -> shadowOf(screen).getNextStartedActivity());

        assertEquals(ConvertSuccessActivity.class.getName(), success.getComponent().getClassName());
        File out = new File(success.getStringExtra("path"));
        // The output lands in App.APP_DOWN_PATH under the same base name with the png extension.
        assertEquals(new File(App.APP_DOWN_PATH, "photo.png"), out);
        BufferedImage png = ImageIO.read(out);
        assertEquals(40, png.getWidth());
        assertEquals(30, png.getHeight());
        assertTrue(screen.isFinishing());
        // The "filekey" extra names the server record. It must be marked recorded, with status "3"
        // and the original file name.
        Map<String, Object> record = StubServer.document(success.getStringExtra("filekey"));
        assertEquals(true, record.get("recorded"));
        assertEquals("3", record.get("status"));
        assertEquals("photo.jpg", record.get("file_name"));

        // getcount now counts this guest's free use, so the next start offers VIP instead of converting
        ImageGeShiActivity again = open();
        // mianfeiwenjian updates asynchronously after the screen opens. Tapping before it reads 1
        // could start a second conversion instead of showing the VIP hint.
        WaitFor.value("the free-use count", 5000, () -> App.mianfeiwenjian == 1);
        again.findViewById(R.id.activity_image_geshi_ok).performClick();
        // The dialog_vip_hint_exit view existing in the latest dialog identifies it as the VIP
        // hint.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_vip_hint_exit));
    }

    @Test
    public void aFailedConversionIsMarkedFailedAndLogged() throws Exception {
        // Only the next conversion fails; later ones in the same test would succeed.
        StubServer.failNextConversion();
        ImageGeShiActivity screen = open();
        screen.findViewById(R.id.activity_image_geshi_ok).performClick();
        Map<String, String> log = WaitFor.value("the error log", 30000,
                () -> StubServer.errorLogs().isEmpty() ? null : StubServer.errorLogs().get(0));

        assertEquals("转换文件错误==转换失败", log.get("error_data"));
        String device = App.getApp().getImei();
        // The two calls differ only in the last argument: "0" counts every record of the device,
        // "1" only the effective ones.
        assertEquals(1, ApiManage.getApi().getCount(device, "0", "0", "", "0").blockingFirst().getData()); // the record
        assertEquals(0, ApiManage.getApi().getCount(device, "0", "0", "", "1").blockingFirst().getData()); // not effective: failed
        TextView hint = screen.findViewById(R.id.activity_image_geshi_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertTrue(hint.getText().toString().contains("转换遇到问题"));
        // A failed conversion starts no result screen.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
