package com.pritevex.tpzh.activity.ui.activity.kt

import android.view.View

/**
 * Single shared click listener whose body is empty; clicks do nothing.
 */
internal object ImageSignOnClick24 : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
