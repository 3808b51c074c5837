/*
 * A shared singleton with an empty onClick; being a listener at all is what consumes the tap.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.view.View

/**
 * Empty click listener for activity_image_sign_tiezhi_layout: it takes the clicks so they do not reach the views below.
 */
internal object ImageSignTieZhiLayoutClickBlocker : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
