/*
 * Applies each color chosen in a ColorPickerView as the text color of the given view, cast to
 * MyTuoDongView; a null view is ignored.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.view.View

import com.pritevex.tpzh.utils.colors.ColorPickerView
import com.pritevex.tpzh.widget.MyTuoDongView

internal class ColorChangedListener(private val view: View?) : ColorPickerView.OnColorChangedListener {
    override fun onColorChanged(color: Int) {
        if (view != null)
            (view as MyTuoDongView).setTextColor(color)
    }
}
