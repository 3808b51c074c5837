/*
 * Provides the abstract MVP base activity that the app's screens extend, plus a set of reusable
 * dialogs and the account and purchase flows behind them. onCreate registers the activity with
 * EventBus and ActivityCollector, obtains the presenter from createPresenter, styles the system
 * bars, and creates the app's storage directories once per process when read permission is
 * granted; onDestroy reverses each of those registrations. Each dialog has its own AlertDialog
 * field that is created lazily, reused, and given a freshly inflated layout and new listeners on
 * every show. The login sheet starts the HMS account sign-in with request code 8888.
 * onActivityResult stores the id token, then getHuaWeiInFor loads the profile and
 * checkOrder/checkOrder2 query owned IAP purchases to set the shared App membership statics and
 * post MyEvent updates. A separate phone-code chain (startLogin, then syncunData/delFile and
 * getInFor) writes the same App statics and SPUtils keys.
 */
package com.pritevex.tpzh.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AccountIcon;
import com.huawei.hms.support.account.result.AuthAccount;
import com.pritevex.tpzh.App;
import com.pritevex.tpzh.R;
import com.pritevex.tpzh.activity.ui.activity.MainActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.LookTextActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.OpenVipActivity;
import com.pritevex.tpzh.bean.BaseSocketBean;
import com.pritevex.tpzh.bean.HuaWeiInForBean;
import com.pritevex.tpzh.bean.LoginBean;
import com.pritevex.tpzh.bean.MyBean;
import com.pritevex.tpzh.event.BaseEvent;
import com.pritevex.tpzh.event.MyEvent;
import com.pritevex.tpzh.event.OpenVipEvent;
import com.pritevex.tpzh.manager.ActivityCollector;
import com.pritevex.tpzh.manager.AdUtils;
import com.pritevex.tpzh.manager.HuaWeiManager;
import com.pritevex.tpzh.manager.MyAlertDialogManager;
import com.pritevex.tpzh.manager.YouMengManager;
import com.pritevex.tpzh.retrofitService.ApiManage;
import com.pritevex.tpzh.utils.ImageLoadUtils;
import com.pritevex.tpzh.utils.MyLogUtils;
import com.pritevex.tpzh.utils.MyToastUtils;
import com.pritevex.tpzh.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

/**
 * BaseActivity的创建如下：
 * 1.泛型--继承自BasePresent的实现类
 */
public abstract class BaseActivity<P extends BasePresent> extends AppCompatActivity {
    //  创建p 由子类实现
    protected abstract P createPresenter();

    /**
     * dialog
     */
    private static AlertDialog dialog;
    /**
     * Loading dialog shared by showDialog, setDialogText and dismissDialog. Keeping one instance
     * means the text update and the dismiss always target the dialog that is currently shown.
     */
    private AlertDialog dlg;
    /**
     * Conversion-result dialog built by showZhOkDialog; its buttons close the activity passed in
     * by the caller.
     */
    private AlertDialog zhOkDlg;
    /**
     * Bottom login sheet. Besides its own buttons, getInFor dismisses it once a profile fetch
     * succeeds, so it closes after a phone-code login.
     */
    private AlertDialog loginDlg;
    /**
     * Shared by showSizeHintDialog and showVipSizeHintDialog; whichever runs last sets the content
     * and click listeners.
     */
    private AlertDialog sizeHintDlg;
    private AlertDialog vipHintDlg;
    /**
     * Shared by showTodayNumberHintDialog and showNumberHintDialog, which differ only in the
     * message text.
     */
    private AlertDialog numberDlg;
    /**
     * Batch-limit prompt. It uses the same dialog_piliang_hint layout as decodeDlg but is a
     * separate instance, so the two prompts never overwrite each other's listeners.
     */
    private AlertDialog piliangDlg;
    /**
     * Full-screen preview opened from the conversion-result dialog's look button or called
     * directly with a file path.
     */
    private AlertDialog imageDialog;
    /**
     * Decrypt and membership prompt built by showDecodeHintDialog with caller-supplied click
     * actions.
     */
    private AlertDialog decodeDlg;

    //  p
    public P mvpPresenter;
    /**
     * Assigned in onCreate and read by the dialogs for the login token and app channel, so dialog
     * methods must not run before onCreate.
     */
    public App mApp;
    /**
     * app后台保持唤醒
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * spUtils
     */
    public SPUtils spUtils = SPUtils.getInstance();
    /**
     * The login sheet's dismiss listener disposes whatever subscription is held here if it is
     * still live; a null value is skipped.
     */
    Disposable subscribe = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Balanced by unregister in onDestroy. EventBus throws if the same object registers twice,
        // and it also throws if the class has no @Subscribe method. The empty baseEvent handler at
        // the end of the class supplies that method for every subclass.
        EventBus.getDefault().register(this);
        mApp = App.getApp();
        // Adding the activity to ActivityCollector lets closeApp finish every live screen;
        // onDestroy removes it again.
        ActivityCollector.addActivity(this);
        // The presenter is created during super.onCreate. A subclass's createPresenter therefore
        // runs before any code the subclass places after its super.onCreate call.
        mvpPresenter = createPresenter();
        // initWindows reads the first child of the content view. If the subclass has not set its
        // layout before this point, that child is null and the fits-system-windows step is
        // skipped.
        initWindows();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // The static flag is set before the directories are created. A failure part-way
            // through is swallowed and not retried while the process lives, and a later activity
            // skips the block entirely.
            if (!App.isCreatDirectory) {
                App.isCreatDirectory = true;
                try {
                    // Each path comes from an App constant; the five calls run in order, so an
                    // exception thrown by one skips all the calls after it.
                    MyUtils.creatDirectory(App.APP_DOWN_PATH);
                    MyUtils.creatDirectory(App.APP_IMAGE_CACHE_PATH);
                    MyUtils.creatDirectory(App.APK_DOWN_PATH);
                    MyUtils.creatDirectory(App.APP_ZIP_PATH);
                    MyUtils.creatDirectory(App.ZT_DOWN_PATH);
                } catch (Exception e) {
                }
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs after super.onDestroy and mirrors onCreate: EventBus, presenter
        // subscriptions, the collector entry, then the dialog manager's record for this activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The null check covers a createPresenter that returns null; otherwise unSubscribe lets
        // the presenter end its pending requests.
        if (mvpPresenter != null) {
            mvpPresenter.unSubscribe();
        }
        ActivityCollector.removeActivity(this);
        // MyAlertDialogManager keeps a per-activity record that must be dropped here so it does
        // not outlive the screen.
        MyAlertDialogManager.getInstance().remove(this);
    }

    /**
     * Empty hook that subclasses can override.
     */
    public void cancelData() {
    }

    /**
     * 子类是否自己控制
     */
    protected boolean isAcquireWakeLock() {
        // Default is true; a subclass overrides this to answer the question in the comment above.
        return true;
    }

    /**
     * 显示dlg
     */
    public void showDialog() {
        // Created once per activity and reused, so repeated loading calls show the same dialog
        // instead of stacking new ones.
        if (dlg == null) {
            dlg = new AlertDialog.Builder(this).create();
        }
        // Showing a dialog on a finishing activity can fail because its window is going away. This
        // method is the only dialog method here that checks, and while finishing it does nothing.
        if (!isFinishing()){
            // The custom layout is set only after show(). show() installs the AlertDialog's own
            // content, which would replace an earlier setContentView.
            dlg.show();
            dlg.setCanceledOnTouchOutside(false);
            dlg.setCancelable(false);
            Window window = dlg.getWindow();
            window.setContentView(R.layout.dialog_loading_app);
            window.setBackgroundDrawableResource(R.color.transparency);
            // Clearing these two window flags lets the dialog window take focus and interact with
            // the soft keyboard. Every dialog in this class repeats the step after setting its
            // layout.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            ImageView imageView = window.findViewById(R.id.loading);
            TextView dialog_loading_text = window.findViewById(R.id.dialog_loading_text);
            // Skipping the memory cache stops Glide from keeping the loading drawable in its
            // in-memory cache between shows.
            RequestOptions options = new RequestOptions()
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.load_green);
            Glide.with(BaseActivity.this).load(R.drawable.load_green).apply(options).into(imageView);
            // Reattached on each show so it captures the newly found views. It clears the image to
            // release the loading drawable and restores the default text that setDialogText may
            // have changed.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    imageView.setImageBitmap(null);
                    imageView.setBackground(null);
                    imageView.setImageDrawable(null);
                    imageView.setImageResource(0);
                    dialog_loading_text.setText("正在加载…");
                }
            });
        }
    }

    /**
     * 转换成功弹框
     */
    public void showZhOkDialog(String type, String title, Activity activity, String path) {
        if (zhOkDlg == null) {
            zhOkDlg = new AlertDialog.Builder(this).create();
        }
        zhOkDlg.show();
        zhOkDlg.setCanceledOnTouchOutside(false);
        zhOkDlg.setCancelable(false);
        Window window = zhOkDlg.getWindow();
        window.setContentView(R.layout.dialog_zh_ok2);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        TextView dialog_zh_ok2_look = window.findViewById(R.id.dialog_zh_ok2_look);
        TextView dialog_zh_ok2_zh = window.findViewById(R.id.dialog_zh_ok2_zh);
        TextView dialog_zh_ok2_path = window.findViewById(R.id.dialog_zh_ok2_path);
        ImageView dialog_zh_ok2_cancel = window.findViewById(R.id.dialog_zh_ok2_cancel);
        // Closing the result dialog also finishes the caller's activity, so the user returns to
        // the previous screen rather than the conversion page.
        dialog_zh_ok2_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zhOkDlg.dismiss();
                activity.finish();
            }
        });
        dialog_zh_ok2_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For the "批量修改尺寸" title, the look button opens MainActivity with isFlies instead
                // of previewing one image, then finishes the caller.
                if (title.equals("批量修改尺寸")) {
                    zhOkDlg.dismiss();
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.putExtra("isFlies", true);
                    startActivity(intent);
                    activity.finish();
                } else {
                    // Every other title opens the big-image preview on top, leaving the result
                    // dialog showing underneath.
                    showBigImageDialog(path);
                }

            }
        });
        // Sends isSign, title and type to MainActivity, then dismisses the dialog and finishes the
        // caller, so MainActivity reads those extras to decide what to open.
        dialog_zh_ok2_zh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zhOkDlg.dismiss();
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("isSign", true);
                intent.putExtra("title", title);
                intent.putExtra("type", type);
                startActivity(intent);
                activity.finish();
            }
        });

    }

    /**
     * Unlike most dialogs here, the preview can be cancelled by the back key or an outside tap,
     * and a tap anywhere on its layout also dismisses it.
     */
    public void showBigImageDialog(String path) {
        if (imageDialog == null) {
            imageDialog = new AlertDialog.Builder(this).create();
        }
        imageDialog.show();
        imageDialog.setCanceledOnTouchOutside(true);
        imageDialog.setCancelable(true);
        Window window = imageDialog.getWindow();
        window.setContentView(R.layout.dialog_big_image);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ImageView dialog_big_image_image = window.findViewById(R.id.dialog_big_image_image);
        LinearLayout dialog_big_image_layout = window.findViewById(R.id.dialog_big_image_layout);
        // ImageLoadUtils loads the file at path and shows image_default as the fallback drawable.
        ImageLoadUtils.loadImage(path, dialog_big_image_image, R.drawable.image_default);
        dialog_big_image_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageDialog.dismiss();
            }
        });
    }

    /**
     * 登录弹框
     */
    public void showloginDialog() {
        // Cancellable by an outside tap; the back key keeps the default cancelable behaviour
        // because setCancelable is not called.
        if (loginDlg == null) {
            loginDlg = new AlertDialog.Builder(this).create();
        }
        loginDlg.show();
        loginDlg.setCanceledOnTouchOutside(true);
        Window window = loginDlg.getWindow();
        window.setContentView(R.layout.dialog_login);
        // The next steps pin the sheet to the bottom at full width. Zeroing the decor view padding
        // removes the window's default inset, which would otherwise leave gaps on each side.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.horizontalMargin = 0;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ImageView dialog_login_exit = window.findViewById(R.id.dialog_login_exit);
        LinearLayout dialog_login_huawei_layout = window.findViewById(R.id.dialog_login_huawei_layout);
        TextView dialog_login_phonelogin_xieyi = window.findViewById(R.id.dialog_login_phonelogin_xieyi);
        CheckBox dialog_login_phonelogin_xieyi_ok = window.findViewById(R.id.dialog_login_phonelogin_xieyi_ok);
        TextView dialog_login_phonelogin_zhengce = window.findViewById(R.id.dialog_login_phonelogin_zhengce);
        // Both agreement links open LookTextActivity; the title extra names which text to show.
        dialog_login_phonelogin_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, LookTextActivity.class);
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }
        });
        dialog_login_phonelogin_zhengce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActivity.this, LookTextActivity.class);
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }
        });
        ImageView dialog_login_image = window.findViewById(R.id.dialog_login_image);
        // The icon loads asynchronously and is set on the image whenever the task succeeds; on
        // failure the layout's default image stays.
        getHuaWeiIcon(dialog_login_image);
        dialog_login_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDlg.dismiss();
            }
        });
        dialog_login_huawei_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in cannot start until the agreement checkbox is ticked; otherwise a toast
                // asks the user to agree first.
                if (!dialog_login_phonelogin_xieyi_ok.isChecked()) {
                    MyToastUtils.showToast("请先同意协议内容");
                } else {
                    // Request code 8888 is what onActivityResult matches to parse the sign-in
                    // result. The sheet is dismissed right after launch, so the later profile
                    // fetch does not depend on it staying open.
                    startActivityForResult(HuaWeiManager.getInstance().getService(BaseActivity.this).getSignInIntent(), 8888);
                    loginDlg.dismiss();
                }
            }
        });
        // This listener is replaced on every show, so only the current sheet's dismiss disposes
        // the held subscription.
        loginDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (subscribe != null && !subscribe.isDisposed()) {
                    subscribe.dispose();
                }
            }
        });
    }

    /*
     * 文件大小超限弹框
     * */
    public void showSizeHintDialog() {
        // Because setContentView re-inflates the layout on every show, views start from their
        // layout defaults. The login link is therefore only ever made visible here, never hidden
        // explicitly.
        if (sizeHintDlg == null) {
            sizeHintDlg = new AlertDialog.Builder(this).create();
        }
        sizeHintDlg.show();
        sizeHintDlg.setCanceledOnTouchOutside(false);
        sizeHintDlg.setCancelable(false);
        Window window = sizeHintDlg.getWindow();
        window.setContentView(R.layout.dialog_size_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        TextView dialog_size_hint_open = window.findViewById(R.id.dialog_size_hint_open);
        TextView dialog_size_hint_text = window.findViewById(R.id.dialog_size_hint_text);
        ImageView dialog_size_hint_cancel = window.findViewById(R.id.dialog_size_hint_cancel);
        LinearLayout dialog_size_hint_login_text = window.findViewById(R.id.dialog_size_hint_login_text);
        // Moves from the size prompt to the login sheet, dismissing the prompt first so only one
        // dialog is on screen.
        dialog_size_hint_login_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeHintDlg.dismiss();
                showloginDialog();
            }
        });
        // An empty token means a guest, so the guest limit App.youkelimit is shown with the login
        // link. Signed-in users see App.userlimit. For example, a youkelimit of 10 renders
        // "您的文件大小已超过10M" followed by a line break from the br tag.
        if (TextUtils.isEmpty(mApp.getToken())) {
            dialog_size_hint_text.setText(Html.fromHtml("您的文件大小已超过" + App.youkelimit + "M<br />需要开通会员才能继续转换"));
            dialog_size_hint_login_text.setVisibility(View.VISIBLE);
        } else {
            dialog_size_hint_text.setText(Html.fromHtml("您的文件大小已超过" + App.userlimit + "M<br />需要开通会员才能继续转换"));
        }
        dialog_size_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeHintDlg.dismiss();
            }
        });
        // Both the membership button and the close icon dismiss first; the membership button then
        // opens OpenVipActivity.
        dialog_size_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeHintDlg.dismiss();
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(intent);
            }
        });
    }

    /*
     * 转换次数超限弹框--会员态不显示登录按钮
     * */
    public void showTodayNumberHintDialog(int size) {
        // size is the remaining conversion count inserted into the text. For example, size 0
        // renders "今日剩余转换次数：0次". The login row keeps its layout default because this method never
        // touches it.
        if (numberDlg == null) {
            numberDlg = new AlertDialog.Builder(this).create();
        }
        numberDlg.show();
        numberDlg.setCanceledOnTouchOutside(false);
        numberDlg.setCancelable(false);
        Window window = numberDlg.getWindow();
        window.setContentView(R.layout.dialog_size_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        TextView dialog_size_hint_open = window.findViewById(R.id.dialog_size_hint_open);
        TextView dialog_size_hint_text = window.findViewById(R.id.dialog_size_hint_text);
        ImageView dialog_size_hint_cancel = window.findViewById(R.id.dialog_size_hint_cancel);
        dialog_size_hint_open.setText("立即升级");
        dialog_size_hint_text.setText(Html.fromHtml("今日剩余转换次数：" + size + "次<br />如需转换更多文档，请升级到高级会员"));
        dialog_size_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberDlg.dismiss();
            }
        });
        dialog_size_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberDlg.dismiss();
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(intent);
            }
        });
    }

    /*
     *
     * 文件大小超限弹框
     * */
    public void showVipSizeHintDialog(long fileSize) {
        // fileSize is in bytes and is compared against limits given in megabytes.
        if (sizeHintDlg == null) {
            sizeHintDlg = new AlertDialog.Builder(this).create();
        }
        sizeHintDlg.show();
        sizeHintDlg.setCanceledOnTouchOutside(false);
        sizeHintDlg.setCancelable(false);
        Window window = sizeHintDlg.getWindow();
        window.setContentView(R.layout.dialog_size_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        TextView dialog_size_hint_open = window.findViewById(R.id.dialog_size_hint_open);
        TextView dialog_size_hint_text = window.findViewById(R.id.dialog_size_hint_text);
        ImageView dialog_size_hint_cancel = window.findViewById(R.id.dialog_size_hint_cancel);
        // Megabytes are converted to bytes by multiplying by 1024 twice. With Viplimit 50 the
        // bound is 52,428,800, so a 60 MB file takes this branch.
        if (fileSize > App.Viplimit * 1024 * 1024) {
            dialog_size_hint_text.setText(Html.fromHtml("您的文件大小已超过" + App.Viplimit + "M<br />需要升级会员才能继续转换"));
        } else if (fileSize > 100 * 1024 * 1024) {
            dialog_size_hint_text.setText(Html.fromHtml("您的文件大小已超过100M<br />请选择其它文件"));
        }
        dialog_size_hint_open.setText("立即升级");
        dialog_size_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeHintDlg.dismiss();
            }
        });
        dialog_size_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sizeHintDlg.dismiss();
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(intent);
            }
        });
    }

    /*
     * 转换次数超限弹框--会员态不显示登录按钮
     * */
    public void showNumberHintDialog() {
        // App.vipName and App.VipDayCiShu are filled by getInFor. With VipDayCiShu 5, the text
        // reads the plan name followed by "每天可免费转换5份文档".
        if (numberDlg == null) {
            numberDlg = new AlertDialog.Builder(this).create();
        }
        numberDlg.show();
        numberDlg.setCanceledOnTouchOutside(false);
        numberDlg.setCancelable(false);
        Window window = numberDlg.getWindow();
        window.setContentView(R.layout.dialog_size_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        TextView dialog_size_hint_open = window.findViewById(R.id.dialog_size_hint_open);
        TextView dialog_size_hint_text = window.findViewById(R.id.dialog_size_hint_text);
        ImageView dialog_size_hint_cancel = window.findViewById(R.id.dialog_size_hint_cancel);
        dialog_size_hint_open.setText("立即升级");
        dialog_size_hint_text.setText(Html.fromHtml(App.vipName + "每天可免费转换" + App.VipDayCiShu + "份文档<br />如需转换更多文档，请升级到高级会员"));
        dialog_size_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberDlg.dismiss();
            }
        });
        dialog_size_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberDlg.dismiss();
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(intent);
            }
        });
    }

    /*
     * 解密提示弹框
     * */
    public void showDecodeHintDialog(String text, View.OnClickListener onClickListener1, View.OnClickListener onClickListener2) {
        // An empty text shows a fixed decryption explanation. Otherwise the caller's HTML decides
        // which extra controls appear: text containing "会员" switches the main button to "立即开通".
        // onClickListener1 serves the main button and onClickListener2 the one-page button, and
        // either may be null.
        if (decodeDlg == null) {
            decodeDlg = new AlertDialog.Builder(this).create();
        }
        decodeDlg.show();
        decodeDlg.setCanceledOnTouchOutside(false);
        decodeDlg.setCancelable(false);
        Window window = decodeDlg.getWindow();
        window.setContentView(R.layout.dialog_piliang_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        TextView dialog_piliang_hint_open = window.findViewById(R.id.dialog_piliang_hint_open);
        TextView dialog_piliang_hint_text = window.findViewById(R.id.dialog_piliang_hint_text);
        ImageView dialog_piliang_hint_cancel = window.findViewById(R.id.dialog_piliang_hint_cancel);
        TextView dialog_piliang_hint_one = window.findViewById(R.id.dialog_piliang_hint_one);
        View dialog_piliang_hint_jianju = window.findViewById(R.id.dialog_piliang_hint_jianju);
        LinearLayout dialog_piliang_hint_login_text = window.findViewById(R.id.dialog_piliang_hint_login_text);
        dialog_piliang_hint_open.setText("确定");
        // Empty or null text selects the built-in explanation, reveals the spacer view, and
        // shrinks the message to 12 dp so the three lines fit.
        if (TextUtils.isEmpty(text)) {
            dialog_piliang_hint_jianju.setVisibility(View.VISIBLE);
            dialog_piliang_hint_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            dialog_piliang_hint_text.setText(Html.fromHtml("PDF加密文档需要输入文档密码后才能解密。<br />解密后可永久去除原PDF文件中的各种限制，<br />如PDF无法打印、无法复制等都可以解决。"));
        } else {
            dialog_piliang_hint_text.setText(Html.fromHtml(text));
            // "非会员" also contains "会员", so membership texts enter this branch first. The inner
            // check then chooses the one-page button for the non-member wording and the spacer for
            // the rest.
            if (text.contains("会员")) {
                // The login link appears only for guests, and only for membership texts; other
                // texts leave it at the layout default.
                if (TextUtils.isEmpty(mApp.getToken())) {
                    dialog_piliang_hint_login_text.setVisibility(View.VISIBLE);
                }
                if (text.contains("非会员")) {
                    dialog_piliang_hint_one.setVisibility(View.VISIBLE);
                } else {
                    dialog_piliang_hint_jianju.setVisibility(View.VISIBLE);
                }
                dialog_piliang_hint_open.setText("立即开通");
            } else {
                dialog_piliang_hint_jianju.setVisibility(View.VISIBLE);
            }

            // This label is set on every non-empty path, but the button is visible only when the
            // "非会员" branch made it so.
            dialog_piliang_hint_one.setText("免费转换一页");
        }
        dialog_piliang_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decodeDlg.dismiss();
            }
        });
        dialog_piliang_hint_login_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login sheet is shown before this prompt is dismissed. Both are separate
                // dialogs, so the order only affects which window appears on top briefly.
                showloginDialog();
                decodeDlg.dismiss();
            }
        });
        dialog_piliang_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listeners are optional; the dialog is dismissed whether or not an action ran.
                if (onClickListener1 != null) {
                    onClickListener1.onClick(v);
                }
                decodeDlg.dismiss();
            }
        });

        dialog_piliang_hint_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener2 != null) {
                    onClickListener2.onClick(v);
                }
                decodeDlg.dismiss();
            }
        });
    }

    /*
     * 批量转换超限弹框
     * */
    public void showPiLiangHintDialog(String s,View.OnClickListener onClickListener) {
        // s is the feature name placed into the message twice. For example, "批量转换" produces
        // "年度及以上会员可使用批量转换" followed by "如需批量转换请升级会员" for members.
        if (piliangDlg == null) {
            piliangDlg = new AlertDialog.Builder(this).create();
        }
        piliangDlg.show();
        piliangDlg.setCanceledOnTouchOutside(false);
        piliangDlg.setCancelable(false);
        Window window = piliangDlg.getWindow();
        window.setContentView(R.layout.dialog_piliang_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        TextView dialog_piliang_hint_open = window.findViewById(R.id.dialog_piliang_hint_open);
        TextView dialog_piliang_hint_text = window.findViewById(R.id.dialog_piliang_hint_text);
        ImageView dialog_piliang_hint_cancel = window.findViewById(R.id.dialog_piliang_hint_cancel);
        LinearLayout dialog_piliang_hint_login_text = window.findViewById(R.id.dialog_piliang_hint_login_text);
        TextView dialog_piliang_hint_one = window.findViewById(R.id.dialog_piliang_hint_one);
        if (TextUtils.isEmpty(mApp.getToken())) {
            dialog_piliang_hint_login_text.setVisibility(View.VISIBLE);
        }
        // Only the exact value "批量转换" reveals the single-item button; any other feature name
        // leaves it at the layout default.
        if ("批量转换".equals(s)){
            dialog_piliang_hint_one.setVisibility(View.VISIBLE);
        }
        // App.isVip must be non-null here because equals is called on it. The value "1" selects
        // upgrade wording, and anything else selects the wording for opening a membership.
        if (App.isVip.equals("1")) {
            dialog_piliang_hint_text.setText(Html.fromHtml("年度及以上会员可使用" + s + "<br />如需" + s + "请升级会员"));
            dialog_piliang_hint_open.setText("立即升级");
        } else {
            dialog_piliang_hint_text.setText(Html.fromHtml("年度及以上会员可使用" + s + "<br />如需" + s + "请开通会员"));
            dialog_piliang_hint_open.setText("立即开通");
        }
        dialog_piliang_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                piliangDlg.dismiss();
            }
        });
        dialog_piliang_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                piliangDlg.dismiss();
                Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                startActivity(intent);
            }
        });
        dialog_piliang_hint_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice depends on the button's text from the layout, since this method never
                // sets it. Text containing "登录" opens login; otherwise onClickListener runs, so
                // callers must pass a non-null listener whenever this button can be visible.
                if (dialog_piliang_hint_one.getText().toString().contains("登录")){
                    showloginDialog();
                }else {
                    onClickListener.onClick(v);
                }
                piliangDlg.dismiss();
            }
        });
        dialog_piliang_hint_login_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                piliangDlg.dismiss();
                showloginDialog();
            }
        });
    }

    /*
     * vip弹框
     * */
    public void showVipHintDialog(String type) {
        // The AdUtils check picks between two variants that differ in layout file and in the extra
        // trial row; both share vipHintDlg.
        if (AdUtils.isPhoneImageGeShiMaJia(this)) {
            showImageGeShiVipHintDialog(type);
        } else {
            showDefaultVipHintDialog(type);
        }
    }

    /**
     * Fills a plan-comparison sheet from App statics (titles, size limits, price) and adjusts its
     * rows by channel, video availability and login state. Every exit path dismisses the sheet.
     */
    public void showImageGeShiVipHintDialog(String type) {
        if (vipHintDlg == null) {
            vipHintDlg = new AlertDialog.Builder(this).create();
        }
        vipHintDlg.show();
        vipHintDlg.setCanceledOnTouchOutside(true);
        Window window = vipHintDlg.getWindow();
        window.setContentView(R.layout.dialog_vip_hint1);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.horizontalMargin = 0;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ImageView dialog_vip_hint_exit = window.findViewById(R.id.dialog_vip_hint_exit);
        TextView dialog_vip_hint_login = window.findViewById(R.id.dialog_vip_hint_login);
        TextView dialog_vip_hint_open = window.findViewById(R.id.dialog_vip_hint_open);
        TextView dialog_vip_hint_ad = window.findViewById(R.id.dialog_vip_hint_ad);
        TextView dialog_vip_hint_text = window.findViewById(R.id.dialog_vip_hint_text);
        TextView dialog_vip_hint_year_size = window.findViewById(R.id.dialog_vip_hint_year_size);
        TextView dialog_vip_hint_week_size = window.findViewById(R.id.dialog_vip_hint_week_size);
        TextView dialog_vip_hint_week_number = window.findViewById(R.id.dialog_vip_hint_week_number);
        TextView dialog_vip_hint_file_size = window.findViewById(R.id.dialog_vip_hint_file_size);
        TextView dialog_vip_hint_title = window.findViewById(R.id.dialog_vip_hint_title);
        TextView dialog_vip_hint_hutong = window.findViewById(R.id.dialog_vip_hint_hutong);
        TextView dialog_vip_hint_hutong_hint = window.findViewById(R.id.dialog_vip_hint_hutong_hint);
        TextView dialog_vip_hint_week_vip = window.findViewById(R.id.dialog_vip_hint_week_vip);
        TextView dialog_vip_hint_week_text = window.findViewById(R.id.dialog_vip_hint_week_text);
        // The max plan and min plan columns come from App.maxTitle/maxSize and
        // App.minTitle/minSize/minNumber. The sizes are wrapped as "≤nM"; for example, App.minSize
        // 20 shows "≤20M".
        dialog_vip_hint_week_vip.setText(App.maxTitle);
        dialog_vip_hint_year_size.setText("文件大小≤" + App.maxSize + "M");
        dialog_vip_hint_week_text.setText(App.minTitle);
        dialog_vip_hint_week_size.setText("≤" + App.minSize + "M");
        dialog_vip_hint_week_number.setText(App.minNumber);
        dialog_vip_hint_file_size.setText("≤" + App.youkelimit + "M");
        dialog_vip_hint_title.setText(getResources().getString(R.string.title_name) + " 专业·安全·可靠");
        // Channels whose name contains "other" hide the two hutong rows.
        if (mApp.getAppChannel().contains("other")) {
            dialog_vip_hint_hutong.setVisibility(View.GONE);
            dialog_vip_hint_hutong_hint.setVisibility(View.GONE);
        }
        // When AdUtils reports no video, the message changes. The isPDFMaJia variant states the
        // free page count, so App.OtherFreePage 3 reads "非会员免费转换3页文件". Otherwise the string
        // resource is used with one phrase swapped for "文件转换次数不足".
        if (AdUtils.isNoVideo()) {
            if (AdUtils.isPDFMaJia(this)) {
                dialog_vip_hint_text.setText(Html.fromHtml("非会员免费转换" + App.OtherFreePage + "页文件<br />如需继续转换，请先开通会员哦~"));
            } else {
                dialog_vip_hint_text.setText(getResources().getString(R.string.vip_hint_text1).replace("非会员免费转换1份文件", "文件转换次数不足"));
            }
        }
        // The ad button is shown only when either stimulate flag equals "normal" and video is
        // available; with a normal flag but no video, it keeps the layout default.
        if ("normal".equals(AdUtils.ANDRIOD_STIMULATE_2) || "normal".equals(AdUtils.ANDRIOD_STIMULATE_1)) {
            if (!AdUtils.isNoVideo()) {
                dialog_vip_hint_ad.setVisibility(View.VISIBLE);
            }
        } else {
            dialog_vip_hint_ad.setVisibility(View.GONE);
        }
        TextView dialog_vip_hint_zhuanhuancishu = window.findViewById(R.id.dialog_vip_hint_zhuanhuancishu);
        TextView dialog_vip_hint_wenjiandaxiao = window.findViewById(R.id.dialog_vip_hint_wenjiandaxiao);
        TextView dialog_vip_hint_wenjiandaxiaovip = window.findViewById(R.id.dialog_vip_hint_wenjiandaxiaovip);
        TextView dialog_vip_hint_imagehebingcishu = window.findViewById(R.id.dialog_vip_hint_imagehebingcishu);
        TextView dialog_vip_hint_pdfhebingcishu = window.findViewById(R.id.dialog_vip_hint_pdfhebingcishu);
        // With no video, the three free-usage cells are fixed at "≤1次" instead of their layout
        // defaults.
        if (AdUtils.isNoVideo()) {
            dialog_vip_hint_zhuanhuancishu.setText("≤1次");
            dialog_vip_hint_imagehebingcishu.setText("≤1次");
            dialog_vip_hint_pdfhebingcishu.setText("≤1次");
        }
        // The signed-in user limit and the hint VIP limit use the same "≤nM" format as the plan
        // columns.
        dialog_vip_hint_wenjiandaxiao.setText("≤" + App.userlimit + "M");
        dialog_vip_hint_wenjiandaxiaovip.setText("≤" + App.HintViplimit + "M");
        LinearLayout dialog_vip_hint_login_text = window.findViewById(R.id.dialog_vip_hint_login_text);
        LinearLayout dialog_vip_hint_login_layout = window.findViewById(R.id.dialog_vip_hint_login_layout);
        TextView dialog_vip_hint_expNumber = window.findViewById(R.id.dialog_vip_hint_file_cishu);
        LinearLayout dialog_vip_hint_login_text_tf = window.findViewById(R.id.dialog_vip_hint_login_text_tf);
        // The login prompt row follows the token: shown for guests, hidden once signed in.
        if (TextUtils.isEmpty(mApp.getToken())) {
            dialog_vip_hint_login_text.setVisibility(View.VISIBLE);
        } else {
            dialog_vip_hint_login_text.setVisibility(View.GONE);
        }
        // The red amount is App.minPrice inserted into a font tag, so the button reads "开通会员，低至"
        // followed by the price and "元".
        dialog_vip_hint_open.setText(Html.fromHtml("开通会员，低至<font color=\"#FF0000\">" + App.minPrice + "元</font>"));
        // For ad-channel installs (excluding channel names that contain "搜狗") opening the two
        // image features, the trial row replaces the normal login row and message. The counter
        // text is then reworded to offer a free trial.
        if (AdUtils.isTouFangChannel(this) && (type.equals("图片格式转换") || type.equals("图片压缩")) && !App.getApp().getAppChannel().contains("搜狗")) {
            dialog_vip_hint_login_text_tf.setVisibility(View.VISIBLE);
            dialog_vip_hint_login_text.setVisibility(View.GONE);
            dialog_vip_hint_text.setVisibility(View.GONE);
            dialog_vip_hint_expNumber.setText("可免费试用图片格式转换及图片压缩功能");
        } else {
            dialog_vip_hint_login_text_tf.setVisibility(View.GONE);
        }
        dialog_vip_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text set above always contains "会员", so as written this handler takes the
                // membership path: it logs the type through YouMengManager, then opens
                // OpenVipActivity.
                if (dialog_vip_hint_open.getText().toString().contains("会员")) {
                    YouMengManager.getInstance().sendVipHintToVip(BaseActivity.this, type);
                    Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                    startActivity(intent);
                } else {
                    showloginDialog();
                }
                vipHintDlg.dismiss();
            }
        });
        // This and the next two handlers open login only for guests; for a signed-in user the tap
        // does nothing and the sheet stays open.
        dialog_vip_hint_login_text_tf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mApp.getToken())) {
                    showloginDialog();
                    vipHintDlg.dismiss();
                }
            }
        });
        dialog_vip_hint_login_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mApp.getToken())) {
                    showloginDialog();
                    vipHintDlg.dismiss();
                }
            }
        });
        dialog_vip_hint_login_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mApp.getToken())) {
                    showloginDialog();
                    vipHintDlg.dismiss();
                }
            }
        });
        dialog_vip_hint_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipHintDlg.dismiss();
            }
        });
        // Unlike the rows above, this login link opens the sheet regardless of the current token.
        dialog_vip_hint_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showloginDialog();
                vipHintDlg.dismiss();
            }
        });
        // Assigning a handler each time replaces the one set by an earlier show of the shared
        // vipHintDlg.
        dialog_vip_hint_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Replaces any dismiss listener left on the reused dialog by the other variant.
        vipHintDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    /**
     * Same flow as the image-format variant but with the dialog_vip_hint layout and without the
     * trial row. The login link and buttons therefore depend only on the token.
     */
    public void showDefaultVipHintDialog(String type) {
        if (vipHintDlg == null) {
            vipHintDlg = new AlertDialog.Builder(this).create();
        }
        vipHintDlg.show();
        vipHintDlg.setCanceledOnTouchOutside(true);
        Window window = vipHintDlg.getWindow();
        window.setContentView(R.layout.dialog_vip_hint);
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.horizontalMargin = 0;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ImageView dialog_vip_hint_exit = window.findViewById(R.id.dialog_vip_hint_exit);
        TextView dialog_vip_hint_login = window.findViewById(R.id.dialog_vip_hint_login);
        TextView dialog_vip_hint_open = window.findViewById(R.id.dialog_vip_hint_open);
        TextView dialog_vip_hint_ad = window.findViewById(R.id.dialog_vip_hint_ad);
        TextView dialog_vip_hint_text = window.findViewById(R.id.dialog_vip_hint_text);
        TextView dialog_vip_hint_year_size = window.findViewById(R.id.dialog_vip_hint_year_size);
        TextView dialog_vip_hint_week_size = window.findViewById(R.id.dialog_vip_hint_week_size);
        TextView dialog_vip_hint_week_number = window.findViewById(R.id.dialog_vip_hint_week_number);
        TextView dialog_vip_hint_file_size = window.findViewById(R.id.dialog_vip_hint_file_size);
        TextView dialog_vip_hint_title = window.findViewById(R.id.dialog_vip_hint_title);
        TextView dialog_vip_hint_hutong = window.findViewById(R.id.dialog_vip_hint_hutong);
        TextView dialog_vip_hint_hutong_hint = window.findViewById(R.id.dialog_vip_hint_hutong_hint);
        TextView dialog_vip_hint_week_vip = window.findViewById(R.id.dialog_vip_hint_week_vip);
        TextView dialog_vip_hint_week_text = window.findViewById(R.id.dialog_vip_hint_week_text);
        dialog_vip_hint_week_vip.setText(App.maxTitle);
        dialog_vip_hint_year_size.setText("文件大小≤" + App.maxSize + "M");
        dialog_vip_hint_week_text.setText(App.minTitle);
        dialog_vip_hint_week_size.setText("≤" + App.minSize + "M");
        dialog_vip_hint_week_number.setText(App.minNumber);
        dialog_vip_hint_file_size.setText("≤" + App.youkelimit + "M");
        dialog_vip_hint_title.setText(getResources().getString(R.string.title_name) + " 专业·安全·可靠");
        // Channels whose name contains "other" hide the hutong comparison rows, the same as in the
        // other variant.
        if (mApp.getAppChannel().contains("other")) {
            dialog_vip_hint_hutong.setVisibility(View.GONE);
            dialog_vip_hint_hutong_hint.setVisibility(View.GONE);
        }
        // The no-video wording follows the same two cases as the other variant: a page count for
        // the isPDFMaJia build, otherwise the resource text with one phrase replaced.
        if (AdUtils.isNoVideo()) {
            if (AdUtils.isPDFMaJia(this)) {
                dialog_vip_hint_text.setText(Html.fromHtml("非会员免费转换" + App.OtherFreePage + "页文件<br />如需继续转换，请先开通会员哦~"));
            } else {
                dialog_vip_hint_text.setText(getResources().getString(R.string.vip_hint_text1).replace("非会员免费转换1份文件", "文件转换次数不足"));
            }
        }
        // The ad button requires a "normal" stimulate flag and available video; otherwise it stays
        // at its layout default or is hidden.
        if ("normal".equals(AdUtils.ANDRIOD_STIMULATE_2) || "normal".equals(AdUtils.ANDRIOD_STIMULATE_1)) {
            if (!AdUtils.isNoVideo()) {
                dialog_vip_hint_ad.setVisibility(View.VISIBLE);
            }
        } else {
            dialog_vip_hint_ad.setVisibility(View.GONE);
        }
        TextView dialog_vip_hint_zhuanhuancishu = window.findViewById(R.id.dialog_vip_hint_zhuanhuancishu);
        TextView dialog_vip_hint_wenjiandaxiao = window.findViewById(R.id.dialog_vip_hint_wenjiandaxiao);
        TextView dialog_vip_hint_wenjiandaxiaovip = window.findViewById(R.id.dialog_vip_hint_wenjiandaxiaovip);
        TextView dialog_vip_hint_imagehebingcishu = window.findViewById(R.id.dialog_vip_hint_imagehebingcishu);
        TextView dialog_vip_hint_pdfhebingcishu = window.findViewById(R.id.dialog_vip_hint_pdfhebingcishu);
        if (AdUtils.isNoVideo()) {
            dialog_vip_hint_zhuanhuancishu.setText("≤1次");
            dialog_vip_hint_imagehebingcishu.setText("≤1次");
            dialog_vip_hint_pdfhebingcishu.setText("≤1次");
        }
        dialog_vip_hint_wenjiandaxiao.setText("≤" + App.userlimit + "M");
        dialog_vip_hint_wenjiandaxiaovip.setText("≤" + App.HintViplimit + "M");
        LinearLayout dialog_vip_hint_login_text = window.findViewById(R.id.dialog_vip_hint_login_text);
        LinearLayout dialog_vip_hint_login_layout = window.findViewById(R.id.dialog_vip_hint_login_layout);
        TextView dialog_vip_hint_expNumber = window.findViewById(R.id.dialog_vip_hint_file_cishu);
        // The login row depends only on the token here, so signed-in users never see it.
        if (TextUtils.isEmpty(mApp.getToken())) {
            dialog_vip_hint_login_text.setVisibility(View.VISIBLE);
        } else {
            dialog_vip_hint_login_text.setVisibility(View.GONE);
        }
        dialog_vip_hint_open.setText(Html.fromHtml("开通会员，低至<font color=\"#FF0000\">" + App.minPrice + "元</font>"));
        // The button text always contains "会员", so taps record the type and open OpenVipActivity
        // before dismissing.
        dialog_vip_hint_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog_vip_hint_open.getText().toString().contains("会员")) {
                    YouMengManager.getInstance().sendVipHintToVip(BaseActivity.this, type);
                    Intent intent = new Intent(BaseActivity.this, OpenVipActivity.class);
                    startActivity(intent);
                } else {
                    showloginDialog();
                }
                vipHintDlg.dismiss();
            }
        });
        // This row and the login layout below act only for guests and leave the sheet open for
        // signed-in users.
        dialog_vip_hint_login_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mApp.getToken())) {
                    showloginDialog();
                    vipHintDlg.dismiss();
                }
            }
        });
        dialog_vip_hint_login_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(mApp.getToken())) {
                    showloginDialog();
                    vipHintDlg.dismiss();
                }
            }
        });
        dialog_vip_hint_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipHintDlg.dismiss();
            }
        });
        dialog_vip_hint_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showloginDialog();
                vipHintDlg.dismiss();
            }
        });
        dialog_vip_hint_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        vipHintDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * 设置dialog text
     */
    public void setDialogText(String text) {
        // Changes the loading message only while that dialog is showing. Calls made before
        // showDialog or after dismiss are ignored, and the dismiss listener restores the default
        // text for the next show.
        try {
            if (dlg != null && dlg.isShowing()) {
                TextView textView = dlg.getWindow().findViewById(R.id.dialog_loading_text);
                textView.setText(text);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 关闭dlg
     */
    public void dismissDialog() {
        // Does nothing when the loading dialog was never created or is already hidden. Exceptions
        // from dismissing a dialog whose window is gone are swallowed.
        try {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 设置title,底部
     */
    private void initWindows() {
        // Styles the status bar (and the navigation bar where present) on API 21+ unless MyUtils
        // flags the screen as an exception, and tints the status bar on API 19–20. The colour is
        // R.color.transparency in both paths.
        final Window window = getWindow();
        //获取颜色
        int color = getResources().getColor(R.color.transparency);
        // Devices flagged by isPhoneScreenException on API 21+ fall through to the API 19 branch,
        // which applies the translucent-status path instead.
        if (android.os.Build.VERSION.SDK_INT >= 21 && !MyUtils.isPhoneScreenException()) {
            //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Layout-fullscreen lets content draw under the status bar. The light-status-bar flag
            // asks for dark status icons, which the platform applies from API 23.
            int value=View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            // On devices with a navigation bar, the bar is also hidden in immersive mode, so a
            // swipe reveals it without the app losing input.
            if (MyUtils.checkDeviceHasNavigationBar(this)){
                value=View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                ;
            }

            window.getDecorView().setSystemUiVisibility(value);
            if (MyUtils.checkDeviceHasNavigationBar(this)){
                // When the system changes the UI visibility, for example by revealing the
                // navigation bar after a swipe, this listener reapplies hiding flags so the bar
                // goes away again.
                window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        int value=View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        // This listener is only installed inside the API 21+ branch, so this check
                        // always passes and the sticky flag set replaces the low-profile set.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            value=View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            ;
                        }
                        window.getDecorView().setSystemUiVisibility(value);
                    }
                });

            }
            // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            // Making the first content child fit system windows pads it below the now transparent
            // status bar. A null child is skipped, as happens when no layout is set yet.
            ViewGroup contentView = this.findViewById(android.R.id.content);
            View childAt = contentView.getChildAt(0);
            if (childAt != null) {
                childAt.setFitsSystemWindows(true);
            }
        } else if (android.os.Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = findViewById(android.R.id.content);

            View childAt = contentView.getChildAt(0);
            if (childAt != null) {
                childAt.setFitsSystemWindows(true);

            }
            // On API 19–20 there is no status-bar colour API, so a view sized to
            // MyUtils.getStatusBarHeight and filled with the colour is appended to the content
            // view instead.
            View statusBarView = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    MyUtils.getStatusBarHeight());
            statusBarView.setLayoutParams(lp);
            statusBarView.setBackgroundColor(color);

            //向ViewGroup中添加view
            contentView.addView(statusBarView);
        }
    }

    /**
     * 获得wakeLock
     */
    private void acquireWakeLock() {
        // Creates and acquires the partial wake lock at most once. A non-null field means it is
        // already held, and releaseWakeLock resets the field so a later call can acquire again.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps the CPU running with the screen allowed off.
            // ON_AFTER_RELEASE extends the screen-on timer when the lock is released.
            wakeLock = pm
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                            | PowerManager.ON_AFTER_RELEASE, "PostLocationService");
            if (null != wakeLock) {
                wakeLock.acquire();
            }

        }
    }

    /**
     * 释放wakeLock
     */
    private void releaseWakeLock() {
        // Release and null out together so a second call does nothing instead of releasing an
        // already released lock.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * 关闭app
     */
    public static void closeApp() {
        // Every registered activity is finished before the process is killed. killProcess normally
        // ends the process, so System.exit is reached only if it does not.
        ActivityCollector.finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * 去底部导航栏
     */
    public void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            // API 12–18 path: passes the View.GONE constant as the visibility flag value to the
            // decor view.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // API 19+: fullscreen with the navigation bar hidden. IMMERSIVE_STICKY lets a swipe
            // show the bars briefly before they hide again on their own.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 获得圆角背景
     *
     * @param f   角弧度
     * @param str 背景颜色
     */
    public GradientDrawable getGradientDrawable(float[] f, String str) {
        // f must hold eight radii, an x and y pair for each corner, starting top-left and going
        // clockwise, because GradientDrawable requires length 8. str is parsed by
        // Color.parseColor, so "#FF0000" or "#80FF0000" works and malformed strings throw
        // IllegalArgumentException.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // 设置四个角的弧度
        gradientDrawable.setCornerRadii(f);
        // 设置颜色
        gradientDrawable.setColor(Color.parseColor(str));
        return gradientDrawable;
    }

    /**
     * The four converters delegate to ConvertUtils, which scales by display density. For example,
     * with density 2.0, dpTopx(10) returns 20.
     */
    public int dpTopx(int i) {
        return ConvertUtils.dp2px(i);
    }

    public int pxTodp(int i) {
        return ConvertUtils.px2dp(i);
    }

    public int pxTosp(int i) {
        return ConvertUtils.px2sp(i);
    }

    public int spTopx(int i) {
        return ConvertUtils.sp2px(i);
    }

    /**
     * 隐藏输入法
     */
    public void hideKeyboard() {
        // peekDecorView returns null instead of creating a decor view, so calling this before the
        // layout exists does nothing.
        View view = getWindow().peekDecorView();//一个DecorView对象
        if (view != null && view.getWindowToken() != null) {//窗口已附加时才隐藏
            try {
                // getCurrentFocus can be null even when the window is attached; the resulting
                // exception, like any other here, is swallowed, leaving the keyboard as it was.
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //强制隐藏软键盘
                inputmanger.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }
        }
    }

    /*
     * 获取验证码
     * */
    private void getCode(String mobile) {
        // Requests an SMS code for the mobile with the "register" purpose. onErrorReturn turns a
        // failed request into an empty BaseSocketBean, so doOnNext runs in both cases, closes the
        // loading dialog, and toasts the bean's message.
        ApiManage.getApi()
                .getCode(mobile, "register")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable throwable) throws Exception {
                        BaseSocketBean basebean = new BaseSocketBean();
                        return basebean;
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean basebean) throws Exception {
                        dismissDialog();
                        if (basebean != null) {
                            MyToastUtils.showToast(basebean.getMsg());
                        } else {
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                })
                .subscribe();
    }

    /*
     * 登录
     * */
    private void startLogin(String mobile, String code) {
        // The package name and app channel go to the server with mobile and code. Response code 1
        // with user info signs the user in; any other code closes the loading dialog and toasts
        // the server message.
        String appName = AppUtils.getAppPackageName();
        ApiManage.getApi()
                .getLoginInfor(mobile, code, mApp.getAppChannel(), appName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, LoginBean>() {
                    @Override
                    public LoginBean apply(Throwable throwable) throws Exception {
                        LoginBean testBean = new LoginBean();
                        return testBean;
                    }
                })
                .doOnNext(new Consumer<LoginBean>() {
                    @Override
                    public void accept(LoginBean loginBean) throws Exception {
                        if (loginBean != null) {
                            if (loginBean.getCode() == 1) {
                                if (loginBean.getData() != null && loginBean.getData().getUserInfo() != null) {
                                    // The token and user id go to both App (in memory) and SPUtils
                                    // (persisted under "token" and "userid"), so the session is
                                    // kept after a restart.
                                    App.getApp().setToken(loginBean.getData().getUserInfo().getToken());
                                    App.getApp().setUserId(loginBean.getData().getUserInfo().getUser_id());
                                    spUtils.put("token", loginBean.getData().getUserInfo().getToken());
                                    spUtils.put("userid", loginBean.getData().getUserInfo().getUser_id());
                                    // The "isLogin" flag makes the login_register analytics event
                                    // fire once per install rather than on every login.
                                    if (!spUtils.getBoolean("isLogin", false)) {
                                        spUtils.put("isLogin", true);
                                        MobclickAgent.onEvent(BaseActivity.this, "login_register");
                                    }
                                    // Channels whose name contains either listed marker also send
                                    // a "__register" event carrying the user id.
                                    if (mApp.getAppChannel().contains("头条") || mApp.getAppChannel().contains("百度信息流")) {
                                        Map<String, String> map = new HashMap<>();
                                        map.put("userid", loginBean.getData().getUserInfo().getUser_id());
                                        MobclickAgent.onEvent(BaseActivity.this, "__register", map);
                                    }
                                    // Both requests start in parallel. The loading dialog stays up
                                    // until getInFor's response dismisses it, because this success
                                    // path does not dismiss it.
                                    syncunData();
                                    getInFor(loginBean.getData().getUserInfo().getToken());
                                } else {
                                    dismissDialog();
                                    MyToastUtils.showToast("登录异常!");
                                }
                            } else {
                                dismissDialog();
                                MyToastUtils.showToast(loginBean.getMsg());
                            }
                        } else {
                            dismissDialog();
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                })
                .subscribe();
    }

    /*
     * 获取登陆信息
     * */
    private void getInFor(String token) {
        // Loads the profile for token and copies it into App statics. A failure whose text
        // contains "401" is mapped to a bean with code 401, which clears the stored token and asks
        // the user to sign in again.
        ApiManage.getApi()
                .getMy(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, MyBean>() {
                    @Override
                    public MyBean apply(Throwable throwable) throws Exception {
                        MyBean testBean = new MyBean();
                        // Any other failure yields a bean with no code set, which falls through to
                        // the final else and toasts the bean's message.
                        if (throwable.toString().contains("401")) {
                            testBean.setCode(401);
                        }
                        return testBean;
                    }
                })
                .doOnNext(new Consumer<MyBean>() {
                    @Override
                    public void accept(MyBean myBean) throws Exception {
                        dismissDialog();
                        if (myBean != null) {
                            if (myBean.getCode() == 1) {
                                // Membership flags, counts and profile fields are copied into App
                                // statics for other screens to read. Only isVip is persisted to
                                // SPUtils.
                                App.isVip = myBean.getData().getIsvip();
                                App.vip_type = myBean.getData().getVip_type();
                                App.vip_times = myBean.getData().getVip_times();
                                App.free_times = myBean.getData().getFree_times();
                                App.name = myBean.getData().getNickname();
                                App.head = myBean.getData().getAvatar();
                                App.mobile = myBean.getData().getMobile();
                                App.buySingPack = myBean.getData().getHave_singleday_package();
                                spUtils.put("isVip", App.isVip);
                                // Member details are filled only when isVip is "1". A member
                                // without a vip object gets the goods name "按次购买", while a
                                // non-member keeps the previous goodsName.
                                if ("1".equals(App.isVip)){
                                    if (myBean.getData().getVip() != null) {
                                        App.vipName = myBean.getData().getVip().getName();
                                        App.goodsName = myBean.getData().getVip().getName();
                                    } else {
                                        App.goodsName = "按次购买";
                                    }
                                    if (myBean.getData().getVip() != null) {
                                        App.vipName = myBean.getData().getVip().getName();
                                        if (myBean.getData().getVip().getPackage_auth() != null) {
                                            // Package limits arrive as strings and are parsed into
                                            // the App int limits used by the size and count
                                            // prompts, such as Viplimit in showVipSizeHintDialog.
                                            App.Viplimit = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getFile_maxsize());
                                            App.VipDayCiShu = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getFile_limit_num());
                                            App.VipShuiYin = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getHave_watermark());
                                            App.VipHeBing = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getTable_merge());
                                            App.VipPiLiang = Integer.parseInt(myBean.getData().getVip().getPackage_auth().getBatch_process());
                                        }
                                    }
                                    // For vip_type "1", exptime is in seconds and multiplied by
                                    // 1000 before formatting as yyyy-MM-dd with "到期" appended; for
                                    // example, 86400 becomes 86,400,000 ms. Other members get a
                                    // red remaining-times label, such as "剩余3次" for vip_times 3.
                                    if (myBean.getData().getVip() != null && "1".equals(App.vip_type)) {
                                        String exptime = myBean.getData().getVip().getExptime();
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                        String dateString = TimeUtils.millis2String(Long.valueOf(myBean.getData().getVip().getExptime()) * 1000, formatter) + "到期";
                                        App.vipTime = exptime;
                                        App.vipTimeText = dateString;

                                    } else {
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>";
                                    }
                                }

                                // A successful profile closes the login sheet, then posts
                                // MyEvent("login", goodsName) and OpenVipEvent("login") so the
                                // other screens refresh.
                                if (loginDlg != null) {
                                    loginDlg.dismiss();
                                }
                                EventBus.getDefault().post(new MyEvent("login", App.goodsName));
                                EventBus.getDefault().post(new OpenVipEvent("login"));
                                MyToastUtils.showToast("登录成功!");
                            } else if (myBean.getCode() == 401) {
                                // On 401 the token is cleared in memory and in SPUtils so that
                                // later checks of getToken treat the user as a guest.
                                mApp.setToken("");
                                spUtils.put("token", "");
                                MyToastUtils.showToast("请重新登录!");
                            } else {
                                MyToastUtils.showToast(myBean.getMsg());
                            }
                        } else {
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissDialog();
                        MyToastUtils.showToast("服务异常!");
                    }
                })
                .subscribe();
    }

    /*
     * 同步非会员信息
     * */
    private void syncunData() {
        // Sends the device IMEI after login. onErrorReturn maps a failure to an empty bean, so the
        // follow-up in doOnNext runs whether or not the sync succeeded.
        ApiManage.getApi()
                .syncunLogin(mApp.getImei())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable throwable) throws Exception {
                        BaseSocketBean baseSocketBean = new BaseSocketBean();
                        return baseSocketBean;
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean baseSocketBean) throws Exception {
                        // Only ad-channel installs (excluding channel names containing "搜狗") that
                        // still have a stored "delFileKey" go on to delete that file on the
                        // server.
                        if (AdUtils.isTouFangChannel(BaseActivity.this) && !App.getApp().getAppChannel().contains("搜狗")) {
                            if (!spUtils.getString("delFileKey").isEmpty()) {
                                delFile();
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                })
                .subscribe();
    }

    /**
     * 删除投放文件
     */
    private void delFile() {
        // The stored key is sent with the current token. The key is blanked after any response,
        // including the empty bean substituted for an error, so each stored key is tried once.
        String key = spUtils.getString("delFileKey");
        ApiManage.getApi().delFile(mApp.getToken(), "", key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable throwable) throws Exception {
                        BaseSocketBean baseSocketBean = new BaseSocketBean();
                        return baseSocketBean;
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean baseSocketBean) throws Exception {
                        spUtils.put("delFileKey", "");
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                })
                .subscribe();
    }


    /*
     * hwid账号信息
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 8888, launched from the login sheet, is handled here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8888) {
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                AuthAccount authAccount = authAccountTask.getResult();
                // The id token becomes the app token in memory and in SPUtils before the server
                // lookup. getHuaWeiInFor clears it again if that lookup fails.
                mApp.setToken(authAccount.getIdToken());
                spUtils.put("token", authAccount.getIdToken());
                // The loading dialog covers the profile request; getHuaWeiInFor dismisses it on
                // both success and error.
                showDialog();
                getHuaWeiInFor(authAccount.getIdToken());
            } else {
                MyToastUtils.showToast("登录失败!");
            }
        }
    }

    /**
     * Exchanges the id token for the display name and picture, then posts MyEvent("updata") and
     * runs checkOrder to restore purchases. There is no onErrorReturn, so failures reach
     * doOnError, which signs the user out locally.
     */
    private void getHuaWeiInFor(String idToken) {
        ApiManage.getApi()
                .getHueWeiInFor(idToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<HuaWeiInForBean>() {
                    @Override
                    public void accept(HuaWeiInForBean huaWeiInForBean) throws Exception {
                        dismissDialog();
                        if (huaWeiInForBean != null) {
                            App.name = huaWeiInForBean.getDisplay_name();
                            App.head = huaWeiInForBean.getPicture();
                            EventBus.getDefault().post(new MyEvent("updata", App.goodsName));
                            checkOrder();
                            MyLogUtils.testLog("huaweiinfor==" + new Gson().toJson(huaWeiInForBean));
                        } else {
                            MyLogUtils.testLog("登录失败!");
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MyLogUtils.testLog("登录失败!" + throwable.toString());
                        mApp.setToken("");
                        spUtils.put("token", "");
                        dismissDialog();
                    }
                })
                .subscribe(bean -> {}, throwable -> {}); // doOnError has handled the failure
    }

    /*
     * 校验订单
     * */
    public void checkOrder() {
        // Queries owned non-consumable purchases through the IAP client. When at least one exists,
        // App.orderList is rebuilt from them; when the list is empty, checkOrder2 checks
        // subscriptions instead. A null result or null list ends the check with no change.
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        //PriceType: 0代表消耗型商品，1代表非消耗型商品，2代表订阅型商品
        ownedPurchasesReq.setPriceType(1);
        Task<OwnedPurchasesResult> ownedPurchasesResultTask = Iap.getIapClient(this).obtainOwnedPurchases(ownedPurchasesReq);
        ownedPurchasesResultTask.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // Obtain the order information.
                // 拿到该类型商品列表
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    if (result.getInAppPurchaseDataList().size() > 0) {
                        App.orderList.clear();
                        for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                            String InAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                            // The signature list is indexed in parallel with the data list, so it
                            // must be at least as long.
                            String InAppSignature = result.getInAppSignature().get(i);
                            InAppPurchaseData inAppPurchaseDataBean = null;
                            try {
                                // The constructor parses the purchase JSON. An entry that fails to
                                // parse throws JSONException, is skipped, and is not added to
                                // orderList.
                                inAppPurchaseDataBean = new InAppPurchaseData(InAppPurchaseData);
                                // Purchase state 0 makes the user a member: the product name
                                // becomes the VIP label, isVip becomes "1", and an update event is
                                // posted for each such order.
                                if (inAppPurchaseDataBean.getPurchaseState() == 0) {
                                    App.vipTimeText = inAppPurchaseDataBean.getProductName();
                                    App.isVip = "1";
                                    EventBus.getDefault().post(new MyEvent("updata",App.goodsName));
                                }
                                App.orderList.add(inAppPurchaseDataBean);
                            } catch (JSONException e) {

                            }
                        }
                        MyLogUtils.testLog("checkOrder data=" + new Gson().toJson(result.getInAppPurchaseDataList()));
                    } else {
                        checkOrder2();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Only the exception type is checked and its status is read; the failure has no
                // effect on App state.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatus();
                    apiException.getStatusCode();
                }
            }
        });
    }

    /**
     * Queries owned subscriptions. Unlike checkOrder, it clears App.orderList even when the list
     * is empty, and it counts an order only when its state is 0 and isSubValid is true.
     */
    public void checkOrder2() {
        //PriceType: 0代表消耗型商品，1代表非消耗型商品，2代表订阅型商品
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(2);
        Task<OwnedPurchasesResult> ownedPurchasesResultTask = Iap.getIapClient(this).obtainOwnedPurchases(ownedPurchasesReq);
        ownedPurchasesResultTask.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // Obtain the order information.
                // 拿到该类型商品列表
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    App.orderList.clear();
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String InAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        String InAppSignature = result.getInAppSignature().get(i);
                        InAppPurchaseData inAppPurchaseDataBean = null;
                        try {
                            inAppPurchaseDataBean = new InAppPurchaseData(InAppPurchaseData);
                            // Determine the order status and whether it is a valid subscription.
                            int purchaseState = inAppPurchaseDataBean.getPurchaseState();
                            boolean subValid = inAppPurchaseDataBean.isSubValid();
                            // An order with state 0 but an expired subscription is still added to
                            // orderList without granting membership.
                            if (purchaseState == 0 && subValid) {
                                App.vipTimeText = inAppPurchaseDataBean.getProductName();
                                App.isVip = "1";
                                EventBus.getDefault().post(new MyEvent("updata",App.goodsName));
                            }
                            App.orderList.add(inAppPurchaseDataBean);
                        } catch (JSONException e) {

                        }
                    }
                    MyLogUtils.testLog("checkOrder2 data=" + new Gson().toJson(result.getInAppPurchaseDataList()));
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatus();
                    apiException.getStatusCode();
                }
            }
        });
    }

    /*
     * 华为icon
     * */
    private void getHuaWeiIcon(ImageView imageView) {
        // Asks the account service, built with the default auth parameters, for its channel icon.
        // The bitmap is set on the given view on success, and the status code is logged on an
        // ApiException failure.
        AccountAuthParamsHelper mAuthParamsHelper = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM);
        Task<AccountIcon> task = AccountAuthManager.getService(this, mAuthParamsHelper.createParams()).getChannel();
        task.addOnSuccessListener(new OnSuccessListener<AccountIcon>() {
            @Override
            public void onSuccess(AccountIcon authAccount) {
                imageView.setImageBitmap(authAccount.getIcon());
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    MyLogUtils.testLog("getChannel failed status:" + apiException.getStatusCode());
                }
            }
        });
    }
/*
* EventBus
* */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void baseEvent(BaseEvent baseEvent) {

    }

}
