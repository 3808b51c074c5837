/*
 * Success handler for the record update stream; the BaseSocketBean it receives is never read or
 * included in the log.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import com.pritevex.tpzh.utils.MyLogUtils

import io.reactivex.functions.Consumer

internal object UpRecordSuccessConsumer : Consumer<BaseSocketBean> {
  override fun accept(baseSocketBean: BaseSocketBean) {
    //文件操作记录更新结果，只打印日志。
    MyLogUtils.d("upRecord", "更新结果的key1：")
  }
}
