/*
 * Refreshes the files fragment's screen whenever a message with what == 3 arrives. It uses the
 * fragment's fileList to choose between the list layout and the empty-state layout and to set the
 * count label. It then builds the RecyclerView adapter or refreshes the existing one, and finally
 * dismisses the fragment's dialog. The adapter is created once, on the first such message. Its row
 * click handlers call back into the fragment to delete, rename, mark as read and preview, and they
 * share files directly. Every fragment and view access uses !!, so the fragment's view must exist
 * when the message is handled.
 */
package com.pritevex.tpzh.activity.ui.fragment.kt

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Message
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pritevex.tpzh.R
import com.pritevex.tpzh.activity.ui.activity.kt.TbsWebviewActivity
import com.pritevex.tpzh.bean.FilesListBean
import com.pritevex.tpzh.manager.FilesImageManager
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import java.io.File
import java.text.SimpleDateFormat

class FilesHandler: Handler {
    var fragment: FilesFragment ?= null
    constructor(fragment: FilesFragment) : super() {
        this.fragment = fragment
    }
    /**
     * Only what == 3 does anything here. Any other value, or a null message, leaves the screen
     * unchanged.
     */
    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        if (msg?.what==3){
            // The count label is set in both branches, so an empty list shows a count of 0
            // alongside the empty-state layout.
            if (fragment!!.fileList.size > 0) {
                fragment!!.view!!.findViewById<TextView>(R.id.fragment_files_number).text = "所有文档(" + fragment!!.fileList.size + ")"
                fragment!!.view!!.findViewById<LinearLayout>(R.id.fragment_files_list_layout).visibility = View.VISIBLE
                fragment!!.view!!.findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.GONE
            } else {
                fragment!!.view!!.findViewById<LinearLayout>(R.id.fragment_files_list_layout).visibility = View.GONE
                fragment!!.view!!.findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.VISIBLE
                // The empty state also hides the login prompt and replaces the hint text, so this
                // layout is reused for the "no works yet" message.
                fragment!!.view!!.findViewById<TextView>(R.id.fragment_files_login).visibility = View.GONE
                fragment!!.view!!.findViewById<TextView>(R.id.fragment_files_hint_text).text = "您还没有作品哦~"
                fragment!!.view!!.findViewById<TextView>(R.id.fragment_files_number).text = "所有文档(" + fragment!!.fileList.size + ")"
            }

            // The adapter is built lazily and bound to the fragment's fileList. Later messages
            // take the else branch and pass the same list again.
            if (fragment!!.mAdapter == null) {
                fragment!!.mAdapter = object : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(R.layout.item_files_list1, fragment!!.fileList) {
                    // Runs on each row bind. new_file_name, createtime and new_file_size are
                    // dereferenced with !!, so a null in any of them throws during binding.
                    override fun convert(holder: BaseViewHolder?, item: FilesListBean.Data.mData?) {
                        var cehuaView = holder?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
                        var deleteLayout = holder?.getView<Button>(R.id.item_files_list1_delete)
                        var uploadLayout = holder?.getView<Button>(R.id.item_files_list1_gaiming)
                        var nameTv = holder?.getView<TextView>(R.id.item_files_list1_name)
                        var imageIv = holder?.getView<ImageView>(R.id.item_files_list1_image)
                        uploadLayout?.visibility = View.VISIBLE
                        nameTv?.setSelected(true)
                        nameTv?.text = item?.new_file_name!!
                        var filename = item?.new_file_name!!
                        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
                        // createtime is passed to millis2String, so it must be epoch milliseconds.
                        // It is formatted as, for example, 2020-01-31 14:05.
                        holder?.setText(R.id.item_files_list1_time, TimeUtils.millis2String(item?.createtime!!, format))
                        holder?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(item?.new_file_size!!))
                        // This is a substring test of the upper-cased extension against
                        // FilesImageManager.image. For example, "jpg" becomes "JPG", and image
                        // files use their own local file as the thumbnail.
                        if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(filename).toUpperCase())) {
                            //图片类型直接加载本地文件作为缩略图
                            ImageLoadUtils.loadImage(item?.localPath, imageIv, R.drawable.jpg)
                        } else {
                            // Non-image rows show an icon that FilesImageManager picks from the
                            // extension and the fragment's moshi value.
                            ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(fragment!!.mainActivity,MyUtils.getFileType(filename), fragment!!.moshi), imageIv, R.drawable.jpg)
                        }
                        val readView = holder?.getView<View>(R.id.item_files_list1_read_view)
                        // The read indicator is hidden on every bind.
                        readView?.visibility = View.GONE

                        // layoutPosition is read at click time rather than bind time, so it still
                        // points at the right row after items above it are removed.
                        deleteLayout?.setOnClickListener { v->
                            cehuaView?.quickClose()
                            fragment!!.showDelLocalFileDialog(item?.localPath, holder?.layoutPosition!!, item?.file_key!!)
                        }

                        uploadLayout?.setOnClickListener { v->
                            cehuaView?.quickClose()
                            fragment!!.showReNameDialog(item?.file_key!!, holder?.layoutPosition!!)
                        }

                        var fenxIv = holder?.getView<ImageView>(R.id.item_files_list1_fenxiang)
                        // Share-icon visibility reflects whether the file existed at bind time.
                        // The click handler checks again, because the file can disappear after
                        // binding.
                        if (!fragment!!.checkFileExists(item?.localPath)){//判断本地文件是否存在
                            fenxIv?.visibility = View.GONE
                        } else {
                            fenxIv?.visibility = View.VISIBLE
                        }
                        fenxIv?.setOnClickListener { v->
                            if (fragment!!.checkFileExists(item?.localPath)){
                                // 创建分享的Intent
                                val shareIntent = Intent(Intent.ACTION_SEND)
                                // The authority built from this name is
                                // "<packageName>.fileprovider", and it must match a FileProvider
                                // declared in the manifest, or getUriForFile throws.
                                val packageName = fragment!!.activity!!.packageManager.getPackageInfo(fragment!!.activity!!.packageName, 0).packageName

                                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // 7.0及以上
                                    FileProvider.getUriForFile(fragment!!.activity!!, "$packageName.fileprovider", File(item?.localPath))
                                } else {
                                    Uri.fromFile(File(item?.localPath))
                                }
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                                // The MIME type comes from the file name, which lets the chooser
                                // list apps that accept this type.
                                shareIntent.type = FilesImageManager.getInstance().getType(filename)
                                fragment!!.startActivity(Intent.createChooser(shareIntent, "分享" + filename + "到"))
                            }else{
                                MyToastUtils.showToast("本地文件不存在!")
                            }
                        }

                        val listLayout = holder?.getView<LinearLayout>(R.id.item_files_list1_layout)
                        // Preview only runs when the local file exists, and the file is marked
                        // read before the preview type is chosen. Images open in a dialog, CAD
                        // files open through gotoCad, PDFs open in TbsWebviewActivity, and
                        // everything else gets a toast.
                        listLayout?.setOnClickListener { v->
                            if (fragment!!.checkFileExists(item?.localPath)){
                                fragment!!.markRead(item?.file_key)
                                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(filename).toUpperCase())){
                                    // An image extension that isDefault flags is refused rather
                                    // than shown in the dialog.
                                    if (FilesImageManager.getInstance().isImageDefault(filename)){
                                        MyToastUtils.showToast("该文件不支持预览!")
                                        return@setOnClickListener
                                    }
                                    fragment!!.showImageDialog(item?.localPath)
                                } else {
                                    // "dwg" becomes ".DWG/", which matches the list, while "dw"
                                    // becomes ".DW/", which does not. PDF is excluded first, so a
                                    // PDF whose handle_type contains "cad" still goes to the PDF
                                    // viewer.
                                    var type = MyUtils.getFileType(filename).toUpperCase()
                                    // CAD drawings and the results of CAD conversions open in CadListActivity.
                                    if (!type.contains("PDF") && (".DWG/.DXF/.DWF/".contains(".$type/") || item?.handle_type?.contains("cad") == true)){
                                        fragment!!.gotoCad(item?.localPath!!)
                                        return@setOnClickListener
                                    }
                                    // Whatever reaches here is neither an image nor CAD, so only
                                    // PDF continues.
                                    if (!type.contains("PDF")){
                                        MyToastUtils.showToast("该文件不支持预览!")
                                        return@setOnClickListener
                                    }
                                    val intent = Intent(fragment!!.mainActivity, TbsWebviewActivity::class.java)
                                    intent.putExtra("path", item?.localPath)
                                    intent.putExtra("password", "")
                                    intent.putExtra("title", "文件预览")
                                    fragment!!.startActivity(intent)
                                }
                            }else{
                                MyToastUtils.showToast("本地文件不存在!")
                            }
                        }
                    }
                }
                // The RecyclerView gets its adapter only when the adapter is created.
                fragment!!.view!!.findViewById<RecyclerView>(R.id.fragment_files_rv1).adapter = fragment!!.mAdapter
            }else{
                // setNewData re-points the adapter at fileList, and notifyDataSetChanged then
                // redraws every row.
                fragment!!.mAdapter?.setNewData(fragment!!.fileList)
                fragment!!.mAdapter?.notifyDataSetChanged()
            }
            // The dialog is dismissed on both the create path and the refresh path.
            fragment!!.dismissDialog()
        }
    }
}
