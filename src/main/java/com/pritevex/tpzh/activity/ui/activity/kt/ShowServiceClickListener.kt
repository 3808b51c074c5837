package com.pritevex.tpzh.activity.ui.activity.kt

import android.view.View

/**
 * Continues the conversion by requesting the service address.
 */
class ShowServiceClickListener(activity: GetFileCountConsumer) : View.OnClickListener {
    private val outer = activity
    override fun onClick(p0: View?) {
        // Shows the dialog first so it covers the service address request.
        outer.activity.showDialog()
        outer.activity.getService()
    }
}
