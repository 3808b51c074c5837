/*
 * Shows the user's locally kept file records, lets them narrow the list by type, read status and
 * keyword, and offers rename, delete, password-protected PDF opening and image preview. The
 * records are stored as JSON under "saveLocalData" in spUtils; startCheCkFile reads them on a
 * worker thread and passes them to handler, which sets allfileList, sorts it by time and calls
 * filterList. filterList narrows allfileList into fileList and redraws through FilesHandler.
 * Rename and delete change records shared by fileList and allfileList, then write allfileList back
 * to "saveLocalData". Loading only starts once the storage read permission is granted.
 */
package com.pritevex.tpzh.activity.ui.fragment.kt

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.text.method.TransformationMethod
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.itextpdf.text.pdf.PdfReader
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.activity.ui.activity.MainActivity
import com.pritevex.tpzh.activity.ui.activity.kt.CadListActivity
import com.pritevex.tpzh.activity.ui.activity.kt.FilesOperateActivity
import com.pritevex.tpzh.activity.ui.activity.kt.OpenVipActivity
import com.pritevex.tpzh.activity.ui.activity.kt.TbsWebviewActivity
import com.pritevex.tpzh.base.BaseFragment
import com.pritevex.tpzh.bean.DownFileInForBean
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.bean.FilePwdBean
import com.pritevex.tpzh.bean.FilesListBean
import com.pritevex.tpzh.bean.FilesPaiXuBean
import com.pritevex.tpzh.bean.LocalFileBean
import com.pritevex.tpzh.event.FilesEvent
import com.pritevex.tpzh.manager.AdUtils
import com.pritevex.tpzh.manager.FilesImageManager
import com.pritevex.tpzh.manager.ThreadManager
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyLogUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import com.pritevex.tpzh.widget.MyPopupWindow
import com.pritevex.tpzh.widget.MyRecyclerViewDivider
import com.pritevex.tpzh.widget.RecycleGridDivider
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.text.Collator
import java.util.Collections
import java.util.Comparator
import java.util.HashMap
import java.util.Locale
import kotlin.jvm.internal.Ref

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The data moves one way: allfileList holds every loaded record, fileList holds the shown subset,
 * and both refer to the same record objects. Most entry points that reload (view creation,
 * becoming visible, FilesEvent) first pass the same permission check; onResume reloads without it.
 */
class FilesFragment : BaseFragment() {
    /**
     * Holds the records now shown. seekFile replaces this reference with a new list on every
     * filter, so code must read the field again rather than keep an old reference. The pos
     * arguments of the rename and delete dialogs index into this list.
     */
    var fileList: MutableList<FilesListBean.Data.mData>  = mutableListOf<FilesListBean.Data.mData>()
    var fileList1: MutableList<FilesListBean.Data.mData>  = mutableListOf<FilesListBean.Data.mData>()
    /**
     * Down arrow set on the type label when its popup closes; drawableRightSelectup is set while
     * the popup is open.
     */
    var drawableRightSelectdown: Drawable? = null
    var drawableRightSelectup: Drawable? = null
    /**
     * 1dp divider in the theme background colour, added to the list RecyclerView in onViewCreated.
     */
    var listDivider: RecyclerView.ItemDecoration? = null
    var gridDivider: RecyclerView.ItemDecoration? = null
    var isAdShow = false
    var delDialog: AlertDialog? = null
    var reNameDialog: AlertDialog? = null
    var shareDialog: AlertDialog? = null
    var dlg: AlertDialog? = null
    var imageDialog: AlertDialog? = null
    internal var paixugPop: MyPopupWindow? = null
    internal var leixingPop: MyPopupWindow? = null
    internal var statusPop: MyPopupWindow? = null
    var mAdapter: BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>? = null
    var localFiles = mutableListOf<FilePwdBean>()
    var mHasShowDownloadActive = false
    var mainActivity: MainActivity? = null
    /**
     * Set by the refresh and load-more listeners. Both gestures are switched off before any load
     * starts, so these values only change if refreshing is enabled again.
     */
    var isLoadMore = false
    /**
     * Every record from the last load, in time order. filterList reads from here, and rename and
     * delete write this list back to "saveLocalData".
     */
    var allfileList: MutableList<FilesListBean.Data.mData> = mutableListOf()
    var localFileKeyList = mutableListOf<LocalFileBean>()
    /**
     * Sent as the "type" extra when FilesOperateActivity is opened.
     */
    var moshi = 1
    /**
     * Labels for the type popup, in the same order as typeCodeList. Picking position i stores
     * typeCodeList[i]: position 1 gives "pdf", and position 0 gives "", which turns the type
     * filter off.
     */
    var typeList: MutableList<String> = mutableListOf("所有文档", "仅PDF", "仅Word", "仅PPT", "仅Excel", "仅TXT", "仅CAD", "仅图片", "仅电子书")
    var typeCodeList: MutableList<String> = mutableListOf("", "pdf", "word", "ppt", "excel", "txt", "cad", "image", "eb")
    /**
     * Sort labels, in the same order as paixuCodeList. The sort popup is built from these labels.
     */
    var paixuList: MutableList<String> = mutableListOf("按时间排序", "按大小排序", "按名称排序")
    var paixuCodeList: MutableList<String> = mutableListOf("createtime", "new_file_size", "new_file_name")
    /**
     * Read-status labels, in the same order as statusCodeList: -1 keeps every record, 1 keeps only
     * read ones and 0 keeps only unread ones.
     */
    var statusList: MutableList<String> = mutableListOf("全部", "已读", "未读")
    var statusCodeList: MutableList<Int> = mutableListOf(-1, 1, 0)
    /**
     * Matched as a case-sensitive substring of new_file_name. An empty keyword matches every name,
     * because any string contains "".
     */
    var keyWord = ""
    var page = 1
    var size = 10
    var orderby = ""
    /**
     * Any value other than "asc" makes the three sort methods order from largest to smallest, so
     * the default "desc" puts the newest createtime first.
     */
    var orderway = "desc"
    var file_type = ""
    /**
     * Set just before FilesOperateActivity is opened. onResume clears it and reloads once, so
     * changes made in that screen show up on return.
     */
    var isShuaxin = false
    var fileInForList: MutableList<FileInForBean> = mutableListOf()
    var isSeek = false
    var startTime1: Long = 0
    /**
     * Current read-status filter, taken from statusCodeList; -1 skips the read check in
     * filterList.
     */
    var isread = -1
    /**
     * Requested together under request code 10024, and at most once per install, because the
     * isCheckPermissions flag stops any later request.
     */
    var permissions: Array<String>? = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    var isLocal = true


    /**
     * attachToRoot is false because the fragment machinery adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_files,container,false)
    }
    /**
     * Wires the search box, the popups and the refresh layout, shows the empty state, and then
     * either starts loading or asks once for storage permission.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        // The spacer gets the status bar's height so the content below it is not drawn under the
        // status bar.
        val layout_status_height = requireView().findViewById<View>(R.id.layout_status_height)
        layout_status_height.getLayoutParams().height = MyUtils.getStatusBarHeight(getActivity())

        // Registered while the view exists and unregistered in onDestroyView. This matters because
        // mainEvent calls requireView(), which throws when there is no view.
        EventBus.getDefault().register(this)
        val map =  HashMap<String,String>()
        map["page"]="文件库"
        MobclickAgent.onEvent(activity,"page_files",map)
        MobclickAgent.onEvent(activity,"enter_file_page")
        drawableRightSelectdown = ContextCompat.getDrawable(activity!!,R.drawable.arrows_down_hei)
        drawableRightSelectup = ContextCompat.getDrawable(activity!!,R.drawable.arrows_up_hei)
        // Search icon: takes the current text as the keyword, shows the progress dialog and
        // filters allfileList again.
        requireView().findViewById<ImageView>(R.id.fragment_files_seek).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                isSeek = true
                keyWord = requireView().findViewById<EditText>(R.id.fragment_files_edit).text.toString()
                showDialog()
                filterList()
            }
        })
        // The keyboard's search action does the same as the icon and then hides the keyboard.
        // Returning false leaves the action unconsumed, so the default handling still runs.
        requireView().findViewById<EditText>(R.id.fragment_files_edit)?.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keyWord = requireView().findViewById<EditText>(R.id.fragment_files_edit)?.text.toString()
                    page = 1
                    isSeek = true
                    showDialog()
                    filterList()
                    MyUtils.hideKeyboard(requireView().findViewById<EditText>(R.id.fragment_files_edit))

                }
                return false
            }

        })
        // Sends the records now shown, as Gson JSON, to FilesOperateActivity under "data".
        // isShuaxin is set first so onResume reloads whatever that screen changed.
        requireView().findViewById<LinearLayout>(R.id.fragment_files_caozuo_layout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                isShuaxin = true
                var temFileList = Gson().toJson(fileList)
                val intent = Intent(activity, FilesOperateActivity::class.java)
                intent.putExtra("type",moshi)
                intent.putExtra("data",temFileList)
                startActivity(intent)
            }

        })

        val gridLayoutManager = GridLayoutManager(activity, 3)//3列
        // The list uses a vertical linear layout with the 1dp divider.
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1).layoutManager = layoutManager
        listDivider = MyRecyclerViewDivider(activity,LinearLayoutManager.HORIZONTAL,ConvertUtils.dp2px(1f), ContextCompat.getColor(activity!!.applicationContext!!, R.color.theme_bg))
        gridDivider = RecycleGridDivider(ConvertUtils.dp2px(7f))
        requireView().findViewById<RecyclerView>(R.id.fragment_files_rv1)?.addItemDecoration(listDivider!!)
        initPaixuPop()
        initFilterPops()
        // Pull distance is scaled by 0.6, load-more only runs when the user pulls, and the content
        // ignores touches while a refresh or load is running.
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setDragRate(0.6f)
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setEnableAutoLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setRefreshHeader(ClassicsHeader(activity))
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setRefreshFooter(ClassicsFooter(activity))
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setEnableLoadMore(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setDisableContentWhenRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setDisableContentWhenLoading(true)
        // A refresh only resets paging to page 1 and ends the animation at once; no load is
        // started from here.
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                page = 1
                isLoadMore = false
                requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).finishRefresh()
            }
        })
        // Load-more only moves to the next page number and ends the footer animation at once.
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                page += 1
                isLoadMore = true
                requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).finishLoadMore()

            }

        })

        // Opens the type popup 10dp below its label and turns the arrow up. The popup's dismiss
        // listener turns it back down.
        requireView().findViewById<TextView>(R.id.fragment_files_type).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                leixingPop?.showAsDropDown(requireView().findViewById<TextView>(R.id.fragment_files_type),0, ConvertUtils.dp2px(10f))
                MyUtils.modifyViewDrawable(requireView().findViewById<TextView>(R.id.fragment_files_type),drawableRightSelectup,App.DrawableRight)
            }

        })

        // The status and sort popups open 36dp to the left of their checkboxes and 10dp below
        // them. Their dismiss listeners uncheck the boxes.
        requireView().findViewById<CheckBox>(R.id.fragment_files_status).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                statusPop?.showAsDropDown(requireView().findViewById<CheckBox>(R.id.fragment_files_status),-ConvertUtils.dp2px(36f),ConvertUtils.dp2px(10f))
            }

        })
        requireView().findViewById<CheckBox>(R.id.fragment_files_paixu).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                paixugPop?.showAsDropDown(requireView().findViewById<CheckBox>(R.id.fragment_files_paixu),-ConvertUtils.dp2px(36f),ConvertUtils.dp2px(10f))
            }

        })
        // Starting state: no refresh or load-more, the empty layout shown with its hint, and the
        // login text hidden. startCheCkFile hides the empty layout again once loading starts.
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.fragment_files_login).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.fragment_files_hint_text).setText("您还没有作品哦~")

        // With read permission the records load now. Without it, on Android M or later, the
        // request is made once and isCheckPermissions is stored so later calls never ask again.
        // Below M nothing is loaded here.
        if (ContextCompat.checkSelfPermission(mainActivity!!, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED){
            showDialog()
            startCheCkFile()
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !spUtils!!.getBoolean("isCheckPermissions", false)){
                MyUtils.requestPermissions(mainActivity,permissions, 10024)
                spUtils!!.put("isCheckPermissions",true)
            }
        }

        requireView().findViewById<TextView>(R.id.fragment_files_login).setOnClickListener { }
        // Opens OpenVipActivity.
        requireView().findViewById<ImageView>(R.id.fragment_files_vip).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                startActivity(Intent(mainActivity, OpenVipActivity::class.java))
            }

        })

    }

    /**
     * Reloads the stored file list on a ThreadManager worker, then posts it with what = 3 so
     * taking it over, sorting and the dialog dismiss run through the handler. Refresh and
     * load-more stay disabled while the list is local.
     */
    fun startCheCkFile(){
        isLocal =true
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setEnableRefresh(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.fragment_files_refreshLayout).setEnableLoadMore(false)
        // The empty layout is hidden before the worker starts, so what shows next depends only on
        // FilesHandler's redraw.
        requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.GONE
        // Loading runs off the main thread because getLocalList parses the whole JSON and calls
        // MyUtils.CheckListFileExists on every record.
        ThreadManager.getInstance().run(object : Runnable {
            override fun run() {
                var msg = Message()
                msg.what = 3
                // The main thread also reads and changes the lists, so the handler takes them over.
                msg.obj = getLocalList()
                handler.sendMessage(msg)
            }
        })

    }
     /**
      * Returns the stored records sorted by time, or an empty list when "saveLocalData" is empty.
      * The list is stored again right after MyUtils.CheckListFileExists, so the saved JSON matches
      * whatever that call left in the list.
      */
     fun getLocalList():MutableList<FilesListBean.Data.mData>{
        var list : MutableList<FilesListBean.Data.mData> = mutableListOf()

        val saveLocalData =  spUtils.getString("saveLocalData")
        if (saveLocalData.length > 0){
            val type = object : TypeToken<MutableList<FilesListBean.Data.mData>>() {}.type
            // The Gson TypeToken keeps the element type, and the cast assumes the stored JSON is
            // an array of these records.
            list = Gson().fromJson<Any>(saveLocalData, type) as MutableList<FilesListBean.Data.mData>
            MyUtils.CheckListFileExists(list)
            spUtils.put("saveLocalData",Gson().toJson(list))
        }
        // timeSortList sorts in place and also calls dismissDialog.
        timeSortList(list)
        MyLogUtils.testLog("list==${list.size}")

        return list
    }

    /**
     * Keeps, in their existing order, the records whose name contains keyWord, stores them as the
     * new fileList and redraws. For example, the keyword "rep" keeps "report.pdf" but not
     * "Report.pdf".
     */
    fun seekFile(list: MutableList<FilesListBean.Data.mData>){
        MyLogUtils.testLog("keyWord==${keyWord}")
        val matched : MutableList<FilesListBean.Data.mData> = mutableListOf()
        list.forEachIndexed { index, mData ->
            if (mData.new_file_name.contains(keyWord)){
                matched.add(mData)
            }
        }
        fileList = matched
        showList()
    }

    /**
     * Shows the records of allfileList of the chosen type (file_type) and read status (isread; a
     * record counts as read once it was previewed) that also match keyWord.
     */
    fun filterList() {
        // Builds one upper-case string of extensions, each in the form ".EXT/", with "/" added
        // after the last one. For "eb" the else branch gives ".EPUB/.MOBI/", so "book.mobi"
        // matches through ".MOBI/". The closing "/" stops ".DOC/" from matching inside ".DOCX/".
        // The else branch also covers "", but then the isEmpty check skips the type test.
        val exts = when (file_type) {
            "pdf" -> FilesImageManager.pdf
            "word" -> FilesImageManager.word
            "ppt" -> FilesImageManager.ppt
            "excel" -> FilesImageManager.excel
            "txt" -> FilesImageManager.txt
            "cad" -> FilesImageManager.cad
            "image" -> FilesImageManager.image
            else -> ".epub/.mobi"
        }.toUpperCase() + "/"
        // Read keys are stored as one string such as ",a,b,", so a record is read when ",key,"
        // appears in it. With isread 0 and key "c" the test is false == false, so the record is
        // kept as unread.
        val readKeys = spUtils.getString("readFileKeys")
        seekFile(allfileList.filter {
            (file_type.isEmpty() || exts.contains("." + MyUtils.getFileType(it.new_file_name).toUpperCase() + "/"))
                    && (isread == -1 || readKeys.contains("," + it.file_key + ",") == (isread == 1))
        }.toMutableList())
    }

    /**
     * Adds a key to the read set; a key already present is left alone. Starting from "" then "a"
     * gives ",a,", and then "b" gives ",a,b,". The leading comma keeps the ",key," test working
     * for the first key.
     */
    fun markRead(key: String?) {
        val keys = spUtils.getString("readFileKeys")
        if (!keys.contains(",$key,")) spUtils.put("readFileKeys", (if (keys.isEmpty()) "," else keys) + key + ",")
    }

    /**
     * Lets FilesHandler redraw the count, the empty view and the list from fileList.
     */
    fun showList() {
        // handleMessage is called directly, so the redraw runs at once on the calling thread
        // instead of waiting in the message queue.
        filesHandler.handleMessage(Message.obtain(filesHandler, 3))
    }


    /**
     * Sorts the list in place, so callers must pass a list that can be changed. "asc" orders from
     * oldest createtime to newest and anything else from newest to oldest. Collections.sort is
     * stable, so records with the same time keep their order. A null createtime throws through !!.
     * The progress dialog is dismissed afterwards.
     */
    fun timeSortList(mlist:List<FilesListBean.Data.mData>){
        MyLogUtils.testLog("orderway==${orderway}")
        Collections.sort(mlist,object : Comparator<FilesListBean.Data.mData>{
            override fun compare(p0: FilesListBean.Data.mData?, p1: FilesListBean.Data.mData?): Int {
                return if (orderway == "asc") p0?.createtime!!.compareTo(p1?.createtime!!) else p1?.createtime!!.compareTo(p0?.createtime!!)
            }

        })
        dismissDialog()
    }

    /**
     * Same as timeSortList, but compares new_file_size. A null size throws through !!.
     */
    fun sizeSortList(mlist:List<FilesListBean.Data.mData>){
        MyLogUtils.testLog("orderway==${orderway}")
        Collections.sort(mlist,object : Comparator<FilesListBean.Data.mData>{
            override fun compare(p0: FilesListBean.Data.mData?, p1: FilesListBean.Data.mData?): Int {
                return if (orderway == "asc") p0?.new_file_size!!.compareTo(p1?.new_file_size!!) else p1?.new_file_size!!.compareTo(p0?.new_file_size!!)
            }

        })
        dismissDialog()
    }

    /**
     * Compares names in lower case using the default locale's Collator, so the order follows that
     * locale's rules rather than raw character codes. For the descending order the result is
     * negated.
     */
    fun nameSortList(mlist:List<FilesListBean.Data.mData>){
        MyLogUtils.testLog("orderway==${orderway}")

        val cmp = Collator.getInstance(Locale.getDefault())
       Collections.sort(mlist,object : Comparator<FilesListBean.Data.mData>{
            override fun compare(p0: FilesListBean.Data.mData?, p1: FilesListBean.Data.mData?): Int {

                return if (orderway == "asc") cmp.compare(p0?.new_file_name?.toLowerCase(),p1?.new_file_name?.toLowerCase()) else -cmp.compare(p0?.new_file_name?.toLowerCase(),p1?.new_file_name?.toLowerCase())
            }

        })
        dismissDialog()
    }

    override fun onResume() {
        super.onResume()

        // Reloads only when FilesOperateActivity was opened from here. The flag is cleared first,
        // so the reload runs once per visit.
        if (isShuaxin){
            isShuaxin = false
            startCheCkFile()
        }
    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * Builds the sort popup from paixuList, giving each row an empty dec. PaixuAdapter receives
     * this fragment, a Ref holder wrapping the same row list, and the list itself.
     */
    private fun initPaixuPop() {
        var popView = LayoutInflater.from(activity).inflate(R.layout.view_paixu_pop,null)
        var layoutManager = LinearLayoutManager(activity)
        var rv = popView.findViewById<RecyclerView>(R.id.view_paixu_rv)!!
        var layout = popView.findViewById<LinearLayout>(R.id.view_paixu_layout)
        rv.layoutManager = layoutManager
        rv.addItemDecoration(MyRecyclerViewDivider(activity,LinearLayoutManager.HORIZONTAL,ConvertUtils.dp2px(1f), ContextCompat.getColor(activity!!,R.color.color999)))
        var bean: MutableList<FilesPaiXuBean> = mutableListOf()
        paixuList.forEach {
            var obj = FilesPaiXuBean()
            obj.name = it
            obj.dec = ""
            bean.add(obj)
        }

        val newPaiXuList = Ref.ObjectRef<MutableList<FilesPaiXuBean>>()
        newPaiXuList.element = bean
        rv.adapter = PaixuAdapter(this, newPaiXuList, R.layout.item_files_type_list, bean)
        // Focusable plus outside-touchable makes a tap outside close the popup. Closing it
        // unchecks the sort checkbox, and a tap on the backdrop layout also closes it.
        paixugPop =MyPopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)//宽,高
        paixugPop?.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_transparency_bg))
        paixugPop?.setFocusable(true)
        paixugPop?.setOutsideTouchable(true)
        paixugPop?.setOnDismissListener(object : PopupWindow.OnDismissListener{
            override fun onDismiss() {
                requireView().findViewById<CheckBox>(R.id.fragment_files_paixu).isChecked = false
            }

        })
        layout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                paixugPop?.dismiss()
            }

        })

    }

    /**
     * The type and read-status popups: picking an entry stores its code in file_type / isread and
     * filters the list again.
     */
    private fun initFilterPops() {
        val typeView = requireView().findViewById<TextView>(R.id.fragment_files_type)
        val statusView = requireView().findViewById<CheckBox>(R.id.fragment_files_status)
        // The chosen row's position picks the code from the matching code list.
        leixingPop = initFilterPop(typeList) { file_type = typeCodeList[it] }
        // Closing the type popup restores the down arrow.
        leixingPop?.setOnDismissListener { MyUtils.modifyViewDrawable(typeView, drawableRightSelectdown, App.DrawableRight) }
        statusPop = initFilterPop(statusList) { isread = statusCodeList[it] }
        statusPop?.setOnDismissListener { statusView.isChecked = false }
    }

    /**
     * Builds one label popup for initFilterPops. The click handler stores the pick before calling
     * filterList, because filterList reads file_type and isread. It uses layoutPosition, which is
     * the row's index in labels.
     */
    private fun initFilterPop(labels: List<String>, onPick: (Int) -> Unit): MyPopupWindow {
        val popView = LayoutInflater.from(activity).inflate(R.layout.view_paixu_pop, null)
        val rv = popView.findViewById<RecyclerView>(R.id.view_paixu_rv)!!
        rv.layoutManager = LinearLayoutManager(activity)
        rv.addItemDecoration(MyRecyclerViewDivider(activity, LinearLayoutManager.HORIZONTAL, ConvertUtils.dp2px(1f), ContextCompat.getColor(activity!!, R.color.color999)))
        val pop = MyPopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rv.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_files_type_list, labels) {
            override fun convert(helper: BaseViewHolder, item: String) {
                helper.setText(R.id.item_files_type_list_text, item)
                helper.itemView.setOnClickListener {
                    onPick(helper.layoutPosition)
                    pop.dismiss()
                    showDialog()
                    filterList()
                }
            }
        }
        pop.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_transparency_bg))
        pop.setFocusable(true)
        pop.setOutsideTouchable(true)
        popView.findViewById<LinearLayout>(R.id.view_paixu_layout)!!.setOnClickListener { pop.dismiss() }
        return pop
    }

    /**
     * The one reused AlertDialog gets its layout after show(), because the dialog builds its own
     * content during the first show and would replace a layout set earlier. Clearing the focus
     * flags lets the keyboard open for the EditText.
     */
    fun showReNameDialog(filekey: String,pos:Int){
        if (reNameDialog == null){
            reNameDialog = AlertDialog.Builder(activity).create()
        }
        reNameDialog?.show()
        reNameDialog?.setCanceledOnTouchOutside(true)
        reNameDialog?.setCancelable(true)
        reNameDialog?.getWindow()?.setContentView(R.layout.dialog_rename)
        //设置背景色透明
        reNameDialog?.getWindow()?.setBackgroundDrawableResource(R.color.transparency)
        reNameDialog?.getWindow()?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        var dialog_rename_edit = reNameDialog?.getWindow()?.findViewById<EditText>(R.id.dialog_rename_edit)!!
        var dialog_rename_cancel = reNameDialog?.getWindow()?.findViewById<TextView>(R.id.dialog_rename_cancel)!!
        var dialog_rename_ok = reNameDialog?.getWindow()?.findViewById<TextView>(R.id.dialog_rename_ok)!!

        // The edit box starts with the name minus its last extension, so "a.b.pdf" is shown as
        // "a.b". The cursor is placed at the end.
        var fileName = fileList[pos].new_file_name
        var index = fileName.lastIndexOf(".")
        var temFileName = fileName.substring(0,index)
        dialog_rename_edit.setText(temFileName)
        dialog_rename_edit.setSelection(dialog_rename_edit.text.toString().length)
        dialog_rename_ok.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if ( dialog_rename_edit.text.toString().length >0){
                    var bean = fileList[pos]
                    // The kept extension is "." plus MyUtils.getFileType of the current name; the
                    // user only edits the part before it.
                    val type = "."+MyUtils.getFileType(bean.new_file_name)
                    val newName =  dialog_rename_edit.text.toString().trim()
                    // The name clash is checked in the folder the file would be in:
                    // App.APP_DOWN_PATH, or the image save path when the record is local and its
                    // handle_type is one that is saved to the photo album.
                    var path = App.APP_DOWN_PATH
                    if (AdUtils.isLocal(bean?.server)){
                        if (FilesImageManager.getInstance().isSaveXiangce(bean?.handle_type)){//保存到相册的类型
                            path = MyUtils.getSaveImagePath()
                        }
                    }
                    var temFile = File(path+newName+type)
                    if (temFile.exists()){
                        MyToastUtils.showToast("该文件名已存在!")
                        return
                    }
                    // The progress dialog stays up until the reply handler in reName dismisses it.
                    showDialog()
                    reName(filekey,dialog_rename_edit.text.toString().trim(),pos)
                    reNameDialog?.dismiss()


                }else{
                    MyToastUtils.showToast("请输入新文件名")
                }
            }

        })
        dialog_rename_cancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                reNameDialog?.dismiss()
            }

        })


    }
    /**
     * Asks the server to rename filekey. On code 1 it renames the file on disk, copies the
     * server's name and URLs into the record, and stores all records. Any other code shows the
     * server's message.
     */
    fun reName(filekey: String, newName: String,pos:Int){
        ApiManage.getApi().reName(filekey,newName)
            .subscribeOn(Schedulers.io())//请求在IO线程
            .observeOn(AndroidSchedulers.mainThread())//请求回来后在主线程处理
            .onErrorReturn { null }
            .doOnNext(object : Consumer<DownFileInForBean> {
                override fun accept(bean: DownFileInForBean?) {
                    dismissDialog()
                    if (bean != null){
                        if (bean.code == 1){
                            // Image files may be in the download folder or in the image save
                            // folder. The download path is tried first, and FileUtils.rename keeps
                            // the file in its own folder and only changes its name.
                            var imType = FilesImageManager.image.toUpperCase()
                            var fileType = MyUtils.getFileType(fileList[pos].new_file_name).toUpperCase()
                            if (imType.contains(fileType)){//本地相簿
                                var oldFilePath = MyUtils.getSaveImagePath()+fileList[pos].new_file_name
                                var newFilePath = App.APP_DOWN_PATH+fileList[pos].new_file_name
                                var oldFile = File(oldFilePath)
                                var newFile = File(newFilePath)
                                if (newFile.exists()){
                                    FileUtils.rename(newFilePath,bean.data.new_file_name)
                                }else if (oldFile.exists()){
                                    FileUtils.rename(oldFilePath,bean.data.new_file_name)
                                }
                            }else{
                                var oldFilePath = App.APP_DOWN_PATH+fileList[pos].new_file_name
                                var oldFile = File(oldFilePath)
                                if (oldFile.exists()){
                                    FileUtils.rename(oldFilePath,bean.data.new_file_name)
                                }
                            }
                            fileList[pos].new_file_name = bean.data.new_file_name
                            fileList[pos].downloadurl = bean.data.downloadurl
                            fileList[pos].fileurl = bean.data.fileurl
                            // The record follows the renamed file and is stored again.
                            if (!File(fileList[pos].localPath).exists()) fileList[pos].localPath = File(File(fileList[pos].localPath).parent, bean.data.new_file_name).path
                            // fileList and allfileList hold the same record objects, so the change
                            // made through fileList is already in allfileList when it is saved.
                            spUtils.put("saveLocalData", Gson().toJson(allfileList))
                            mAdapter?.notifyDataSetChanged()
                            MyToastUtils.showToast("修改成功!")

                        }else{
                            MyToastUtils.showToast(bean.msg)
                        }

                    }else{
                        MyToastUtils.showToast("服务异常!")

                    }

                }

            }).doOnError(object : Consumer<Throwable> {
                override fun accept(error: Throwable) {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")

                }

            }).subscribe({ }, { })
    }

    /**
     * Runs when the fragment is shown or hidden with show/hide. Each time it becomes visible it
     * reloads with the progress dialog, using the same one-time permission request as
     * onViewCreated.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden){

            if (ContextCompat.checkSelfPermission(mainActivity!!, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED){
                showDialog()
                startCheCkFile()
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !spUtils!!.getBoolean("isCheckPermissions", false)){

                    MyUtils.requestPermissions(mainActivity,permissions, 10024)
                    spUtils!!.put("isCheckPermissions",true)
                }
            }
        }
    }
    /**
     * Used only for its exception: opening the PDF with the password bytes (encoded as UTF-8)
     * throws when the password does not open it.
     */
    @Throws(IOException::class)
    private fun checkPdfPassword(path:String,pwd:String?) {
        PdfReader(path,pwd?.toByteArray())
    }
    /**
     * false means the password is masked. Each tap on the eye toggles this flag.
     */
    var isSelectEye = false
    /**
     * The eye icon now shown. It is recycled when the password dialog closes.
     */
    var bitmap: Bitmap?=null
    var bitmapDrawable: BitmapDrawable?  = null
    /**
     * Asks for the password of the PDF at path. Only a password that PdfReader accepts opens
     * TbsWebviewActivity with the path, the password and the title.
     */
    fun showPwdDialog(path:String){
        if (dlg == null){
            dlg = AlertDialog.Builder(activity).create()
        }
        dlg?.show()
        dlg?.setCanceledOnTouchOutside(true)
        dlg?.setCancelable(true)
        dlg?.getWindow()?.setContentView(R.layout.dialog_pwd_edit)
        //设置背景色透明
        dlg?.getWindow()?.setBackgroundDrawableResource(R.color.transparency)
        dlg?.getWindow()?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        var dialog_pwd_edit_edit = dlg?.getWindow()?.findViewById<EditText>(R.id.dialog_pwd_edit_edit)!!
        var dialog_pwd_edit_image = dlg?.getWindow()?.findViewById<ImageView>(R.id.dialog_pwd_edit_image)!!
        var dialog_pwd_edit_ok = dlg?.getWindow()?.findViewById<TextView>(R.id.dialog_pwd_edit_ok)!!
        var dialog_pwd_edit_hint = dlg?.getWindow()?.findViewById<TextView>(R.id.dialog_pwd_edit_hint)!!
        var dialog_pwd_edit_cancel = dlg?.getWindow()?.findViewById<TextView>(R.id.dialog_pwd_edit_cancel)!!
        // Changing the transformation moves the cursor, so it is put back at the end after the new
        // icon and mode are set.
        dialog_pwd_edit_image?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (!isSelectEye){
                    creatViewImage(R.drawable.open_eye,HideReturnsTransformationMethod.getInstance(),dialog_pwd_edit_edit)

                }else{
                    creatViewImage(R.drawable.close_eye,PasswordTransformationMethod.getInstance(),dialog_pwd_edit_edit)

                }
                dialog_pwd_edit_edit.setSelection(dialog_pwd_edit_edit.text.length)
                dialog_pwd_edit_image?.setImageDrawable(bitmapDrawable)
                isSelectEye = !isSelectEye
            }


        })
        dialog_pwd_edit_cancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dlg?.dismiss()
            }

        })

        // Recycles the current eye bitmap and clears the view's image, so the view never draws a
        // recycled bitmap. The check makes a second dismiss do nothing.
        dlg?.setOnDismissListener(object : DialogInterface.OnDismissListener{
            override fun onDismiss(p0: DialogInterface?) {
                if (bitmap!=null&& !bitmap!!.isRecycled()){
                    bitmapDrawable?.setCallback(null)
                    bitmap?.recycle()
                    bitmap = null
                    dialog_pwd_edit_image.setImageDrawable(null)

                }
            }
        })
        // An empty password shows a toast. Otherwise the password is checked before the viewer
        // opens, and the dialog closes only on success.
        dialog_pwd_edit_ok.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                if (dialog_pwd_edit_edit.text.toString().length == 0){
                    MyToastUtils.showToast("请输入密码!")
                }else{
                    try {
                        checkPdfPassword(path,dialog_pwd_edit_edit.text.toString())
                        val intent = Intent(activity, TbsWebviewActivity::class.java)
                        intent.putExtra("path",path)
                        intent.putExtra("password",dialog_pwd_edit_edit.text.toString())
                        intent.putExtra("title","文件库")
                        startActivity(intent)
                        dlg?.dismiss()

                    }catch (e1:Exception){
                        // Only an exception whose message mentions "password" shows the hint. Any
                        // other failure says the file cannot be opened and leaves the dialog open.
                        if( e1.message.toString().contains("password")){
                            dialog_pwd_edit_hint.visibility = View.VISIBLE
                        } else MyToastUtils.showToast("无法打开该文档")
                    }

                }
            }

        })
    }

    /**
     * Decodes the icon into the bitmap field and sets the text mode. The caller puts
     * bitmapDrawable on the ImageView afterwards.
     */
    private fun creatViewImage(id:Int,hide:TransformationMethod,eye:EditText){
        bitmap = BitmapFactory.decodeResource(resources,id)
        bitmapDrawable = BitmapDrawable(resources,bitmap)
        eye.transformationMethod= hide
    }
    /**
     * Opens the share sheet at the bottom of the screen at full width. The decor padding is set to
     * zero and the changed attributes are assigned back, so the sheet reaches both edges.
     */
    fun  showShareDialog(){
        if (shareDialog == null){
            shareDialog = AlertDialog.Builder(activity).create()
        }
        shareDialog?.show()
        shareDialog?.setCanceledOnTouchOutside(true)
        shareDialog?.getWindow()?.setContentView(R.layout.dialog_share)
        shareDialog?.getWindow()?.setGravity(Gravity.BOTTOM)
        shareDialog?.getWindow()?.getDecorView()?.setPadding(0, 0, 0, 0)
        val lp = shareDialog?.getWindow()?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.horizontalMargin = 0f

        shareDialog?.getWindow()?.attributes = lp
        //设置背景色透明
        shareDialog?.getWindow()?.setBackgroundDrawableResource(R.color.transparency)
        shareDialog?.getWindow()?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)


    }
    /**
     * Delivered on the main thread. It hides the empty layout and reloads without the progress
     * dialog, using the same one-time permission request as the other entry points.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: FilesEvent){
        requireView().findViewById<LinearLayout>(R.id.fragment_files_nofile_layout).visibility = View.GONE
        if (ContextCompat.checkSelfPermission(mainActivity!!, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED){
            startCheCkFile()
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !spUtils!!.getBoolean("isCheckPermissions", false)){

                MyUtils.requestPermissions(mainActivity,permissions, 10024)
                spUtils!!.put("isCheckPermissions",true)
            }
        }

    }

    /**
     * Unregisters what onViewCreated registered, so no FilesEvent arrives after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)

    }
    /**
     * Uses the same delDialog as showDelLocalFileDialog. Whichever one runs sets its layout again,
     * so listeners from the other are replaced.
     */
    fun showDelDialog(title:String?,pos:Int,filename:String,filekey:String,handle_type:String){
        if (delDialog == null){
            delDialog = AlertDialog.Builder(activity).create()
        }
        delDialog?.show()
        delDialog?.setCanceledOnTouchOutside(true)
        delDialog?.setCancelable(true)
        delDialog?.getWindow()?.setContentView(R.layout.dialog_caozuo2_hint)
        //设置背景色透明
        delDialog?.getWindow()?.setBackgroundDrawableResource(R.color.transparency)
        delDialog?.getWindow()?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        var dialog_caozuo2_hint_cancel = delDialog?.getWindow()?.findViewById<TextView>(R.id.dialog_caozuo2_hint_cancel)!!
        var dialog_caozuo2_hint_ok = delDialog?.getWindow()?.findViewById<TextView>(R.id.dialog_caozuo2_hint_ok)!!
        var dialog_caozuo2_hint_check = delDialog?.getWindow()?.findViewById<CheckBox>(R.id.dialog_caozuo2_hint_check)!!
        var dialog_caozuo2_hint_content = delDialog?.getWindow()?.findViewById<TextView>(R.id.dialog_caozuo2_hint_content)!!
        dialog_caozuo2_hint_content.setText(Html.fromHtml("确认删除该文件？<br />文件删除后不可恢复"))

        dialog_caozuo2_hint_cancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                delDialog?.dismiss()
            }

        })
        dialog_caozuo2_hint_ok.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                delDialog?.dismiss()

            }

        })

    }

    /**
     * Deletes the file at url if it exists, removes position pos from fileList and allfileList,
     * and then stores allfileList as the new "saveLocalData".
     */
    fun showDelLocalFileDialog(url:String?,pos:Int,key:String){
        if (delDialog == null){
            delDialog = AlertDialog.Builder(activity).create()
        }
        delDialog?.show()
        delDialog?.setCanceledOnTouchOutside(true)
        delDialog?.setCancelable(true)
        delDialog?.getWindow()?.setContentView(R.layout.dialog_caozuo2_hint)
        //设置背景色透明
        delDialog?.getWindow()?.setBackgroundDrawableResource(R.color.transparency)
        delDialog?.getWindow()?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        var dialog_caozuo2_hint_cancel = delDialog?.getWindow()?.findViewById<TextView>(R.id.dialog_caozuo2_hint_cancel)!!
        var dialog_caozuo2_hint_ok = delDialog?.getWindow()?.findViewById<TextView>(R.id.dialog_caozuo2_hint_ok)!!
        var dialog_caozuo2_hint_check = delDialog?.getWindow()?.findViewById<CheckBox>(R.id.dialog_caozuo2_hint_check)!!
        var dialog_caozuo2_hint_content = delDialog?.getWindow()?.findViewById<TextView>(R.id.dialog_caozuo2_hint_content)!!
        dialog_caozuo2_hint_content.setText(Html.fromHtml("确认删除该文件？<br />文件删除后不可恢复"))
        // The checkbox is hidden only when the channel check passes, App.isVip is "0", the token
        // is empty and the channel name lacks a certain substring.
        if (AdUtils.isTouFangChannel(mainActivity) && App.isVip == "0"){
            if (mApp.token.length == 0 && !App.getApp().getAppChannel() .contains("搜狗") ){
                dialog_caozuo2_hint_check.visibility = View.GONE
            }

        }
        dialog_caozuo2_hint_cancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                delDialog?.dismiss()
            }

        })
        dialog_caozuo2_hint_ok.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                delDialog?.dismiss()
                showDialog()
                // The file on disk is deleted before the record is removed, and a missing file is
                // skipped.
                var file = File(url)
                if (file.exists()){
                    file.delete()
                }
                // removeAt returns the shown record, which is the same object held in allfileList,
                // so remove drops it from there too. pos must be a valid index into fileList.
                allfileList.remove(fileList.removeAt(pos))
                spUtils.put("saveLocalData",Gson().toJson(allfileList))
                showList()
                dismissDialog()

            }

        })

    }

    /**
     * The analytics event is always sent. Only when App.isVip is "1" is tackPart("7","app") also
     * sent, and its reply is ignored.
     */
    fun upTackPart(filename: String){
        MobclickAgent.onEvent(activity,"files_click_share")
        if (App.isVip != "1"){
            return
        }
        ApiManage.getApi().tackPart("7","app")
            .subscribeOn(Schedulers.io())//请求在IO线程
            .observeOn(AndroidSchedulers.mainThread())//请求回来后在主线程处理
            .onErrorReturn { null }
            .doOnNext { }
            .doOnError { }
            .subscribe({ }, { })
    }

    /**
     * Shows the image at path in the reused dialog, with a placeholder while it loads. A tap on
     * either side area closes the dialog.
     */
    fun showImageDialog(path:String?){
        if (imageDialog == null){
            imageDialog = AlertDialog.Builder(activity).create()
        }
        imageDialog?.show()
        imageDialog?.setCanceledOnTouchOutside(true)
        imageDialog?.setCancelable(true)
        imageDialog?.getWindow()?.setContentView(R.layout.dialog_big_image)
        //设置背景色透明
        imageDialog?.getWindow()?.setBackgroundDrawableResource(R.color.transparency)
        imageDialog?.getWindow()?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        var image = imageDialog?.getWindow()?.findViewById<ImageView>(R.id.dialog_big_image_image)
        var view_left = imageDialog?.getWindow()?.findViewById<View>(R.id.view_left)!!
        var view_right = imageDialog?.getWindow()?.findViewById<View>(R.id.view_right)!!
        view_left.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                imageDialog?.dismiss()
            }

        })
        view_right.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                imageDialog?.dismiss()
            }

        })
        ImageLoadUtils.loadImage(path,image,R.drawable.image_default)
    }

    /**
     * True when anything exists at path, whether a file or a folder.
     */
    fun checkFileExists(path: String?):Boolean{
        return File(path).exists()
    }

    /**
     * The no-argument Handler uses the Looper of the thread that builds the fragment. Messages
     * that arrive after the fragment has left its activity are dropped.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (activity == null) {
                return
            }
            when (msg.what) {
                3 ->{
                    // fileList is filled here but replaced by filterList right after. Sorting
                    // allfileList before filtering gives fileList time order, because filter keeps
                    // the order; the sort also dismisses the progress dialog.
                    allfileList = msg.obj as MutableList<FilesListBean.Data.mData>
                    fileList.clear()
                    fileList.addAll(allfileList)
                    timeSortList(allfileList)
                    filterList()
                }

            }
        }

    }
    /**
     * Given this fragment; showList calls it directly to redraw from fileList.
     */
    val filesHandler = FilesHandler(this)

    /**
     * Opens CadListActivity for the drawing at path.
     */
    fun gotoCad(path:String){
        val intent = Intent(activity, CadListActivity::class.java)
        intent.putExtra("path",path)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
