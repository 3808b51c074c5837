/*
 * Applies selection rules when the user taps a row's CheckBox itself. A change to checked first
 * faces the file-size limits, then the batch and count limits, which read the activity's
 * getDataNumber() and getFileNumber(). A failed rule unchecks the CheckBox in code and shows a
 * dialog or toast. An accepted change is written to item.isCheck, and the activity's count text is
 * refreshed through modifyNumberText.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.pritevex.tpzh.App
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.utils.MyToastUtils
import kotlin.jvm.internal.Ref

/**
 * Click-independent selection rules for one list row. item is the row's model, and the Ref holders
 * let the listener reach the row's CheckBox and label.
 */
class FileCheckedChangeListener(
    private val outer: FileListActivity.UpDataListConverter,
    private val item: FileInForBean?,
    private val chebox: Ref.ObjectRef<CheckBox>,
    private val textView: Ref.ObjectRef<TextView>
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Only pressed changes run the rules. Setting isChecked from code, as FileClickListener
        // does, leaves isPressed false, so those changes skip this block and do not write
        // item.isCheck here.
        if (buttonView?.isPressed == true) {
            if (isChecked) {
                // The limit is 1024 * 1024 * 100 = 104857600 bytes. A file of 104857601 bytes is
                // refused unless getToolTitle() equals the 文档阅读 title.
                if (FileUtils.getFileLength(this@FileCheckedChangeListener.item?.path) > 1024 * 1024 * 100 && outer.activity.getToolTitle() != "文档阅读") {
                    chebox.element?.isChecked = false
                    outer.activity.showDecodeHintDialog(
                        "您的文件大小已超过100M,<br />请选择其他文件。",
                        null,
                        null
                    )

                    return
                }
                if (App.isVip != "1" && FileUtils.getFileLength(this@FileCheckedChangeListener.item?.path) > 1024 * 1024 * 100 && outer.activity.getToolTitle() != "文档阅读") {
                    chebox.element?.isChecked = false
                    outer.activity.showDecodeHintDialog(
                        "您的文件大小已超过100M,<br />请选择其他文件。",
                        null,
                        null
                    )

                    return
                }
                // With App.Viplimit 50 the limit is 50 * 1024 * 1024 = 52428800 bytes, and
                // showVipSizeHintDialog receives the file's actual length.
                if (App.isVip == "1" && FileUtils.getFileLength(this@FileCheckedChangeListener.item?.path) > App.Viplimit * 1024 * 1024 && outer.activity.getToolTitle() != "文档阅读") {
                    chebox.element?.isChecked = false
                    outer.activity.showVipSizeHintDialog(
                        FileUtils.getFileLength(this@FileCheckedChangeListener.item?.path))
                    return
                }
                // Read before item.isCheck is set, so the count does not include this row. With
                // getFileNumber() 5, a sixth selection is refused.
                val dataNumber: Int = outer.activity.getDataNumber()
                // With VipPiLiang 0 outside the ZIP压缩 tool, an isVip "1" user is refused once one
                // row is already selected. Everyone else, and every case in the else branch, is
                // capped by getFileNumber().
                if (App.VipPiLiang == 0 && outer.activity.getToolTitle() != "ZIP压缩") {
                    if (dataNumber > 0 && App.isVip == "1" ) {
                        chebox.element?.isChecked = false
                        MyToastUtils.showToastCenter("您好，您开通的会员暂不支持批量转换功能。")
                        return
                    } else {
                        if (dataNumber >= outer.activity.getFileNumber()) {
                            chebox.element?.isChecked = false
                            MyToastUtils.showToast("最多可以选择" + outer.activity.getFileNumber() + "份文件!")
                            return
                        }
                    }
                } else {
                    if (dataNumber >= outer.activity.getFileNumber()) {
                        chebox.element?.isChecked = false
                        MyToastUtils.showToast("最多可以选择" + outer.activity.getFileNumber() + "份文件!")
                        return
                    }
                }
                // Only an accepted check marks the label selected and sets item.isgundong.
                // Unchecking leaves both unchanged.
                textView.element?.isSelected = true
                this@FileCheckedChangeListener.item?.isgundong = true
            }
            // getDataNumber() is read again after item.isCheck changes, so the shown count
            // includes this row's new state.
            this@FileCheckedChangeListener.item?.isCheck = isChecked
            outer.activity.modifyNumberText(outer.activity.getDataNumber())
        }
    }
}
