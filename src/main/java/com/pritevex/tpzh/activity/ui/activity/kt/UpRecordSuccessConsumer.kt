package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Consumer

/**
 * The record upload response is ignored on success.
 */
internal object UpRecordSuccessConsumer : Consumer<BaseSocketBean> {
  override fun accept(baseSocketBean: BaseSocketBean) {

  }
}
