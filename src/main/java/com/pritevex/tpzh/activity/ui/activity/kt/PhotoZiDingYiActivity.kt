/*
 * Collects a custom photo size in pixels, plus a file-size range and a DPI, checks each value as
 * it is typed, and opens PhotoSizeDetailActivity with the chosen size. Each TextWatcher tests its
 * own field against a fixed range and shows or hides a hint TextView. It then calls zhizuo() so
 * the start button's look follows the width/height hint, and width and height edits also resize
 * the preview through updateImage(). The hint views' visibility is the state the watchers share:
 * the start button's click handler and zhizuo() both read the width/height hint instead of
 * checking the numbers again. The file-size and DPI hints are shown or hidden but do not gate the
 * start button.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.utils.MyUtils

/**
 * Holds no fields; every read goes through findViewById, so each check sees the text the fields
 * hold at the moment it runs.
 */
class PhotoZiDingYiActivity : BaseActivity<BasePresent>() {

    /**
     * Gives BaseActivity a plain BasePresent; no code in this screen calls into the presenter.
     */
    override fun createPresenter(): BasePresent? {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_zidingyi)

        // Sizes the top spacer to the status bar height so the content starts below it.
        var notchHeight = MyUtils.getStatusBarHeight(this);
        findViewById<View>(R.id.layout_status_height).layoutParams.height = notchHeight
        findViewById<ImageView>(R.id.activity_photo_zidingyi_back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Starts the detail screen only when the width/height hint is hidden and both fields hold
        // text; otherwise the tap does nothing. The file-size and DPI fields are neither read nor
        // passed on.
        findViewById<LinearLayout>(R.id.activity_photo_zidingyi_start).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (findViewById<TextView>(R.id.activity_photo_zidingyi_cicun_tishi).visibility == View.GONE){
                    if (findViewById<EditText>(R.id.activity_photo_zidingyi_width).text.length > 0 && findViewById<EditText>(R.id.activity_photo_zidingyi_height).text.length > 0){
                        var intent = Intent(this@PhotoZiDingYiActivity,PhotoSizeDetailActivity::class.java)
                        intent.putExtra("name","自定义寸照")
                        // Passes the size as typed, so a width of 500 and a height of 400 give
                        // "500x400px".
                        intent.putExtra("px",findViewById<EditText>(R.id.activity_photo_zidingyi_width).text.toString()+"x"+findViewById<EditText>(R.id.activity_photo_zidingyi_height).text.toString()+"px")
                        intent.putExtra("size","")
                        startActivity(intent)
                        // Finishing here means backing out of the detail screen does not come back
                        // to this form.
                        finish()
                    }
                }
            }
        })
        // Starts the preview at 520x756 pixels, the same size the width and height watchers
        // restore when either field is cleared.
        var layoutParams = findViewById<RelativeLayout>(R.id.activity_photo_zidingyi_image_layout).layoutParams
        layoutParams.width = 520
        layoutParams.height = 756
        findViewById<RelativeLayout>(R.id.activity_photo_zidingyi_image_layout).layoutParams = layoutParams

        // For one edit, onTextChanged runs before afterTextChanged, so clearing the width first
        // resets the preview and restyles the button, and only then hides the size hint.
        findViewById<EditText>(R.id.activity_photo_zidingyi_width)?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length == 0){
                    findViewById<TextView>(R.id.activity_photo_zidingyi_cicun_tishi).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length > 0){
                    // Every branch below shows the hint, so an out-of-range width shows it
                    // whatever the height holds. Typing 500 passes through 5 and 50, both below
                    // 100, so the hint stays until the third digit.
                    if (s!!.toString().toInt() < 100 || s!!.toString().toInt() > 1000){
                        if (findViewById<EditText>(R.id.activity_photo_zidingyi_height).text.length > 0){
                            if (findViewById<EditText>(R.id.activity_photo_zidingyi_height).text.toString().toInt() < 100 || findViewById<EditText>(R.id.activity_photo_zidingyi_height).text.toString().toInt() > 1000){
                                findViewById<TextView>(R.id.activity_photo_zidingyi_cicun_tishi).visibility = View.VISIBLE
                            }else{
                                findViewById<TextView>(R.id.activity_photo_zidingyi_cicun_tishi).visibility = View.VISIBLE
                            }
                        }else{
                            findViewById<TextView>(R.id.activity_photo_zidingyi_cicun_tishi).visibility = View.VISIBLE
                        }
                    }else{
                        if (s!!.length > 0 && findViewById<EditText>(R.id.activity_photo_zidingyi_height).text.length > 0){
                            // Resizes the preview whenever both fields hold text, without checking
                            // the height's range. A width of 300 and a height of 400 make it
                            // 300x400 pixels, and a height of 50 would make it 300x50.
                            updateImage(s!!.toString().toInt(),findViewById<EditText>(R.id.activity_photo_zidingyi_height).text.toString().toInt())
                        }
                        // The hint stays while the height holds an out-of-range value.
                        val height = findViewById<EditText>(R.id.activity_photo_zidingyi_height).text.toString()
                        findViewById<TextView>(R.id.activity_photo_zidingyi_cicun_tishi).visibility = if (height.isNotEmpty() && (height.toInt() < 100 || height.toInt() > 1000)) View.VISIBLE else View.GONE
                    }
                }else{
                    // An empty width restores the default 520x756 preview, whatever the height
                    // holds.
                    updateImage(520,756)
                }
                // Runs after the hint has been updated for this edit, so zhizuo() reads the new
                // visibility.
                zhizuo()
            }
        })
        // Mirrors the width watcher with the roles swapped: the same 100 to 1000 range, the same
        // hint and the same preview reset on clear.
        findViewById<EditText>(R.id.activity_photo_zidingyi_height)?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length == 0){
                    findViewById<TextView>(R.id.activity_photo_zidingyi_cicun_tishi).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length > 0){
                    if (s!!.toString().toInt() < 100 || s!!.toString().toInt() > 1000){
                        if (findViewById<EditText>(R.id.activity_photo_zidingyi_width).text.length > 0){
                            if (findViewById<EditText>(R.id.activity_photo_zidingyi_width).text.toString().toInt() < 100 || findViewById<EditText>(R.id.activity_photo_zidingyi_width).text.toString().toInt() > 1000){
                                findViewById<TextView>(R.id.activity_photo_zidingyi_cicun_tishi).visibility = View.VISIBLE
                            }else{
                                findViewById<TextView>(R.id.activity_photo_zidingyi_cicun_tishi).visibility = View.VISIBLE
                            }
                        }else{
                            findViewById<TextView>(R.id.activity_photo_zidingyi_cicun_tishi).visibility = View.VISIBLE
                        }
                    }else{
                        if (s!!.length > 0 && findViewById<EditText>(R.id.activity_photo_zidingyi_width).text.length > 0){
                            updateImage(findViewById<EditText>(R.id.activity_photo_zidingyi_width).text.toString().toInt(),s!!.toString().toInt())
                        }
                        // Keeps the hint while the width is out of range, so correcting one field
                        // does not hide a hint the other field still needs.
                        val width = findViewById<EditText>(R.id.activity_photo_zidingyi_width).text.toString()
                        findViewById<TextView>(R.id.activity_photo_zidingyi_cicun_tishi).visibility = if (width.isNotEmpty() && (width.toInt() < 100 || width.toInt() > 1000)) View.VISIBLE else View.GONE
                    }
                }else{
                    updateImage(520,756)
                }
                zhizuo()
            }
        })

        // Watches the lower file-size bound. It shares one hint with the upper bound and accepts 5
        // to 2048.
        findViewById<EditText>(R.id.activity_photo_zidingyi_size_s)?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length == 0){
                    findViewById<TextView>(R.id.activity_photo_zidingyi_size_tishi).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty lower bound leaves the hint unchanged here; afterTextChanged hides it.
                if (s!!.length > 0){
                    if (s!!.toString().toInt() < 5 || s!!.toString().toInt() > 2048){
                        if (findViewById<EditText>(R.id.activity_photo_zidingyi_size_b).text.length > 0){
                            if (findViewById<EditText>(R.id.activity_photo_zidingyi_size_b).text.toString().toInt() < 5 || findViewById<EditText>(R.id.activity_photo_zidingyi_size_b).text.toString().toInt() > 2048){
                                findViewById<TextView>(R.id.activity_photo_zidingyi_size_tishi).visibility = View.VISIBLE
                            }else{
                                findViewById<TextView>(R.id.activity_photo_zidingyi_size_tishi).visibility = View.VISIBLE
                            }
                        }else{
                            findViewById<TextView>(R.id.activity_photo_zidingyi_size_tishi).visibility = View.VISIBLE
                        }
                    }else{
                        val sizeB = findViewById<EditText>(R.id.activity_photo_zidingyi_size_b).text.toString()
                        findViewById<TextView>(R.id.activity_photo_zidingyi_size_tishi).visibility = if (sizeB.isNotEmpty() && (sizeB.toInt() < 5 || sizeB.toInt() > 2048)) View.VISIBLE else View.GONE
                    }
                    // The order check runs after the range check and can only turn the hint on.
                    // With 100 here and 50 in the upper field, both are in range, so the hint is
                    // hidden above; then 100 > 50 shows it again.
                    if (findViewById<EditText>(R.id.activity_photo_zidingyi_size_b).text.length > 0){
                        if (s!!.toString().toInt() > findViewById<EditText>(R.id.activity_photo_zidingyi_size_b).text.toString().toInt()){
                            findViewById<TextView>(R.id.activity_photo_zidingyi_size_tishi).visibility = View.VISIBLE
                        }
                    }
                }
                // zhizuo() does not read this hint, so file-size errors never grey out the start
                // button.
                zhizuo()
            }
        })
        // Watches the upper file-size bound with the same 5 to 2048 range and the reverse order
        // check.
        findViewById<EditText>(R.id.activity_photo_zidingyi_size_b)?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length == 0){
                    findViewById<TextView>(R.id.activity_photo_zidingyi_size_tishi).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s!!.length > 0){
                    if (s!!.toString().toInt() < 5 || s!!.toString().toInt() > 2048){
                        if (findViewById<EditText>(R.id.activity_photo_zidingyi_size_s).text.length > 0){
                            if (findViewById<EditText>(R.id.activity_photo_zidingyi_size_s).text.toString().toInt() < 5 || findViewById<EditText>(R.id.activity_photo_zidingyi_size_s).text.toString().toInt() > 2048){
                                findViewById<TextView>(R.id.activity_photo_zidingyi_size_tishi).visibility = View.VISIBLE
                            }else{
                                findViewById<TextView>(R.id.activity_photo_zidingyi_size_tishi).visibility = View.VISIBLE
                            }
                        }else{
                            findViewById<TextView>(R.id.activity_photo_zidingyi_size_tishi).visibility = View.VISIBLE
                        }
                    }else{
                        val sizeS = findViewById<EditText>(R.id.activity_photo_zidingyi_size_s).text.toString()
                        findViewById<TextView>(R.id.activity_photo_zidingyi_size_tishi).visibility = if (sizeS.isNotEmpty() && (sizeS.toInt() < 5 || sizeS.toInt() > 2048)) View.VISIBLE else View.GONE
                    }
                    if (findViewById<EditText>(R.id.activity_photo_zidingyi_size_s).text.length > 0){
                        // Shows the hint when this upper bound is below the lower one, for example
                        // 50 against 100. Equal values pass.
                        if (s!!.toString().toInt() < findViewById<EditText>(R.id.activity_photo_zidingyi_size_s).text.toString().toInt()){
                            findViewById<TextView>(R.id.activity_photo_zidingyi_size_tishi).visibility = View.VISIBLE
                        }
                    }
                }
                zhizuo()
            }
        })

        // The DPI field checks only its own value against 72 to 600 and has a hint of its own.
        findViewById<EditText>(R.id.activity_photo_zidingyi_size_dpi)?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (s!!.length == 0){
                    findViewById<TextView>(R.id.activity_photo_zidingyi_dpi_tishi).visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty DPI leaves the hint as it is; afterTextChanged hides it.
                if (s!!.length > 0){
                    if (s!!.toString().toInt() < 72 || s!!.toString().toInt() > 600){
                        findViewById<TextView>(R.id.activity_photo_zidingyi_dpi_tishi).visibility = View.VISIBLE
                    }else{
                        findViewById<TextView>(R.id.activity_photo_zidingyi_dpi_tishi).visibility = View.GONE
                    }
                }
                zhizuo()
            }
        })
    }

    /**
     * Sets the preview container's size in pixels. Assigning the params back through
     * setLayoutParams makes the view lay out again, which changing their fields alone would not
     * do.
     */
    fun updateImage(width:Int,height:Int){
        var layoutParams = findViewById<RelativeLayout>(R.id.activity_photo_zidingyi_image_layout).layoutParams
        layoutParams.width = width
        layoutParams.height = height
        findViewById<RelativeLayout>(R.id.activity_photo_zidingyi_image_layout).layoutParams = layoutParams
    }

    /**
     * Styles the start button as disabled when the width/height hint is visible or either field is
     * empty, and as enabled otherwise. It only changes the button's look; the click handler
     * repeats its own check before starting the detail screen.
     */
    fun zhizuo(){
        if (findViewById<TextView>(R.id.activity_photo_zidingyi_cicun_tishi).visibility == View.VISIBLE){
            findViewById<LinearLayout>(R.id.activity_photo_zidingyi_start).setBackgroundResource(R.drawable.btn_ecebf1_bg_15)
            findViewById<TextView>(R.id.activity_photo_zidingyi_start_tx).setTextColor(Color.parseColor("#C9C7D5"))
        }else{
            if (findViewById<EditText>(R.id.activity_photo_zidingyi_width).text.length > 0 && findViewById<EditText>(R.id.activity_photo_zidingyi_height).text.length > 0){
                findViewById<LinearLayout>(R.id.activity_photo_zidingyi_start).setBackgroundResource(R.drawable.bg_4159d9_15)
                findViewById<TextView>(R.id.activity_photo_zidingyi_start_tx).setTextColor(Color.parseColor("#ffffff"))
            }else{
                findViewById<LinearLayout>(R.id.activity_photo_zidingyi_start).setBackgroundResource(R.drawable.btn_ecebf1_bg_15)
                findViewById<TextView>(R.id.activity_photo_zidingyi_start_tx).setTextColor(Color.parseColor("#C9C7D5"))
            }
        }
    }
}
