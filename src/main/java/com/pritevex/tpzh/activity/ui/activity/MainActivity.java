/*
 * Hosts the main screen: three tab fragments switched by a radio group, plus the route from a
 * chosen feature title to an image picker and from the picked images to the matching feature
 * screen. A feature starts in showSelectXiangCeDialog, showChoiceSelectDialog, paizhao, xiangce or
 * onNewIntent, which store the title in pickTitle and turn it into a request code.
 * onActivityResult reads that code, and for the shared codes 188 and 204 also pickTitle, wraps
 * each picked file in a FileInForBean serialized with Gson and starts the next activity. When
 * storage permission is missing, pickTitle and paizhao survive the request so
 * onRequestPermissionsResult can reopen the camera or gallery. The class also runs account sign-in
 * and refresh through ApiManage, a server version check that downloads an APK and installs it only
 * after an MD5 and signing check, the HMS app update check, consent and phone-binding dialogs, and
 * EventBus handling of payment, badge and sign-out events.
 */
package com.pritevex.tpzh.activity.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.google.gson.Gson;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.itextpdf.text.pdf.PdfReader;
import com.pritevex.tpzh.App;
import com.pritevex.tpzh.R;
import com.pritevex.tpzh.activity.ui.activity.kt.ImageCropActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ImageSignActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ImageSizeActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ImageGeShiActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ImageSelectActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ImageSizePiLiangActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.ImageToPdfActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.LookTextActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.MattingActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PdfCompressActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PhotoSizeChoiceActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.TbsWebviewActivity;
import com.pritevex.tpzh.activity.ui.fragment.kt.FilesFragment;
import com.pritevex.tpzh.activity.ui.fragment.kt.HomePageFragment;
import com.pritevex.tpzh.activity.ui.fragment.kt.MyFragment;
import com.pritevex.tpzh.base.BaseActivity;
import com.pritevex.tpzh.base.BasePresent;
import com.pritevex.tpzh.bean.BaseSocketBean;
import com.pritevex.tpzh.bean.FileInForBean;
import com.pritevex.tpzh.bean.HuaWeiInForBean;
import com.pritevex.tpzh.bean.UpDataBean;
import com.pritevex.tpzh.event.MainEvent;
import com.pritevex.tpzh.event.MyEvent;
import com.pritevex.tpzh.manager.CountDownManager;
import com.pritevex.tpzh.manager.FilesImageManager;
import com.pritevex.tpzh.manager.HuaWeiManager;
import com.pritevex.tpzh.retrofitService.ApiManage;
import com.pritevex.tpzh.utils.Files;
import com.pritevex.tpzh.utils.MyLogUtils;
import com.pritevex.tpzh.utils.MyToastUtils;
import com.pritevex.tpzh.utils.MyUtils;
import com.pritevex.tpzh.widget.RecordClickSpan;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ScreenUtils;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Dialogs live in fields, are created on first use and then reused. Each show() is followed by
 * setting the window's content view and attaching fresh listeners, so views and handlers always
 * belong to the latest call.
 */
public class MainActivity extends BaseActivity<BasePresent> {
    /**
     * Tab selector. Its checked id drives every tab switch, through the listener set in onCreate.
     */
    RadioGroup main_radiogroup;
    RadioButton main_shouye;
    RadioButton main_files;
    /**
     * Badge view. It is shown when the isShowRead preference is true at start, and toggled later
     * by the read and unread events in mainEvent.
     */
    View main_read_view;
    /**
     * Tab fragments keyed 0, 1 and 2 in radio order. initFrag fills them once and checkNumber
     * looks them up, so any other key yields null.
     */
    private HashMap<Integer, Fragment> fragments;
    /**
     * Index of the tab now shown. The change listener compares against it, so checking the current
     * tab again starts no transaction.
     */
    int oldCheckNumber = 0;
    /**
     * Starts as a bare Fragment that is never added, so the first switchFragment call has
     * something to hide before the home tab exists.
     */
    private Fragment currentFragment = new Fragment();
    /*dialog*/
    AlertDialog dlg;//密码框
    AlertDialog upDataDlg;//更新
    AlertDialog hintDialog;//操作
    AlertDialog yinsiDialog;//隐私协议
    AlertDialog adDialog;
    AlertDialog selectDialog;
    /*********/
    private long startTime;
    /**
     * Epoch milliseconds of the last back press that showed the exit toast. The starting value of
     * 0 makes the first press always show the toast.
     */
    long touchTime = 0;
    /**
     * Storage permissions passed to MyUtils.requestPermissions from every picker and update entry
     * point.
     */
    String[] permissions = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Whether the password field shows plain text. It is flipped after each tap on the eye icon.
     */
    boolean isSelectEye = false;
    /**
     * Eye icon bitmap and its drawable. creatViewImage replaces them on each tap, and they are
     * recycled when the password dialog closes.
     */
    Bitmap bitmap = null;
    BitmapDrawable bitmapDrawable = null;

    boolean isQuanXian = true;//更新权限
    /**
     * Seconds left before a new SMS code can be requested. It is set to 60 and lowered by one on
     * each tick.
     */
    private int time = 0;
    /**
     * Interval subscription of the code countdown, kept so that the tick reaching 0 can dispose
     * it.
     */
    Disposable subscribe = null;
    boolean mHasShowDownloadActive = false;
    View layout_status_height;

    /**
     * Each gallery entry point sets this to 1 before its permission check. Only
     * onRequestPermissionsResult reads it.
     */
    private int paizhao = 3;
    /**
     * Feature title of the pending pick. It survives the picker round trip so onActivityResult can
     * tell apart the features that share codes 188 and 204.
     */
    private String pickTitle = "";
    AlertDialog choiceDialog;
    /**
     * Holds 更新 after the update button asks for permission, which sends the next grant back to
     * that button.
     */
    private String title = "";

    /**
     * Confirm button from the latest showUpDataDialog call. It is clicked from code once
     * permission is granted.
     */
    TextView updaText = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main_radiogroup = findViewById(R.id.main_radiogroup);
        main_radiogroup.setVisibility(View.VISIBLE);
        main_files = findViewById(R.id.main_files);
        main_shouye = findViewById(R.id.main_shouye);
        main_read_view = findViewById(R.id.main_read_view);

        // The left margin is two thirds of the screen width minus a twelfth, in integer pixels. On
        // a 1080 px screen, 1080/3*2 = 720 and 1080/12 = 90, so the badge starts at 630 px with a
        // 5 px top margin. The params object is changed in place.
        int screenWidth = ScreenUtils.getScreenWidth(this);
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) main_read_view.getLayoutParams();
        layoutParams.setMargins(screenWidth/3*2-screenWidth/12,5,0,0);

        fragments = new HashMap<>();
        // Home is the first tab shown, so its id is recorded before initFrag adds it.
        oldId = R.id.main_shouye;
        // Must follow the map creation above, because it fills the map and shows the home tab.
        initFrag();

        // A file handed in by another app is copied into this activity's own intent as isFenXiang,
        // path and an empty password. The preview below and the consent dialog's accept button
        // then read one set of extras.
        String sharedPath = TbsWebviewActivity.receivedPath(this, getIntent());
        if (sharedPath != null) getIntent().putExtra("isFenXiang", true).putExtra("path", sharedPath).putExtra("password", "");
        // Opens the preview straight away. When consent is still missing, accepting the consent
        // dialog also starts the preview from these same extras.
        if(getIntent().getBooleanExtra("isFenXiang",false)){
            Intent intent = new Intent(MainActivity.this,TbsWebviewActivity.class);
            intent.putExtra("path",getIntent().getStringExtra("path"));
            intent.putExtra("password",getIntent().getStringExtra("password"));
            intent.putExtra("title","预览");
            startActivity(intent);
        }
        if (spUtils.getBoolean("isShowRead",false)){
            main_read_view.setVisibility(View.VISIBLE);
        }

        // Each branch records the checked id and switches only when the tab index differs. Ids
        // other than the three buttons are ignored.
        main_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.main_shouye:
                        oldId = R.id.main_shouye;
                        if (oldCheckNumber!=0){
                            checkNumber(0);
                        }
                        break;
                    case R.id.main_files:
                        oldId = R.id.main_files;
                        if (oldCheckNumber!=1){
                            checkNumber(1);
                        }
                        break;
                    case R.id.main_my:
                        oldId = R.id.main_my;
                        if (oldCheckNumber!=2){
                            checkNumber(2);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Both branches assign the same pair of read and write storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            permissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            permissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        // A token saved by an earlier sign-in is restored into the app object, so onStart can
        // refresh account info without a new sign-in.
        if (!TextUtils.isEmpty(spUtils.getString("token"))){
            mApp.setToken(spUtils.getString("token"));
        }

        if(getIntent().getBooleanExtra("isFlies",false)){
            // Checking the files radio button lets the change listener switch the tab, as
            // onNewIntent does, so the home button can switch back.
            main_files.setChecked(true);
        }

        // Logs every entry of the device info array, one line each.
        String[] s = MyUtils.getDeviceInfor(this);
        for (int i = 0; i < s.length; i++) {
            MyLogUtils.testLog("设备=="+s[i]);
        }
        MobclickAgent.onEvent(this,"main_page");

        // Clears the image cache folder on every creation, as onDestroy does on teardown, so
        // cached images last no longer than one life of this screen.
        MyUtils.deleteFileInPath(App.APP_IMAGE_CACHE_PATH,false);

        // The HMS manager is set up before the app update check. The callback holds this activity
        // only through a weak reference.
        HuaWeiManager.init(MainActivity.this);
        checkUpdate(new Callback(MainActivity.this));
        // Consent is asked on each creation until the accept button stores isXieYi. The sign-out
        // event sets it back to false.
        if (!spUtils.getBoolean("isXieYi",false)){
            showYinSiDialog();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so account info is refreshed each time the screen returns while a
        // token is held. A failed refresh clears the token, which stops these calls.
        if (!TextUtils.isEmpty(mApp.getToken())){
            getInFor("1");
        }
    }
    /**
     * Only 0, 1 and 2 are map keys. The index is stored after the switch so the listener's
     * comparison sees the tab now shown.
     */
    private void checkNumber(int n) {
        switchFragment(fragments.get(n));
        oldCheckNumber=n;
    }
    /**
     * 切换fragment
     */
    private void switchFragment(Fragment fragment) {
        // Each fragment is added to fragment_content only on its first switch. Later switches just
        // show it, so each tab keeps its instance and views while hidden.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fragment.isAdded()) {
            // commitAllowingStateLoss does not throw when called after the state was saved. The
            // cost is that this change may be lost if the activity is restored.
            transaction
                    .hide(currentFragment)
                    .add(R.id.fragment_content, fragment)
                    .commitAllowingStateLoss();
        } else {
            transaction
                    .hide(currentFragment)
                    .show(fragment)
                    .commitAllowingStateLoss();
        }
        // The new fragment becomes the one the next switch hides.
        currentFragment = fragment;
    }
    /**
     * 初始化fragment
     */
    private void initFrag() {
        // Keys follow radio order: home 0, files 1, my 2. Only home is added now; the other two
        // are added on first selection.
        fragments.put(0,new HomePageFragment());
        fragments.put(1,new FilesFragment());
        fragments.put(2,new MyFragment());
        switchFragment(fragments.get(0));
    }
    @Override
    protected BasePresent createPresenter() {
        return new BasePresent();
    }
    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. With touchTime at 10000, a press at 11500 gives 1500 <
        // 2000 and finishes. A press at 12500 instead gives 2500, shows the toast again and moves
        // touchTime to 12500.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - touchTime) >= 2000){
            MyToastUtils.showToast("再按一次退出软件!");
            touchTime = currentTime;
        }else {
            // Analytics are told the process is ending before the activity finishes.
            MobclickAgent.onKillProcess(MainActivity.this);
            finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause to bound the analytics session for this screen.
        MobclickAgent.onResume(MainActivity.this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the image cache folder again as the screen is destroyed.
        MyUtils.deleteFileInPath(App.APP_IMAGE_CACHE_PATH,false);
    }
    //=================存储权限=======
    public void showSelectXiangCeDialog(String title){
        // Title and paizhao are saved before the permission check, so a grant can reopen the
        // gallery with this title.
        pickTitle = title;
        paizhao = 1;
        // With read permission granted, the gallery opens at once. Otherwise the request is made
        // only the first time, tracked by isCheckPermissions; after that, and on SDK levels below
        // M, the call does nothing.
        if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED){
            xiangce(pickTitle);
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if (!spUtils.getBoolean("isCheckPermissions",false)){
                    MyUtils.requestPermissions(MainActivity.this,permissions);
                    spUtils.put("isCheckPermissions",true);

                }
            }
        }
    }
    public void paizhao(String title){
        // Maps the feature title to a request code. Titles not listed keep 199, which
        // onActivityResult treats as single-image compression. For example, 抠图 gives 201, while
        // 图片转PDF is not listed here and gives 199.
        int code = 199;
        if ("JPG转PNG".equals(title)||"图片格式转换".equals(title)||"图片压缩".equals(title)||"TIF转图片".equals(title)||"GIF转图片".equals(title)){
            code = 188;
        } else if("图片加水印".equals(title)){
            code = 200;
        }else if("抠图".equals(title)){
            code = 201;
        }else if("图片裁剪".equals(title)){
            code = 203;
        }else if ("图片尺寸".equals(title)||"批量修改尺寸".equals(title)){
            code = 204;
        }
        // Opens the camera with cropping and compression on. The result comes back to
        // onActivityResult under the code above.
        PictureSelector.create(MainActivity.this)
                .openCamera(PictureMimeType.ofImage())
                .enableCrop(true)// 是否裁剪 true or false
                .showCropFrame(false)// 是否显示裁剪矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .circleDimmedLayer(false)
                .compress(true)
                .forResult(code);
    }

    public void xiangce(String title){
        // Same title-to-code map as paizhao, except that WEBP转图片 and 图片转PDF also map to 188.
        int code = 199;
        if ("JPG转PNG".equals(title)||"图片格式转换".equals(title)||"图片压缩".equals(title)||
                "TIF转图片".equals(title)||"GIF转图片".equals(title)||"WEBP转图片".equals(title)||"图片转PDF".equals(title)){
            code = 188;
        } else if("图片加水印".equals(title)){
            code = 200;
        }else if("抠图".equals(title)){
            code = 201;
        }else if("图片裁剪".equals(title)){
            code = 203;
        }else if ("图片尺寸".equals(title)||"批量修改尺寸".equals(title)){
            code = 204;
        }
        // Three picker setups follow. Titles outside the conversion group get single choice,
        // except the batch-size and PDF titles, which get multiple choice. The conversion group is
        // single only for a VIP with VipPiLiang of 0. For example, TIF转图片 maps to 188 but is
        // absent from the check below, so it opens the single-choice gallery and still returns
        // under 188.
        int selectMode = 1;
        if (!("JPG转PNG".equals(title)||"图片格式转换".equals(title)||"图片压缩".equals(title)||
                "GIF转图片".equals(title)||"WEBP转图片".equals(title))){
            if (!("批量修改尺寸".equals(title)||"图片转PDF".equals(title))){
                // In single mode, isSingleDirectReturn returns the picked image as soon as it is
                // tapped, with no confirm step.
                PictureSelector.create(MainActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .enableCrop(false)// 是否裁剪 true or false
                        .isCamera(true)
                        .previewImage(false)
                        .circleDimmedLayer(true)
                        .showCropFrame(false)
                        .showCropGrid(false)
                        .withAspectRatio(1,1)
                        .compress(true)
                        .selectionPicType(title)
                        .selectionMode(1)
                        .isSingleDirectReturn(true)
                        .forResult(code);
            } else {
                // Mode 2 allows several images for batch size changes and PDF creation. Their
                // result branches build a JSON list of every picked file.
                PictureSelector.create(MainActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .enableCrop(false)// 是否裁剪 true or false
                        .isCamera(true)
                        .previewImage(false)
                        .circleDimmedLayer(true)
                        .showCropFrame(false)
                        .showCropGrid(false)
                        .withAspectRatio(1,1)
                        .selectionPicType(title)
                        .compress(true)
                        .selectionMode(2)
                        .forResult(code);
            }
        }else {
            // A VIP flag of "1" with VipPiLiang 0 limits conversion to one image. Any other
            // combination, a non-VIP included, allows several.
            if (("1".equals(App.isVip))&&App.VipPiLiang==0){
                selectMode = 1;
                PictureSelector.create(MainActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .enableCrop(false)// 是否裁剪 true or false
                        .isCamera(!"GIF转图片".equals(title)&&!"WEBP转图片".equals(title))
                        .previewImage(false)
                        .circleDimmedLayer(true)
                        .showCropFrame(false)
                        .showCropGrid(false)
                        .isGif("GIF转图片".equals(title))
                        .withAspectRatio(1,1)
                        .compress(true)
                        .selectionMode(selectMode)
                        .selectionPicType(title)
                        .isSingleDirectReturn(true)
                        .forResult(code);
            }else {
                // As in the single branch, the camera entry is hidden for the GIF and WEBP titles,
                // and GIF files are offered only for the GIF title.
                selectMode = 2;
                PictureSelector.create(MainActivity.this)
                        .openGallery(PictureMimeType.ofImage())
                        .enableCrop(false)// 是否裁剪 true or false
                        .isCamera(!"GIF转图片".equals(title)&&!"WEBP转图片".equals(title))
                        .previewImage(false)
                        .circleDimmedLayer(true)
                        .showCropFrame(false)
                        .showCropGrid(false)
                        .isGif("GIF转图片".equals(title))
                        .withAspectRatio(1,1)
                        .compress(true)
                        .selectionMode(selectMode)
                        .selectionPicType(title)
                        .forResult(code);
            }
        }
    }
    public void showChoiceSelectDialog(String title){
        // The title passed in stays in pickTitle until a button is pressed. So a grant after a
        // permission request reopens the gallery with this title, not with a button's size title.
        this.pickTitle = title;
        if (choiceDialog==null){
            choiceDialog = new AlertDialog.Builder(MainActivity.this).create();
        }
        // The content view is set after show() on every call, and both buttons get new listeners
        // each time.
        choiceDialog.show();
        choiceDialog.setCanceledOnTouchOutside(true);
        final Window window = choiceDialog.getWindow();
        window.setContentView(R.layout.dialog_choice_size);

        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0f;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparency);
        // Clearing these flags lets the custom window take focus and the input method.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView dialog_choice_size_danzhang = window.findViewById(R.id.dialog_choice_size_danzhang);
        TextView dialog_choice_size_duozhang = window.findViewById(R.id.dialog_choice_size_duozhang);

        // Single-image size: opens the gallery with the single size title and closes the dialog.
        // When permission is missing and was already requested once, the click does nothing and
        // the dialog stays open.
        dialog_choice_size_danzhang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paizhao = 1;
                if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED){
                    xiangce("图片尺寸");
                    pickTitle = "图片尺寸";
                    choiceDialog.dismiss();
                }else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (!spUtils.getBoolean("isCheckPermissions",false)){
                            MyUtils.requestPermissions(MainActivity.this,permissions);
                            spUtils.put("isCheckPermissions",true);
                            choiceDialog.dismiss();
                        }
                    }
                }
            }
        });
        // Batch size follows the same flow with the batch title. Under code 204, onActivityResult
        // sends that title to the batch screen with every picked file.
        dialog_choice_size_duozhang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paizhao = 1;
                if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED){
                    xiangce("批量修改尺寸");
                    pickTitle = "批量修改尺寸";
                    choiceDialog.dismiss();
                }else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (!spUtils.getBoolean("isCheckPermissions",false)){
                            MyUtils.requestPermissions(MainActivity.this,permissions);
                            spUtils.put("isCheckPermissions",true);
                            choiceDialog.dismiss();
                        }
                    }
                }
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant is judged by asking the package manager about write permission, not by
        // grantResults.
        if (requestCode == App.MY_PERMISSION_REQUEST_CODE){//存储权限
            isQuanXian = (getPackageManager().checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED);
            if (isQuanXian){
                // When the update button made the request, the grant re-runs that button's click.
                // The click checks read permission again and resumes the install or download; the
                // picker is not reopened.
                if ("更新".equals(title)){
                    if (updaText!=null){
                        updaText.performClick();
                    }
                    return;
                }
                // The download folder is created before the picker reopens.
                File fileFinder = new File(App.APP_DOWN_PATH);
                if (!fileFinder.exists()) {
                    fileFinder.mkdirs();
                }
                // A paizhao of 0 reopens the camera. Any other value, including the initial 3 and
                // the 1 set by the gallery entry points, reopens the gallery with the saved
                // pickTitle.
                if (paizhao==0){
                    paizhao(pickTitle);
                }else {
                    xiangce(pickTitle);
                }

            }
        }else if (requestCode == 10024){
            isQuanXian = (getPackageManager().checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED);
            if (isQuanXian){
                File fileFinder = new File(App.APP_DOWN_PATH);
                if (!fileFinder.exists()) {
                    fileFinder.mkdirs();
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MyLogUtils.testLog("onActivityResult requestCode=="+requestCode);
        // Cancelled or failed results are ignored. Each branch reads list.get(0) first, so it
        // relies on the picker returning at least one file.
        if (resultCode == RESULT_OK){
            List<LocalMedia> list;
            String path;
            File file;
            FileInForBean bean;
            List<FileInForBean> beans;
            switch (requestCode){
                // The first file is refused when its type contains TIF, HEIC or ICO, ignoring
                // case, or contains the upper-cased FilesImageManager.image. Otherwise one bean
                // with path, name, length and modification time goes to the compression screen.
                case 199://图片压缩
                    list = PictureSelector.obtainMultipleResult(data);
                    if (MyUtils.getFileType(list.get(0).getPath()).toUpperCase().contains("tif".toUpperCase())
                            ||MyUtils.getFileType(list.get(0).getPath()).toUpperCase().contains("heic".toUpperCase())
                            ||MyUtils.getFileType(list.get(0).getPath()).toUpperCase().contains("ico".toUpperCase())
                            ||MyUtils.getFileType(list.get(0).getPath()).contains(FilesImageManager.image.toUpperCase())){
                        MyToastUtils.showLongToast("该图片格式不支持此功能，请选择其他图片");
                        return;
                    }
                    path = list.get(0).getPath();
                    file = new File(path);
                    bean = new FileInForBean();
                    bean.setPath(path);
                    bean.setName(file.getName());
                    bean.setSize(FileUtils.getFileLength(file));
                    bean.setTime(file.lastModified());
                    Intent compressIntent =new Intent(MainActivity.this,PdfCompressActivity.class);
                    compressIntent.putExtra("data",new Gson().toJson(bean));
                    compressIntent.putExtra("password","");
                    compressIntent.putExtra("title","图片压缩");
                    compressIntent.putExtra("type","imagecompress");
                    startActivity(compressIntent);
                    break;
                // Account sign-in result: the id token becomes the session token in memory and in
                // preferences. A loading dialog stays up until getHuaWeiInFor answers.
                case 8888://华为登录
                    Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
                    if (authAccountTask.isSuccessful()) {
                        AuthAccount authAccount = authAccountTask.getResult();
                        mApp.setToken(authAccount.getIdToken());
                        spUtils.put("token",authAccount.getIdToken());
                        showDialog();
                        getHuaWeiInFor(authAccount.getIdToken());
                        MyLogUtils.testLog("登录成功"+new Gson().toJson(authAccount));
                    } else {
                        MyLogUtils.testLog("登录失败");
                    }
                    break;
                // The feature is chosen by pickTitle rather than by the request code, because every
                // conversion title shares 188. All selected images are passed as one JSON list.
                case 188://格式转换等～可多张
                    list = PictureSelector.obtainMultipleResult(data);
                    if (MyUtils.getFileType(list.get(0).getPath()).contains(FilesImageManager.image.toUpperCase())){
                        MyToastUtils.showLongToast("该图片格式不支持此功能，请选择其他图片");
                        return;
                    }
                    if ("图片压缩".equals(pickTitle)){
                        if (MyUtils.getFileType(list.get(0).getPath()).toUpperCase().contains("tif".toUpperCase())
                                ||MyUtils.getFileType(list.get(0).getPath()).toUpperCase().contains("heic".toUpperCase())
                                ||MyUtils.getFileType(list.get(0).getPath()).toUpperCase().contains("ico".toUpperCase())
                                ||MyUtils.getFileType(list.get(0).getPath()).contains(FilesImageManager.image.toUpperCase())){
                            MyToastUtils.showLongToast("该图片格式不支持此功能，请选择其他图片");
                            return;
                        }
                        // A single image goes to case 199 by calling this method again with code
                        // 199 and the same data, which re-reads the list and opens the compression
                        // screen. Several images go on to the list below.
                        if (list.size()==1){//单张压缩
                            onActivityResult(199,resultCode,data);
                            break;
                        }
                    }
                    beans = new ArrayList<>();
                    for (int i = 0; i < list.size() ; i++) {
                        path = list.get(i).getPath();
                        file = new File(path);
                        bean = new FileInForBean();
                        bean.setPath(path);
                        bean.setName(file.getName());
                        bean.setSize(FileUtils.getFileLength(file));
                        bean.setTime(file.lastModified());
                        beans.add(bean);
                    }
                    // One image under a format-conversion title goes to ImageGeShiActivity as a
                    // JSON object; every other case goes to ImageToPdfActivity as a JSON array.
                    // Two JPGs under 图片格式转换 give an array of two. One TIF under TIF转图片 gives a
                    // single object. Several images under 图片压缩 give an array.
                    boolean single = beans.size()==1&&("图片格式转换".equals(pickTitle)||"JPG转PNG".equals(pickTitle)||"TIF转图片".equals(pickTitle));
                    Intent intent =new Intent(MainActivity.this,single?ImageGeShiActivity.class:ImageToPdfActivity.class);
                    intent.putExtra("data",single?new Gson().toJson(beans.get(0)):new Gson().toJson(beans));
                    intent.putExtra("password","");
                    intent.putExtra("title",pickTitle);
                    startActivity(intent);
                    break;
                // Watermarking takes one image. TIF and the FilesImageManager.image type are
                // refused before the bean is built.
                case 200://加水印
// 图片选择结果回调
                    list = PictureSelector.obtainMultipleResult(data);
                    if (MyUtils.getFileType(list.get(0).getPath()).toUpperCase().contains("tif".toUpperCase())
                            ||MyUtils.getFileType(list.get(0).getPath()).contains(FilesImageManager.image.toUpperCase())){
                        MyToastUtils.showLongToast("该图片格式不支持此功能，请选择其他图片");
                        return;
                    }
                    path = list.get(0).getPath();
                    file = new File(path);
                    bean = new FileInForBean();
                    bean.setPath(path);
                    bean.setName(file.getName());
                    bean.setSize(FileUtils.getFileLength(file));
                    bean.setTime(file.lastModified());
                    Intent signIntent =new Intent(MainActivity.this,ImageSignActivity.class);
                    signIntent.putExtra("data",new Gson().toJson(bean));
                    signIntent.putExtra("password","");
                    signIntent.putExtra("title","图片加水印");
                    signIntent.putExtra("type","imagesign");
                    startActivity(signIntent);
                    break;
                // Matting refuses the same types as watermarking. Unlike the other single-image
                // branches, it passes no password extra.
                case 201://抠图
// 图片选择结果回调
                    list = PictureSelector.obtainMultipleResult(data);
                    if (MyUtils.getFileType(list.get(0).getPath()).toUpperCase().contains("tif".toUpperCase())
                            ||MyUtils.getFileType(list.get(0).getPath()).contains(FilesImageManager.image.toUpperCase())){
                        MyToastUtils.showLongToast("该图片格式不支持此功能，请选择其他图片");
                        return;
                    }
                    path = list.get(0).getPath();
                    file = new File(path);
                    bean = new FileInForBean();
                    bean.setPath(path);
                    bean.setName(file.getName());
                    bean.setSize(FileUtils.getFileLength(file));
                    bean.setTime(file.lastModified());
                    Intent mattingIntent =new Intent(MainActivity.this, MattingActivity.class);
                    mattingIntent.putExtra("data",new Gson().toJson(bean));
                    mattingIntent.putExtra("title","抠图");
                    mattingIntent.putExtra("type","matting");
                    startActivity(mattingIntent);
                    break;
                // Cropping refuses only TIF files.
                case 203://裁剪
// 图片选择结果回调
                    list = PictureSelector.obtainMultipleResult(data);
                    if (MyUtils.getFileType(list.get(0).getPath()).toUpperCase().contains("tif".toUpperCase())){
                        MyToastUtils.showLongToast("该图片格式不支持此功能，请选择其他图片");
                        return;
                    }
                    path = list.get(0).getPath();
                    file = new File(path);
                    bean = new FileInForBean();
                    bean.setPath(path);
                    bean.setName(file.getName());
                    bean.setSize(FileUtils.getFileLength(file));
                    bean.setTime(file.lastModified());
                    Intent cropIntent =new Intent(MainActivity.this, ImageCropActivity.class);
                    cropIntent.putExtra("data",new Gson().toJson(bean));
                    cropIntent.putExtra("password","");
                    cropIntent.putExtra("title","图片裁剪");
                    cropIntent.putExtra("type","imagecrop");
                    startActivity(cropIntent);
                    break;
                // Size changes refuse TIF files, and only the first picked file is checked.
                case 204://尺寸
                    list = PictureSelector.obtainMultipleResult(data);
                    if (MyUtils.getFileType(list.get(0).getPath()).toUpperCase().contains("tif".toUpperCase())){
                        MyToastUtils.showLongToast("该图片格式不支持此功能，请选择其他图片");
                        return;
                    }
                    // Both size entry points share code 204. pickTitle decides whether the batch or
                    // single-image screen opens.
                    if ("批量修改尺寸".equals(pickTitle)){
                        beans = new ArrayList<>();
                        for (int i = 0; i < list.size() ; i++) {
                            path = list.get(i).getPath();
                            file = new File(path);
                            bean = new FileInForBean();
                            bean.setPath(path);
                            bean.setName(file.getName());
                            bean.setSize(FileUtils.getFileLength(file));
                            bean.setTime(file.lastModified());
                            beans.add(bean);
                        }
                        Intent piLiangSizeIntent =new Intent(MainActivity.this,ImageSizePiLiangActivity.class);
                        piLiangSizeIntent.putExtra("data",new Gson().toJson(beans));
                        piLiangSizeIntent.putExtra("title",pickTitle);
                        startActivity(piLiangSizeIntent);
                    }else {
                        // The single-size path uses only the first picked file, even if more were
                        // returned.
                        path = list.get(0).getPath();
                        file = new File(path);
                        bean = new FileInForBean();
                        bean.setPath(path);
                        bean.setName(file.getName());
                        bean.setSize(FileUtils.getFileLength(file));
                        bean.setTime(file.lastModified());
                        Intent sizeIntent =new Intent(MainActivity.this,ImageSizeActivity.class);
                        sizeIntent.putExtra("data",new Gson().toJson(bean));
                        sizeIntent.putExtra("password","");
                        sizeIntent.putExtra("title","图片尺寸");
                        sizeIntent.putExtra("type","imagesize");
                        startActivity(sizeIntent);
                    }

                    break;
            }
        }
    }
    /**
     * Fetches account info for the token on the io scheduler and handles it on the main thread. On
     * success it stores the display name and picture in App, posts a MyEvent updata carrying
     * App.goodsName, then calls checkOrder. On error it clears the token in memory and
     * preferences, so onStart stops refreshing until the next sign-in.
     */
    private void getHuaWeiInFor(String idToken){
        MyLogUtils.testLog("token=="+idToken);
        ApiManage.getApi().getHueWeiInFor(idToken).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<HuaWeiInForBean>() {
                    @Override
                    public void accept(HuaWeiInForBean huaWeiInForBean) throws Exception {
                        dismissDialog();
                        if (huaWeiInForBean!=null){
                            App.name = huaWeiInForBean.getDisplay_name();
                            App.head = huaWeiInForBean.getPicture();
                            EventBus.getDefault().post(new MyEvent("updata",App.goodsName));
                            checkOrder();
                        }else {
                            MyLogUtils.testLog("登录失败!");
                        }

                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MyLogUtils.testLog("登录失败!"+throwable.toString());
                        mApp.setToken("");
                        spUtils.put("token","");
                        dismissDialog();
                    }
                }).subscribe(bean -> {}, throwable -> {}); // doOnError has handled the failure
    }
    /**
     * The type argument does not enter the request; every caller refreshes with the stored token.
     */
    private void getInFor(String type) {
        getHuaWeiInFor(mApp.getToken());
    }
    /**
     * tag "2" is the user-initiated check: only then are "up to date" and server messages shown.
     * Other tags stay silent unless an update is found. onErrorReturn turns a request error into
     * an UpDataBean carrying the service-error message.
     */
    public void checkVersion(String tag){
        // The request carries the app channel. A loading dialog shows until doOnNext or doOnError
        // closes it.
        String app_channel = mApp.getAppChannel();
        showDialog();
        ApiManage.getApi().checkVersion(app_channel).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Function<Throwable, UpDataBean>() {
            @Override
            public UpDataBean apply(@NotNull Throwable throwable) throws Exception {
                UpDataBean upDataBean = new UpDataBean();
                upDataBean.setMsg("服务异常!");
                return upDataBean;
            }

        }).doOnNext(new Consumer<UpDataBean>() {
            @Override
            public void accept(UpDataBean upDataBean) throws Exception {
                dismissDialog();
                if (upDataBean!=null){
                    // Code 1 marks a valid reply. Any other code shows the server message, but
                    // only for tag 2.
                    if (upDataBean.getCode()==1){
                        if (upDataBean.getData()!=null){
                            // An update exists only when the server's version code is strictly
                            // greater than the installed one; equal codes count as up to date.
                            if (upDataBean.getData().getVersion_code() > AppUtils.getAppVersionCode()){
                                // The APK path is fixed per version: version code 25 gives
                                // APK_DOWN_PATH + zzds25.apk. A file from an earlier download of
                                // the same version is therefore reused when its MD5 matches.
                                String path = App.APK_DOWN_PATH+"zzds"+upDataBean.getData().getVersion_code()+".apk";
                                File file = new File(path);
                                if (file.exists()&&Files.verifyFile(file,upDataBean.getData().getMd5(),Files.VerifierType.md5)){
                                    showUpDataDialog("install",upDataBean,path);
                                }else {
                                    // A file that failed the MD5 check is deleted before a new
                                    // download is offered. The download offer needs a non-empty
                                    // URL and isQuanXian true.
                                    if (file.exists()){
                                        file.delete();
                                    }
                                    if (!TextUtils.isEmpty(upDataBean.getData().getDownloadurl())&&isQuanXian){
                                        showUpDataDialog("down",upDataBean,path);
                                    }else {
                                        if (!isQuanXian){
                                            MyToastUtils.showToast("请开启存储权限!");
                                        }
                                    }
                                }
                            }else {
                                if (tag.equals("2")){
                                    MyToastUtils.showToast("当前已经是最新版本!");
                                }
                            }
                        }else {
                            if (tag.equals("2")){
                                MyToastUtils.showToast("当前已经是最新版本!");
                            }
                        }
                    }else {
                        if (tag.equals("2")){
                            MyToastUtils.showToast(upDataBean.getMsg());
                        }
                    }
                }
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                dismissDialog();
                if (tag.equals("2")){
                    MyToastUtils.showToast("服务异常!");
                }
            }
        }).subscribe();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mainEvent(MainEvent event){
        // Payment finished. The Handlers post to the main looper, since this subscriber runs
        // there. The finish_payment event for the two listed channels fires at once, the bind
        // prompt at 400 ms (only with no mobile bound and isSuperPack true), pay_vip at 500 ms and
        // the account refresh at 1000 ms.
        if ("updata".equals(event.getType())){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getInFor("2");
                }
            },1000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Map<String,String> map = new HashMap<>();
                    map.put("paytype",event.getPayType());
                    map.put("money",event.getMoney());
                    // infor joins name, pay type, money and the current milliseconds with
                    // underscores.
                    map.put("infor", App.name+"_"+event.getPayType()+"_"+event.getMoney()+"_"+ System.currentTimeMillis());
                    MobclickAgent.onEvent(MainActivity.this,"pay_vip",map);
                }
            },500);

            // Only channels whose name contains one of these two strings send the
            // payment-completion event. orderid is the current time in milliseconds.
            if (mApp.getAppChannel().contains("头条")||mApp.getAppChannel().contains("百度信息流")){
                Map<String,String> map = new HashMap<>();
                map.put("userid",mApp.getUserIdOrDeviceId());
                map.put("orderid",""+System.currentTimeMillis());
                map.put("item",event.getGoodsName());
                map.put("amount",event.getMoney());
                MobclickAgent.onEvent(MainActivity.this,"__finish_payment",map);
            }

            // Binding is offered only while App.mobile is empty. bindPhone sets it on success, so
            // the prompt stops once a number is bound.
            if (TextUtils.isEmpty(App.mobile)&&App.isSuperPack){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showBindDialog();
                    }
                },400);
            }
        }else if("read".equals(event.getType())){
            main_read_view.setVisibility(View.VISIBLE);
        }else if("unread".equals(event.getType())){
            main_read_view.setVisibility(View.GONE);
        }else if("chehui".equals(event.getType())){
            mApp.setToken("");
            mApp.setUserId("0");
            spUtils.put("token","");
            spUtils.put("userid","");
            spUtils.put("isVip","");
            spUtils.put("isXieYi",false);
            App.isVip = "0";
            App.vip_type = "0";
            App.vip_times = "0";
            App.free_times = "0";
            App.name ="";
            App.head = "";
            App.vipTime = "";
            App.vipTimeText = "";
            App.mobile = "";
            App.bitmaps = new ArrayList<>();
            App.Viplimit = 100;
            App.VipDayCiShu = 0;
            App.VipShuiYin = 0;
            App.VipHeBing = 0;
            App.VipPiLiang = 0;
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(MainActivity.this);
    }


    int oldId;
    /**
     * "isFlies" checks the files radio button, so the change listener performs the switch. The
     * "isSign" path keeps its title in pickTitle, which the result branches read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A file from another app while the app runs opens in the preview, as at a cold start.
        String sharedPath = TbsWebviewActivity.receivedPath(this, intent);
        if (sharedPath != null){
            startActivity(new Intent(MainActivity.this,TbsWebviewActivity.class).putExtra("path",sharedPath).putExtra("password","").putExtra("title","预览"));
        }else if (intent.getBooleanExtra("isFlies",false)){
            main_files.setChecked(true);
        }else if(intent.getBooleanExtra("isCheckVersion",false)){
            checkVersion("2");
        }else if(intent.getBooleanExtra("isSign",false)){
            pickTitle = intent.getStringExtra("title");
            // The ID-photo title and the two collage titles open their own screens. Every other
            // title opens the gallery at once, with no permission check here.
            if ("证件照".equals(intent.getStringExtra("title"))){
                startActivity(new Intent(MainActivity.this,PhotoSizeChoiceActivity.class));
            }else if ("九宫格".equals(intent.getStringExtra("title"))||"拼图".equals(intent.getStringExtra("title"))){
                // The tag is NinePicture for 九宫格 and Splicing for 拼图, and multi-select is on only
                // for 拼图.
                startActivity(new Intent(MainActivity.this,ImageSelectActivity.class).putExtra("tag","九宫格".equals(intent.getStringExtra("title"))?"NinePicture":"Splicing").putExtra("isMultiSelect","拼图".equals(intent.getStringExtra("title"))));
            }else {
                xiangce(intent.getStringExtra("title"));
            }

        }
    }
    /**
     * The check is the PdfReader constructor itself: iText throws when the password does not open
     * the file, and showPwdDialog treats that as a wrong password. The password bytes use the
     * platform default charset.
     */
    private void checkPdfPassword(final String path,String password) throws IOException {
        PdfReader reader = new PdfReader(path,password.getBytes());

    }
    /**
     * Asks for a PDF password and opens the preview with it once PdfReader accepts it. The dialog
     * object is reused, but its content and listeners are rebuilt on each call.
     */
    private void showPwdDialog(String path){
        if (dlg==null){
            dlg = new AlertDialog.Builder(MainActivity.this).create();
        }
        dlg.show();
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        final Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_pwd_edit);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        EditText editText = window.findViewById(R.id.dialog_pwd_edit_edit);
        ImageView eye = window.findViewById(R.id.dialog_pwd_edit_image);
        TextView ok = window.findViewById(R.id.dialog_pwd_edit_ok);
        TextView hint = window.findViewById(R.id.dialog_pwd_edit_hint);
        TextView cancel = window.findViewById(R.id.dialog_pwd_edit_cancel);
        eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap shows plain text with the open-eye icon; the next masks the text
                // again. The cursor is put back at the end after the transformation changes.
                if (!isSelectEye){
                    creatViewImage(R.drawable.open_eye,HideReturnsTransformationMethod.getInstance(),editText);
                }else {
                    creatViewImage(R.drawable.close_eye,PasswordTransformationMethod.getInstance(),editText);
                }
                editText.setSelection(editText.getText().length());
                eye.setImageDrawable(bitmapDrawable);
                isSelectEye = !isSelectEye;
            }
        });
        // Cancel finishes the whole activity, not just the dialog.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dlg.dismiss();
            }
        });
        // Dismissal frees the eye bitmap. The drawable callback and the view's image are cleared
        // as well, so the view keeps no reference to the recycled bitmap.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (bitmap!=null&&!bitmap.isRecycled()){
                    bitmapDrawable.setCallback(null);
                    bitmap.recycle();
                    bitmap = null;
                    eye.setImageDrawable(null);
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getText().toString().isEmpty()){
                    MyToastUtils.showToast("请输入密码!");
                }else {
                    try {
                        checkPdfPassword(path,editText.getText().toString());
                        Intent intent = new Intent(MainActivity.this,TbsWebviewActivity.class);
                        intent.putExtra("path", path);
                        intent.putExtra("password", editText.getText().toString());
                        intent.putExtra("title","预览");
                        startActivity(intent);
                        dlg.dismiss();
                    }catch (Exception e){

                        // Only an exception message containing "password" shows the wrong-password
                        // hint. Other failures leave the dialog as it is.
                        if (e.getMessage().contains("password")){
                            hint.setVisibility(View.VISIBLE);
                        }
                    }


                }
            }
        });
    }
    /**
     * Decodes the icon into the shared bitmap fields and applies the transformation. The caller
     * then sets bitmapDrawable on the eye view.
     */
    private void creatViewImage(int iconId, TransformationMethod transformationMethod, EditText editText) {
        bitmap = BitmapFactory.decodeResource(getResources(),iconId);
        bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        editText.setTransformationMethod(transformationMethod);
    }
    /**
     * Offers an update; type install means the APK is already on disk. The button label holds the
     * state: the click handler installs when it reads 开始安装 and downloads for any other label.
     */
    public void showUpDataDialog(String type, UpDataBean bean, String path){
        if (upDataDlg==null){
            upDataDlg = new AlertDialog.Builder(MainActivity.this).create();
        }
        upDataDlg.show();
        // The back key and outside taps are disabled. Only the cancel icon, after a confirmation,
        // or a download error closes the dialog.
        upDataDlg.setCanceledOnTouchOutside(false);
        upDataDlg.setCancelable(false);
        final Window window = upDataDlg.getWindow();
        window.setContentView(R.layout.dialog_updata);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView ok = window.findViewById(R.id.dialog_updata_ok);
        ImageView cancel = window.findViewById(R.id.dialog_updata_cancel);
        LinearLayout progressBarLayout = window.findViewById(R.id.dialog_updata_progressbar_layout);
        ProgressBar progressBar = window.findViewById(R.id.dialog_updata_progressbar);
        TextView jindu = window.findViewById(R.id.dialog_updata_progressbar_txt);
        TextView version = window.findViewById(R.id.dialog_updata_version);
        TextView content = window.findViewById(R.id.dialog_updata_content);

        if ("install".equals(type)){
            ok.setText("开始安装");
        }
        // Kept so that a storage grant in onRequestPermissionsResult can click this button again.
        updaText = ok;
        version.setText("V"+(bean.getData().getVersion_name()));
        // The release notes arrive from the server as HTML.
        content.setText(Html.fromHtml(bean.getData().getContent()));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitHint("是否确定取消更新?",upDataDlg);
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without read permission, title is set to 更新 and permission is requested. The
                // click ends here and resumes on a grant.
                if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED){
                    title="更新";
                    MyUtils.requestPermissions(MainActivity.this,permissions);
                    MyToastUtils.showToast("请开启存储权限!");
                    return;
                }
                if ("开始安装".equals(ok.getText().toString())){
                    installApk(new File(path),bean.getData().getMd5(),upDataDlg);
                }else {
                    // The download starts: progress shows, and the button is hidden and disabled
                    // so a second download cannot start.
                    progressBarLayout.setVisibility(View.VISIBLE);
                    ok.setVisibility(View.GONE);
                    ok.setEnabled(false);
                    // setForceReDownload fetches the file again even if the downloader already has
                    // a record of it at this path.
                    FileDownloader.getImpl().create(bean.getData().getDownloadurl()+"").
                            setPath(path).setForceReDownload(true).setListener(new FileDownloadListener() {

                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                            // The bar's maximum is the byte total, so the progress set below is in
                            // bytes.
                            progressBar.setMax(totalBytes);
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            progressBar.setProgress(soFarBytes);
                            upDataJinDu(jindu,soFarBytes,totalBytes);
                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {

                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            // Completion sets the bar to 100 of 100, restores the button as
                            // install and installs at once. If the install stops for the
                            // unknown-sources permission, the button lets the user try again.
                            progressBar.setMax(100);
                            progressBar.setProgress(100);
                            ok.setText("开始安装");
                            ok.setEnabled(true);
                            progressBarLayout.setVisibility(View.GONE);
                            ok.setVisibility(View.VISIBLE);
                            installApk(new File(path),bean.getData().getMd5(),upDataDlg);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        // Any download error closes the dialog; the next check offers the update
                        // again.
                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            MyToastUtils.showToast("下载出错!");
                            MyLogUtils.d("下载APK错误",""+e);
                            upDataDlg.dismiss();
                        }

                        @Override
                        protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }
                    }).start();
                }
            }
        });
    }
    /**
     * Installs only when the file exists, its MD5 matches the server value and isSignedAsThisApp
     * passes. A missing file does nothing; a failed check deletes the file and closes the dialog.
     * On SDK 26 and above without the unknown-sources permission, the settings page opens and the
     * file is kept for a later tap.
     */
    private void installApk(File path,String md5,AlertDialog dialog){
        if (path.exists()){
            if (Files.verifyFile(path,md5,Files.VerifierType.md5)&&isSignedAsThisApp(path)){
                if (Build.VERSION.SDK_INT >= 26
                        && ! MyUtils.isHasInstallPermissionWithO()) {
                    MyToastUtils.showToast("请打开允许安装未知来源应用权限!");
                    MyUtils.startInstallPermissionSettingActivity();
                    return;
                }
                AppUtils.installApp(path);
            }else {
                MyToastUtils.showToast("APK文件MD5校验失败!");
                dialog.dismiss();
                path.delete();
            }
        }
    }
    /**
     * True only when the archive declares this app's package name and has a non-empty signature
     * array equal, element by element and in order, to the installed package's. An unreadable
     * archive or any exception gives false.
     */
    private boolean isSignedAsThisApp(File apk){
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)){
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e){
            return false;
        }
    }
    /**
     * The percentage is truncated: 3,500,000 of 10,000,000 bytes gives 0.35 * 100 = 35%. When both
     * values are zero no size is known yet, and the text is left unchanged.
     */
    private void upDataJinDu(TextView jindu, int soFarBytes, int totalBytes) {
        if (soFarBytes==0&&totalBytes==0){
            return;
        }
        jindu.setText((int)((float)soFarBytes/totalBytes*100)+"%");
    }

    /**
     * Confirms leaving the update. Yes clears FileDownloader task data and closes the given
     * dialog. No closes only this prompt and leaves the update dialog open.
     */
    private void showExitHint(String hint,AlertDialog dlg){
        if (hintDialog ==null){
            hintDialog = new AlertDialog.Builder(MainActivity.this).create();
        }
        hintDialog.show();
        hintDialog.setCanceledOnTouchOutside(true);
        hintDialog.setCancelable(true);
        final Window window = hintDialog.getWindow();
        window.setContentView(R.layout.dialog_caozuo_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView textView = window.findViewById(R.id.dialog_caozuo_hint_text);
        TextView ok = window.findViewById(R.id.dialog_caozuo_hint_ok);
        TextView cancel = window.findViewById(R.id.dialog_caozuo_hint_cancel);
        textView.setText(hint);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
                FileDownloader.getImpl().clearAllTaskData();
                dlg.dismiss();
            }
        });
    }

    /**
     * Consent dialog that the back key and outside taps cannot close. Each bracketed title is a
     * SpannableString whose click span opens LookTextActivity, and LinkMovementMethod is what lets
     * those spans receive taps. Refusing asks for confirmation first.
     */
    private void showYinSiDialog(){
        if (yinsiDialog ==null){
            yinsiDialog = new AlertDialog.Builder(MainActivity.this).create();
        }
        yinsiDialog.show();
        yinsiDialog.setCanceledOnTouchOutside(false);
        yinsiDialog.setCancelable(false);
        final Window window = yinsiDialog.getWindow();
        window.setContentView(R.layout.dialog_yinsi_zhengce);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView selectText = window.findViewById(R.id.dialog_yinsi_selecttext);
        TextView ok = window.findViewById(R.id.dialog_yinsi_ok);
        TextView cancel = window.findViewById(R.id.dialog_yinsi_nook);

        SpannableString yonghu = new SpannableString("《服务条款》");
        SpannableString yinsi = new SpannableString("《隐私政策》");

        RecordClickSpan yonghuSpan = new RecordClickSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(MainActivity.this, LookTextActivity.class);
                intent.putExtra("title","用户协议");
                startActivity(intent);
            }
        };
        RecordClickSpan yinsiSpan = new RecordClickSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(MainActivity.this, LookTextActivity.class);
                intent.putExtra("title","隐私政策");
                startActivity(intent);
            }
        };

        // Each span covers the whole bracketed title.
        yonghu.setSpan(yonghuSpan,0,yonghu.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        yinsi.setSpan(yinsiSpan,0,yinsi.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        String text1 = "您可阅读";
        String text2 ="和";
        String text3 ="，了解详细信息。";

        selectText.append(text1);
        selectText.append(yonghu);
        selectText.append(text2);
        selectText.append(yinsi);
        selectText.append(text3);
        selectText.setMovementMethod(LinkMovementMethod.getInstance());

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal and the saved flag come first. A shared file from the launch intent
                // then opens in the preview.
                yinsiDialog.dismiss();
                spUtils.put("isXieYi",true);
                if(getIntent().getBooleanExtra("isFenXiang",false)){
                    Intent intent = new Intent(MainActivity.this,TbsWebviewActivity.class);
                    intent.putExtra("path",getIntent().getStringExtra("path"));
                    intent.putExtra("password",getIntent().getStringExtra("password"));
                    intent.putExtra("title","预览");
                    startActivity(intent);
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYinSiRefuseDialog();
            }
        });
    }
    AlertDialog yinsiRefuseDialog;
    /**
     * Refusal confirmation. Confirming closes both dialogs and finishes the activity. Going back
     * leaves the consent dialog open beneath, since nothing else can close it.
     */
    private void showYinSiRefuseDialog(){
        if (yinsiRefuseDialog ==null){
            yinsiRefuseDialog = new AlertDialog.Builder(MainActivity.this).create();
        }
        yinsiRefuseDialog.show();
        yinsiRefuseDialog.setCanceledOnTouchOutside(true);
        yinsiRefuseDialog.setCancelable(true);
        final Window window = yinsiRefuseDialog.getWindow();
        window.setContentView(R.layout.dialog_hint2);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView ok = window.findViewById(R.id.dialog_hint2_ok);
        TextView cancel = window.findViewById(R.id.dialog_hint2_cancel);


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yinsiDialog.dismiss();
                yinsiRefuseDialog.dismiss();
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yinsiRefuseDialog.dismiss();
            }
        });
    }


    AlertDialog bindDialog;
    /**
     * Bottom, full-width dialog that binds a phone number and cannot be cancelled. Both buttons
     * first require a 1 followed by exactly ten digits: an 11-digit number starting with 1 passes,
     * while 10 digits or a leading 2 fail.
     */
    public void showBindDialog(){
        if (bindDialog==null){
            bindDialog = new AlertDialog.Builder(MainActivity.this).create();
        }
        bindDialog.show();
        bindDialog.setCanceledOnTouchOutside(false);
        bindDialog.setCancelable(false);
        final Window window = bindDialog.getWindow();
        window.setContentView(R.layout.dialog_bind_phone);

        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 0f;
        window.setAttributes(lp);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        EditText phone = window.findViewById(R.id.dialog_bind_phone_phone);
        EditText pwd = window.findViewById(R.id.dialog_bind_phone_code);
        TextView dialog_bind_phone_getcode = window.findViewById(R.id.dialog_bind_phone_getcode);
        TextView ok = window.findViewById(R.id.dialog_bind_phone_ok);
        TextView uid = window.findViewById(R.id.dialog_bind_phone_uid);
        // Shows the user id, or the device id, for reference.
        uid.setText("USERID:"+mApp.getUserIdOrDeviceId());
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phone.getText().toString())||!phone.getText().toString().matches("^(1)\\d{10}$")){
                    MyToastUtils.showToast("请输入正确的手机号!");
                    return;
                }
                if (TextUtils.isEmpty(pwd.getText().toString())){
                    MyToastUtils.showToast("请输入验证码!");
                }else {
                    showDialog();
                    bindPhone(phone.getText().toString(),pwd.getText().toString());
                }
            }
        });
        dialog_bind_phone_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(phone.getText().toString())||!phone.getText().toString().matches("^(1)\\d{10}$")){
                    MyToastUtils.showToast("请输入正确的手机号!");
                    return;
                }
                // The label doubles as a guard: a code is requested only when it reads 发送验证码, so
                // taps during the countdown do nothing.
                if (dialog_bind_phone_getcode.getText().toString().equals("发送验证码")){
                    getMcode(phone.getText().toString());
                    time = 60;
                    dialog_bind_phone_getcode.setText(60+"秒后获取");

                    CountDownManager.getInstance().startCountDown();
                    // Ticks once a second on the main thread. The first tick turns 60 into 59, and
                    // the tick that reaches 0 restores the label and disposes this subscription.
                    subscribe = Observable.interval(1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    time--;
                                    if (time>0){
                                        dialog_bind_phone_getcode.setText(time+"秒后获取");
                                    }else {
                                        dialog_bind_phone_getcode.setText("发送验证码");
                                        subscribe.dispose();
                                    }
                                }
                            });
                }
            }
        });
    }
    /**
     * Binds the number with the SMS code. onErrorReturn turns a request error into an empty
     * BaseSocketBean, which doOnNext then reports by its message. The bind dialog closes after
     * every reply, and code 1 stores the number in App.mobile.
     */
    private void bindPhone(final String phone,String code) {
        ApiManage.getApi().bindPhone(phone,code).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(@NotNull Throwable throwable) throws Exception {
                        return new BaseSocketBean();
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(@NotNull BaseSocketBean baseSocketBean) throws Exception {
                        dismissDialog();
                        if (baseSocketBean!=null){
                            if (baseSocketBean.getCode()==1){
                                App.mobile = phone;
                                MyToastUtils.showToast("绑定成功!");
                            }else {
                                MyToastUtils.showToast(baseSocketBean.getMsg());
                            }
                        }else {
                            MyToastUtils.showToast("服务异常!");
                        }
                        bindDialog.dismiss();
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NotNull Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                        bindDialog.dismiss();
                    }
                }).subscribe();
    }
    /**
     * Requests a bind code for the number and shows the server message. A normal reply leaves the
     * dialog open so the user can enter the code.
     */
    private void getMcode(String phone){
        ApiManage.getApi().getCode(phone,"bind").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(@NotNull Throwable throwable) throws Exception {
                        // An error closes the dialog here, since doOnError below never sees it.
                        bindDialog.dismiss();
                        BaseSocketBean baseSocketBean = new BaseSocketBean();
                        baseSocketBean.setMsg("服务异常!");
                        return baseSocketBean;
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(@NotNull BaseSocketBean baseSocketBean) throws Exception {
                        if (baseSocketBean!=null){
                            MyToastUtils.showToast(baseSocketBean.getMsg());
                        }else {
                            MyToastUtils.showToast("服务异常!");
                            bindDialog.dismiss();
                        }
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NotNull Throwable throwable) throws Exception {
                        MyToastUtils.showToast("服务异常!");
                        bindDialog.dismiss();
                    }
                }).subscribe();
    }
    /**
     * Asks the HMS update client whether a newer version is published; the answer arrives at the
     * callback.
     */
    public void checkUpdate(Callback callback) {
        AppUpdateClient client = JosApps.getAppUpdateClient(this);
        client.checkAppUpdate(this, callback);
    }
    /**
     * Update callback held by the SDK. It reaches the activity only through a weak reference, so a
     * late answer neither keeps a destroyed activity alive nor shows a dialog for it.
     */
    private static class Callback implements CheckUpdateCallBack {
        private WeakReference<Context> mContextWeakReference;
        public Callback(Context cxt) {
            mContextWeakReference = new WeakReference<>(cxt);
        }
        @Override
        public void onUpdateInfo(Intent intent) {
            if (intent != null) {
                int status = intent.getIntExtra("status", -99);
                int rtnCode = intent.getIntExtra("failcause", -99);
                String rtnMessage = intent.getStringExtra("failreason");
                boolean compulsoryUpdateCancel= intent.getBooleanExtra("compulsoryUpdateCancel", false);
                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                // The prompt appears only when the extra is an ApkUpgradeInfo and the context is
                // still alive.
                if (info instanceof ApkUpgradeInfo) {
                    Context context = mContextWeakReference.get();
                    if (context != null) {
                        JosApps.getAppUpdateClient(context).showUpdateDialog(context, (ApkUpgradeInfo)info, false);//显示升级提醒弹窗
                    }
                }
                if(compulsoryUpdateCancel){
                    //强制更新时，用户选择不更新，需要退出APP。
                    System.exit(0);
                }
            }
        }
        /**
         * Market and store errors are ignored.
         */
        @Override
        public void onMarketInstallInfo(Intent intent) {}
        @Override
        public void onMarketStoreError(int i) {}
        @Override
        public void onUpdateStoreError(int i) {}
    }
}
