package com.pritevex.tpzh.activity.ui.activity.kt

import io.reactivex.functions.Consumer

object CheckJieGuoErrorConsumer : Consumer<Throwable> {
    /**
     * Accepts any error, including null, and does nothing with it.
     */
    override fun accept(t: Throwable?) {

    }

}
