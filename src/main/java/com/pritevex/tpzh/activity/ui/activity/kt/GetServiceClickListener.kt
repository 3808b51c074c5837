/*
 * When clicked, shows the dialog and then calls getService on the activity held by the given
 * consumer.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.view.View

class GetServiceClickListener(val consumer: PdfMergeFileCountConsumer) : View.OnClickListener {
    override fun onClick(v: View?) {
        consumer.activity.showDialog()
        consumer.activity.getService()
    }
}
