package com.pritevex.tpzh.activity.ui.activity.kt

import android.view.View

/**
 * Continues the conversion by requesting the service address.
 */
class ShowServiceClickListener(consumer: GetFileCountConsumer) : View.OnClickListener {
    private val outer = consumer
    override fun onClick(p0: View?) {
        // Shows the dialog first so it covers the service address request.
        outer.activity.showDialog()
        outer.activity.getService()
    }
}
