/*
 * Receives content-click callbacks from a SubtitlesImageView and takes no action on them.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.widget.ImageView

import com.pritevex.tpzh.manager.SubtitlesImageView

class TuoDongImageViewClickListener : SubtitlesImageView.OnContentClickListener {
    override fun onClick(container: SubtitlesImageView?, textView: ImageView?) {

    }
}
