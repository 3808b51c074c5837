/*
 * Shared click listener whose onClick does nothing for any view.
 */
package com.pritevex.tpzh.activity.ui.fragment.kt

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
