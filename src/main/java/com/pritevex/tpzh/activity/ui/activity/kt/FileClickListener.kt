/*
 * Handles a tap on a whole file row. Every tap first passes file-size limits like those in
 * FileCheckedChangeListener. In merge-file or batch mode it then applies the selection-count
 * rules, flips item.isCheck and mirrors the result on the row's CheckBox. Otherwise the tap opens
 * the file: getType() picks the target activity and extras, PDF tools usually run checkPdfPassword
 * first, and a failure whose message contains "password" opens showPwdDialog. Most navigation
 * branches finish this list after starting the next screen.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.manager.FilesImageManager
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * Row click handler. It toggles selection in merge or batch mode, otherwise it opens item in the
 * screen that matches getType().
 */
class FileClickListener(
    private val outer: FileListActivity.UpDataListConverter,
    private val item: FileInForBean?,
    private val textView: Ref.ObjectRef<TextView>,
    private val chebox: Ref.ObjectRef<CheckBox>
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The limit is 1024 * 1024 * 100 = 104857600 bytes unless the tool title is 文档阅读. Only
        // this check calls dismissDialog() before showing the hint, so a dialog that is already up
        // is closed first.
        if (FileUtils.getFileLength(this@FileClickListener.item?.path) > 1024 * 1024 * 100 && outer.activity.getToolTitle() != "文档阅读") {
            outer.activity.dismissDialog()
            outer.activity.showDecodeHintDialog(
                "您的文件大小已超过100M,<br />请选择其他文件。",
                null,
                null
            )
            return
        }
        // No selection or navigation has happened yet at this point, so a rejection here or in the
        // next check needs nothing reverted.
        if (App.isVip != "1" && FileUtils.getFileLength(this@FileClickListener.item?.path) > 1024 * 1024 * 100 && outer.activity.getToolTitle() != "文档阅读") {
            outer.activity.showDecodeHintDialog(
                "您的文件大小已超过100M,<br />请选择其他文件。",
                null,
                null
            )
            return
        }
        // isVip "1" users are measured against App.Viplimit megabytes instead. With Viplimit 50
        // the limit is 52428800 bytes, and the dialog receives the actual length.
        if (App.isVip == "1" && FileUtils.getFileLength(this@FileClickListener.item?.path) > App.Viplimit * 1024 * 1024 && outer.activity.getToolTitle() != "文档阅读") {
            outer.activity.showVipSizeHintDialog(
                FileUtils.getFileLength(this@FileClickListener.item?.path))
            return
        }
        // In either of these modes a tap toggles selection instead of opening the file.
        if (outer.activity.isFileMerge() || outer.activity.isPiLiang()) {
            if (this@FileClickListener.item?.isCheck != true) {//勾选前检查可选数量
                // Only a row that is about to become checked is counted, so unchecking is never
                // refused. With VipPiLiang 0 outside ZIP压缩, an isVip "1" user with one row
                // selected is refused. Otherwise the cap is getFileNumber(): with 5 of 5 selected,
                // a sixth tap is refused.
                val dataNumber: Int = outer.activity.getDataNumber()
                if (App.VipPiLiang == 0 && outer.activity.getToolTitle() != "ZIP压缩") {
                    if (dataNumber > 0 && App.isVip == "1") {
                        MyToastUtils.showToastCenter("您好，您开通的会员暂不支持批量转换功能。")
                        return
                    } else {
                        if (dataNumber >= outer.activity.getFileNumber()) {
                            MyToastUtils.showToast("最多可以选择" + outer.activity.getFileNumber() + "份文件!")
                            return
                        }
                    }
                } else {
                    if (dataNumber >= outer.activity.getFileNumber()) {
                        MyToastUtils.showToast("最多可以选择" + outer.activity.getFileNumber() + "份文件!")
                        return
                    }
                }
                // As in the checkbox listener, only a newly checked row marks the label selected
                // and sets isgundong.
                textView.element?.isSelected = true
                this@FileClickListener.item?.isgundong = true
            }
            // The model is flipped first and the CheckBox mirrors it. This throws if item or the
            // CheckBox holder is null. A programmatic isChecked leaves isPressed false, so a
            // listener gated on isPressed does not count it again.
            this@FileClickListener.item?.isCheck =
                !(this@FileClickListener.item?.isCheck ?: false)
            chebox.element!!.isChecked = this@FileClickListener.item!!.isCheck
            // The count is read after both the model and the CheckBox change, so it includes this
            // toggle.
            outer.activity.modifyNumberText(outer.activity.getDataNumber())

        } else {
            // checkPdfPassword runs before any navigation, so a locked PDF fails before the screen
            // is left. Only exception messages containing "password" open the password dialog. Any
            // other failure says the file cannot be opened, and the list stays open.
            if (outer.activity.isMerge()) {
                try {
                    outer.activity.checkPdfPassword(this@FileClickListener.item?.path, "", item)
                    // isFrish() chooses between starting PdfMergeActivity and returning the path
                    // to the caller as RESULT_OK. Both paths pass an empty pwd and then finish
                    // this list.
                    if (outer.activity.isFrish()) {
                        val intent = Intent(outer.activity, PdfMergeActivity::class.java)
                        intent.putExtra("type", outer.activity.getType())
                        intent.putExtra("title", outer.activity.getToolTitle())
                        intent.putExtra("path", this@FileClickListener.item?.path)
                        intent.putExtra("pwd", "")
                        outer.activity.startActivity(intent)
                    } else {
                        val intent = Intent()
                        intent.putExtra("path", this@FileClickListener.item?.path)
                        intent.putExtra("pwd", "")
                        outer.activity.setResult(Activity.RESULT_OK, intent)
                    }
                    outer.activity.finish()
                } catch (e: Exception) {
                    // If e.message is null, toString() yields "null", which does not contain
                    // "password", so such failures show the cannot-open toast.
                    if (e.message.toString().contains("password")) {
                        outer.activity.showPwdDialog(item)
                    } else MyToastUtils.showToast("无法打开该文档")
                }
            } else {
                if (outer.activity.getType() == "fileread") {//点击文件阅读
                    // Only PDFs go through checkPdfPassword and the password check. Other types open
                    // directly.
                    if (MyUtils.getFileType(this@FileClickListener.item?.path).uppercase(Locale.getDefault()).contains("PDF")) {
                        try {
                            outer.activity.checkPdfPassword(
                                this@FileClickListener.item?.path,
                                "",
                                item
                            )
                            // Here the empty password travels under the key "password", not the
                            // "pwd" key used by the merge branch.
                            val intent = Intent(outer.activity, TbsWebviewActivity::class.java)
                            intent.putExtra("path", this@FileClickListener.item?.path)
                            intent.putExtra("password", "")
                            intent.putExtra("title", outer.activity.getToolTitle())
                            outer.activity.startActivity(intent)
                            outer.activity.finish()
                        } catch (e: Exception) {
                            if (e.message.toString().contains("password")) {
                                outer.activity.showPwdDialog(item)
                            } else MyToastUtils.showToast("无法打开该文档")
                        }
                    } else {
                        val intent = Intent(outer.activity, TbsWebviewActivity::class.java)
                        intent.putExtra("path", this@FileClickListener.item?.path)
                        intent.putExtra("password", "")
                        intent.putExtra("title", outer.activity.getToolTitle())
                        outer.activity.startActivity(intent)
                        outer.activity.finish()
                    }
                } else if (outer.activity.getType() == "pdftoimage" || outer.activity.getType() == "pdfgetimage" || outer.activity.getType() == "pdfrotate") {//PDF转换图片,获取图片、旋转在同一个页面
                    try {
                    outer.activity.checkPdfPassword(this@FileClickListener.item?.path, "", item)
                    val intent = Intent(outer.activity, PdfToImageActivity::class.java)
                    // Destinations receive item as Gson JSON under "data", not as separate fields.
                    intent.putExtra("data", Gson().toJson(this@FileClickListener.item))
                    intent.putExtra("password", "")
                    intent.putExtra("type", outer.activity.getType())
                    intent.putExtra("title", outer.activity.getToolTitle())
                    outer.activity.startActivity(intent)
                    outer.activity.finish()

                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        outer.activity.showPwdDialog(item)
                    } else MyToastUtils.showToast("无法打开该文档")
                }
            } else if (outer.activity.getType() == "wordtoimage" || outer.activity.getType() == "ppttoimage" || outer.activity.getType() == "exceltoimage") {//WORD、PPT、EXCEL转图片
                // Word, PPT and Excel images go to the same screen without checkPdfPassword, so
                // this branch has no password or error path.
                val intent = Intent(outer.activity, PdfToImageActivity::class.java)
                intent.putExtra("data", Gson().toJson(this@FileClickListener.item))
                intent.putExtra("password", "")
                intent.putExtra("type", outer.activity.getType())
                intent.putExtra("title", outer.activity.getToolTitle())
                outer.activity.startActivity(intent)
                outer.activity.finish()
            } else if (outer.activity.getType() == "pdfcompress") {//PDF压缩
                try {
                    outer.activity.checkPdfPassword(this@FileClickListener.item?.path, "", item)
                    // PDF compression checks the password first. The remaining compression types
                    // below reuse the same activity without that check.
                    val intent = Intent(outer.activity, PdfCompressActivity::class.java)
                    intent.putExtra("data", Gson().toJson(this@FileClickListener.item))
                    intent.putExtra("password", "")
                    intent.putExtra("title", outer.activity.getToolTitle())
                    intent.putExtra("type", outer.activity.getType())
                    outer.activity.startActivity(intent)
                    outer.activity.finish()
                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        outer.activity.showPwdDialog(item)
                    } else MyToastUtils.showToast("无法打开该文档")
                }
            } else if (outer.activity.getType() == "videocompress" || outer.activity.getType() == "wordcompress" || outer.activity.getType() == "pptcompress") {//视频、WORD、PPT压缩
                // Only the type extra tells PdfCompressActivity whether the file is a video, Word
                // or PPT document.
                val intent = Intent(outer.activity, PdfCompressActivity::class.java)
                intent.putExtra("data", Gson().toJson(this@FileClickListener.item))
                intent.putExtra("password", "")
                intent.putExtra("type", outer.activity.getType())
                intent.putExtra("title", outer.activity.getToolTitle())
                outer.activity.startActivity(intent)
                outer.activity.finish()
            } else if (outer.activity.getType() == "pdfsign") {//pdf签名
                try {
                    outer.activity.checkPdfPassword(this@FileClickListener.item?.path, "", item)
                    val intent = Intent(outer.activity, PdfSignActivity::class.java)
                    intent.putExtra("data", Gson().toJson(this@FileClickListener.item))
                    intent.putExtra("password", "")
                    intent.putExtra("title", outer.activity.getToolTitle())
                    intent.putExtra("type", outer.activity.getType())
                    outer.activity.startActivity(intent)
                    // pdfsign is the only navigation branch that calls dismissDialog(). It does so
                    // on success before finish() and on failure before the password dialog or
                    // toast.
                    outer.activity.dismissDialog()
                    outer.activity.finish()
                } catch (e: Exception) {
                    outer.activity.dismissDialog()
                    if (e.message.toString().contains("password")) {
                        outer.activity.showPwdDialog(item)
                    } else MyToastUtils.showToast("无法打开该文档")
                }
            } else if (outer.activity.getType() == "pdfsplit") {//PDF拆分
                try {
                    // Page count is checked before and after checkPdfPassword, because that call
                    // receives item. Values of -1 and below pass, so an unknown count is not
                    // blocked. For example, number 1 is refused and number 0 is refused.
                    if (this@FileClickListener.item!!.number < 2 && this@FileClickListener.item.number > -1) {
                        MyToastUtils.showToast("文档页数少于2页,不能进行拆分！")
                        return
                    }
                    outer.activity.checkPdfPassword(this@FileClickListener.item!!.path, "", item)
                    if (this@FileClickListener.item.number < 2 && this@FileClickListener.item.number > -1) {
                        MyToastUtils.showToast("文档页数少于2页,不能进行拆分！")
                        return
                    }
                    // Reached only when both page-count checks pass, so a file whose number is
                    // below -1 or at least 2 continues to PdfSplitActivity.
                    val intent = Intent(outer.activity, PdfSplitActivity::class.java)
                    intent.putExtra("data", Gson().toJson(this@FileClickListener.item))
                    intent.putExtra("password", "")
                    intent.putExtra("title", outer.activity.getToolTitle())
                    intent.putExtra("type", outer.activity.getType())
                    outer.activity.startActivity(intent)
                    outer.activity.finish()
                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        outer.activity.showPwdDialog(item)
                    } else MyToastUtils.showToast("无法打开该文档")
                }
            } else if (outer.activity.getType() == "pdfdecode") {//PDF加密解密
                try {
                    outer.activity.checkPdfPassword(this@FileClickListener.item?.path, "", item)
                    // pdfdecode does not navigate. After the check passes, showHintDialog() takes
                    // over and this list stays open.
                    outer.activity.showHintDialog()

                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        outer.activity.showPwdDialog(item)
                    } else MyToastUtils.showToast("无法打开该文档")
                }
            } else if (outer.activity.getType() == "cadtoimage" || outer.activity.getType() == "cadversion") {
                // CAD tools open CadToImageActivity without a password check and without finish(),
                // so this list stays on the back stack and shows again on return.
                val intent = Intent(outer.activity, CadToImageActivity::class.java)
                intent.putExtra("data", Gson().toJson(this@FileClickListener.item))
                intent.putExtra("password", "")
                intent.putExtra("type", outer.activity.getType())
                intent.putExtra("title", outer.activity.getToolTitle())
                outer.activity.startActivity(intent)
            } else {
                //如果当前点击选中的是pdf
                if (MyUtils.getFileType(this@FileClickListener.item?.path)
                        .uppercase(Locale.getDefault()).contains("PDF")
                ) {
                    // Every type not matched above ends here. A PDF goes to PdfToWordActivity only
                    // after checkPdfPassword succeeds, with the same password-or-toast handling on
                    // failure.
                    try {
                        outer.activity.checkPdfPassword(this@FileClickListener.item?.path, "", item)
                        val intent = Intent(outer.activity, PdfToWordActivity::class.java)
                        intent.putExtra("data", Gson().toJson(this@FileClickListener.item))
                        intent.putExtra("password", "")
                        intent.putExtra("type", outer.activity.getType())
                        intent.putExtra("title", outer.activity.getToolTitle())
                        outer.activity.startActivity(intent)
                        outer.activity.finish()
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            outer.activity.showPwdDialog(item)
                        } else MyToastUtils.showToast("无法打开该文档")
                    }
                } else { //如果当前点击选中的不是pdf不需要判断密码
                    // For the 解压文件 tool, FilesImageManager.isNoUnZip decides from the file type
                    // whether the file is refused before any screen is opened.
                    if (outer.activity.getToolTitle() == "解压文件") {
                        if(FilesImageManager.getInstance().isNoUnZip(MyUtils.getFileType(item?.path))) {
                            MyToastUtils.showToast("该文件不支持解压!")
                            return
                        }
                    }
                    // Non-PDF files carry no password, so the extra is an empty string as in every
                    // other branch.
                    val intent = Intent(outer.activity, PdfToWordActivity::class.java)
                    intent.putExtra("data", Gson().toJson(this@FileClickListener.item))
                    intent.putExtra("type", outer.activity.getType())
                    intent.putExtra("password", "")
                    intent.putExtra("title", outer.activity.getToolTitle())
                    outer.activity.startActivity(intent)
                    // The 解压文件 tool keeps this list open after starting PdfToWordActivity, so
                    // returning shows the list again. Every other type finishes it.
                    if (outer.activity.getToolTitle() !=  "解压文件")
                        outer.activity.finish()
                }
            }
                }
        }
    }
}
