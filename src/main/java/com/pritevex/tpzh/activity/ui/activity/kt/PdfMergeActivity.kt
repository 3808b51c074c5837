/*
 * Collects PDFs for a merge, one at a time, and sends them with their passwords to the conversion
 * server. The first PDF comes from the launching intent and each further one from FileListActivity
 * through request 1001. Both go through addFile, which inserts before the trailing add tile and
 * records the password in pwds. PdfMergeItemHelper reorders list in place,
 * PdfMergeFileCountConsumer handles the quota answer and calls back into this activity, and
 * onService reads list in its final order.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.widget.EditText
import android.widget.TextView

import com.google.gson.Gson
import com.pritevex.tpzh.R
import com.pritevex.tpzh.adapter.PdfMergeAdapter
import com.pritevex.tpzh.bean.FileBean
import com.pritevex.tpzh.bean.ServiceAddressBean
import com.pritevex.tpzh.event.PdfMergeEvent
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.MyToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.io.File

/**
 * PDF合并: the PDFs in the order shown (first one from extras "path"/"pwd", more added through
 * FileListActivity, drag to reorder, delete), the output name, then the quota check
 * (PdfMergeFileCountConsumer) and the merge on the conversion server, downloaded by
 * PdfMergeDownFileConsumer to ConvertSuccessActivity. The last entry of list is the add tile.
 */
class PdfMergeActivity : DocBaseActivity() {
    var list: MutableList<FileBean> = mutableListOf()
    var mAdapter: PdfMergeAdapter? = null
    /** Password of each encrypted PDF, by path. */
    private val pwds = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_merge)
        toolTitle = intent.getStringExtra("title") ?: "PDF合并"
        type = intent.getStringExtra("type") ?: "pdfmerge"
        initTitle()
        // Tile first, so the insert at list.size - 1 in addFile keeps it last.
        list.add(FileBean())
        addFile(intent.getStringExtra("path"), intent.getStringExtra("pwd") ?: "")
        mAdapter = PdfMergeAdapter(this, list, "pdf")
        val rv = findViewById<RecyclerView>(R.id.activity_pdf_merge_rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
        ItemTouchHelper(PdfMergeItemHelper(this)).attachToRecyclerView(rv)
        findViewById<EditText>(R.id.activity_pdf_merge_name).setText("PDF合并" + System.currentTimeMillis() / 1000)
        findViewById<TextView>(R.id.activity_pdf_merge_start).setOnClickListener {
            if (list.size - 1 < 2) {
                MyToastUtils.showToast("请至少选择2个PDF文件!")
            } else {
                startClick()
            }
        }
    }

    private fun addFile(path: String?, pwd: String) {
        // A missing path, or one already listed (compared by absolutePath), adds nothing and
        // stores no password.
        if (path.isNullOrEmpty() || list.any { it.file?.absolutePath == path }) return
        val bean = FileBean()
        bean.file = File(path)
        list.add(list.size - 1, bean)
        pwds[path] = pwd
    }

    /** -1: the add tile (pick one more PDF); otherwise the delete mark of that row. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun pdfMergeEvent(event: PdfMergeEvent) {
        if (event.position == -1) {
            startActivityForResult(Intent(this, FileListActivity::class.java).putExtra("title", toolTitle).putExtra("type", type)
                .putExtra("isMerge", true).putExtra("isFrish", false), 1001)
        } else if (event.position < list.size - 1) {
            // Only rows before the tile get here; pwds keeps the removed file's password.
            list.removeAt(event.position)
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK && data != null) {
            addFile(data.getStringExtra("path"), data.getStringExtra("pwd") ?: "")
            mAdapter?.notifyDataSetChanged()
        }
    }

    override fun getFileCount(mType: String) {
        // GetFileCountErrorMapper turns errors into a value, so PdfMergeFileCountConsumer always
        // gets an answer on the main thread.
        ApiManage.getApi()
            .getCount(mApp.imei, "0", "1", "", "0")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(GetFileCountErrorMapper)
            .subscribe(PdfMergeFileCountConsumer(this, mType))
    }

    /**
     * The tile's FileBean has no file and adds 0: 1 MB + 4 MB + tile = 5 MB.
     */
    override fun jobSize(): Long = list.sumOf { it.file?.length() ?: 0L }

    private fun name(): String {
        val name = findViewById<EditText>(R.id.activity_pdf_merge_name).text.toString().trim()
        // Blank or spaces-only input falls back to "PDF合并" plus seconds since 1970.
        return if (name.isEmpty()) "PDF合并" + System.currentTimeMillis() / 1000 else name
    }

    /** The PDFs go in list order; "passwords" holds their passwords in the same order. */
    override fun onService(bean: ServiceAddressBean) {
        val files = list.dropLast(1).map { it.file }
        val fields = mutableMapOf("data_format" to "pdf", "file_name" to name(),
            "passwords" to Gson().toJson(files.map { pwds[it.absolutePath] ?: "" }))
        // Posted to /doc/ plus type, by default /doc/pdfmerge, and saved as the name plus .pdf.
        runJob(bean, body(bean, files, fields), "/doc/$type", name() + ".pdf", jobSize(), PdfMergeDownFileConsumer(this))
    }
}
