/*
 * Adds a text field to DocConvertActivity, checks it before conversion and puts it into the form
 * fields.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import com.pritevex.tpzh.App
import com.pritevex.tpzh.manager.FilesImageManager
import com.pritevex.tpzh.utils.MyToastUtils

/**
 * PDF添加水印: the watermark text goes as "text". Watermarks are for VIPs
 * (FilesImageManager.isShuiYinVipPower).
 */
class PdfSignActivity : DocConvertActivity() {

    override fun initOptions() {
        showEdit("请输入水印文字", "")
    }

    override fun checkOptions(): Boolean {
        if (editText().isEmpty()) {
            MyToastUtils.showToast("请输入水印文字!")
            return false
        }
        // Checked after the empty test; for a VIP-only tool App.isVip must be "1", otherwise the
        // VIP hint shows and nothing is sent.
        if (FilesImageManager.getInstance().isShuiYinVipPower(toolTitle) && App.isVip != "1") {
            showVipHintDialog(type)
            return false
        }
        return true
    }

    override fun fields(): MutableMap<String, String> {
        val fields = super.fields()
        fields["text"] = editText()
        return fields
    }
}
