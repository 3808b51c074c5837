package com.pritevex.tpzh.activity.ui.activity.kt

/**
 * Refreshes the merge list after an item drag has ended.
 */
class ClearViewRunnable(activity: MergeFileActivity) : Runnable {
    private val activity: MergeFileActivity = activity

    override fun run() {
        // Nothing happens while the adapter is unset, which avoids a null dereference.
        if (activity.mAdapter != null) {
            activity.mAdapter!!.notifyDataSetChanged()
        }

    }
}
