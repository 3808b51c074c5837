package com.pritevex.tpzh.activity.ui.activity.kt

import io.reactivex.functions.Consumer

object CreateRecordErrorConsumer : Consumer<Throwable> {
    /**
     * Errors from creating a record are dropped with no log or message.
     */
    override fun accept(t: Throwable?) {

    }

}
