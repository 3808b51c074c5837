package com.pritevex.tpzh.activity.ui.activity.kt

import io.reactivex.functions.Consumer

object UpLogErrorConsumer : Consumer<Throwable> {
    /**
     * The log upload error is discarded and nothing is logged.
     */
    override fun accept(t: Throwable) {

    }
}
