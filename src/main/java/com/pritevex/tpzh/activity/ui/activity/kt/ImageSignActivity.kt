/*
 * Lets the user lay draggable text and image stickers over a picture passed in by intent, style
 * the text, and save the result as a new image file. onCreate reads the "data" extra as a
 * FileInForBean, loads its bitmap, builds the font grid and wires every control.
 * onWindowFocusChanged then sizes the drawing container to fit that bitmap. Typing creates a
 * single MyTuoDongView kept in myTextTuoDongView, while each picked image adds another
 * MyTuoDongImageView to the same container. The style flags, selectZtFilePath and the font beans
 * are shared state: modifyTextType reads them to restyle the text, and cancelTextSetting resets
 * them together.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.BuildConfig
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.bean.ZiTiBean
import com.pritevex.tpzh.manager.DownLoadManager
import com.pritevex.tpzh.manager.SubtitlesImageView
import com.pritevex.tpzh.manager.SubtitlesTextView
import com.pritevex.tpzh.utils.BitMapUtils
import com.pritevex.tpzh.utils.MyLogUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import com.pritevex.tpzh.utils.colors.ColorPickerView
import com.pritevex.tpzh.widget.MyTuoDongImageView
import com.pritevex.tpzh.widget.MyTuoDongView
import com.pritevex.tpzh.widget.RecycleGridDivider
import com.pritevex.tpzh.widget.TabLayout
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_image_sign.*
import java.io.File

class ImageSignActivity : BaseActivity<BasePresent>() {

    /**
     * Tab labels. Both tab listener callbacks match on these exact strings, so renaming a label
     * needs the matching when branches changed as well.
     */
    var menuList = mutableListOf("贴纸","文字")

    /**
     * Font display names, where index 0 is the built-in default. onCreate indexes ztImageList and
     * ztEnd by this list's index, so all three lists must keep the same length and order. A
     * downloaded font's file name is its name followed by its ztEnd extension.
     */
    var ztList = mutableListOf("默认","阿里巴巴普惠体","庞门正道标题体","站酷高端黑","站酷文艺体","胡晓波男神体","锐字真言体","沐瑶软笔手写体"
                    ,"WD-XL滑油字","仓耳周珀正大榜书","站酷快乐体","汉仪新蒂黑板报体底字","站酷小薇LOGO体","站酷庆科黄油体","千图小兔体","千图笔锋手写体","千图厚黑体"
                    ,"千图纤墨体","千图马克手写体","创客贴金刚体","小可奶酪体","阿朱泡泡体","演示夏行楷","素材集市酷方体","字体传奇特战体","刘欢卡通手书","包图小白体","斗鱼追光体")
    /**
     * Preview drawable for each font, in the same order as ztList.
     */
    var ztImageList = mutableListOf(R.drawable.zt_moren,R.drawable.zt_alibaba,R.drawable.zt_biaotiti,R.drawable.zt_gaoduanhei,R.drawable.zt_wenyiti,R.drawable.zt_nanshen
                    ,R.drawable.zt_ruizizhenyan,R.drawable.zt_muyaoshouxie,R.drawable.zt_runhua,R.drawable.zt_zhengdabang,R.drawable.zt_kuaileti,R.drawable.zt_heibanbao
                    ,R.drawable.zt_xiaoweiti,R.drawable.zt_huangyouti,R.drawable.zt_qiantuxiaotu,R.drawable.zt_qiantushouxie,R.drawable.zt_qiantuhouhei,R.drawable.zt_qiantuqianmo
                    ,R.drawable.zt_qiantumake,R.drawable.zt_jingangti,R.drawable.zt_nailaoti,R.drawable.zt_paopaoti,R.drawable.zt_xiahangkai,R.drawable.zt_kufangti
                    ,R.drawable.zt_tezhanti,R.drawable.zt_katongshoushu,R.drawable.zt_xiaobaiti,R.drawable.zt_zuiguangti)

    /**
     * File extension for each font, in ztList order. Entry 0 is never used to build a path,
     * because picking position 0 clears selectZtFilePath instead.
     */
    var ztEnd = mutableListOf("默认",".ttf",".ttf",".ttf",".ttf",".otf",".ttf",".ttf",".otf",".ttf"
            ,".ttf",".ttf",".otf",".ttf",".ttf",".ttf",".ttf",".ttf",".ttf",".otf",".ttf",".ttf",".ttf",".ttf",".ttf",".ttf",".ttf",".otf")

    /**
     * Adapter data for the font grid. Every path that changes the selection (onCreate, an item
     * click, a finished download, cancelTextSetting) marks exactly one entry as selected.
     */
    var ztBeanList = mutableListOf<ZiTiBean>()
    var mAdapter:BaseQuickAdapter<ZiTiBean,BaseViewHolder>? = null

    /**
     * Panel currently shown for the active tab, either the sticker panel or the text panel.
     * Showing another panel first hides this one, so only one is visible at a time. It is set in
     * onCreate before any listener can read it with !!.
     */
    var oldtabView:View? = null
    /**
     * Starts as the text input field. cancelTextView hides any other view stored here and points
     * it back to that field.
     */
    var oldZTView:View? = null
    var oldTabPos = 0

    /**
     * Source picture decoded from mBean's path and shown in the image view on each focus gain.
     * addTextBitMapSign and addImageBitMapSign replace it with a merged copy.
     */
    var oldBitmap:Bitmap? = null
    /**
     * Captured once in onCreate from the source bitmap, so replacing oldBitmap later does not
     * change how the container is sized.
     */
    var oldWidth = 0
    var oldHeight = 0
    /**
     * These dialogs are created on first use and reused. Each show calls window.setContentView
     * again, which inflates fresh views, so the texts and listeners are set again on every show.
     */
    var hintDialog:AlertDialog? = null
    var reNameDialog:AlertDialog? = null
    var downDialog:AlertDialog? = null
    var caozuoDialog:AlertDialog? = null
    var colorDialog:AlertDialog? = null
    var imageDialog:AlertDialog? = null
    /**
     * The single text overlay; null means none exists. The first non-empty input creates it, and
     * its remove callback or cancelTextSetting removes it and sets it back to null.
     */
    var myTextTuoDongView: MyTuoDongView? = null
    var myImageTuoDongView: MyTuoDongImageView? = null

    /**
     * Parsed from the JSON in the "data" extra; only its path is used, as the source picture.
     */
    var mBean: FileInForBean? = null
    /**
     * Empty means the default sans-serif face. Otherwise it holds the full path of a downloaded
     * font file, which modifyTextType loads.
     */
    var selectZtFilePath = ""
    //加粗 斜体 删除线 下划线
    var isJiaCu = false
    var isXieTi = false
    var isShanChu = false
    var isXiaHua = false

    /**
     * title and type come from intent extras and are passed to showZhOkDialog after saving.
     */
    var title = ""
    var pwd = ""
    var size = "70"
    var type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_sign)
        // Sizes the spacer view to the status bar height, so the content starts below the status
        // bar.
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)

        mBean  = Gson().fromJson(intent.getStringExtra("data"),FileInForBean::class.java)
        // Each of these extras is assigned to a non-null String, so a missing extra fails here
        // with a null error.
        title = intent.getStringExtra("title")
        pwd = intent.getStringExtra("password")
        type = intent.getStringExtra("type")
        oldBitmap = MyUtils.loadBitmap(mBean?.getPath(),true)
        MyLogUtils.testLog("oldBitmap null" + (oldBitmap == null))
        // If loadBitmap returns null, this !! throws and the activity cannot start; the width and
        // height are read only after the null check is logged.
        oldWidth = oldBitmap!!.width
        oldHeight = oldBitmap!!.height
        MyLogUtils.testLog("oldWidth==$oldWidth" + "/oldHeight===$oldHeight")

        activity_image_sign_back.setOnClickListener { finish() }

        // Font previews are laid out in a three-column grid with 6dp gaps.
        val layoutManager = GridLayoutManager(this, 3)
        activity_image_sign_wz_zt_rv.layoutManager = layoutManager
        activity_image_sign_wz_zt_rv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(6F)))

        // Builds one bean per font. Its downloaded flag comes from checkZiTi, which looks for name
        // plus extension in the font folder, ignoring case; for example, "X" with ".ttf" matches a
        // file named "x.TTF". Index 0 is forced to selected and downloaded because the default
        // face needs no file.
        ztList.forEachIndexed { index, s ->
            val bean  = ZiTiBean()
            bean.setName(s)
            bean.setImageId(ztImageList[index])
            bean.setEndName(ztEnd[index])
            bean.setDown(checkZiTi(s + ztEnd[index]))
            if(index == 0){
                bean.setSelect(true)
                bean.setDown(true)
            }
            ztBeanList.add(bean)
        }

        // Each tab's text is a menuList string, which the tab listener below compares against.
        menuList.forEach {
            activity_image_sign_tab_layout.addTab(activity_image_sign_tab_layout.newTab().setText(it))
        }

        // Each click reads adapterPosition at click time. The font counts as available only if it
        // is position 0 or its file is found on disk at that moment; the bean's downloaded flag is
        // not consulted. An available font becomes the only selected item and is applied at once,
        // and any other font opens the download prompt.
        mAdapter = object : BaseQuickAdapter<ZiTiBean, BaseViewHolder>(R.layout.item_zi_list, ztBeanList) {
            override fun convert(helper: BaseViewHolder, item: ZiTiBean) {
                helper.setImageResource(R.id.item_zi_list_image, item.getImageId())
                helper.itemView.setOnClickListener {
                    val pos = helper.adapterPosition
                    if (pos == 0 || checkZiTi(item.getName() + item.getEndName())) {
                        ztBeanList.forEachIndexed { index, zti ->
                            zti.setSelect(index == pos)
                        }
                        notifyDataSetChanged()
                        //第一项为默认字体
                        selectZtFilePath = if (pos == 0) "" else App.ZT_DOWN_PATH + item.getName() + item.getEndName()
                        modifyTextType()
                    } else {
                        showhintDialog(pos, item)
                    }
                }
            }
        }
        activity_image_sign_wz_zt_rv.adapter = mAdapter

        // The sticker panel counts as the open panel at start. oldZTView starts at the text field,
        // which cancelTextView compares against.
        oldtabView = activity_image_sign_tiezhi_layout
        oldZTView = activity_image_sign_wz_edit
        activity_image_sign_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            // Tapping the active tab again toggles its panel. Closing the text panel goes through
            // cancelTextView, so an overlay left with empty text is discarded along with its
            // styling.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                val tabText = tab!!.text.toString()
                when(tabText){
                    "贴纸" -> {
                        if(activity_image_sign_tiezhi_layout.visibility == View.VISIBLE){
                            activity_image_sign_tiezhi_layout.visibility = View.GONE
                        }else{
                            activity_image_sign_tiezhi_layout.visibility = View.VISIBLE
                        }
                    }
                    "文字" -> {
                        if(activity_image_sign_wenzi_layout.visibility == View.VISIBLE){
                            cancelTextView()
                        }else{
                            activity_image_sign_wenzi_layout.visibility = View.VISIBLE
                            MyUtils.showInput(activity_image_sign_wz_edit)
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Hides the previously shown panel before showing the chosen one. The text tab also
            // opens the keyboard on the input field.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tabText = tab!!.text.toString()
                when(tabText){
                    "贴纸" -> {
                        oldTabPos = 0
                        if(oldtabView != activity_image_sign_tiezhi_layout){
                            oldtabView!!.visibility = View.GONE
                            oldtabView = activity_image_sign_tiezhi_layout
                        }
                        activity_image_sign_tiezhi_layout.visibility = View.VISIBLE
                    }
                    "文字" -> {
                        if(oldtabView != activity_image_sign_wenzi_layout){
                            oldtabView!!.visibility = View.GONE
                            oldtabView = activity_image_sign_wenzi_layout
                        }
                        activity_image_sign_wenzi_layout.visibility = View.VISIBLE
                        MyUtils.showInput(activity_image_sign_wz_edit)
                    }
                }
            }
        })

        // Opens the text panel together with its style section but, unlike the text tab, does not
        // open the keyboard.
        activity_image_sign_add_text.setOnClickListener {
            if(oldtabView != activity_image_sign_wenzi_layout){
                oldtabView!!.visibility = View.GONE
                oldtabView = activity_image_sign_wenzi_layout
            }
            activity_image_sign_wenzi_layout.visibility = View.VISIBLE
            activity_image_sign_wz_ys_layout.visibility = View.VISIBLE
        }
        activity_image_sign_add_image.setOnClickListener {
            oldTabPos = 0
            if(oldtabView != activity_image_sign_tiezhi_layout){
                oldtabView!!.visibility = View.GONE
                oldtabView = activity_image_sign_tiezhi_layout
            }
            activity_image_sign_tiezhi_layout.visibility = View.VISIBLE
        }

        // The preset colours change only an existing overlay. With no overlay, nothing happens,
        // and createTuoDongTextView always starts new text in white.
        activity_image_sign_wz_ys_color_radiogroup.setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                R.id.activity_image_sign_wz_bai -> myTextTuoDongView?.setTextColor(Color.parseColor("#FFFFFF"))
                R.id.activity_image_sign_wz_hei -> myTextTuoDongView?.setTextColor(Color.parseColor("#000000"))
                R.id.activity_image_sign_wz_lan -> myTextTuoDongView?.setTextColor(Color.parseColor("#3578FF"))
                R.id.activity_image_sign_wz_hong -> myTextTuoDongView?.setTextColor(Color.parseColor("#FF6464"))
                R.id.activity_image_sign_wz_huang -> myTextTuoDongView?.setTextColor(Color.parseColor("#FF8A4C"))
            }
        }

        // The colour dialog is bound to whichever overlay exists when it opens; that may be null.
        activity_image_sign_wz_zidingyi.setOnClickListener { showColorDialog(myTextTuoDongView) }

        activity_image_sign_wz_toumingdu.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }
            // Opacity is applied only when the thumb is released, as progress divided by 100. For
            // example, progress 40 gives alpha 0.4, and 100, the value cancelTextSetting restores,
            // is fully opaque.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                myTextTuoDongView?.textView?.alpha = seekBar!!.progress.toFloat() / 100
            }
        })

        // Opens the picker for a single image. onActivityResult receives the chosen file path in
        // the "data" extra under request code 10022.
        activity_image_sign_tiezhi_add.setOnClickListener {
            val pickIntent = Intent(this@ImageSignActivity, ImageSelectActivity::class.java)
            pickIntent.putExtra("isBackData", true) //是否要返回数据给调用的页面
            pickIntent.putExtra("isMultiSelect", false)
            pickIntent.putExtra("tag", "")
            startActivityForResult(pickIntent,10022)
        }

        // Cancel and OK both call cancelTextView, so both close the panel and keep the overlay
        // only if its text is not empty.
        activity_image_sign_wz_cancel.setOnClickListener { cancelTextView() }
        activity_image_sign_wz_ok.setOnClickListener { cancelTextView() }


        // The first non-empty input creates the overlay and later input updates its text. Clearing
        // the field blanks the text but keeps the view.
        activity_image_sign_wz_edit.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(s!!.isNotEmpty()){
                    if(myTextTuoDongView == null){
                        createTuoDongTextView(s.toString())
                    }else{
                        myTextTuoDongView?.setTextViewText(s.toString())
                    }
                }else{
                    myTextTuoDongView?.setTextViewText("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // This and the next three checkbox listeners always store the flag and swap the
        // background. They restyle only when buttonView.isPressed, meaning the user changed the
        // box. The resets in cancelTextSetting therefore change the flags without calling
        // modifyTextType.
        activity_image_sign_wz_jiazu.setOnCheckedChangeListener { buttonView, isChecked ->
            isJiaCu = isChecked
            if(isChecked){
                activity_image_sign_wz_jiazu_bg.background = ActivityCompat.getDrawable(this,R.drawable.btn_eee_bg_5)
            }else{
                activity_image_sign_wz_jiazu_bg.background = ActivityCompat.getDrawable(this,R.drawable.btn_fff_bg_4)
            }
            if(buttonView.isPressed){
                modifyTextType()
            }
        }

        activity_image_sign_wz_xieti.setOnCheckedChangeListener { buttonView, isChecked ->
            isXieTi = isChecked
            if(isChecked){
                activity_image_sign_wz_xieti_bg.background = ActivityCompat.getDrawable(this,R.drawable.btn_eee_bg_5)
            }else{
                activity_image_sign_wz_xieti_bg.background = ActivityCompat.getDrawable(this,R.drawable.btn_fff_bg_4)
            }
            if(buttonView.isPressed){
                modifyTextType()
            }
        }

        activity_image_sign_wz_xiahua.setOnCheckedChangeListener { buttonView, isChecked ->
            isXiaHua = isChecked
            if(isChecked){
                activity_image_sign_wz_xiahua_bg.background = ActivityCompat.getDrawable(this,R.drawable.btn_eee_bg_5)
            }else{
                activity_image_sign_wz_xiahua_bg.background = ActivityCompat.getDrawable(this,R.drawable.btn_fff_bg_4)
            }
            if(buttonView.isPressed){
                modifyTextType()
            }
        }

        activity_image_sign_wz_shanchu.setOnCheckedChangeListener { buttonView, isChecked ->
            isShanChu = isChecked
            if(isChecked){
                activity_image_sign_wz_shanchu_bg.background = ActivityCompat.getDrawable(this,R.drawable.btn_eee_bg_5)
            }else{
                activity_image_sign_wz_shanchu_bg.background = ActivityCompat.getDrawable(this,R.drawable.btn_fff_bg_4)
            }

            if(buttonView.isPressed){
                modifyTextType()
            }
        }

        // Saving needs a non-empty token and isVip equal to "1"; otherwise the VIP page or the
        // login dialog opens instead. showDialog is called here and dismissDialog at the end of
        // getZhuanHuan, which runs synchronously on the UI thread.
        activity_image_sign_save.setOnClickListener {
            if(mApp.getToken().isNotEmpty()) {
                if (App.isVip == "1") {
                    showDialog()
                    getZhuanHuan()
                } else {
                    val intent2 = Intent(this, OpenVipActivity::class.java)
                    startActivity(intent2)
                }
            }else{
                showloginDialog()
            }
        }

        // Tapping the picture closes both panels and the keyboard. activity_image_sign_caozuo_bg
        // below does the same.
        activity_image_sign_gif_image.setOnClickListener {
            activity_image_sign_wenzi_layout.visibility = View.GONE
            activity_image_sign_tiezhi_layout.visibility = View.GONE
            MyUtils.hideKeyboard(activity_image_sign_wz_edit)
        }
        //拦截点击，防止穿透到下层
        activity_image_sign_tab_layout.setOnClickListener { }
        activity_image_sign_tiezhi_layout.setOnClickListener { }
        activity_image_sign_wenzi_layout.setOnClickListener { }
        activity_image_sign_wz_ys_layout.setOnClickListener { }

        activity_image_sign_caozuo_bg.setOnClickListener {
            activity_image_sign_wenzi_layout.visibility = View.GONE
            activity_image_sign_tiezhi_layout.visibility = View.GONE
            MyUtils.hideKeyboard(activity_image_sign_wz_edit)
        }
        // Opens a dialog that edits the overlay text and the label that shows it.
        activity_image_sign_wz_text_edit.setOnClickListener {
            showEditDialog()
        }
    }

    /**
     * 取消文字编辑
     */
    fun cancelTextView(){
        activity_image_sign_wenzi_layout.visibility = View.GONE
        // With no overlay, tv is null and toString() gives "null", which is not empty, so the
        // reset is skipped. An overlay whose text is empty is removed and all styling is reset.
        val tv =  myTextTuoDongView?.textView?.text
        if(tv.toString().isEmpty()){
            cancelTextSetting()
        }
        // Hides whatever other view oldZTView points to and resets it to the text field; otherwise
        // it only hides the keyboard.
        if(oldZTView != activity_image_sign_wz_edit){
            oldZTView!!.visibility = View.GONE
            oldZTView = activity_image_sign_wz_edit
        }else{
            MyUtils.hideKeyboard(activity_image_sign_wz_edit)
        }
    }

    /**
     * Renders the text view to a bitmap and merges it into oldBitmap through
     * BitMapUtils.createWaterMaskBitmap at offset 50,50. A text overlay must exist, or the !!
     * reads below throw.
     */
    fun addTextBitMapSign(){
        //bit
        val addBitmap = ImageUtils.view2Bitmap(myTextTuoDongView?.textView)
        //left
        val left = myTextTuoDongView?.textView?.left!!
        //top
        val top = myTextTuoDongView?.textView?.top!!
        oldBitmap = BitMapUtils.createWaterMaskBitmap(oldBitmap,addBitmap,50,50)
    }

    /**
     * Renders the given sticker and merges it into oldBitmap at that view's left and top inside
     * its parent, both measured in container pixels.
     */
    fun addImageBitMapSign(view:MyTuoDongImageView){
        //bit
        val addBitmap = ImageUtils.view2Bitmap(view)
        //left
        val left = view.left
        //top
        val top = view.top
        oldBitmap = BitMapUtils.createWaterMaskBitmap(oldBitmap,addBitmap,left,top)
    }

    /**
     * Only request 10022 with RESULT_OK is handled. decodeFile returns null for a file it cannot
     * decode, and createTuoDongImageView accepts a nullable bitmap.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            10022 -> {
                if(resultCode == Activity.RESULT_OK){
                    val bit = BitmapFactory.decodeFile(data!!.getStringExtra("data"))
                    createTuoDongImageView(bit)
                }
            }
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. The view must already be
     * laid out, because a width or height of 0 makes createBitmap throw.
     */
    fun getViewToBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * Adds a full-size MyTuoDongView to the container and shows s in white. The first listener
     * removes the overlay, clears the field and then resets all styling through cancelTextSetting.
     * The second listener does nothing, and the container is passed last.
     */
    fun createTuoDongTextView(s:String){
        myTextTuoDongView = MyTuoDongView(this)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        activity_image_sign_gif_bg.addView(myTextTuoDongView,layoutParams)
        myTextTuoDongView?.show(s, Color.parseColor("#FFFFFF"), object : SubtitlesTextView.OnContentClickListener{
            override fun onClick(container: SubtitlesTextView?, textView: TextView?) {
                activity_image_sign_gif_bg.removeView(myTextTuoDongView)
                // The field is set to null before cancelTextSetting clears the input. The
                // TextWatcher then sees empty text with no overlay, so it neither recreates nor
                // changes one.
                myTextTuoDongView = null
                cancelTextSetting()
            }
        }, object : SubtitlesTextView.OnContentClickListener{
            override fun onClick(container: SubtitlesTextView?, textView: TextView?) {
            }
        },activity_image_sign_gif_bg)
    }

    /**
     * Every call adds a new sticker view. myImageTuoDongView tracks only the latest one, and each
     * sticker's delete callback removes that sticker's own view from the container.
     */
    fun createTuoDongImageView(bitmap: Bitmap?){
        val stickerView = MyTuoDongImageView(this)
        myImageTuoDongView = stickerView
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        activity_image_sign_gif_bg.addView(myImageTuoDongView,layoutParams)
        myImageTuoDongView?.show(bitmap, object : SubtitlesImageView.OnContentClickListener{
            override fun onClick(container: SubtitlesImageView?, textView: ImageView?) {
                activity_image_sign_gif_bg.removeView(stickerView)
            }
        }, object : SubtitlesImageView.OnContentClickListener{
            override fun onClick(container: SubtitlesImageView?, textView: ImageView?) {
            }
        },activity_image_sign_gif_bg)
    }

    /**
     * 清除文字及样式设置
     */
    fun cancelTextSetting(){
        // The overlay is removed and set to null first, so the radio group, checkbox and
        // text-field listeners fired by the resets below find no overlay to change. Setting
        // progress to 100 in code does not call onStopTrackingTouch.
        activity_image_sign_gif_bg.removeView(myTextTuoDongView)
        myTextTuoDongView = null
        activity_image_sign_wz_text.text = ""
        activity_image_sign_wz_ys_color_radiogroup.check(R.id.activity_image_sign_wz_bai)
        activity_image_sign_wz_toumingdu.progress = 100

        isJiaCu = false
        isXieTi = false
        isXiaHua = false
        isShanChu = false

        activity_image_sign_wz_jiazu.isChecked = false
        activity_image_sign_wz_xieti.isChecked = false
        activity_image_sign_wz_xiahua.isChecked = false
        activity_image_sign_wz_shanchu.isChecked = false

        activity_image_sign_wz_edit.setText("")

        // The grid selection returns to the default entry.
        ztBeanList.forEachIndexed { index, zti ->
            zti.setSelect(index == 0)
        }
        mAdapter!!.notifyDataSetChanged()
    }

    /**
     * 修改文字样式
     */
    fun modifyTextType(){
        //加粗 斜体 删除线 下划线
        val textType:Int
        val paintFlags:Int

        // Maps the two flags to one style: bold only gives BOLD, italic only gives ITALIC, both
        // give BOLD_ITALIC, and neither gives NORMAL.
        if(isJiaCu && !isXieTi){
            textType = Typeface.BOLD
        }else if(!isJiaCu && isXieTi){
            textType = Typeface.ITALIC
        }else if(isJiaCu && isXieTi){
            textType = Typeface.BOLD_ITALIC
        } else {
            textType = Typeface.NORMAL
        }

        // Typeface.createFromFile throws if the file is missing or not a valid font.
        // TextView.setTypeface(face, style) fakes bold or skew when the face lacks that style.
        val typeface = if ( selectZtFilePath.isNotEmpty()) {
            Typeface.createFromFile(selectZtFilePath)
        }else{
            Typeface.SANS_SERIF
        }
        myTextTuoDongView?.textView?.setTypeface(typeface, textType)

        // Underline and strike-through are combined with or. Only those two flags of the TextView
        // are replaced below; its other flags, such as anti-aliasing, are kept.
        if(isXiaHua && !isShanChu){
            paintFlags = Paint.UNDERLINE_TEXT_FLAG
        }else if(!isXiaHua && isShanChu){
            paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        }else if(isXiaHua && isShanChu){
            paintFlags = Paint.UNDERLINE_TEXT_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            paintFlags = 0
        }
        // Worked example with ANTI_ALIAS 1, UNDERLINE 8 and STRIKE_THRU 16: current flags 9 and
        // strike only chosen give 9 and not 24, which is 1, then 1 or 16, which is 17.
        myTextTuoDongView?.textView?.let { it.paintFlags = it.paintFlags and (Paint.UNDERLINE_TEXT_FLAG or Paint.STRIKE_THRU_TEXT_FLAG).inv() or paintFlags }

    }

    /**
     * This runs on every focus gain, including after a dialog closes, so the container is resized
     * and the picture set again each time. The cast requires the container's parent to be a
     * LinearLayout. Example with a 1000x1400 available area: a 3000x3000 image scales by
     * min(0.333, 0.467) to 1000x1000, and a 2000x1000 image matches only the width case and
     * becomes 1000x500.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if(hasFocus){
            val lp = activity_image_sign_gif_bg.layoutParams as LinearLayout.LayoutParams
            //动态布局高度，减去32dp
            val layoutHeight = activity_image_sign_gif_bg_layout.height - dpTopx(32)

            //动态布局宽度
            val layoutWidth = activity_image_sign_gif_bg_layout.width
            // Branches are tested in order, so an image no larger than 600 in both sides always
            // gets a 600x600 container, even when the available area is smaller or the image is
            // not square; for example, 500x400 becomes 600x600.
            when {
                //当oldWidth和oldHeight都不大于600的时候
                oldWidth <= 600 && oldHeight <= 600 ->{
                    lp.height = 600
                    lp.width = 600
                }
                //当oldHeight 大于 动态高度的时候，并且oldWidth 大于 动态宽度的适合
                oldHeight > layoutHeight && oldWidth > layoutWidth -> {
                    // When both sides are too big, the smaller ratio is used so both sides fit
                    // while keeping the aspect ratio.
                    val m = Math.min(layoutWidth.toFloat() / oldWidth, layoutHeight.toFloat() / oldHeight)
                    lp.width = (oldWidth * m).toInt()
                    lp.height =  (oldHeight * m).toInt()
                }
                //当oldHeight 大于 动态高度的时候
                oldHeight > layoutHeight -> {
                    lp.height =  layoutHeight
                    val m = layoutHeight.toFloat() / oldHeight
                    lp.width = (oldWidth * m).toInt()
                }
                //当没有 oldHeight 大于 动态高度的时候，并且oldWidth 大于 动态宽度的适合
                oldWidth > layoutWidth -> {
                    lp.width = layoutWidth
                    val m = layoutWidth.toFloat() / oldWidth
                    lp.height = (oldHeight * m).toInt()
                }
                else -> {
                    //使用原图尺寸
                    lp.width = oldWidth
                    lp.height = oldHeight
                }
            }

            activity_image_sign_gif_bg.layoutParams = lp
            activity_image_sign_gif_image.setImageBitmap(oldBitmap)
        }
    }

    /**
     * 检测是否有这个字体
     */
    fun checkZiTi(filename: String):Boolean{
        // Returns false when the folder does not exist. Otherwise it compares each file name with
        // filename, ignoring case, and stops at the first match.
        val dirFile = File(App.ZT_DOWN_PATH)
        if(dirFile.exists()){
            dirFile.listFiles().forEach {
                if(it.name.toLowerCase() == filename.toLowerCase()){
                    return true
                }
            }
            return  false
        }else{
            return  false
        }
    }

    /**
     * 修改字体
     */
    fun modifyZiTi(filepath:String){
        // An empty path does nothing. The one-argument setTypeface applies the face as it is,
        // without the bold or italic style that modifyTextType passes.
        if(filepath.isEmpty()){
            return
        }
        val typeface = Typeface.createFromFile(filepath)
        myTextTuoDongView?.textView?.setTypeface(typeface)
    }
    /**
     * 下载对话框
     */
    fun showhintDialog(pos:Int,bean:ZiTiBean){
        // Asks before downloading font bean at grid position pos. OK starts the download dialog
        // first and then closes this prompt, and the listeners capture this call's pos and bean.
        if(hintDialog == null){
            hintDialog = AlertDialog.Builder(this).create()
        }
        hintDialog!!.show()
        hintDialog!!.setCanceledOnTouchOutside(true)
        hintDialog!!.setCancelable(true)
        val window = hintDialog!!.window
        window!!.setContentView(R.layout.dialog_exit_hint)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        val ok = hintDialog!!.findViewById<TextView>(R.id.dialog_exit_hint_ok)
        val cancel = hintDialog!!.findViewById<TextView>(R.id.dialog_exit_hint_cancel)
        val title = hintDialog!!.findViewById<TextView>(R.id.dialog_exit_hint_title)
        val text = hintDialog!!.findViewById<TextView>(R.id.dialog_exit_hint_text)

        title.text = "温馨提示"
        text.text = "是否下载该字体？"
        ok.text = "下载"
        cancel?.setOnClickListener {
            hintDialog?.dismiss()
        }
        ok.setOnClickListener {
            showDownProgressbar(pos,bean)//展示下载框
            hintDialog?.dismiss()//取消该框
        }
    }

    /**
     * Downloads the font to ZT_DOWN_PATH plus name plus extension and shows progress in a reused
     * dialog. On success the font becomes the only selected one and is applied; on error a toast
     * is shown and the dialog closes. The exit icon asks for confirmation through showCaoZuoHint.
     */
    fun showDownProgressbar(pos:Int,bean: ZiTiBean){
        if(downDialog == null){
            downDialog = AlertDialog.Builder(this).create()
        }
        downDialog!!.show()
        downDialog!!.setCanceledOnTouchOutside(true)
        downDialog!!.setCancelable(true)
        val window = downDialog!!.window
        window!!.setContentView(R.layout.dialog_up_file_progressbar)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        val text = downDialog!!.findViewById<TextView>(R.id.dialog_up_file_progressbar_text)
        val jindu = downDialog!!.findViewById<TextView>(R.id.dialog_up_file_jindu)
        val bar = downDialog!!.findViewById<ProgressBar>(R.id.dialog_up_file_progressbar_progressbar)
        val exit = downDialog!!.findViewById<ImageView>(R.id.dialog_up_file_progressbar_exit)
        val gif = downDialog!!.findViewById<ImageView>(R.id.dialog_up_file_progressbar_gif)
        // Shows the BuildConfig.LOGO2 drawable in the dialog, if the layout has that image view.
        gif?.setImageDrawable(ActivityCompat.getDrawable(this, BuildConfig.LOGO2))
        text!!.text = "字体下载中..."
        exit!!.setOnClickListener {
            showCaoZuoHint(downDialog!!)
        }

        val filepath = App.ZT_DOWN_PATH  + bean.getName() + bean.getEndName()
        // The remote file name is the same name plus extension that checkZiTi later looks for
        // locally. setForceReDownload(true) downloads again even when a file already exists at
        // filepath.
        FileDownloader.getImpl()
                .create("https://softdown.example/soft/font/" + bean.getName() + bean.getEndName())
                .setPath(filepath)
                .setForceReDownload(true)
                .setListener(object : FileDownloadListener() {
                    override fun warn(task: BaseDownloadTask) {
                    }

                    override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun connected(task: BaseDownloadTask, etag: String?, isContinue: Boolean, soFarBytes: Int, totalBytes: Int) {
                        // The bar's maximum is set to total bytes so that progress can pass raw
                        // byte counts.
                        bar!!.max = totalBytes
                    }

                    override fun blockComplete(task: BaseDownloadTask) {
                    }

                    override fun retry(task: BaseDownloadTask, ex: Throwable, retryingTimes: Int, soFarBytes: Int) {
                    }

                    override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    }

                    override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                        bar!!.progress = soFarBytes
                        upDataJinDu(jindu!!,soFarBytes,totalBytes)
                    }

                    override fun error(task: BaseDownloadTask, e: Throwable) {
                        MyToastUtils.showToast("下载出错!")
                        MyLogUtils.d("下载字体错误", "" + e.toString())
                        downDialog?.dismiss()
                    }

                    override fun completed(task: BaseDownloadTask) {
                        // Sets the bar to 100 of 100, since its maximum was a byte count until
                        // now.
                        bar!!.max = 100
                        bar.progress = 100

                        // Only pos is selected and marked downloaded. The others are unselected,
                        // and their downloaded flags are left as they were.
                        ztBeanList.forEachIndexed { index, zti ->
                            if(index == pos){
                                zti.setSelect(true)
                                zti.setDown(true)
                            }else{
                                zti.setSelect(false)
                            }
                        }
                        mAdapter!!.notifyDataSetChanged()
                        selectZtFilePath = filepath
                        modifyTextType()

                        text!!.text = "下载完成!"
                        downDialog?.dismiss()
                    }
                }).start()

    }

    /**
     * Confirming calls DownLoadManager.getInstance().clearDown() and then closes both the given
     * download dialog and this prompt. Cancel closes only this prompt.
     */
    fun showCaoZuoHint(dlg:AlertDialog){
        if(caozuoDialog == null){
            caozuoDialog = AlertDialog.Builder(this).create()
        }
        caozuoDialog!!.show()
        caozuoDialog!!.setCanceledOnTouchOutside(true)
        caozuoDialog!!.setCancelable(true)
        val window = caozuoDialog!!.window
        window!!.setContentView(R.layout.dialog_exit_hint)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        val ok = caozuoDialog!!.findViewById<TextView>(R.id.dialog_exit_hint_ok)
        val cancel = caozuoDialog!!.findViewById<TextView>(R.id.dialog_exit_hint_cancel)
        val title = caozuoDialog!!.findViewById<TextView>(R.id.dialog_exit_hint_title)
        val text = caozuoDialog!!.findViewById<TextView>(R.id.dialog_exit_hint_text)

        title.text = "取消下载"
        text.text = "确定取消下载该字体？"
        cancel!!.setOnClickListener {
            caozuoDialog?.dismiss()
        }
        ok!!.setOnClickListener {
            DownLoadManager.getInstance().clearDown()
            dlg.dismiss()
            caozuoDialog?.dismiss()
        }
    }

    /**
     * Shows the percentage truncated to a whole number; for example, 3500 of 7000 bytes shows
     * "50%". When both counts are 0, the text is left unchanged.
     */
    private fun upDataJinDu(textView: TextView, now: Int, all: Int){
        if(now == 0 && all == 0){

        }else{
            textView.text = ((now.toFloat() / all) * 100).toInt().toString()+"%"
        }
    }
    /**
     * 编辑文字对话框
     */
    fun showEditDialog(){
        // Pre-fills the dialog with the current label text and puts the cursor at the end. Each
        // keystroke updates the overlay live, in the same way as the main input. OK rejects empty
        // text and copies the text to the label. Each show inflates a new EditText, so watchers do
        // not pile up on one field.
        if(reNameDialog == null){
            reNameDialog = AlertDialog.Builder(this).create()
        }
        reNameDialog!!.show()
        reNameDialog!!.setCanceledOnTouchOutside(true)
        reNameDialog!!.setCancelable(true)
        val window = reNameDialog!!.window
        window!!.setContentView(R.layout.dialog_rename)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        val renameEdit = reNameDialog!!.findViewById<EditText>(R.id.dialog_rename_edit)
        val cancel = reNameDialog!!.findViewById<TextView>(R.id.dialog_rename_cancel)
        val ok = reNameDialog!!.findViewById<TextView>(R.id.dialog_rename_ok)
        val title = reNameDialog!!.findViewById<TextView>(R.id.dialog_rename_title)

        title!!.text = "编辑文字"
        renameEdit!!.hint = "请输入文字"
        renameEdit.setText(activity_image_sign_wz_text.text.toString())
        renameEdit.setSelection(activity_image_sign_wz_text.text.toString().length)

        renameEdit.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(s!!.isNotEmpty()){
                    if(myTextTuoDongView == null){
                        createTuoDongTextView(s.toString())
                    }else{
                        myTextTuoDongView?.setTextViewText(s.toString())
                    }
                }else{
                    myTextTuoDongView?.setTextViewText("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        cancel?.setOnClickListener {
            reNameDialog?.dismiss()
        }
        ok?.setOnClickListener {
            if(renameEdit.text.toString().isEmpty()){
                MyToastUtils.showToast("请输入文字")
            }else{
                activity_image_sign_wz_text.text = renameEdit.text.toString()
                reNameDialog?.dismiss()
            }
        }
    }
    /**
     * Colour changes are applied to the text of the view passed in. The dialog is stretched
     * to full width at the bottom of the screen with no dimming.
     */
    fun showColorDialog(view:MyTuoDongView?){
        if(colorDialog == null){
            colorDialog = AlertDialog.Builder(this).create()
        }
        colorDialog!!.show()
        colorDialog!!.setCanceledOnTouchOutside(true)
        val window = colorDialog!!.window
        window!!.setContentView(R.layout.dialog_zidingyi_color)
        //设置宽度为屏宽, 靠近屏幕底部。
        val wlp = window.attributes
        wlp.gravity = Gravity.BOTTOM
        window.decorView.setPadding(0, 0, 0, 0)
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp.horizontalMargin = 0f
        wlp.dimAmount = 0.0f
        window.attributes = wlp

        window.setBackgroundDrawableResource(R.color.transparency)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)

        val colorPicker = colorDialog!!.findViewById<ColorPickerView>(R.id.dialog_zidingyi_color_picker_view)
        // With the alpha slider shown, a picked colour can be translucent, and that combines with
        // the view alpha set by the opacity seek bar.
        colorPicker!!.setAlphaSliderVisible(true)
        colorPicker.setOnColorChangedListener(object : ColorPickerView.OnColorChangedListener{
            override fun onColorChanged(newColor: Int) {
                // view is the overlay passed to this call. Because each show sets the listener
                // again, it always follows the latest call.
                view?.setTextColor(newColor)
            }
        })
    }
    /**
     * Calls cancelbg on every MyTuoDongImageView child of the container, so every sticker is
     * covered and not just the latest one, and then on the text overlay. The container is captured
     * only after that, at its on-screen pixel size, not the source bitmap size. The saved path is
     * stored under a current-time key in "imagesign" and passed to showZhOkDialog and the toast.
     */
    fun getZhuanHuan() {
        for (i in 0 until activity_image_sign_gif_bg.childCount) {
            val childAt = activity_image_sign_gif_bg.getChildAt(i)
            if (childAt is MyTuoDongImageView) {
                childAt.cancelbg()
            }
        }
        myTextTuoDongView?.cancelbg()
        val bitmap = ImageUtils.view2Bitmap(activity_image_sign_gif_bg)
        val fileName = MyUtils.saveBitmap(this, bitmap)//保存图片到本地
        MyUtils.saveLocalData(System.currentTimeMillis().toString(), "imagesign", MyUtils.getSaveImagePath() + fileName)
        showZhOkDialog(type, title, this, MyUtils.getSaveImagePath() + fileName)
        MyToastUtils.showToast("保存成功!已保存至" + MyUtils.getSaveImagePath() + fileName)
        dismissDialog()
    }

    /**
     * Returns a plain BasePresent.
     */
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onResume() {
        super.onResume()
        // Starts the analytics session; onPause below ends it, so the two calls stay paired with
        // the lifecycle.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
