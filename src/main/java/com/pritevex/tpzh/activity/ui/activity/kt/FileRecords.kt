/*
 * Fire-and-forget reporting calls to the server. Each function builds one request from ApiManage's
 * API, runs it on the RxJava io scheduler and delivers it on the Android main thread. Any error is
 * swapped for a fallback value through onErrorReturn before the named consumers see it. The
 * returned Disposable is dropped, so no call can be cancelled and callers get no result back.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.pritevex.tpzh.App
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.MyUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Creates the server's record of a handled file; size is its length in bytes. */
fun createFileRecord(app: App, key: String?, name: String, server: String, type: String?, size: Long) {
    // The byte count travels as its decimal text, so 2048L is sent as "2048". The device and
    // session fields are read from app.
    ApiManage.getApi().createFileRecord(key, name, server, type, size.toString(), app.appChannel,
        app.imei, app.token, MyUtils.getPhoneBrand(), AppUtils.getAppPackageName())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorReturn(CreateRecordErrorFallback)
        .subscribe(CreateRecordSuccessConsumer, CreateRecordErrorConsumer)
}

/** Sends an error report. */
fun sendErrorLog(info: String, des: String) {
    ApiManage.getApi().upErrorLog(AppUtils.getAppVersionName(), Build.MODEL, info, des)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorReturn(UpLogErrorFallback)
        .subscribe(UpLogSuccessConsumer, UpLogErrorConsumer)
}

/** Sets the status of the record of key; "2" marks it failed. */
fun sendRecordStatus(status: String, key: String?) {
    ApiManage.getApi().upFileRecord(key, status)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .onErrorReturn(UpRecordErrorFallback)
        .subscribe(UpRecordSuccessConsumer, UpRecordErrorConsumer)
}
