/*
 * Button handler of the visitor-limit hint dialog from PdfMergeFileCountConsumer; starts
 * OpenVipActivity from that consumer's activity.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.view.View

class PdfMergeOpenVipClickListener(val consumer: PdfMergeFileCountConsumer) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(consumer.activity, OpenVipActivity::class.java)
        // The VIP screen opens on top; the merge screen stays open.
        consumer.activity.startActivity(intent)
    }
}
