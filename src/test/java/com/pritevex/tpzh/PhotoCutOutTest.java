package com.pritevex.tpzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.pritevex.tpzh.activity.ui.activity.MainActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.MattingActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PhotoIDActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PhotoIDDetailActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PhotoSizeChoiceActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PhotoSizeDetailActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PhotoZiDingYiActivity;
import com.pritevex.tpzh.stubserver.StubServer;
import com.pritevex.tpzh.utils.MyUtils;
import com.pritevex.tpzh.widget.TabLayout;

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
        AsUser.ownLifetimeVip();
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
    @Test
    public void idPhotoOfAChosenSizeIsSavedOnTheChosenColour() throws Exception {
        PhotoSizeChoiceActivity choice = sizeChoiceFromTile();
        View oneInch = sizeRow(choice, 1);
        assertEquals("295x413px", ((TextView) oneInch.findViewById(R.id.item_photo_size_list_px)).getText().toString());
        oneInch.performClick();

        PhotoSizeDetailActivity detail = Robolectric.buildActivity(PhotoSizeDetailActivity.class, shadowOf(choice).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.activity_photo_detail_xiangce).performClick();
        assertEquals(201, AsUser.pick(detail, AsUser.photo(300, 400)));
        PhotoIDActivity photo = Robolectric.buildActivity(PhotoIDActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        View frame = photo.findViewById(R.id.activity_photo_detail_image_layout);
        AsUser.await("the cut-out on the frame", () -> isDark(draw(frame), 0.5f, 0.95f));

        photo.findViewById(R.id.activity_photo_bg_lan).performClick();
        photo.findViewById(R.id.activity_photo_id_save).performClick();
        PhotoIDDetailActivity sheet = Robolectric.buildActivity(PhotoIDDetailActivity.class, shadowOf(photo).getNextStartedActivity()).setup().get();
        sheet.findViewById(R.id.activity_photo_id_detail_save).performClick();
        AsUser.await("the saved photo", () -> saved().length == 1);

        Bitmap saved = BitmapFactory.decodeFile(saved()[0].getPath());
        assertEquals(295f / 413f, saved.getWidth() / (float) saved.getHeight(), 0.02f);
        int corner = saved.getPixel(2, 2);
        assertEquals(0x39, Color.red(corner), 12);
        assertEquals(0x56, Color.green(corner), 12);
        assertEquals(0xBE, Color.blue(corner), 12);
        assertTrue("the person is on it", isDark(saved, 0.5f, 0.95f));
    }

    @Test
    public void customSizeTabTakesTheTypedSizeToThePhotoStep() throws Exception {
        PhotoSizeChoiceActivity choice = sizeChoiceFromTile();
        TabLayout tabs = choice.findViewById(R.id.activity_photo_size_choice_tab_layout);
        ((View) tabs.getTabAt(2).getCustomView().getParent()).performClick();
        sizeRow(choice, 0).performClick();
        PhotoZiDingYiActivity custom = Robolectric.buildActivity(PhotoZiDingYiActivity.class, shadowOf(choice).getNextStartedActivity()).setup().get();
        ((TextView) custom.findViewById(R.id.activity_photo_zidingyi_width)).setText("400");
        ((TextView) custom.findViewById(R.id.activity_photo_zidingyi_height)).setText("500");
        custom.findViewById(R.id.activity_photo_zidingyi_start).performClick();
        Intent next = shadowOf(custom).getNextStartedActivity();
        assertEquals(PhotoSizeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("400x500px", next.getStringExtra("px"));
    }

    private static PhotoSizeChoiceActivity sizeChoiceFromTile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fragment_home_zhengjian).performClick();
        return Robolectric.buildActivity(PhotoSizeChoiceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static View sizeRow(PhotoSizeChoiceActivity choice, int position) throws Exception {
        RecyclerView sizes = choice.findViewById(R.id.activity_photo_size_choice_rv);
        AsUser.await("the sizes", () -> sizes.findViewHolderForAdapterPosition(position) != null);
        return sizes.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Bitmap draw(View view) {
        if (view.getWidth() == 0) return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean isDark(Bitmap bitmap, float x, float y) {
        int c = bitmap.getPixel((int) (bitmap.getWidth() * x), (int) (bitmap.getHeight() * y));
        return Color.alpha(c) == 255 && Color.red(c) < 100 && Color.green(c) < 100 && Color.blue(c) < 100;
    }
}
