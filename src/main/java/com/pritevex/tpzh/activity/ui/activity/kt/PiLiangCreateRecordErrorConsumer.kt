/*
 * Error callback of createRecord in PiLiangActivity; a failed record never touches any row.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import io.reactivex.functions.Consumer

/**
 * Any Throwable is received and dropped, with no logging or rethrow.
 */
object PiLiangCreateRecordErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {

    }
}
