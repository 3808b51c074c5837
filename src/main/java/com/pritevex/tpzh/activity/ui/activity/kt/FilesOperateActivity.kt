/*
 * A batch screen over a list of file entries passed in as JSON. The user toggles entries into
 * selectList, then either deletes them from disk and from the stored "saveLocalData" list or
 * shares them through a chooser. fileList backs the adapter directly, and selectList only ever
 * holds items taken from it. Every change to either list goes through upDataView, so the rows, the
 * delete count, the select-all label and the empty view stay in step. delFiles must remove items
 * from fileList in place, because the adapter holds that same list object.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.pritevex.tpzh.R
import com.pritevex.tpzh.activity.ui.fragment.kt.FilesListTypeToken
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.FilesListBean
import com.pritevex.tpzh.manager.FilesImageManager
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils

import kotlinx.android.synthetic.main.activity_files_operate.*

import java.io.File
import java.text.SimpleDateFormat

/**
 * 批量管理 of the 文件 tab: the list FilesFragment hands over ("data", icons by "type" = moshi),
 * select some or all, delete them (files and records) or share them.
 */
class FilesOperateActivity : BaseActivity<BasePresent>() {
    /**
     * Passed to getFileImage to pick the icon set; it stays 1 when the intent has no "type" extra.
     */
    var moshi = 1
    var fileList: MutableList<FilesListBean.Data.mData> = mutableListOf()
    var selectList: MutableList<FilesListBean.Data.mData> = mutableListOf()
    var mAdapter: BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>? = null
    /**
     * Created once and reused; its window content is set again on every show.
     */
    var delDialog: AlertDialog? = null

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_files_operate)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        moshi = intent.getIntExtra("type", 1)
        val data = intent.getStringExtra("data")
        // A missing or empty "data" extra leaves fileList as the empty list, so upDataView shows
        // the no-file view.
        if (!data.isNullOrEmpty()) {
            fileList = Gson().fromJson(data, FilesListTypeToken().type)
        }
        activity_files_operate_back.setOnClickListener { finish() }
        activity_files_operate_all.setOnClickListener {
            // This toggles: when fewer than all are selected, select everything, otherwise clear.
            // With 3 files and 1 selected, all is true and the selection becomes all 3; with 3 of
            // 3 selected, it becomes empty.
            val all = selectList.size < fileList.size
            selectList.clear()
            if (all) selectList.addAll(fileList)
            upDataView()
        }
        activity_files_operate_delete.setOnClickListener {
            if (selectList.isEmpty()) MyToastUtils.showToast("请选择文件") else showDelDialog()
        }
        activity_files_operate_share.setOnClickListener { share() }
        activity_files_operate_rv.layoutManager = LinearLayoutManager(this)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        mAdapter = object : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(R.layout.item_files_operate, fileList) {
            override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
                if (helper == null || item == null) return
                val name = item.new_file_name ?: ""
                helper.setText(R.id.item_files_operate_name, name)
                helper.setText(R.id.item_files_operate_time, TimeUtils.millis2String(item.createtime, format) + "  " + MyUtils.FormetFileSize(item.new_file_size))
                val image = helper.getView<ImageView>(R.id.item_files_operate_image)
                // Images show themselves, other files the icon of their type, as in FilesHandler.
                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(name).toUpperCase())) {
                    ImageLoadUtils.loadImage(item.localPath, image, R.drawable.jpg)
                } else {
                    ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(this@FilesOperateActivity, MyUtils.getFileType(name), moshi), image, R.drawable.jpg)
                }
                helper.getView<CheckBox>(R.id.item_files_operate_check).isChecked = selectList.contains(item)
                helper.itemView.setOnClickListener {
                    // remove returns false when the item was not selected, so one tap both
                    // deselects and selects. The whole list is then rebound, so each checkbox
                    // reflects selectList.
                    if (!selectList.remove(item)) selectList.add(item)
                    upDataView()
                }
            }
        }
        activity_files_operate_rv.adapter = mAdapter
        upDataView()
    }

    fun upDataView() {
        mAdapter?.notifyDataSetChanged()
        activity_files_operate_delete.text = "删除(" + selectList.size + ")"
        // An empty list always reads 全选, since 0 == 0 would otherwise flip the label to 取消全选.
        activity_files_operate_all.text = if (fileList.isNotEmpty() && selectList.size == fileList.size) "取消全选" else "全选"
        activity_files_operate_nofile.visibility = if (fileList.isEmpty()) View.VISIBLE else View.GONE
    }

    fun showDelDialog() {
        if (delDialog == null) {
            delDialog = AlertDialog.Builder(this).create()
        }
        delDialog?.show()
        delDialog?.setCanceledOnTouchOutside(true)
        // The layout is placed on the window after show(), so the dialog's own content, installed
        // on showing, does not replace it. Without a window, no button is wired.
        val window = delDialog?.window ?: return
        window.setContentView(R.layout.dialog_caozuo2_hint)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window.findViewById<CheckBox>(R.id.dialog_caozuo2_hint_check)?.visibility = View.GONE
        window.findViewById<TextView>(R.id.dialog_caozuo2_hint_content)?.text = Html.fromHtml("确认删除选中的" + selectList.size + "个文件？<br />文件删除后不可恢复")
        window.findViewById<TextView>(R.id.dialog_caozuo2_hint_cancel)?.setOnClickListener { delDialog?.dismiss() }
        window.findViewById<TextView>(R.id.dialog_caozuo2_hint_ok)?.setOnClickListener {
            delDialog?.dismiss()
            delFiles()
        }
    }

    /**
     * Deletes the chosen files and writes back "saveLocalData" without their records. The stored
     * list is read again because the one handed over may be filtered.
     */
    fun delFiles() {
        for (item in selectList) {
            val file = File(item.localPath ?: "")
            if (file.exists()) file.delete()
        }
        val saved = spUtils.getString("saveLocalData")
        val all: MutableList<FilesListBean.Data.mData> = if (saved.isNullOrEmpty()) mutableListOf() else Gson().fromJson(saved, FilesListTypeToken().type)
        // Entries are matched by file_key and localPath joined with "|", not by identity, because
        // the stored list is freshly parsed objects. For example, key "a1" at /x/1.jpg matches
        // only a stored entry that has both values.
        val keys = selectList.map { it.file_key + "|" + it.localPath }
        all.removeAll { keys.contains(it.file_key + "|" + it.localPath) }
        spUtils.put("saveLocalData", Gson().toJson(all))
        // Removing in place updates the adapter's own list. The selection is cleared afterwards,
        // so the delete count drops to 0.
        fileList.removeAll(selectList)
        selectList.clear()
        upDataView()
        MyToastUtils.showToast("删除成功!")
    }

    fun share() {
        if (selectList.isEmpty()) {
            MyToastUtils.showToast("请选择文件")
            return
        }
        // Entries whose file is gone are skipped without notice; the user is told only when none
        // remain.
        val files = selectList.map { File(it.localPath ?: "") }.filter { it.exists() }
        if (files.isEmpty()) {
            MyToastUtils.showToast("本地文件不存在!")
            return
        }
        val uris = ArrayList<Uri>()
        for (file in files) {
            uris.add(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(this, "$packageName.fileprovider", file) else Uri.fromFile(file))
        }
        val intent: Intent
        // One file is sent with ACTION_SEND and its own MIME type. Two or more use
        // ACTION_SEND_MULTIPLE with a wildcard type, since the files may differ in type.
        if (uris.size == 1) {
            intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, uris[0])
            intent.type = FilesImageManager.getInstance().getType(files[0].name)
        } else {
            intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            intent.type = "*/*"
        }
        // Receiving apps need this flag to open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, "分享到"))
    }
}
