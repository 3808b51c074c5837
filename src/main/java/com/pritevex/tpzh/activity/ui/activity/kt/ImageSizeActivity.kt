/*
 * Lets the user resize one image, either proportionally by typing a single width or height, or
 * freely by typing both and pressing a confirm button, then saves the result for logged-in VIP
 * users. The image is described by JSON in the intent, decoded once in onCreate. The loaded
 * original bm never changes, while saveBitmap holds the current result that the preview, the size
 * label and the save step all read. In proportional mode each edit of the focused field calls
 * cropBitmap, then posts a message to reSetImageHandler, which refreshes the preview and writes
 * the derived other side into the unfocused field.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.content.Intent

import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import com.umeng.analytics.MobclickAgent

/**
 * 改变图片的宽高
 * */
class ImageSizeActivity :BaseActivity<BasePresent>(){
    var mBean: FileInForBean? = null
    var toolTitle = ""
    var pwd: String = ""
    var size:String  = "70"
    var type:String  = ""

    /**
     * Current result: the original, a same-size copy, a proportional resize or an exact resize;
     * getZhuanHuan writes whatever it holds at save time.
     */
    var saveBitmap:Bitmap? = null
    /**
     * Set when a proportional edit runs and cleared by either checkbox change; the handler fills
     * the other field only while it is true.
     */
    var check = false
    /**
     * These mirror the fields' focus through the listeners below. A watcher acts only for its
     * focused field, so text the handler writes into the other field does not run that field's
     * watcher again.
     */
    var widthFocus:Boolean = false
    var heightFocus:Boolean = false

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_size)
        val activityImageSizeStatusHeight = findViewById<View>(R.id.activity_image_size_status_height)
        activityImageSizeStatusHeight.layoutParams.height = MyUtils.getStatusBarHeight(this)
        // The extras title, password and type must be present, since the !! asserts throw
        // NullPointerException when one is missing.
        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        toolTitle = intent.getStringExtra("title")!!
        pwd = intent.getStringExtra("password")!!
        type = intent.getStringExtra("type")!!

        //点击返回
        findViewById<ImageView>(R.id.activity_image_size_back).setOnClickListener {
            finish()
        }

        //获取图片
        val bm = MyUtils.loadBitmap(mBean?.path,true)
        // bm stays the source for every resize below, so repeated edits start from the original
        // and never compound scaling.
        saveBitmap = bm
        findViewById<TextView>(R.id.activity_image_size_text).text = "当前宽*高："+bm.width+"*"+bm.height
        findViewById<ImageView>(R.id.activity_image_size_image).setImageBitmap(bm)

        //选择是否按比例
        findViewById<CheckBox>(R.id.activity_image_size_checkbox).setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                // Checked means proportional mode: the result returns to the original, the fields
                // are cleared and the confirm button is hidden, because the watchers resize while
                // the user types.
                check = false
                saveBitmap = bm
                findViewById<EditText>(R.id.activity_image_size_width).clearFocus()//移除焦点
                findViewById<EditText>(R.id.activity_image_size_height).clearFocus()//移除焦点
                findViewById<TextView>(R.id.activity_image_size_text).text = "当前宽高："+bm.width+"X"+bm.height
                findViewById<ImageView>(R.id.activity_image_size_image).setImageBitmap(bm)
                // Focus was cleared just above, so writing empty text here does not run the
                // watchers.
                findViewById<EditText>(R.id.activity_image_size_width).setText("")
                findViewById<EditText>(R.id.activity_image_size_height).setText("")
                findViewById<Button>(R.id.activity_image_size_sure).visibility = View.GONE
            }else{
                // Unchecked means free mode: saveBitmap becomes a same-size copy until the confirm
                // button sets exact dimensions, and the watchers stay idle because they need the
                // box checked.
                check = false
                findViewById<TextView>(R.id.activity_image_size_text).text = "当前宽高："+bm.width+"X"+bm.height
                saveBitmap = Bitmap.createScaledBitmap(bm,bm.width,bm.height,false)
                findViewById<ImageView>(R.id.activity_image_size_image).setImageBitmap(saveBitmap)
                findViewById<EditText>(R.id.activity_image_size_width).setText("")
                findViewById<EditText>(R.id.activity_image_size_height).setText("")
                findViewById<Button>(R.id.activity_image_size_sure).visibility = View.VISIBLE
            }
        }

        findViewById<EditText>(R.id.activity_image_size_width).addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Acts only while this field has focus and proportional mode is on; otherwise the
                // text came from the handler or from free mode and is left alone.
                if(widthFocus){//有焦点
                    if(findViewById<CheckBox>(R.id.activity_image_size_checkbox).isChecked) {
                        findViewById<EditText>(R.id.activity_image_size_width).requestFocus()
                        check = true
                        if(s.toString().isNotEmpty()){
                            // Widths over 4000, or too long to parse, show a toast and return
                            // before any bitmap is made or the preview is refreshed.
                            if((s.toString().toIntOrNull() ?: Int.MAX_VALUE)>4000){
                                MyToastUtils.showToast("宽不能超过4000")
                                return
                            }
                            // The 1 for height makes width the deciding side in cropBitmap: for an
                            // 800x600 image and width 400, scale is max(0.5, 1/600) = 0.5, giving
                            // 400x300.
                            cropBitmap(bm, s.toString().toInt(), 1)
                        }else{
                            // Empty text restores the original, because cropBitmap treats a zero
                            // side as a reset.
                            cropBitmap(bm,0,0)
                        }
                        // The preview and the other field are updated by the handler after this
                        // callback returns, not here.
                        val msg = reSetImageHandler.obtainMessage()
                        msg.what = 1
                        reSetImageHandler.sendMessage(msg)
                    }

                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        findViewById<EditText>(R.id.activity_image_size_width).setOnFocusChangeListener { v, hasFocus ->
            widthFocus = hasFocus
        }

        findViewById<EditText>(R.id.activity_image_size_height).setOnFocusChangeListener { v, hasFocus ->
            heightFocus = hasFocus
        }

        findViewById<EditText>(R.id.activity_image_size_height).addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(heightFocus){
                    if(findViewById<CheckBox>(R.id.activity_image_size_checkbox).isChecked) {
                        findViewById<EditText>(R.id.activity_image_size_height).requestFocus()
                        check = true
                        if(s.toString().isNotEmpty()){
                            if((s.toString().toIntOrNull() ?: Int.MAX_VALUE)>4000){
                                MyToastUtils.showToast("高不能超过4000")
                                return
                            }
                            // Mirrors the width case: for an 800x600 image and height 300, scale
                            // is max(1/800, 0.5) = 0.5, giving 400x300.
                            cropBitmap(bm, 1, s.toString().toInt())
                        }else{
                            cropBitmap(bm,0,0)
                        }
                        val msg = reSetImageHandler.obtainMessage()
                        msg.what = 1
                        reSetImageHandler.sendMessage(msg)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        findViewById<Button>(R.id.activity_image_size_sure).setOnClickListener {
            // Checks run in order: a missing value, then a leading zero, which also rejects plain
            // 0, then a value above 4000, where text too long for Int counts as above.
            if(findViewById<EditText>(R.id.activity_image_size_width).text.isEmpty()||
                    findViewById<EditText>(R.id.activity_image_size_height).text.isEmpty()){
                Toast.makeText(this,"请输入宽高",Toast.LENGTH_SHORT).show()
            }else if(findViewById<EditText>(R.id.activity_image_size_width).text.toString().startsWith("0")||
                    findViewById<EditText>(R.id.activity_image_size_height).text.toString().startsWith("0")||
                    findViewById<EditText>(R.id.activity_image_size_width).text.toString()=="0"||
                    findViewById<EditText>(R.id.activity_image_size_height).text.toString()=="0"){
                Toast.makeText(this,"请输入有效宽高",Toast.LENGTH_SHORT).show()
            }else if((findViewById<EditText>(R.id.activity_image_size_width).text.toString().toIntOrNull() ?: Int.MAX_VALUE)>4000||
                    (findViewById<EditText>(R.id.activity_image_size_height).text.toString().toIntOrNull() ?: Int.MAX_VALUE)>4000){
                Toast.makeText(this,"宽高不能超过4000",Toast.LENGTH_SHORT).show()
            }else{
                //设置输入的宽高
                val w = findViewById<EditText>(R.id.activity_image_size_width).text.toString().toInt()
                val h = findViewById<EditText>(R.id.activity_image_size_height).text.toString().toInt()
                // Exact resize from the original to the typed size, ignoring the aspect ratio.
                val scaledBitmap = Bitmap.createScaledBitmap(bm,w,h,false)
                saveBitmap = scaledBitmap
                findViewById<TextView>(R.id.activity_image_size_text).text = "当前宽高："+scaledBitmap.width+"X"+scaledBitmap.height
                findViewById<ImageView>(R.id.activity_image_size_image).setImageBitmap(scaledBitmap)
            }
        }
        findViewById<TextView>(R.id.activity_image_size_save).setOnClickListener {
            // Saving needs a non-empty login token and App.isVip equal to "1"; otherwise the VIP
            // screen or the login dialog opens.
            if (mApp!!.getToken().length >0) {
                if (App.isVip == "1"){
                    showDialog()
                    getZhuanHuan()
                } else {
                    startActivity(Intent(this,OpenVipActivity::class.java))
                }
            } else {
                showloginDialog()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this@ImageSizeActivity) //所有要展示统计的Activity都需要添加此埋点。
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this@ImageSizeActivity) //所有要展示统计的Activity都需要添加此埋点。
    }

    /**
     * Scales bitmap by the larger of the two scale factors so that it covers width x height, then
     * crops, and stores the result in saveBitmap. A zero for either side restores the original
     * instead.
     */
    fun cropBitmap(bitmap:Bitmap, width:Int, height:Int){
        if(width==0||height==0){
            saveBitmap = bitmap
            return
        }
        val w = bitmap.width // 得到图片的宽，高
        val h = bitmap.height
        val retX:Int
        val retY:Int
        val nw:Int
        val nh:Int
        val scaleW:Double = width.toDouble()/w
        val scaleH:Double = height.toDouble()/h
        val scale = Math.max(scaleW,scaleH)
        val matrix = Matrix()
        matrix.preScale(scale.toFloat(),scale.toFloat())
        val scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, w,h,matrix,false)
        // nw and nh are at least the scaled size. With the 1 that the watchers pass for the unused
        // side, they equal the scaled size, so retY is 0 and the crop keeps the whole scaled
        // bitmap.
        nw = Math.max(width,scaleBitmap.width)
        nh = Math.max(height,scaleBitmap.height)
        retX = 0
        retY = scaleBitmap.height-nh
        val cropBmp = Bitmap.createBitmap(scaleBitmap, retX, retY,
                nw, nh, null, false)
        saveBitmap = cropBmp
    }

    /**
     * Created on the main thread with the activity, so its messages run on the UI thread after the
     * sending watcher has finished.
     */
    private val reSetImageHandler:Handler = object :Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if(msg.what==1){
                findViewById<ImageView>(R.id.activity_image_size_image).setImageBitmap(saveBitmap)
                findViewById<TextView>(R.id.activity_image_size_text).text = "当前宽高："+saveBitmap?.width+"X"+saveBitmap?.height
                // Fills only the side the user is not typing in, for example 300 into height after
                // width 400 is typed for an 800x600 image.
                if(!widthFocus&&check){
                    findViewById<EditText>(R.id.activity_image_size_width).setText(saveBitmap?.width.toString())
                }
                if(!heightFocus&&check){
                    findViewById<EditText>(R.id.activity_image_size_height).setText(saveBitmap?.height.toString())
                }
            }
        }
    }


    /**
     * Writes saveBitmap through MyUtils.saveBitmap and records the full path with the current time
     * and the tag imagesize. It then shows the result dialog and a toast, and closes the progress
     * dialog opened by the save click.
     */
    fun getZhuanHuan(){
        val fileName = MyUtils.saveBitmap(this,saveBitmap)//源文件保存地址
        MyUtils.saveLocalData(System.currentTimeMillis().toString()+"","imagesize", MyUtils.getSaveImagePath()+fileName)//保存成功转换功能保存的记录
        showZhOkDialog(type,toolTitle,this,MyUtils.getSaveImagePath()+fileName)
        MyToastUtils.showToast("保存成功!已保存至"+MyUtils.getSaveImagePath()+fileName)
        dismissDialog()
    }
}
