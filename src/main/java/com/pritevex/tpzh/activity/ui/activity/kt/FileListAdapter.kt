/*
 * Binds each row of the file picker and decides what ticking or tapping a row does. convert fills
 * in the name, origin, time, size and icon. For tools that FilesImageManager reports as local, it
 * hands the row to the activity's UpDataListConverter. Otherwise it attaches a checkbox listener
 * and a row click listener. In merge or batch mode, both listeners check size and count limits
 * before flipping item.isCheck and calling modifyNumberText. Outside those modes, a tap runs
 * checkPdfPassword where needed and opens the screen chosen by handler.activity.type. syncPicks
 * and refreshListChooseNum keep BmFileManager's pick list and chooseNum order in line with the
 * ticked rows.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.manager.BmFileManager
import com.pritevex.tpzh.manager.FilesImageManager
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import java.text.SimpleDateFormat

/**
 * Row adapter for the file picker. The display, the selection limits and what a tap opens all
 * depend on the current state of handler.activity (its mode flags, type and toolTitle).
 */
class FileListAdapter(private val handler: FileListActivityHandler, list: List<FileInForBean>?, layoutResId: Int,
                      data: List<FileInForBean?>?) : BaseQuickAdapter<FileInForBean?, BaseViewHolder>(layoutResId, data) {

    /**
     * Runs for each bound row. The !! on holder, item.time, item.size and (in pick modes)
     * item.isCheck means a null there throws instead of leaving a blank row.
     */
    override fun convert(holder: BaseViewHolder?, item: FileInForBean?) {
        holder?.getView<TextView>(R.id.item_files_list3_name)!!.text = item?.name
        holder?.setText(R.id.item_files_list3_laizi, "来自：" + item?.origin)
        // Both listeners below use this one box. The click path drives it through isChecked, and
        // the checkbox path reads its own press state.
        val chebox = holder?.getView<CheckBox>(R.id.item_files_list3_check)
        // The box is only made visible and synced from item.isCheck in merge or batch mode. In
        // single-pick modes the row is opened by a tap instead.
        if (handler.activity.isFileMerge || handler.activity.isPiLiang) {
            chebox!!.visibility = View.VISIBLE
            chebox!!.isChecked = item?.isCheck!!
        }
        // In pick modes the name starts unselected and is set selected only when the row is ticked
        // (see the two isSelected = true lines below). In other modes it is always selected.
        if (handler.activity.isFileMerge || handler.activity.isPiLiang){
            holder?.getView<TextView>(R.id.item_files_list3_name)?.isSelected = false
        }else {
            holder?.getView<TextView>(R.id.item_files_list3_name)?.isSelected = true
        }

        // The pattern gives year/month/day and a 24-hour hour:minute, built anew on each bind.
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
        holder?.setText(R.id.item_files_list3_time, TimeUtils.millis2String(item?.time!!, simpleDateFormat))
        val size = MyUtils.FormetFileSize(item?.size!!)
        holder?.setText(R.id.item_files_list3_size, size)
        val imageView = holder?.getView<ImageView>(R.id.item_files_list3_image)
        // The comparison with true makes a null isIspwd count as not password-protected, so the
        // file-type icon is used.
        if (item?.isIspwd == true) {
            ImageLoadUtils.loadImage(R.drawable.pwdpdf, imageView, R.drawable.weizhi)
        } else {
            ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(handler.activity,
                    MyUtils.getFileType(item?.path), 1), imageView, R.drawable.weizhi)
        }
        // Tools that run on the device (FilesImageManager.isLocal) bind their row listeners through
        // the activity's UpDataListConverter: no daily server quota, and CAD/unzip keep the list open.
        if (FilesImageManager.getInstance().isLocal(handler.activity.toolTitle)) {
            handler.activity.UpDataListConverter().bind(holder, item)
            return
        }
        chebox?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
                // Only a real touch passes this guard. The isChecked assignments during bind and
                // in the click handler happen while the box is not pressed, so they neither rerun
                // the limits nor write isCheck a second time.
                if (buttonView!!.isPressed) {
                    if (checked) {
                        // 1024 * 1024 * 100 is 104,857,600 bytes. This first cap skips both
                        // document reading and image compression. Each rejection below puts the
                        // box back to unchecked, because it has already flipped on screen.
                        if (FileUtils.getFileLength(item?.path) > 1024 * 1024 * 100 && handler.activity.toolTitle !="文档阅读" && handler.activity.toolTitle !="图片压缩") {
                            chebox?.isChecked = false
                            handler.activity.showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null,null)
                            return
                        }
                        // For non-members only document reading is exempt, so image compression is
                        // still capped at 100 MB here.
                        if (App.isVip != "1" && FileUtils.getFileLength(item?.path) > 1024 * 1024 * 100 && handler.activity.toolTitle !="文档阅读") {
                            chebox?.isChecked = false
                            handler.activity.showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null,null)
                            return
                        }
                        // Viplimit is in megabytes and is scaled to bytes. Example: with Viplimit
                        // 200, a 150 MB file in image compression passes all three checks. In any
                        // tool other than document reading or image compression, the first check
                        // has already stopped it.
                        if (App.isVip == "1" && FileUtils.getFileLength(item?.path) > App.Viplimit * 1024 * 1024 && handler.activity.toolTitle !="文档阅读") {
                            chebox?.isChecked = false
                            handler.activity.showVipSizeHintDialog(FileUtils.getFileLength(item?.path))
                            return
                        }
                        // dataNumber is compared against fileNumber, the most files the toast says
                        // may be chosen. It is read before this tick is stored.
                        var dataNumber = handler.activity.dataNumber
                        if (handler.activity.isPiLiang) {// 是批量转换
                            // When VipPiLiang is 0, a member who already has one file picked is
                            // refused with a toast, so a member can pick only one. Everyone else
                            // is capped at fileNumber. Example: with fileNumber 5, a dataNumber of
                            // 4 allows the fifth pick and 5 refuses it.
                            if (App.VipPiLiang == 0) {
                                if (dataNumber > 0 && App.isVip == "1") {
                                    chebox?.isChecked = false
                                    MyToastUtils.showToastCenter("您好，您开通的会员暂不支持批量转换功能。")
                                    return
                                }
                                if (dataNumber >= handler.activity.fileNumber) {
                                    chebox?.isChecked = false
                                    MyToastUtils.showToast("最多可以选择" + handler.activity.fileNumber + "份文件!")
                                    return
                                }
                            } else if (handler.activity.isPiLiang) {
                                // 判断是否有每日上传次数限制
                                if (App.VipDayCiShu != 0) {
                                    // 是否获取了会员信息
                                    if (handler.activity.jiduTodayCishu == -1) {
                                        chebox?.isChecked = false
                                        handler.activity.getTodayCount(0)
                                        MyToastUtils.showToast("获取会员信息失败,请重试!")
                                        return
                                    }
                                    // Example: with a daily count of 3 and three files picked, the
                                    // fourth tick shows the daily-limit dialog instead.
                                    if (dataNumber >= handler.activity.jiduTodayCishu) {
                                        chebox?.isChecked = false
                                        handler.activity.showTodayNumberHintDialog(handler.activity.jiduTodayCishu)
                                        return
                                    }
                                }
                                // The fileNumber cap still applies after the daily quota passes.
                                if (dataNumber >= handler.activity.fileNumber) {
                                    chebox?.isChecked = false
                                    MyToastUtils.showToast("最多可以选择" + handler.activity.fileNumber + "份文件!")
                                    return
                                }
                            }
                        }
                        // Only a newly ticked row gets here. Unticking skips every limit and goes
                        // straight to storing isCheck.
                        holder?.getView<TextView>(R.id.item_files_list3_name)?.isSelected = true
                        item?.isgundong = true
                    }
                    // isCheck is stored before modifyNumberText so that the sync it triggers sees
                    // the new state of this row.
                    item?.isCheck = checked
                    handler.activity.modifyNumberText(handler.activity.dataNumber)
                }
            }
        })
        holder?.itemView?.setOnClickListener {
            // The tap path repeats the size checks, but image compression gets no exemption here.
            // Any open dialog is dismissed before the hint is shown.
            if (FileUtils.getFileLength(item?.path) > 1024*1024*100 && handler.activity.toolTitle !="文档阅读") {
                handler.activity.dismissDialog()
                handler.activity.showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null,null)
                return@setOnClickListener
            }
            if (App.isVip != "1" && FileUtils.getFileLength(item?.path) > 1024 * 1024 * 100 && handler.activity.toolTitle !="文档阅读") {
                handler.activity.dismissDialog()
                handler.activity.showDecodeHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null,null)
                return@setOnClickListener
            }
            if (App.isVip == "1" && FileUtils.getFileLength(item?.path) > App.Viplimit * 1024 * 1024 && handler.activity.toolTitle !="文档阅读") {
                handler.activity.dismissDialog()
                handler.activity.showVipSizeHintDialog(FileUtils.getFileLength(item?.path))
                return@setOnClickListener
            }
            // In pick modes a tap toggles the tick instead of opening a tool.
            if (handler.activity.isFileMerge || handler.activity.isPiLiang) {
                // Limits run only when ticking. Unticking is always allowed.
                if (item?.isCheck != true) {
                    var dataNumber = handler.activity.dataNumber
                    if (handler.activity.isPiLiang) {// 是批量转换
                        if (App.VipPiLiang == 0) {
                            if (dataNumber > 0 && App.isVip == "1") {
                                MyToastUtils.showToastCenter("您好，您开通的会员暂不支持批量转换功能。")
                                return@setOnClickListener
                            }
                            if (dataNumber >= handler.activity.fileNumber) {
                                MyToastUtils.showToast("最多可以选择" + handler.activity.fileNumber + "份文件!")
                                return@setOnClickListener
                            }
                        } else if (handler.activity.isPiLiang) {
                            // 判断是否有每日上传次数限制
                            if (App.VipDayCiShu != 0) {
                                // 是否获取了会员信息
                                if (handler.activity.jiduTodayCishu == -1) {
                                    handler.activity.getTodayCount(0)
                                    MyToastUtils.showToast("获取会员信息失败,请重试!")
                                    return@setOnClickListener
                                }
                                if (dataNumber >= handler.activity.jiduTodayCishu) {
                                    handler.activity.showTodayNumberHintDialog(handler.activity.jiduTodayCishu)
                                    return@setOnClickListener
                                }
                            }
                            if (dataNumber >= handler.activity.fileNumber) {
                                MyToastUtils.showToast("最多可以选择" + handler.activity.fileNumber + "份文件!")
                                return@setOnClickListener
                            }
                        }
                    }
                    holder?.getView<TextView>(R.id.item_files_list3_name)?.isSelected = true
                    item?.isgundong = true
                }
                // The flip is stored first. Then the box is set from it; that set happens while
                // the box is not pressed, so the checkbox listener skips its own checks.
                item?.isCheck = item?.isCheck != true
                chebox!!.isChecked = item?.isCheck!!
                handler.activity.modifyNumberText(handler.activity.dataNumber)
            } else if (handler.activity.isMerge) {
                // checkPdfPassword is called before anything is launched. If it throws an exception
                // whose message contains "password", the password dialog is shown. Any other
                // exception dismisses the dialog and says the file cannot be opened.
                try {
                    handler.activity.checkPdfPassword(item?.path, "", item)
                    // If isFrish is true, the merge screen is opened with the chosen file. If it
                    // is false, the path and an empty password go back to the calling screen as
                    // RESULT_OK. The list closes in both cases.
                    if (handler.activity.isFrish) {
                        val intent = Intent(handler.activity, PdfMergeActivity::class.java)
                        intent.putExtra("type", handler.activity.type)
                        intent.putExtra("title", handler.activity.toolTitle)
                        intent.putExtra("path", item?.path)
                        intent.putExtra("pwd", "")
                        handler.activity.startActivity(intent)
                    } else {
                        val intent = Intent()
                        intent.putExtra("path", item?.path)
                        intent.putExtra("pwd", "")
                        handler.activity.setResult(Activity.RESULT_OK, intent)
                    }
                    handler.activity.dismissDialog()
                    handler.activity.finish()
                } catch (e: Exception) {
                    handler.activity.dismissDialog()
                    if (e.message.toString().contains("password")) {
                        handler.activity.showPwdDialog(item)
                    } else MyToastUtils.showToast("无法打开该文档")
                }
            } else if (handler.activity.type == "fileread") {
                // The type is uppercased so "pdf" and "PDF" both match. Only PDFs go through
                // checkPdfPassword and the password prompt.
                val string = MyUtils.getFileType(item?.path).toUpperCase()
                if (string.contains("PDF")){
                    try {
                        handler.activity.checkPdfPassword(item?.path, "", item)
                        var intent = Intent(handler.activity, TbsWebviewActivity::class.java)
                        intent.putExtra("path",item?.path)
                        intent.putExtra("password", "")
                        intent.putExtra("title",handler.activity.toolTitle)
                        handler.activity.startActivity(intent)
                        handler.activity.dismissDialog()
                        handler.activity.finish()
                    } catch (e: Exception) {
                        handler.activity.dismissDialog()
                        if (e.message.toString().contains("password")) {
                            handler.activity.showPwdDialog(item)
                        } else MyToastUtils.showToast("无法打开该文档")
                    }
                }else{
                    // Non-PDF files open in the viewer without any password check.
                    var intent = Intent(handler.activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path",item?.path)
                    intent.putExtra("password", "")
                    intent.putExtra("title",handler.activity.toolTitle)
                    handler.activity.startActivity(intent)
                    handler.activity.dismissDialog()
                    handler.activity.finish()
                }
            }
            else if (handler.activity.type == "pdftoimage" || handler.activity.type == "pdfgetimage"|| handler.activity.type == "pdfrotate") { // pdf生成图片
                // The three types share PdfToImageActivity. The row is passed as a Gson JSON
                // "data" extra, and the "type" extra tells the target which job to run.
                try {
                    handler.activity.checkPdfPassword(item?.path, "", item)
                    val intent = Intent(handler.activity, PdfToImageActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("password", "")
                    intent.putExtra("title",handler.activity.toolTitle)
                    intent.putExtra("type",handler.activity.type)
                    handler.activity.startActivity(intent)
                    handler.activity.dismissDialog()
                    handler.activity.finish()
                } catch (e: Exception) {
                    handler.activity.dismissDialog()
                    if (e.message.toString().contains("password")) {
                        handler.activity.showPwdDialog(item)
                    } else MyToastUtils.showToast("无法打开该文档")
                }
            }
            else if (handler.activity.type == "wordtoimage" || handler.activity.type == "ppttoimage"|| handler.activity.type == "exceltoimage") { // word/ppt/excel生成图片
                // These types skip checkPdfPassword, so no password prompt can come from this
                // branch.
                val intent = Intent(handler.activity, PdfToImageActivity::class.java)
                intent.putExtra("data", Gson().toJson(item))
                intent.putExtra("password", "")
                intent.putExtra("type",handler.activity.type)
                intent.putExtra("title",handler.activity.toolTitle)
                handler.activity.startActivity(intent)
                handler.activity.dismissDialog()
                handler.activity.finish()
            }
            else if (handler.activity.type == "pdfsign") { // pdf签名
                try {
                    handler.activity.checkPdfPassword(item?.path, "", item)
                    val intent = Intent(handler.activity, PdfSignActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("password", "")
                    intent.putExtra("title",handler.activity.toolTitle)
                    intent.putExtra("type",handler.activity.type)
                    handler.activity.startActivity(intent)
                    handler.activity.dismissDialog()
                    handler.activity.finish()
                } catch (e: Exception) {
                    handler.activity.dismissDialog()
                    if (e.message.toString().contains("password")) {
                        handler.activity.showPwdDialog(item)
                    } else MyToastUtils.showToast("无法打开该文档")
                }
            }else if (handler.activity.type == "pdfcompress") { // pdf压缩
                try {
                    handler.activity.checkPdfPassword(item?.path, "", item)
                    // Same as the other PDF branches: a password-protected file goes to
                    // showPwdDialog instead of opening the compress screen.
                    val intent = Intent(handler.activity, PdfCompressActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("password", "")
                    intent.putExtra("title",handler.activity.toolTitle)
                    intent.putExtra("type",handler.activity.type)
                    handler.activity.startActivity(intent)
                    handler.activity.dismissDialog()
                    handler.activity.finish()
                } catch (e: Exception) {
                    handler.activity.dismissDialog()
                    if (e.message.toString().contains("password")) {
                        handler.activity.showPwdDialog(item)
                    } else MyToastUtils.showToast("无法打开该文档")
                }
            }
            else if (handler.activity.type == "videocompress" || handler.activity.type == "wordcompress"|| handler.activity.type == "pptcompress") { // 视频/word/ppt压缩
                // Video, Word and PPT compression reuse PdfCompressActivity and skip the password
                // check.
                val intent = Intent(handler.activity, PdfCompressActivity::class.java)
                intent.putExtra("data", Gson().toJson(item))
                intent.putExtra("password", "")
                intent.putExtra("type",handler.activity.type)
                intent.putExtra("title",handler.activity.toolTitle)
                handler.activity.startActivity(intent)
                handler.activity.dismissDialog()
                handler.activity.finish()
            }
            else if (handler.activity.type == "pdfsplit") { // pdf拆分
                try {
                    // Only page counts of 0 or 1 are refused. A number of -1 or below is let
                    // through. Example: number 1 shows the toast, and number -1 goes on to the
                    // password check.
                    if (item!!.number < 2 && item!!.number > -1) {
                        MyToastUtils.showToast("文档页数少于2页,不能进行拆分！")
                        return@setOnClickListener
                    }
                    handler.activity.checkPdfPassword(item?.path, "", item)
                    // The same check runs again after checkPdfPassword, which is handed the item, so
                    // a count of 0 or 1 at that point still stops the split.
                    if (item!!.number < 2 && item!!.number > -1) {
                        MyToastUtils.showToast("文档页数少于2页,不能进行拆分！")
                        return@setOnClickListener
                    }
                    val intent = Intent(handler.activity, PdfSplitActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("password", "")
                    intent.putExtra("title",handler.activity.toolTitle)
                    intent.putExtra("type",handler.activity.type)
                    handler.activity.startActivity(intent)
                    handler.activity.dismissDialog()
                    handler.activity.finish()
                } catch (e: Exception) {
                    handler.activity.dismissDialog()
                    if (e.message.toString().contains("password")) {
                        handler.activity.showPwdDialog(item)
                    } else MyToastUtils.showToast("无法打开该文档")
                }
            }
            else if (handler.activity.type == "pdfdecode") { // pdf解密
                try {
                    handler.activity.checkPdfPassword(item?.path, "", item)
                    // Decryption opens no new screen. The list stays open, and showHintDialog
                    // follows a successful password check.
                    handler.activity.dismissDialog()
                    handler.activity.showHintDialog()
                } catch (e: Exception) {
                    handler.activity.dismissDialog()
                    if (e.message.toString().contains("password")) {
                        handler.activity.showPwdDialog(item)
                    } else MyToastUtils.showToast("无法打开该文档")
                }
            }else if (handler.activity.type == "cadtoimage" || handler.activity.type == "cadversion") {
                // The CAD types go to CadToImageActivity with no password check.
                var intent = Intent(handler.activity, CadToImageActivity::class.java)
                intent.putExtra("data", Gson().toJson(item))
                intent.putExtra("password", "")
                intent.putExtra("title",handler.activity.toolTitle)
                intent.putExtra("type",handler.activity.type)
                handler.activity.startActivity(intent)
                handler.activity.dismissDialog()
                handler.activity.finish()
            }else { // 其他类型的转换
                // Any type not matched above ends up in PdfToWordActivity. PDFs go through
                // checkPdfPassword first, other files go straight there.
                val string = MyUtils.getFileType(item?.path).toUpperCase()
                if (string.contains("PDF")){ // 只判断是PDF的
                    try {
                        handler.activity.checkPdfPassword(item?.path, "", item)
                        val intent = Intent(handler.activity, PdfToWordActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item))
                        intent.putExtra("password", "")
                        intent.putExtra("title",handler.activity.toolTitle)
                        intent.putExtra("type",handler.activity.type)
                        handler.activity.startActivity(intent)
                        handler.activity.dismissDialog()
                        handler.activity.finish()
                    } catch (e: Exception) {
                        handler.activity.dismissDialog()
                        if (e.message.toString().contains("password")) {
                            handler.activity.showPwdDialog(item)
                        } else MyToastUtils.showToast("无法打开该文档")
                    }
                }else { // 不是PDF的
                    // For the unzip tool, an archive type that isNoUnZip rejects stops here with a
                    // toast, and nothing is launched.
                    if (handler.activity.toolTitle == "解压文件" && FilesImageManager.getInstance().isNoUnZip(MyUtils.getFileType(item?.path))) {
                        MyToastUtils.showToast("该文件不支持解压!")
                        return@setOnClickListener
                    }
                    val intent = Intent(handler.activity, PdfToWordActivity::class.java)
                    intent.putExtra("data", Gson().toJson(item))
                    intent.putExtra("password", "")
                    intent.putExtra("title",handler.activity.toolTitle)
                    intent.putExtra("type",handler.activity.type)
                    handler.activity.startActivity(intent)
                    handler.activity.dismissDialog()
                    // The unzip tool leaves the list open after launching. Every other tool closes
                    // it.
                    if (handler.activity.toolTitle != "解压文件"){ // 不是压缩文件的解压特殊
                        handler.activity.finish()
                    }
                }
            }
        }
    }

    /**
     * Keeps BmFileManager in step with the ticked rows, in pick order: a newly ticked file gets
     * the manager's file count as chooseNum (first pick 0, second 1, ...), an unticked one is
     * removed and the later picks move up. Called from FileListActivity.modifyNumberText, which
     * every way of ticking a row ends in.
     */
    fun syncPicks() {
        val manager = BmFileManager.getInstance()
        // Walks the activity's allFileList, not just this adapter's data, so ticks on rows not
        // shown are synced too.
        for (item in handler.activity.allFileList) {
            // Picks are matched by path, so two beans with the same path count as one pick.
            val picked = manager.files.any { it.path == item.path }
            if (item.isCheck && !picked) {
                // Example: with two files already held by the manager, the new pick gets chooseNum
                // 2, the third slot.
                item.chooseNum = manager.files.size
                manager.addFileBean(item, BmFileManager.FILELIST)
                manager.addFilebeanSelect(item.path)
            } else if (!item.isCheck && picked) {
                // The file is removed from both manager lists before renumbering. That way the
                // removed entry is not itself shifted.
                manager.delBmFile(item.path, BmFileManager.FILELIST)
                manager.delFileSelect(item.path)
                refreshListChooseNum(item)
            }
        }
    }

    /**
     * Closes the gap in pick order: with picks 0, 1, 2, unchecking 1 turns the 2 into 1, leaving
     * 0, 1. The picks of every tab are walked, not only the rows shown.
     */
    private fun refreshListChooseNum(chooseItem: FileInForBean?) {
        // Only entries still marked isCheck are shifted. chooseItem must be non-null, or the !!
        // below throws on the first checked entry.
        for (item in BmFileManager.getInstance().files) {
            if (item.isCheck) {
                // Example: with picks 0, 1, 2, 3, removing 1 turns 2 into 1 and 3 into 2. Pick 0
                // is left as it is.
                if (item.chooseNum > chooseItem!!.chooseNum)
                    item.chooseNum -= 1

            }
        }
    }
}
