/*
 * Setting any listener makes a view clickable, so this no-op onClick lets the layout consume taps.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.view.View

/**
 * Empty click listener for activity_image_sign_tab_layout: it takes the clicks so they do not reach the views below.
 */
internal object ImageSignTabLayoutClickBlocker : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
