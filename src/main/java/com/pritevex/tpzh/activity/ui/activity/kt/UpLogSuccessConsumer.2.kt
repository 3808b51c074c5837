package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.bean.BaseSocketBean

import io.reactivex.functions.Consumer

/**
 * The log upload response is ignored on success.
 */
internal object UpLogSuccessConsumer : Consumer<BaseSocketBean> {
  override fun accept(baseSocketBean: BaseSocketBean) {

  }
}
