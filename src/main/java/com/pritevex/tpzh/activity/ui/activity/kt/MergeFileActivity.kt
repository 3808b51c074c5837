/*
 * Builds an ordered list of same-kind office files, lets the user grow, reorder and trim it, and
 * sends it to the conversion server as one merge job. onCreate seeds list with the add tile before
 * the picked paths, and every later insert goes in front of that tile, so the files are always
 * list[0] to list[size-2]. The start button both launches the job through startClick and, during a
 * drag, acts as a drop target that deletes the dragged row. getFileCount, jobSize and onService
 * override DocBaseActivity, which decides when they run.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.DragEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.google.gson.Gson
import com.pritevex.tpzh.R
import com.pritevex.tpzh.adapter.ImageToPdfAdapter
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.bean.ServiceAddressBean
import com.pritevex.tpzh.event.ImageToPdfEvent
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.MyToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.File

/**
 * Word合并 / PPT合并 / Excel合并: the files chosen in FileListActivity (extra "data", their paths
 * as JSON in pick order), reordered by long-press drag and removed by dragging them onto the start
 * button (MergeFileItemHelperCallback), merged on the conversion server under the typed name after
 * the quota check (GetFileCountConsumer), and downloaded by GetDownFileConsumer to
 * ConvertSuccessActivity. The last entry of list is the add tile.
 */
class MergeFileActivity : DocBaseActivity() {
    var list: MutableList<FileInForBean> = mutableListOf()
    var mAdapter: ImageToPdfAdapter? = null
    var fromPos = 0
    var toPos = 0
    /** The row being dragged. */
    lateinit var nowView: View
    var isRvContent = false
    /** True while a row is out of the list in a system drag (to be dropped on the button). */
    var isStartTuo = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_merge_file)
        toolTitle = intent.getStringExtra("title") ?: ""
        type = intent.getStringExtra("type") ?: ""
        initTitle()
        // The tile goes in first so addFiles can always insert at list.size - 1: [tile] becomes
        // [a, tile], then [a, b, tile].
        list.add(FileInForBean())
        addFiles(intent.getStringExtra("data"))
        mAdapter = ImageToPdfAdapter(this, list)
        val rv = findViewById<RecyclerView>(R.id.activity_merge_file_rv)
        rv.layoutManager = GridLayoutManager(this, 3)
        rv.adapter = mAdapter
        ItemTouchHelper(MergeFileItemHelperCallback(this)).attachToRecyclerView(rv)
        // The default name is the title followed by the current seconds since 1970; onService
        // builds the same kind of name again when the field is left blank.
        findViewById<EditText>(R.id.activity_merge_file_name).setText(toolTitle + System.currentTimeMillis() / 1000)
        val start = findViewById<TextView>(R.id.activity_merge_file_start_zhuanhuan)
        start.setOnClickListener {
            // list.size - 1 leaves out the add tile, so two real files (size 3) is the least that
            // starts.
            if (list.size - 1 < 2) {
                MyToastUtils.showToast("请至少选择2个文件!")
            } else {
                startClick()
            }
        }
        // A drop removes the dragged row's bean at once, but the screen is redrawn only at
        // ACTION_DRAG_ENDED, which also arrives when the row was let go elsewhere. Returning true
        // for every event keeps the button receiving the rest of the drag.
        start.setOnDragListener { _, event ->
            if (event.action == DragEvent.ACTION_DROP && isStartTuo) {
                // nowView is read only while isStartTuo is true, so it must be set before that
                // flag; the bounds check drops NO_POSITION (-1) and the add tile.
                val pos = rv.getChildAdapterPosition(nowView)
                if (pos >= 0 && pos < list.size - 1) list.removeAt(pos)
            } else if (event.action == DragEvent.ACTION_DRAG_ENDED && isStartTuo) {
                isStartTuo = false
                isRvContent = false
                // The dragged row shows again and the button gets back its normal text and
                // background.
                nowView.visibility = View.VISIBLE
                mAdapter?.notifyDataSetChanged()
                start.text = "开始转换"
                start.background = ContextCompat.getDrawable(this, R.drawable.btn_3c76f8_bg_5)
            }
            true
        }
    }

    /** Adds the paths of a JSON list before the add tile, each once. */
    private fun addFiles(json: String?) {
        if (json == null) return
        for (path in Gson().fromJson<List<String>>(json, MergeFileTurnsType().type)) {
            // Checked against the whole list, so a path repeated in the same JSON, or one already
            // chosen, is added once.
            if (list.any { it.path == path }) continue
            val file = File(path)
            val bean = FileInForBean()
            bean.path = path
            bean.name = file.name
            // A missing file still gets a bean, with size and time 0 from File.
            bean.size = file.length()
            bean.time = file.lastModified()
            // Inserting at list.size - 1 keeps the add tile last.
            list.add(list.size - 1, bean)
        }
    }

    /** "add": pick more files; "del": the delete mark of a row. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun imageToPdfEvent(event: ImageToPdfEvent) {
        if (event.type == "add") {
            // Request code 1002 is the only one onActivityResult accepts.
            startActivityForResult(Intent(this, FileListActivity::class.java).putExtra("title", toolTitle).putExtra("type", type)
                .putExtra("isFileMerge", true).putExtra("isFrish", false), 1002)
        } else if (event.type == "del" && event.pos >= 0 && event.pos < list.size - 1) {
            // The bound above keeps the add tile and out-of-range positions from being removed.
            list.removeAt(event.pos)
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or data-less results change nothing.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK && data != null) {
            addFiles(data.getStringExtra("data"))
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun getFileCount(mType: String) {
        // onErrorReturn turns a failed request into the value GetFileCountErrorFunction builds, so
        // GetFileCountConsumer runs on the main thread either way.
        ApiManage.getApi()
            .getCount(mApp.imei, "0", "1", "", "0")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(GetFileCountErrorFunction)
            .subscribe(GetFileCountConsumer(this, mType))
    }

    /**
     * The tile is dropped before summing; files of 2 MB and 3 MB give 5 MB.
     */
    override fun jobSize(): Long = list.dropLast(1).sumOf { File(it.path).length() }

    /** The files go in list order, the result takes the typed name. */
    override fun onService(bean: ServiceAddressBean) {
        var name = findViewById<EditText>(R.id.activity_merge_file_name).text.toString().trim()
        if (name.isEmpty()) name = toolTitle + System.currentTimeMillis() / 1000
        // Any type other than the two named ones yields docx; type "pptmerge" with name "a" posts
        // to /doc/pptmerge and saves as a.pptx.
        val format = when (type) {
            "pptmerge" -> "pptx"
            "excelmerge" -> "xlsx"
            else -> "docx"
        }
        // Same order as on screen, so dragging decides the merge order.
        val files = list.dropLast(1).map { File(it.path) }
        val body = body(bean, files, mapOf("data_format" to format, "file_name" to name))
        runJob(bean, body, "/doc/$type", "$name.$format", jobSize(), GetDownFileConsumer(this, fileKey))
    }
}
