/*
 * Chooses between two option sets by type. cadversion lists six versions with 2007 preselected;
 * any other type offers JPG, which is preselected, or PNG. fields then sends the choice under the
 * key that set needs.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

/**
 * CAD转图片 (image format as "data_format") and CAD版本转换 (target version as "version").
 */
class CadToImageActivity : DocConvertActivity() {

    override fun initOptions() {
        if (type == "cadversion") {
            for (version in listOf("2000", "2004", "2007", "2010", "2013", "2018")) {
                addOption("CAD " + version, version, version == "2007")
            }
        } else {
            addOption("JPG", "jpg", true)
            addOption("PNG", "png", false)
        }
    }

    override fun fields(): MutableMap<String, String> {
        val fields = super.fields()
        if (type == "cadversion") fields["version"] = option() else fields["data_format"] = option()
        return fields
    }
}
