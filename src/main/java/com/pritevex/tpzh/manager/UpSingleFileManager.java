/*
 * Runs one file conversion behind a full-width progress dialog. The multipart body is uploaded,
 * the server is polled until the conversion ends, and the result is downloaded before
 * ConvertSuccessActivity opens. showFileUpDialog starts the chain upFile → startCheck →
 * checkJieGuo → getDownFile, and a failed download can be retried through showReDownDialog →
 * reDownFile using the saved filekey. The shared field progressNumber runs on a 0–360 scale and is
 * advanced by RxJava interval timers; their Disposables are kept in fields so each stage can stop
 * the timer of the stage before. Replies are handled on the Android main thread, and failure paths
 * show hintView text or a toast and dismiss the dialog.
 */
package com.pritevex.tpzh.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.pritevex.tpzh.App;
import com.pritevex.tpzh.R;
import com.pritevex.tpzh.activity.ui.activity.kt.ConvertSuccessActivity;
import com.pritevex.tpzh.bean.BaseSocketBean;
import com.pritevex.tpzh.bean.CheckFileResultBean;
import com.pritevex.tpzh.bean.DownFileInForBean;
import com.pritevex.tpzh.bean.FileInForBean;
import com.pritevex.tpzh.bean.ServiceAddressBean;
import com.pritevex.tpzh.bean.UpFilesBean;
import com.pritevex.tpzh.retrofitService.ApiManage;
import com.pritevex.tpzh.utils.ImageLoadUtils;
import com.pritevex.tpzh.utils.MyLogUtils;
import com.pritevex.tpzh.utils.MyToastUtils;
import com.pritevex.tpzh.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;

/**
 * Process-wide singleton holding the state of the conversion in progress. Fields such as context,
 * mBean, filekey, title and the dialogs are shared by every stage, so only one conversion is
 * tracked at a time and a new showFileUpDialog call overwrites the references of the previous one.
 */
public class UpSingleFileManager {
    /**
     * Screen that owns the dialogs. It is cast to Activity for isFinishing and finish, so it must
     * be an Activity. It is replaced only in showFileUpDialog, and only when a different screen
     * calls in.
     */
    private Context context;
    /**
     * Source file details from showFileUpDialog. createRecord sends its name and size, and the zip
     * branch of both download methods builds its file name from getName.
     */
    private FileInForBean mBean;
    //first:up 0~ 120
    //then to check 120~240
    //if success then 240~360
    private int progressNumber = 0;
    /**
     * Label put into every MobclickAgent error event raised here and passed to
     * ConvertSuccessActivity as the "title" extra.
     */
    private String title = "";
    /**
     * Conversion type passed to YouMengManager and forwarded as the "type" extra. Inside the
     * formatted-file branch of getDownFile and reDownFile, a local variable named type hides this
     * field.
     */
    private String type = "";

    /**
     * Progress dialog of the first pass. It is created lazily, reused while the same screen calls
     * in, and set to null when the screen changes or cleanData runs.
     */
    private AlertDialog fileUpDialog;
    /**
     * Dialog of a download retry. It is cleared only when the screen changes, so a later retry on
     * the same screen reuses the same object.
     */
    private AlertDialog reDownDialog;
    /**
     * Confirmation dialog shared by the exit buttons of both progress dialogs.
     */
    private AlertDialog hintDialog;
    /**
     * Caller's inline message view. It may be null, and then the failure paths fall back to a
     * toast.
     */
    private TextView hintView;
    /**
     * Caller's retry button. showFileUpDialog hides it at the start of each conversion, so it must
     * be non-null there. Download failures show it again so the user can open showReDownDialog.
     */
    private TextView reDownView;
    private boolean mHasShowDownloadActive = false;
    private long startTime = 0;
    /**
     * Handle of the 5-second polling timer in startCheck. It is disposed on conversion success,
     * failure, timeout or cancel.
     */
    private Disposable mDisposable;
    /**
     * Handle of the 1-second download progress timer. getDownFile or reDownFile sets it, and it is
     * disposed when the download or the address lookup ends either way.
     */
    private Disposable downDisposable;
    /**
     * Handle of the 1-second upload progress timer. It is disposed as soon as the upload reply
     * arrives.
     */
    private Disposable upFileDisposable;
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile UpSingleFileManager mInstance;
    /**
     * Server key of the uploaded file. It is set after a successful upload and again in
     * getDownFile, used by retries and failure records, and emptied by cleanData.
     */
    private String filekey = "";
    /**
     * Set to true by pasueZhuanHuan. While true, the address-lookup error handlers keep reDownView
     * and hintView as they are and only show a toast.
     */
    private boolean isCancel = false;

    //管理各种异步任务
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Private so that instances come only from getInstance.
     */
    private UpSingleFileManager(){}

    /**
     * Double-checked locking. The first, unsynchronized check avoids taking the lock once the
     * instance exists. The second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static UpSingleFileManager getInstance(){
        if(mInstance == null){
            synchronized (UpSingleFileManager.class){
                if(mInstance == null){
                    mInstance = new UpSingleFileManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 上传文件
     * @param bean
     */
    public void showFileUpDialog(Context context, FileInForBean bean, ServiceAddressBean serviceAddressBean, TextView hintView, String title, MultipartBody body, String hz, String type, TextView reDownView) {
        // Entry point: shows the progress dialog and starts the upload. The views and labels are
        // stored in fields because the asynchronous callbacks of later stages read them long after
        // this method returns.
        this.mBean = bean;
        this.hintView = hintView;
        this.reDownView = reDownView;
        this.title = title;
        this.type = type;
        // The retry button starts hidden. When a failed download shows it again, a tap opens
        // showReDownDialog for the saved key.
        reDownView.setVisibility(View.GONE);
        this.reDownView.setOnClickListener(v -> {
            showReDownDialog();
        });

        // Dialogs are tied to the window of the Activity that built them. When a different screen
        // calls in, the old dialogs are dropped so they get rebuilt against the new context.
        if(this.context != context){
            //换界面了
            fileUpDialog = null;
            hintDialog = null;
            reDownDialog = null;
            this.context = context;
        }

        // Reports the start of a conversion of this type before any network work begins.
        YouMengManager.getInstance().sendConvert(context,type);
        //正在上传
        if (fileUpDialog == null) {
            // Created only once per screen. On the same screen the earlier dialog object is reused
            // and its content is replaced below.
            fileUpDialog = new AlertDialog.Builder(context)
                    .create();
        }
        // Showing a dialog on a finishing Activity fails with a window error, so show is skipped
        // there. The cast requires context to be an Activity.
        if(!((Activity) this.context).isFinishing()){
            fileUpDialog.show();
        }
        // Back and outside touches are ignored. The dialog closes only through the exit
        // confirmation or through the stage callbacks.
        fileUpDialog.setCanceledOnTouchOutside(false);
        fileUpDialog.setCancelable(false);
        Window window = fileUpDialog.getWindow();
        //隐藏导航栏
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The navigation bar is hidden at once, and this listener reapplies the full-screen flags
        // whenever the system brings the bars back.
        View.OnSystemUiVisibilityChangeListener onSystemUiVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions;
                // IMMERSIVE_STICKY was added in API 19, so older releases get LOW_PROFILE in its
                // place.
                if (Build.VERSION.SDK_INT >= 19) {
                    uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                // Reapplied on every visibility change, so the dialog returns to full screen each
                // time the system shows the bars.
                window.getDecorView().setSystemUiVisibility(uiOptions);
            }
        };
        window.getDecorView().setOnSystemUiVisibilityChangeListener(onSystemUiVisibilityChangeListener);

        // The custom layout is set straight on the dialog window, with zero padding, full width
        // and a transparent background, so only the layout's own drawing shows.
        window.setContentView(R.layout.dialog_up_file_progressbar);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.horizontalMargin = 0;
        window.setAttributes(attributes);
        window.setBackgroundDrawableResource(R.color.transparency);

        // Clearing these flags lets the dialog take focus and input-method interaction and drops
        // any blur of the screen behind it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        // Views are looked up on the window because the layout was set directly on it.
        ImageView dialog_up_file_progressbar_gif = window.findViewById(R.id.dialog_up_file_progressbar_gif);
        ImageView dialog_up_file_progressbar_exit = window.findViewById(R.id.dialog_up_file_progressbar_exit);
        ProgressBar pb = window.findViewById(R.id.dialog_up_file_progressbar_progressbar);
        TextView dialog_up_file_progressbar_text = window.findViewById(R.id.dialog_up_file_progressbar_text);
        TextView dialog_up_file_jindu = window.findViewById(R.id.dialog_up_file_jindu);
        LinearLayout dialog_up_file_progressbar_ad = window.findViewById(R.id.dialog_up_file_progressbar_ad);
        // AdUtils.isPhoneImageGeShiMaJia picks between two animations for the upload stage. The
        // same test picks the conversion animation in upFile.
        if(AdUtils.isPhoneImageGeShiMaJia(context)){
            ImageLoadUtils.loadGif(R.drawable.load_green,dialog_up_file_progressbar_gif,context);
        }else{
            ImageLoadUtils.loadGif(R.drawable.up_g,dialog_up_file_progressbar_gif,context);
        }

        // Starts the upload before the listeners below are set. Replies are delivered later on the
        // main thread, so no callback can run before this method finishes.
        upFile(serviceAddressBean,pb,dialog_up_file_progressbar_text,dialog_up_file_progressbar_gif,fileUpDialog,body,hz, dialog_up_file_jindu);
        // The exit button reads the current status text to word the confirmation. The text changes
        // to the converting message after upload and to the downloading message after conversion.
        // Any other text counts as the upload stage.
        dialog_up_file_progressbar_exit.setOnClickListener(v -> {
            //判断是否正在上传
            if(dialog_up_file_progressbar_text.getText().toString().contains("正在下载文件")){
                showHintDialog(fileUpDialog,"文件正在下载，是否确定取消?");
            }else if(dialog_up_file_progressbar_text.getText().toString().contains("正在转换文件")){
                showHintDialog(fileUpDialog,"文件正在转换，是否确定取消?");
            }else{
                showHintDialog(fileUpDialog,"文件正在上传，是否确定取消?");
            }
        });

        // On close, the animated image is cleared and, if the view still holds a bitmap drawable
        // whose bitmap is not recycled, that bitmap is recycled to free its memory.
        fileUpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog_up_file_progressbar_gif.setImageBitmap(null);
                Drawable drawable = dialog_up_file_progressbar_gif.getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable){
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()){
                        bitmap.recycle();
                    }
                }
            }
        });


        // A stored "isVip" of "1" hides the ad container. Any other value leaves it visible.
        if("1".equals(SPUtils.getInstance().getString("isVip"))){
            dialog_up_file_progressbar_ad.setVisibility(View.GONE);
        }
    }



    /**
     * 上传文件
     * @param url
     */
    private void upFile(ServiceAddressBean url, ProgressBar progree, TextView text,
                        ImageView dialog_up_file_progressbar_gif, AlertDialog fileUpDialog, MultipartBody body, String hz, TextView jindu) {
        // Upload stage. A timer fakes progress while the request runs, and the reply decides
        // whether conversion polling starts or the run ends with an error. Resetting to 0 starts
        // the bar at 0% for this conversion.
        progressNumber = 0;
        // Each second adds 3 until 120. The bar reaches 120, shown as 33% by upJinDu, after 40
        // seconds and then waits there until the reply arrives.
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so the reply handler below can stop this timer.
                        upFileDisposable = d;
                    }

                    @Override
                    public void onNext(Long i) {
                        // Capped at 120 so the fake upload bar never enters the band used for
                        // conversion.
                        if(progressNumber < 120){
                            progressNumber = progressNumber + 3;
                            progree.setProgress(progressNumber);
                            upJinDu(jindu,progressNumber);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // The upload URL is the server address with hz appended, and the referer comes from the
        // same ServiceAddressBean. The request runs on the io scheduler, and its reply is handled
        // on the main thread.
        Disposable subscribe = ApiManage.getUpFileApi().upFileToServer(body, url.getData().getServer() + hz, url.getData().getReferer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, UpFilesBean>() {
                    @Override
                    public UpFilesBean apply(Throwable throwable) throws Exception {
                        // A network or parse error is logged with the address bean, reported as an
                        // analytics event and replaced by an empty UpFilesBean. The stream then
                        // continues into doOnNext with that bean instead of ending with an error.
                        upLog(new Gson().toJson(url),"上传文件错误=="+throwable.toString());
                        HashMap<String,Object> params = new HashMap<>();
                        params.put("event","上传文件错误");
                        params.put("time",System.currentTimeMillis());
                        params.put("title",title);
                        MobclickAgent.onEvent(context,"click_error_event",params);
                        return new UpFilesBean();
                    }
                })
                .doOnNext(new Consumer<UpFilesBean>() {
                    @Override
                    public void accept(UpFilesBean upFiles) throws Exception {
                        // The real reply is in, so the fake upload timer stops before either
                        // branch below runs.
                        cancelDisposable(upFileDisposable);
                        if(upFiles != null){
                            if(upFiles.isSuccess()){
                                //上传服务器成功
                                text.setText("正在转换文件…");
                                // Success sets the bar to exactly 120 even if the timer had not
                                // reached it yet, so the conversion band always starts at 33%.
                                UpSingleFileManager.this.progressNumber = 120;
                                progree.setProgress(progressNumber);
                                upJinDu(jindu,progressNumber);
                                if(AdUtils.isPhoneImageGeShiMaJia(context)) {
                                    ImageLoadUtils.loadGif(R.drawable.load_green, dialog_up_file_progressbar_gif, context);
                                }else{
                                    ImageLoadUtils.loadGif(R.drawable.zhuanghuan_g, dialog_up_file_progressbar_gif, context);
                                }
                                // Fire-and-forget: polling starts without waiting for the record
                                // request to answer.
                                createRecord(upFiles,url.getData().getServer());
                                // Saved now so a later cancel, timeout or failure can report this
                                // key through upRecord.
                                filekey = upFiles.getFile_key();
                                startCheck(url.getData().getServer(),upFiles,progree,text,dialog_up_file_progressbar_gif,fileUpDialog,jindu);
                            }else{
                                upLog(new Gson().toJson(upFiles),"上传文件错误==上传失败");
                                YouMengManager.getInstance().sendUpFileFail(context);
                                //上传文件失败
                                if(hintView != null){
                                    hintView.setVisibility(View.VISIBLE);
                                    hintView.setText(Html.fromHtml("可能是网络波动，您的文件上传失败，建议重新开始转换。<br />如反复出现上传失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                    MyToastUtils.showToast("文件上传失败!");
                                }else{
                                    MyToastUtils.showToast("文件上传遇到点问题，请重试");
                                }
                                HashMap<String,Object> params = new HashMap<>();
                                params.put("event","文件上传失败");
                                params.put("time",System.currentTimeMillis());
                                params.put("title",title);
                                MobclickAgent.onEvent(context,"click_error_event",params);
                                fileUpDialog.dismiss();
                            }
                        }else{
                            YouMengManager.getInstance().sendUpFileFail(context);
                            //上传文件失败
                            if(hintView != null){
                                hintView.setVisibility(View.VISIBLE);
                                hintView.setText(Html.fromHtml("可能是网络波动，您的文件上传失败，建议重新开始转换。<br />如反复出现上传失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                MyToastUtils.showToast("服务异常!");
                            }else{
                                MyToastUtils.showToast("文件上传遇到点问题，请重试");
                            }
                            HashMap<String,Object> params = new HashMap<>();
                            params.put("event","文件上传失败");
                            params.put("time",System.currentTimeMillis());
                            params.put("title",title);
                            MobclickAgent.onEvent(context,"click_error_event",params);
                            fileUpDialog.dismiss();
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        upLog(new Gson().toJson(url),"上传文件错误=="+throwable.toString());
                        cancelDisposable(upFileDisposable);
                        YouMengManager.getInstance().sendUpFileServiceFail(context);
                        //上传文件失败
                        if(hintView != null){
                            hintView.setVisibility(View.VISIBLE);
                            hintView.setText(Html.fromHtml("可能是网络波动，您的文件上传失败，建议重新开始转换。<br />如反复出现上传失败，请<font color=\"#0265FF\">联系客服。</font>"));
                            MyToastUtils.showToast("服务异常!");
                        }else{
                            MyToastUtils.showToast("文件上传遇到点问题，请重试");
                        }
                        HashMap<String,Object> params = new HashMap<>();
                        params.put("event","文件上传失败");
                        params.put("time",System.currentTimeMillis());
                        params.put("title",title);
                        MobclickAgent.onEvent(context,"click_error_event",params);
                        fileUpDialog.dismiss();
                    }
                }).subscribe();
        mCompositeDisposable.add(subscribe);

    }



    /**
     * 上传文件记录
     */
    private void createRecord(UpFilesBean upFiles, String url) {
        // Registers the upload on the server. It sends the key and handle type from the upload
        // reply, the name and size from mBean, the server address, and app and device values from
        // App and MyUtils. Errors become an empty bean and the reply is ignored, so a failed
        // record never stops the conversion.
        String appPackageName = AppUtils.getAppPackageName();
        ApiManage.getApi().createFileRecord(upFiles.getFile_key(),mBean.getName(),url,
                upFiles.getHandle_type(),mBean.getSize()+"",App.getApp().getAppChannel(),App.getApp().getImei(),
                App.getApp().getToken(), MyUtils.getPhoneBrand(),appPackageName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable throwable) throws Exception {
                        return new BaseSocketBean();
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean baseSocketBean) throws Exception {
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }).subscribe();
    }

    /**
     * 完成|失败上传文件记录
     * @param state 2 失败
     * @param fileKey
     */
    private void upRecord(String state, String fileKey) {
        // Reports a final state for a file key. The only state sent in this class is "2", used on
        // timeout, failed conversion, failed download and user cancel. As in createRecord, errors
        // are swallowed and the reply is not used.
        ApiManage.getApi().upFileRecord(fileKey,state)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable throwable) throws Exception {
                        return new BaseSocketBean();
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean baseSocketBean) throws Exception {
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }).subscribe();
    }

    /**
     * 开始检测是否转换成功了
     * @param upFiles
     * @param progree
     * @param text
     * @param dialog_up_file_progressbar_gif
     */
    private void startCheck(String path,UpFilesBean upFiles, ProgressBar progree, TextView text,
                            ImageView dialog_up_file_progressbar_gif, AlertDialog fileUpDialog, TextView jindu) {
        // Polls every 5 seconds on the main thread. The interval counter starts at 0, so ticks 0
        // to 119 each send one checkJieGuo request. Tick 120, about 600 seconds after polling
        // began, ends the conversion as timed out.
        Observable.interval(5,TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored so checkJieGuo can stop polling once a final state arrives.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Timeout: polling stops, the user sees the conversion-failed hint or a
                        // toast, the upload reply is logged, an analytics event is sent, the
                        // record is marked "2" and the dialog closes.
                        if(aLong >= 120){
                            upRecord("2",filekey);
                            cancelDisposable(mDisposable);
                            //提示超时
                            YouMengManager.getInstance().sendConvertFailureTimeout(context,type);
                            if(hintView != null){
                                hintView.setVisibility(View.VISIBLE);
                                hintView.setText(Html.fromHtml("转换遇到问题,请联系客服处理。<font color=\"#0265FF\">联系客服。</font>"));
                                MyToastUtils.showToast("转换失败!");
                            }else{
                                MyToastUtils.showToast("文件转换遇到点问题，请重试");
                            }
                            //上传log
                            upLog(new Gson().toJson(upFiles),"转换文件错误==超时");
                            HashMap<String,Object> params = new HashMap<>();
                            params.put("event","转换失败");
                            params.put("time",System.currentTimeMillis());
                            params.put("title",title);
                            MobclickAgent.onEvent(context,"click_error_event",params);
                            fileUpDialog.dismiss();
                            upRecord("2",upFiles.getFile_key());
                        }else{
                            // While polling goes on, the bar climbs 3 per tick from 120 to 240. It
                            // reaches 240, shown as 66%, after 40 ticks or about 200 seconds, and
                            // holds there until a result arrives.
                            if(progressNumber < 240){
                                progressNumber = progressNumber + 3;
                                progree.setProgress(progressNumber);
                                upJinDu(jindu,progressNumber);
                            }
                            // A new request goes out on every tick, even if the previous one has
                            // not answered. The status-text check in checkJieGuo keeps duplicate
                            // success replies from starting a second download.
                            checkJieGuo(path,upFiles,progree,text,dialog_up_file_progressbar_gif,fileUpDialog,jindu);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 检查转换是否有结果
     */
    private void checkJieGuo(String url,UpFilesBean upFiles, ProgressBar progree, TextView text,
                             ImageView dialog_up_file_progressbar_gif, AlertDialog fileUpDialog, TextView jindu) {
        // Asks the server at url plus "/pollings" for the state of this key and handle type. State
        // "3" ends polling with success and state "2" ends it with failure. Any other state leaves
        // the timer running, so the next tick asks again.
        ApiManage.getApi().checkJieGuo(url+"/pollings",upFiles.getFile_key(),upFiles.getHandle_type())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, CheckFileResultBean>() {
                    @Override
                    public CheckFileResultBean apply(Throwable throwable) throws Exception {
                        // Errors are logged, reported and replaced by an empty bean, so the stream
                        // continues into doOnNext. The polling timer runs on its own, so one
                        // failed poll does not stop later ones.
                        upLog(new Gson().toJson(upFiles),"转换文件错误=="+throwable.toString());
                        HashMap<String,Object> params = new HashMap<>();
                        params.put("event","转换文件错误");
                        params.put("time",System.currentTimeMillis());
                        params.put("title",title);
                        MobclickAgent.onEvent(context,"click_error_event",params);
                        return new CheckFileResultBean();
                    }
                })
                .doOnNext(new Consumer<CheckFileResultBean>() {
                    @Override
                    public void accept(CheckFileResultBean checkFileResultBean) throws Exception {
                        // 3：转换成功，2：转换失败
                        if(checkFileResultBean != null){
                            if(checkFileResultBean.isSuccess()){
                                // Only the first entry of the data list is read.
                                if("2".equals(checkFileResultBean.getData().get(0).getState())){
                                    //转换失败
                                    cancelDisposable(mDisposable);
                                    // Failure stops polling, closes the dialog, logs the reply,
                                    // marks the record "2" and shows the conversion-failed hint or
                                    // a toast.
                                    fileUpDialog.dismiss();
                                    upLog(new Gson().toJson(checkFileResultBean),"转换文件错误==转换失败");
                                    YouMengManager.getInstance().sendConvertFailure(context,type);
                                    upRecord("2",upFiles.getFile_key());
                                    HashMap<String,Object> params = new HashMap<>();
                                    params.put("event","转换文件错误");
                                    params.put("time",System.currentTimeMillis());
                                    params.put("title",title);
                                    MobclickAgent.onEvent(context,"click_error_event",params);
                                    if(hintView != null){
                                        hintView.setVisibility(View.VISIBLE);
                                        hintView.setText(Html.fromHtml("转换遇到问题,请联系客服处理。<font color=\"#0265FF\">联系客服。</font>"));
                                        MyToastUtils.showToast("转换失败!");
                                    }else{
                                        MyToastUtils.showToast("文件转换遇到点问题，请重试");
                                    }
                                }else if("3".equals(checkFileResultBean.getData().get(0).getState())){
                                    //转换成功了
                                    cancelDisposable(mDisposable);
                                    // Success stops polling and jumps the bar to 240 (66%) before
                                    // the download starts.
                                    progressNumber = 240;
                                    progree.setProgress(progressNumber);
                                    upJinDu(jindu,progressNumber);
                                    ImageLoadUtils.loadGif(R.drawable.down_g,dialog_up_file_progressbar_gif,context);
                                    // Replies to earlier polls can still arrive after success. The
                                    // status text changes right after getDownFile starts, so a
                                    // later success reply sees the downloading text and does not
                                    // start another download.
                                    if(!text.getText().toString().equals("正在下载文件…")){
                                        getDownFile(upFiles.getFile_key(),progree,text,dialog_up_file_progressbar_gif,fileUpDialog,jindu,url);
                                        text.setText("正在下载文件…");
                                    }
                                }
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        upLog(new Gson().toJson(upFiles),"转换文件错误=="+throwable.toString());
                        HashMap<String,Object> params = new HashMap<>();
                        params.put("event","转换文件错误");
                        params.put("time",System.currentTimeMillis());
                        params.put("title",title);
                        MobclickAgent.onEvent(context,"click_error_event",params);
                    }
                }).subscribe();
    }

    /**
     * 获取文件下载地址
     * @param fileKey
     */
    private void getDownFile(String fileKey,ProgressBar progree, TextView text,ImageView dialog_up_file_progressbar_gif, AlertDialog fileUpDialog,
                             TextView jindu, String url) {
        // Download stage. The key is stored again so failure records and a later retry both use
        // it.
        filekey = fileKey;
        // Each second adds 2 until 358. Starting from 240, the bar reaches 358, shown as 99%,
        // after 59 ticks and stays there. Only a finished download sets 360, shown as 100%.
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Overwrites any earlier download timer handle, so the callbacks below
                        // stop this timer.
                        downDisposable = d;
                    }

                    @Override
                    public void onNext(Long i) {
                        if(progressNumber < 358){
                            progressNumber = progressNumber + 2;
                            progree.setProgress(progressNumber);
                            upJinDu(jindu,progressNumber);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Looks up download details for the key. With code 1 and data present, an empty fileurl
        // means the result is a zip fetched from downloadurl. Otherwise the file named in fileurl
        // is fetched from fileurl itself.
        ApiManage.getApi().getDownFile(fileKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, DownFileInForBean>() {
                    @Override
                    public DownFileInForBean apply(Throwable throwable) throws Exception {
                        // Errors are logged, reported and replaced by an empty DownFileInForBean,
                        // so the reply goes through the code and data checks in doOnNext.
                        upLog(fileKey,"获取下载地址错误=="+throwable.toString());
                        HashMap<String,Object> params = new HashMap<>();
                        params.put("event","获取下载地址错误");
                        params.put("time",System.currentTimeMillis());
                        params.put("title",title);
                        MobclickAgent.onEvent(context,"click_error_event",params);
                        return new DownFileInForBean();
                    }
                })
                .doOnNext(new Consumer<DownFileInForBean>() {
                    @Override
                    public void accept(DownFileInForBean downFileInForBean) throws Exception {
                        if(downFileInForBean != null){
                            if(downFileInForBean.getCode() == 1 && downFileInForBean.getData() != null){
                                if (TextUtils.isEmpty(downFileInForBean.getData().getFileurl())) {
                                    //zip格式
                                    String name = mBean.getName();
                                    // The extension of mBean's name is replaced; a name without
                                    // one is kept whole. Example: "report.docx" gives
                                    // "report.zip".
                                    String filename = name.lastIndexOf(".") >= 0 ? name.substring(0, name.lastIndexOf(".")) : name;
                                    // The zip is stored under App.APP_DOWN_PATH with the base name
                                    // taken from mBean.
                                    String path = App.APP_DOWN_PATH + filename + ".zip";
                                    //文件存在，重命名
                                    File file = new File(path);
                                    // An existing file is not overwritten. The name gains the
                                    // record's id and createtime instead: "report.zip" with id 12
                                    // and createtime 345 becomes "report_12_345.zip".
                                    if (file.exists()) {
                                        //获取文件名，文件类型
                                        filename = filename + "_" + downFileInForBean.getData().getId() + "_" + downFileInForBean.getData().getCreatetime() + ".zip";
                                        path = App.APP_DOWN_PATH + filename;
                                    }
                                    // Starts the transfer to path, then registers the success and
                                    // error callbacks on the same DownLoadManager instance.
                                    DownLoadManager.getInstance().startDown(path, downFileInForBean.getData().getDownloadurl());
                                    DownLoadManager.getInstance().setOnDownStatusListen(new DownLoadManager.OnDownStatusListen() {
                                        @Override
                                        public void onSuccess(String localurl) {
                                            // Success stops the fake timer, shows 100%, closes the
                                            // dialog and opens the result screen with the local
                                            // path, the downloadurl and the file key.
                                            cancelDisposable(downDisposable);
                                            text.setText("下载完成");
                                            progressNumber = 360;
                                            progree.setProgress(progressNumber);
                                            upJinDu(jindu,progressNumber);
                                            MyToastUtils.showToast("转换完成!");
                                            fileUpDialog.dismiss();
                                            gotoSuccess(localurl,downFileInForBean.getData().getDownloadurl(),downFileInForBean.getData().getFile_key());
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Failure stops the timer, logs the bean, marks the
                                            // record "2" and shows the retry button, so
                                            // showReDownDialog can fetch the same key again.
                                            cancelDisposable(downDisposable);
                                            upLog(new Gson().toJson(downFileInForBean),"下载文件错误="+e.toString());
                                            upRecord("2",filekey);
                                            if(reDownView != null){
                                                reDownView.setVisibility(View.VISIBLE);
                                            }
                                            if(hintView != null){
                                                hintView.setVisibility(View.VISIBLE);
                                                hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                            }else{
                                                MyToastUtils.showToast("文件下载遇到点问题");
                                            }
                                            HashMap<String,Object> params = new HashMap<>();
                                            params.put("event","下载文件错误");
                                            params.put("time",System.currentTimeMillis());
                                            params.put("title",title);
                                            MobclickAgent.onEvent(context,"click_error_event",params);
                                            fileUpDialog.dismiss();
                                        }
                                    });
                                } else {
                                    //带格式
                                    String filename = MyUtils.getUrlFileName(downFileInForBean.getData().getFileurl());
                                    // The name taken from fileurl must contain a dot. The part
                                    // before the last dot is kept for renaming, and
                                    // MyUtils.getFileType supplies the extension.
                                    String name_no_hz = filename.substring(0, filename.lastIndexOf("."));
                                    String type = MyUtils.getFileType(filename);
                                    String path = App.APP_DOWN_PATH + filename;
                                    File file = new File(path);
                                    //重命名
                                    if (file.exists()) {
                                        // Same rename rule as the zip branch, but the file keeps
                                        // its own extension: base name, "_", id, "_", createtime,
                                        // then "." and the type.
                                        filename = name_no_hz + "_" + downFileInForBean.getData().getId() + "_" + downFileInForBean.getData().getCreatetime() + "." + type;
                                        //获取文件名，文件类型
                                        path = App.APP_DOWN_PATH + filename;
                                    }

                                    // Unlike the zip branch, the source here is fileurl, while
                                    // gotoSuccess still receives downloadurl.
                                    DownLoadManager.getInstance().startDown(path, downFileInForBean.getData().getFileurl());
                                    DownLoadManager.getInstance().setOnDownStatusListen(new DownLoadManager.OnDownStatusListen() {
                                        @Override
                                        public void onSuccess(String localurl) {
                                            cancelDisposable(downDisposable);
                                            text.setText("下载完成");
                                            progressNumber = 360;
                                            progree.setProgress(progressNumber);
                                            upJinDu(jindu,progressNumber);
                                            MyToastUtils.showToast("转换完成!");
                                            fileUpDialog.dismiss();
                                            gotoSuccess(localurl,downFileInForBean.getData().getDownloadurl(),downFileInForBean.getData().getFile_key());
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            cancelDisposable(downDisposable);
                                            HashMap<String,Object> params = new HashMap<>();
                                            params.put("event","下载文件错误");
                                            params.put("time",System.currentTimeMillis());
                                            params.put("title",title);
                                            MobclickAgent.onEvent(context,"click_error_event",params);
                                            upLog(new Gson().toJson(downFileInForBean),"下载文件错误="+e.toString());
                                            upRecord("2", filekey);
                                            if(reDownView != null){
                                                reDownView.setVisibility(View.VISIBLE);
                                            }
                                            if(hintView != null){
                                                hintView.setVisibility(View.VISIBLE);
                                                hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                                MyLogUtils.testLog("下载失败!"+e.toString());
                                            }else{
                                                MyToastUtils.showToast("文件下载遇到点问题");
                                            }
                                            fileUpDialog.dismiss();
                                        }
                                    });
                                }
                            }else{
                                // Code other than 1, or missing data: the event is reported, the
                                // reply logged, the record marked "2", the timer stopped and the
                                // dialog closed. The retry button appears, and the reply's msg is
                                // shown in a toast.
                                HashMap<String,Object> params = new HashMap<>();
                                params.put("event","下载文件错误");
                                params.put("time",System.currentTimeMillis());
                                params.put("title",title);
                                MobclickAgent.onEvent(context,"click_error_event",params);
                                upLog(new Gson().toJson(downFileInForBean),"获取下载地址错误==获取失败");
                                upRecord("2",filekey);
                                cancelDisposable(downDisposable);
                                fileUpDialog.dismiss();
                                if(reDownView != null){
                                    reDownView.setVisibility(View.VISIBLE);
                                }
                                if(hintView != null){
                                    hintView.setVisibility(View.VISIBLE);
                                    hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                    MyToastUtils.showToast(downFileInForBean.getMsg());
                                }else{
                                    MyToastUtils.showToast("文件下载遇到点问题:"+downFileInForBean.getMsg());
                                }
                            }
                        }else{
                            HashMap<String,Object> params = new HashMap<>();
                            params.put("event","下载文件错误");
                            params.put("time",System.currentTimeMillis());
                            params.put("title",title);
                            MobclickAgent.onEvent(context,"click_error_event",params);
                            upRecord("2",filekey);
                            cancelDisposable(downDisposable);
                            fileUpDialog.dismiss();
                            if(reDownView != null){
                                reDownView.setVisibility(View.VISIBLE);
                            }
                            if(hintView != null){
                                hintView.setVisibility(View.VISIBLE);
                                hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                MyToastUtils.showToast("服务异常!");
                            }else{
                                MyToastUtils.showToast("文件下载遇到点问题");
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        HashMap<String,Object> params = new HashMap<>();
                        params.put("event","获取下载地址错误");
                        params.put("time",System.currentTimeMillis());
                        params.put("title",title);
                        MobclickAgent.onEvent(context,"click_error_event",params);
                        upLog(fileKey,"获取下载地址错误=="+throwable.toString());
                        upRecord("2",filekey);
                        cancelDisposable(downDisposable);
                        fileUpDialog.dismiss();
                        if(reDownView != null && !isCancel){
                            reDownView.setVisibility(View.VISIBLE);
                        }
                        if(hintView != null && !isCancel){
                            hintView.setVisibility(View.VISIBLE);
                            hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
                            MyToastUtils.showToast("服务异常!");
                        }else{
                            MyToastUtils.showToast("文件下载遇到点问题");
                        }
                    }
                }).subscribe();
    }

    /**
     * Dispose that tolerates null. A timer that never started, or one already stopped, is left
     * alone, so stages can pass any of the handles in any order.
     */
    private void cancelDisposable(Disposable disposable){
        if(disposable != null){
            if(!disposable.isDisposed()){
                disposable.dispose();
            }
        }
    }

    //跳转到成功页面
    private void gotoSuccess(String localurl,String down,String filekey) {
        // Hands the result to ConvertSuccessActivity through extras, then clears the conversion
        // state and finishes the current screen. This requires context to be an Activity.
        Intent intent = new Intent(context, ConvertSuccessActivity.class);
        intent.putExtra("path",localurl);
        intent.putExtra("title",title);
        intent.putExtra("down",down);
        intent.putExtra("filekey",filekey);
        intent.putExtra("type",type);
        context.startActivity(intent);
        // Runs before finish so the timers, the tracked upload request and any DownLoadManager
        // download stop before the screen closes.
        cleanData();
        ((Activity) context).finish();
    }

    /**
     * Stops all three timers, cancels the tracked upload request and any DownLoadManager download,
     * and drops the key, the progress dialog and the hint dialog so the next showFileUpDialog
     * builds fresh ones. reDownDialog, context and isCancel keep their values.
     */
    public void cleanData(){
        cancelDisposable(mDisposable);
        cancelDisposable(downDisposable);
        cancelDisposable(upFileDisposable);
        filekey = "";
        fileUpDialog = null;
        hintDialog = null;
        mCompositeDisposable.clear();
        DownLoadManager.getInstance().clearDown();
    }

    /**
     * Cancel path behind the confirmation dialog. It marks the run as cancelled and stops the
     * timers, the upload request and the download. Unlike cleanData, it keeps filekey and the
     * dialog references, and the caller closes the progress dialog.
     */
    private void pasueZhuanHuan(){
        isCancel = true;
        cancelDisposable(mDisposable);
        cancelDisposable(downDisposable);
        cancelDisposable(upFileDisposable);
        mCompositeDisposable.clear();
        DownLoadManager.getInstance().clearDown();
    }

    /**
     * 显示重新下载的Dialog
     */
    private void showReDownDialog() {
        // Retry path opened from reDownView. It hides the failure views and opens a download-only
        // dialog with the same layout, reusing the filekey saved by the earlier run.
        if(hintView != null){
            hintView.setVisibility(View.GONE);
        }
        if(reDownView != null){
            reDownView.setVisibility(View.GONE);
        }

        // Starts from 0, so reDownFile's timer, adding 2 per second, needs 179 ticks to reach 358
        // (99%).
        progressNumber = 0;
        if (reDownDialog == null) {
            reDownDialog = new AlertDialog.Builder(context)
                    .create();
        }
        reDownDialog.show();
        reDownDialog.setCanceledOnTouchOutside(false);
        reDownDialog.setCancelable(false);
        Window window = reDownDialog.getWindow();
        //隐藏导航栏
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        View.OnSystemUiVisibilityChangeListener onSystemUiVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions;
                if (Build.VERSION.SDK_INT >= 19) {
                    uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                window.getDecorView().setSystemUiVisibility(uiOptions);
            }
        };
        window.getDecorView().setOnSystemUiVisibilityChangeListener(onSystemUiVisibilityChangeListener);
        window.setContentView(R.layout.dialog_up_file_progressbar);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.horizontalMargin = 0;
        window.setAttributes(attributes);
        window.setBackgroundDrawableResource(R.color.transparency);

        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        ImageView dialog_up_file_progressbar_gif = window.findViewById(R.id.dialog_up_file_progressbar_gif);
        ImageView dialog_up_file_progressbar_exit = window.findViewById(R.id.dialog_up_file_progressbar_exit);
        ProgressBar pb = window.findViewById(R.id.dialog_up_file_progressbar_progressbar);
        TextView dialog_up_file_progressbar_text = window.findViewById(R.id.dialog_up_file_progressbar_text);
        TextView dialog_up_file_jindu = window.findViewById(R.id.dialog_up_file_jindu);
        // The dialog opens straight into the downloading state, so its exit confirmation always
        // uses the download wording.
        ImageLoadUtils.loadGif(R.drawable.down_g,dialog_up_file_progressbar_gif,context);
        dialog_up_file_progressbar_text.setText("正在下载文件…");

        dialog_up_file_progressbar_exit.setOnClickListener(v -> {
            //询问是否取消
            showHintDialog(reDownDialog,"文件正在下载，是否确定取消?");
        });

        // filekey must still hold the key from the earlier run, because cleanData empties it.
        reDownFile(filekey,pb,reDownDialog,dialog_up_file_jindu,dialog_up_file_progressbar_text);
    }

    /**
     * Retry form of getDownFile that runs against reDownDialog, passed in as fileUpDialog. It
     * shares the fake timer, the lookup, the naming and the completion logic, but sends no
     * MobclickAgent events.
     */
    private void reDownFile(String fileKey,ProgressBar progree, AlertDialog fileUpDialog, TextView jindu,TextView text) {
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Replaces downDisposable, so the handlers below stop this timer rather
                        // than an older one.
                        downDisposable = d;
                    }

                    @Override
                    public void onNext(Long i) {
                        // Same cap as getDownFile: +2 per tick, holding at 358 until the download
                        // finishes or fails.
                        if(progressNumber < 358){
                            progressNumber = progressNumber + 2;
                            progree.setProgress(progressNumber);
                            upJinDu(jindu,progressNumber);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Looks up the download details again with the saved key, because the earlier reply is not
        // kept.
        ApiManage.getApi().getDownFile(fileKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, DownFileInForBean>() {
                    @Override
                    public DownFileInForBean apply(Throwable throwable) throws Exception {
                        // Errors are logged and replaced by an empty bean, which doOnNext then
                        // checks like any other reply.
                        upLog(fileKey,"获取下载地址错误=="+throwable.toString());
                        return new DownFileInForBean();
                    }
                })
                .doOnNext(new Consumer<DownFileInForBean>() {
                    @Override
                    public void accept(DownFileInForBean downFileInForBean) throws Exception {
                        if(downFileInForBean != null){
                            if(downFileInForBean.getCode() == 1 && downFileInForBean.getData() != null){
                                if (TextUtils.isEmpty(downFileInForBean.getData().getFileurl())) {
                                    //zip格式
                                    String name = mBean.getName();
                                    String filename = name.lastIndexOf(".") >= 0 ? name.substring(0, name.lastIndexOf(".")) : name;
                                    // The zip path and the rename rule match the zip branch of
                                    // getDownFile.
                                    String path = App.APP_DOWN_PATH + filename + ".zip";
                                    //文件存在，重命名
                                    File file = new File(path);
                                    if (file.exists()) {
                                        //获取文件名，文件类型
                                        filename = filename + "_" + downFileInForBean.getData().getId() + "_" + downFileInForBean.getData().getCreatetime() + ".zip";
                                        path = App.APP_DOWN_PATH + filename;
                                    }
                                    DownLoadManager.getInstance().startDown(path, downFileInForBean.getData().getDownloadurl());
                                    DownLoadManager.getInstance().setOnDownStatusListen(new DownLoadManager.OnDownStatusListen() {
                                        @Override
                                        public void onSuccess(String localurl) {
                                            cancelDisposable(downDisposable);
                                            text.setText("下载完成");
                                            progressNumber = 360;
                                            progree.setProgress(progressNumber);
                                            upJinDu(jindu,progressNumber);
                                            MyToastUtils.showToast("转换完成!");
                                            fileUpDialog.dismiss();
                                            // On success the retry dialog closes and the result
                                            // screen opens, just as after a first-pass download.
                                            gotoSuccess(localurl,downFileInForBean.getData().getDownloadurl(),downFileInForBean.getData().getFile_key());
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            cancelDisposable(downDisposable);
                                            upLog(new Gson().toJson(downFileInForBean),"下载文件错误="+e.toString());
                                            upRecord("2",filekey);
                                            if(reDownView != null){
                                                reDownView.setVisibility(View.VISIBLE);
                                            }
                                            if(hintView != null){
                                                hintView.setVisibility(View.VISIBLE);
                                                hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                            }else{
                                                MyToastUtils.showToast("文件下载遇到点问题");
                                            }
                                            fileUpDialog.dismiss();
                                        }
                                    });
                                } else {
                                    //带格式
                                    String filename = MyUtils.getUrlFileName(downFileInForBean.getData().getFileurl());
                                    // The name taken from fileurl must contain a dot here as well.
                                    String name_no_hz = filename.substring(0, filename.lastIndexOf("."));
                                    String type = MyUtils.getFileType(filename);
                                    String path = App.APP_DOWN_PATH + filename;
                                    File file = new File(path);
                                    //重命名
                                    if (file.exists()) {
                                        filename = name_no_hz + "_" + downFileInForBean.getData().getId() + "_" + downFileInForBean.getData().getCreatetime() + "." + type;
                                        //获取文件名，文件类型
                                        path = App.APP_DOWN_PATH + filename;
                                    }

                                    // As in getDownFile, this branch downloads from fileurl but
                                    // passes downloadurl to gotoSuccess.
                                    DownLoadManager.getInstance().startDown(path, downFileInForBean.getData().getFileurl());
                                    DownLoadManager.getInstance().setOnDownStatusListen(new DownLoadManager.OnDownStatusListen() {
                                        @Override
                                        public void onSuccess(String localurl) {
                                            cancelDisposable(downDisposable);
                                            text.setText("下载完成");
                                            progressNumber = 360;
                                            progree.setProgress(progressNumber);
                                            upJinDu(jindu,progressNumber);
                                            MyToastUtils.showToast("转换完成!");
                                            fileUpDialog.dismiss();
                                            gotoSuccess(localurl,downFileInForBean.getData().getDownloadurl(),downFileInForBean.getData().getFile_key());
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            cancelDisposable(downDisposable);
                                            upLog(new Gson().toJson(downFileInForBean),"下载文件错误="+e.toString());
                                            upRecord("2", filekey);
                                            if(reDownView != null){
                                                reDownView.setVisibility(View.VISIBLE);
                                            }
                                            if(hintView != null){
                                                hintView.setVisibility(View.VISIBLE);
                                                hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                                MyLogUtils.testLog("下载失败!"+e.toString());
                                            }else{
                                                MyToastUtils.showToast("文件下载遇到点问题");
                                            }
                                            fileUpDialog.dismiss();
                                        }
                                    });
                                }
                            }else{
                                // Unsuccessful lookup: the reply is logged, the record marked "2",
                                // the timer stopped and the dialog closed. The retry button is
                                // shown again so the user can repeat, and msg is shown in a toast.
                                upLog(new Gson().toJson(downFileInForBean),"获取下载地址错误==获取失败");
                                upRecord("2",filekey);
                                cancelDisposable(downDisposable);
                                fileUpDialog.dismiss();
                                if(reDownView != null){
                                    reDownView.setVisibility(View.VISIBLE);
                                }
                                if(hintView != null){
                                    hintView.setVisibility(View.VISIBLE);
                                    hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                    MyToastUtils.showToast(downFileInForBean.getMsg());
                                }else{
                                    MyToastUtils.showToast("文件下载遇到点问题:"+downFileInForBean.getMsg());
                                }
                            }
                        }else{
                            upRecord("2",filekey);
                            cancelDisposable(downDisposable);
                            fileUpDialog.dismiss();
                            if(reDownView != null){
                                reDownView.setVisibility(View.VISIBLE);
                            }
                            if(hintView != null){
                                hintView.setVisibility(View.VISIBLE);
                                hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
                                MyToastUtils.showToast("服务异常!");
                            }else{
                                MyToastUtils.showToast("文件下载遇到点问题");
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        upLog(fileKey,"获取下载地址错误=="+throwable.toString());
                        upRecord("2",filekey);
                        cancelDisposable(downDisposable);
                        fileUpDialog.dismiss();
                        if(reDownView != null && !isCancel){
                            reDownView.setVisibility(View.VISIBLE);
                        }
                        if(hintView != null && !isCancel){
                            hintView.setVisibility(View.VISIBLE);
                            hintView.setText(Html.fromHtml("可能是网络波动，您的文件下载失败，建议重新下载。<br />如反复出现下载失败，请<font color=\"#0265FF\">联系客服。</font>"));
                            MyToastUtils.showToast("服务异常!");
                        }else{
                            MyToastUtils.showToast("文件下载遇到点问题");
                        }
                    }
                }).subscribe();
    }

    /**
     * Asks the user to confirm cancelling; alertDialog is the progress dialog to close on
     * confirmation. The hint dialog is created lazily and reused. Unlike the progress dialogs,
     * back or an outside touch can close it, which leaves the conversion running.
     */
    private void showHintDialog(AlertDialog alertDialog, String hint) {
        if (hintDialog == null) {
            hintDialog = new AlertDialog.Builder(context)
                    .create();
        }
        hintDialog.show();
        hintDialog.setCanceledOnTouchOutside(true);
        hintDialog.setCancelable(true);
        Window window = hintDialog.getWindow();
        //隐藏导航栏
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        View.OnSystemUiVisibilityChangeListener onSystemUiVisibilityChangeListener = new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                int uiOptions;
                if (Build.VERSION.SDK_INT >= 19) {
                    uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                } else {
                    uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE;
                }
                window.getDecorView().setSystemUiVisibility(uiOptions);
            }
        };
        window.getDecorView().setOnSystemUiVisibilityChangeListener(onSystemUiVisibilityChangeListener);
        // A separate confirmation layout. Its text view shows the hint passed in.
        window.setContentView(R.layout.dialog_caozuo_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView dialog_caozuo_hint_text = window.findViewById(R.id.dialog_caozuo_hint_text);
        TextView dialog_caozuo_hint_ok = window.findViewById(R.id.dialog_caozuo_hint_ok);
        TextView dialog_caozuo_hint_cancel = window.findViewById(R.id.dialog_caozuo_hint_cancel);



        dialog_caozuo_hint_text.setText(hint);
        // Cancel only closes the confirmation, and the conversion keeps going.
        dialog_caozuo_hint_cancel.setOnClickListener(v -> {
            hintDialog.dismiss();
        });

        // Confirm marks the record "2" with whatever filekey holds at that moment, then stops all
        // work through pasueZhuanHuan and closes the progress dialog.
        dialog_caozuo_hint_ok.setOnClickListener(v -> {
            upRecord("2",filekey);
            hintDialog.dismiss();
            pasueZhuanHuan();
            alertDialog.dismiss();
        });
    }

    /**
     * 修改进度显示
     * @param jindu
     * @param progreeNumber
     */
    private void upJinDu(TextView jindu, int progreeNumber) {
        // Maps the 0–360 scale to a whole percent, truncating. 120 gives 33%, 240 gives 66%, 358
        // gives 99%, and only 360 gives 100%.
        int mJinDu = (int) ((progreeNumber / 360f) * 100);
        jindu.setText(mJinDu+"%");
    }

    /**
     * 获取 标准的 统一横幅View 的布局参数
     *
     * @return
     */
    private LinearLayout.LayoutParams getUnifiedBannerLayoutParams() {
        return new LinearLayout.LayoutParams(ConvertUtils.dp2px(344),
                ConvertUtils.dp2px(68));
    }

    private String nameModifyNumber(String name,int number){
        String filename = name.substring(0, name.lastIndexOf("."));
        String type = MyUtils.getFileType(name);
        filename = filename+"("+number+")."+type;
        return App.APP_DOWN_PATH + filename;
    }

    /**
     * 上传log
     */
    private void upLog(String info,String des){
        // Sends the app version name, device model, an info payload and a description to the
        // error-log endpoint. Errors become an empty bean and the reply is ignored, so logging
        // cannot interrupt the flow that called it.
        String appVersionName = AppUtils.getAppVersionName();
        ApiManage.getApi().upErrorLog(appVersionName, Build.MODEL,info,des)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(new Function<Throwable, BaseSocketBean>() {
                    @Override
                    public BaseSocketBean apply(Throwable throwable) throws Exception {
                        return new BaseSocketBean();
                    }
                })
                .doOnNext(new Consumer<BaseSocketBean>() {
                    @Override
                    public void accept(BaseSocketBean socketBean) throws Exception {

                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }).subscribe();
    }
}
