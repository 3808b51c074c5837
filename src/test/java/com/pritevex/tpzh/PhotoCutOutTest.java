package com.pritevex.tpzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.huawei.hms.iap.Iap;
import com.pritevex.tpzh.activity.ui.activity.MainActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.MattingActivity;
import com.pritevex.tpzh.stubserver.StubServer;
import com.pritevex.tpzh.utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/** 抠图 from its 首页 tile and 证件照 from its tile, through STS, OSS and imageseg on the stand-in server, to the saved picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCutOutTest {

    @Before
    public void newUser() throws Exception {
        AsUser.freshInstall();
        SPUtils.getInstance().put("isXieYi", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private MattingActivity mattingFromTile(String photo) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fragment_home_koutu).performClick();
        assertEquals(201, AsUser.pick(main, photo));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MattingActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MattingActivity.class, started).setup().get();
    }

    private static File[] saved() {
        File[] files = new File(MyUtils.getSaveImagePath()).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void cutOutFromTheTileIsSavedAsPngAfterSignInWithPurchase() throws Exception {
        MattingActivity matting = mattingFromTile(AsUser.photo(240, 320));
        View save = matting.findViewById(R.id.activity_matting_save);
        AsUser.await("the cut-out", () -> save.getVisibility() == View.VISIBLE);

        save.performClick();
        Iap.addOwnedPurchaseForTest("{\"productName\":\"永久会员\",\"purchaseState\":0,\"kind\":1,\"developerPayload\":\"50\","
                + "\"purchaseTime\":" + System.currentTimeMillis() + ",\"expirationDate\":" + (System.currentTimeMillis() + 86400_000L * 365 * 50) + "}");
        AsUser.signIn(matting);
        AsUser.await("VIP from the owned purchase", () -> "1".equals(App.isVip));

        save.performClick();
        AsUser.await("the saved cut-out", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_zh_ok2_zh) != null);
        File[] files = saved();
        assertEquals(1, files.length);
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(files[0])) { assertEquals(8, in.read(head)); }
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        Bitmap cut = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(240, cut.getWidth());
        assertEquals(Color.TRANSPARENT, cut.getPixel(2, 2));
        assertEquals(255, Color.alpha(cut.getPixel(120, 300)));
    }

    @Test
    public void refusedUploadShowsTheHintAndSavesNothing() throws Exception {
        StubServer.refuseNextUpload();
        MattingActivity matting = mattingFromTile(AsUser.photo(240, 320));
        AsUser.await("the screen to close", matting::isFinishing);
        assertEquals("图片上传失败，请重新上传", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, matting.findViewById(R.id.activity_matting_save).getVisibility());
        assertEquals(0, saved().length);
    }
}
