package com.pritevex.tpzh.activity.ui.activity.kt

import android.widget.PopupWindow

object InitHintPopDismissListener : PopupWindow.OnDismissListener {
    /**
     * Dismissing the popup triggers nothing.
     */
    override fun onDismiss() {

    }

}
