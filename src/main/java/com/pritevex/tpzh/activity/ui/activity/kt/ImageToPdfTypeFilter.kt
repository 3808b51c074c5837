/*
 * Accepts an edit only when the whole inserted text is one ASCII letter, one CJK ideograph or "|".
 * Anything else, including pasted text longer than one character, is replaced with empty text.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

internal object ImageToPdfTypeFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val pattern = Pattern.compile("[a-zA-Z|\u4e00-\u9fa5]")
        val matcher = pattern.matcher(source.toString())
        return if (!matcher.matches()) "" else null
    }
}
