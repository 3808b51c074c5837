/*
 * Posted by PdfMergeItemHelper.clearView to redraw every row of PdfMergeActivity after a drag has
 * finished.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

class PdfMergeClearViewRunnable(val helper: PdfMergeItemHelper) : Runnable {
    override fun run() {
        val mAdapter = helper.activity.mAdapter
        // The adapter may still be null, and then the refresh is skipped.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged()
        }
    }

}
