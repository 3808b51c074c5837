/*
 * Adds a page-range field to DocConvertActivity, checks its syntax before conversion and sends it
 * as is.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.utils.MyToastUtils

/**
 * PDF拆分: "pages" lists the parts, e.g. "1-2,3"; empty gives one file per page.
 */
class PdfSplitActivity : DocConvertActivity() {

    override fun initOptions() {
        showEdit("拆分页码,如 1-2,3(不填则每页一个文件)", "")
    }

    override fun checkOptions(): Boolean {
        val pages = editText()
        if (pages.isEmpty()) return true
        // last is the page count, or -1 when unknown, in which case only the lower bound is
        // checked.
        val last = mBean?.number ?: -1
        for (part in pages.split(",")) {
            val range = part.trim().split("-").map { it.trim().toIntOrNull() }
            // With 10 pages, "1-2,3" passes, while "3-1", "0", "11", "1-2-3" and a trailing comma
            // fail.
            val ok = range.size in 1..2 && range.all { it != null && it >= 1 && (last <= 0 || it <= last) } &&
                (range.size == 1 || range[0]!! <= range[1]!!)
            if (!ok) {
                MyToastUtils.showToast("页码格式不正确!")
                return false
            }
        }
        return true
    }

    override fun fields(): MutableMap<String, String> {
        val fields = super.fields()
        fields["pages"] = editText()
        return fields
    }
}
