/*
 * Handles a tap on the start button of the image tool screen. The list needs more than one entry,
 * and then the code branches on the tool title. For the PDF title, it builds a ".pdf" name from
 * the text field, rejects a name that already exists, and checks login and VIP status. It then
 * creates the PDF on a worker thread and reports the result through the activity's handler. For
 * the conversion and compression titles, it drops the last list entry, turns the rest into JSON
 * with Gson, and hands them to PiLiangActivity.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.utils.MyToastUtils
import java.io.File

internal class ImageToPdfClickListener(private val activity: ImageToPdfActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // A list with a single entry counts as nothing chosen, so only two or more entries go on.
        if (activity.fileInForBean!!.size > 1) {
            if ("图片转PDF" == activity.toolTitle) {
                //文件名为空时提示
                if (activity.findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString().length == 0) {
                    MyToastUtils.showToast("请填写文件名!")
                    return
                }
                var filename: String
                // Only the text after the last dot is replaced. For example, "scan.v1" gives
                // "scan.pdf", "a.b.c" gives "a.b.pdf", and "report" gives "report.pdf".
                if (activity.findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString().contains(".")) {
                    filename = (activity.findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString().substring(
                            0, activity.findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString().lastIndexOf(".")) + ".pdf")
                } else {
                    filename = activity.findViewById<EditText>(R.id.activity_image_to_pdf_name).text.toString() + ".pdf"
                }
                // The check uses the same folder path that the name is joined to, so an existing
                // file of that name is never overwritten.
                if (File(App.APP_DOWN_PATH + filename).exists()) {
                    MyToastUtils.showToast("文件名已存在!")
                    return
                }
                val token = activity.mApp!!.token
                // A null token throws here. An empty token opens the login dialog instead.
                if (token!!.isNotEmpty()) {
                    // VIP status is the string "1". Any other value sends the user to
                    // OpenVipActivity.
                    if ("1" == App.isVip) {
                        activity.showDialog()
                        val finalFilename = filename
                        // createPdf runs off the main thread. Completion comes back as message
                        // what = 1, with the file name in obj, so the activity's handler can react
                        // on its own thread.
                        Thread(Runnable {
                            activity.createPdf(finalFilename)
                            val message = Message()
                            message.what = 1
                            message.obj = finalFilename
                            activity.getHandler().sendMessage(message)
                        }).start()
                    } else {
                        val i = Intent(activity, OpenVipActivity::class.java)
                        activity.startActivity(i)
                    }

                } else {
                    activity.showloginDialog()
                }
            } else {
                val token = activity.mApp!!.token
                if (token!!.isNotEmpty()) {
                    if ("1" == App.isVip) {
                        if ("图片格式转换" == activity.toolTitle || "JPG转PNG" == activity.toolTitle
                                || "GIF转图片" == activity.toolTitle || "WEBP转图片" == activity.toolTitle) {
                            // This removes the entry from the activity's own list in place, before
                            // serializing, and the activity then finishes.
                            activity.fileInForBean!!.removeAt(activity.fileInForBean!!.size - 1)
                            val s = Gson().toJson(activity.fileInForBean)
                            val i = Intent(activity, PiLiangActivity::class.java)
                            i.putExtra("title", activity.toolTitle)
                            i.putExtra("data", s)
                            i.putExtra("type", activity.type)
                            i.putExtra("geshi", activity.geshi)
                            i.putExtra("endPathGeShi", activity.endPathGeShi)
                            activity.startActivity(i)
                            activity.finish()
                        } else if ("图片压缩" == activity.toolTitle) {
                            activity.fileInForBean!!.removeAt(activity.fileInForBean!!.size - 1)
                            val s = Gson().toJson(activity.fileInForBean)
                            val i = Intent(activity, PiLiangActivity::class.java)
                            i.putExtra("title", activity.toolTitle)
                            i.putExtra("data", s)
                            i.putExtra("type", activity.type)
                            i.putExtra("sizeCompress", activity.size)
                            activity.startActivity(i)
                            activity.finish()
                        }
                    } else {
                        val i = Intent(activity, OpenVipActivity::class.java)
                        activity.startActivity(i)
                    }
                } else {
                    activity.showloginDialog()
                }
            }
            // This reset is skipped when the code returns early for an empty or duplicate name.
            activity.setPos(0)
        } else
            MyToastUtils.showToast("请先选择要转换的图片!")
    }
}
