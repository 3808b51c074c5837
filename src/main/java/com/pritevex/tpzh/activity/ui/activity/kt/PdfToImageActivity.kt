/*
 * Chooses option buttons by type and returns the chosen value under the field the server reads for
 * it.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

/**
 * PDF/Word/PPT/Excel to images, PDF图片获取 (the images inside a PDF) and PDF旋转 (turns the pages
 * by the chosen angle, the result stays a PDF).
 */
class PdfToImageActivity : DocConvertActivity() {

    override fun initOptions() {
        if (type == "pdfrotate") {
            addOption("旋转90°", "90", true)
            addOption("旋转180°", "180", false)
            addOption("旋转270°", "270", false)
        } else if (type != "pdfgetimage") {
            addOption("JPG", "jpg", true)
            addOption("PNG", "png", false)
        }
    }

    override fun fields(): MutableMap<String, String> {
        val fields = super.fields()
        if (type == "pdfrotate") {
            fields["angle"] = option()
        } else if (type != "pdfgetimage") {
            fields["data_format"] = option()
        }
        return fields
    }
}
