/*
 * A click listener built from a GetFileCountConsumer that starts OpenVipActivity from that
 * consumer's MergeFileActivity without finishing it.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.view.View

/**
 * Opens the VIP purchase screen.
 */
class OpenVipClickListener(private val outer: GetFileCountConsumer) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(outer.activity, OpenVipActivity::class.java)
        outer.activity.startActivity(intent)
    }
}
