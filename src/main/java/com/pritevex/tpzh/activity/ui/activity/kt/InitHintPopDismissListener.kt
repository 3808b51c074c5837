/*
 * A PopupWindow dismiss listener whose onDismiss callback does nothing at all.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.widget.PopupWindow

object InitHintPopDismissListener : PopupWindow.OnDismissListener {
    override fun onDismiss() {
    }
}
