package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.utils.MyLogUtils

import io.reactivex.functions.Consumer

object UpRecordErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {

        // Only a fixed message is logged; the throwable itself is not recorded.
        MyLogUtils.d("upRecord", "更新结果的key2：")
    }
}
