package com.pritevex.tpzh.activity.ui.activity.kt

import io.reactivex.functions.Consumer

object CheckJieGuoErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {

    }
}
