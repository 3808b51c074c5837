/*
 * A Runnable whose run calls getGoToFile on the PiLiangActivity it holds, keeping a strong
 * reference to that activity.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

class HandleMessageRunnable(private val activity: PiLiangActivity) : Runnable {
    override fun run() {
        activity.getGoToFile()
    }
}
