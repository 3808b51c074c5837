/*
 * Receives content-click callbacks from a SubtitlesTextView and takes no action on them.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.widget.TextView

import com.pritevex.tpzh.manager.SubtitlesTextView

class TuoDongTextViewClickListener : SubtitlesTextView.OnContentClickListener {
    override fun onClick(container: SubtitlesTextView?, textView: TextView) {

    }
}
