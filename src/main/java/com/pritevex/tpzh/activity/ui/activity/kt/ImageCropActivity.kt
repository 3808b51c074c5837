/*
 * Lets the user choose a crop region on a bitmap decoded from a file path passed in the launching
 * intent, then crops the image, shows the result and saves it. onCreate wires up the tab bar, the
 * crop view callbacks, two size fields, a radio group of preset ratios and the buttons; init
 * builds a horizontal list of the same ratios. The first size callbacks from CropImageView fix the
 * bounds (widthImage, heightImage) and the square default (morenWidth, morenHeight). Every later
 * preset, label update and validation reads those values, and each path ends in setDrawable on the
 * crop view plus a new size label. Saving needs a non-empty token and VIP status before
 * getZhuanHuan crops and stores the file. The network helpers at the end use RxJava chains that
 * turn request errors into empty beans.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.BaseSocketBean
import com.pritevex.tpzh.bean.FileCountBean
import com.pritevex.tpzh.bean.FileInForBean
import com.pritevex.tpzh.bean.ServiceAddressBean
import com.pritevex.tpzh.bean.TitleSelectBean
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.MyLogUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import com.pritevex.tpzh.utils.imageucrop.CropImageView
import com.pritevex.tpzh.widget.MyRecyclerViewDivider
import com.pritevex.tpzh.widget.TabLayout
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_image_crop.*

class ImageCropActivity : BaseActivity<BasePresent>() {
    // Parsed from the JSON in the "data" extra; its path is the file decoded into bm.
    var mBean: FileInForBean? = null
    var title = ""
    var pwd = ""
    var size = "70"
    var type = ""
    var menuList = mutableListOf<String>("按比例", "自由比例")
    // Source bitmap, decoded once in onCreate and passed to every setDrawable call; onBitmapSize
    // dereferences it with !!, so it relies on the decode having produced a bitmap.
    var bm: Bitmap? = null
    // Counts the first onBitmapSize callbacks. Once it reaches 2, later callbacks no longer reset
    // the defaults.
    var isFirstNum = 0
    // Set by the focus listeners. The width TextWatcher acts only while this is true, so text that
    // code writes while the field is unfocused is ignored.
    var widthFocus = false
    var heightFocus = false
    // Upper limits for typed sizes and for the displayed crop size, copied from the callback's
    // width and height during the first onBitmapSize calls; they stay at 100 until then.
    var widthImage = 100
    var heightImage = 100
    // Side of the default square crop. onBitmapSize always writes the same value to both fields,
    // so the presets can treat them as equal: 1:2 halves the width and 2:1 halves the height.
    var morenWidth = 100
    var morenHeight = 100
    // Labels for the ratio list built in init. Their order fixes the position-to-ratio mapping
    // used in both convert and the item click handler: 0 is 1:1 and 4 is 16:9.
    var biliList = mutableListOf("1:1", "1:2", "2:1", "9:16", "16:9")
    // One TitleSelectBean per label; after any click exactly one has isCheck set, and that row is
    // drawn highlighted.
    var biliSelectList = mutableListOf<TitleSelectBean>()
    var mAdapter: BaseQuickAdapter<TitleSelectBean, BaseViewHolder>? = null
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_crop)
        // Sizes the spacer view to the status bar height.
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        // Reads the extras "data" (JSON), "title", "password" and "type"; title and type are
        // passed on to showZhOkDialog after saving.
        mBean = Gson().fromJson(intent.getStringExtra("data"), FileInForBean::class.java)
        title = intent.getStringExtra("title")
        pwd = intent.getStringExtra("password")
        type = intent.getStringExtra("type")
        bm = BitmapFactory.decodeFile(mBean?.path)
        // Tabs are added in menuList order, so position 0 is the ratio panel and position 1 is the
        // free-size panel; the text watchers rely on this when they test selectedTabPosition == 1.
        menuList.forEach {
            activity_image_crop_tab_layout.addTab(activity_image_crop_tab_layout.newTab().setText(it))
        }

        activity_image_crop_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Branches match on the tab text, so the literals here must stay identical to the
                // entries in menuList.
                when (tab!!.text.toString()) {
                    "按比例" -> {
                        activity_image_crop_anbili.visibility = View.VISIBLE
                        activity_image_crop_ziyoubili.visibility = View.GONE
                    }
                    "自由比例" -> {
                        // Clears both fields when free mode is entered; the empty text fails the
                        // watchers' length check, so no crop is applied.
                        activity_image_crop_width.setText("")
                        activity_image_crop_height.setText("")
                        activity_image_crop_ziyoubili.visibility = View.VISIBLE
                        activity_image_crop_anbili.visibility = View.GONE
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Tapping the tab that is already selected toggles its own panel between shown and
            // hidden and leaves the other panel alone.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                when (tab!!.text.toString()) {
                    "按比例" -> {
                        if (activity_image_crop_anbili.visibility == View.GONE) {
                            activity_image_crop_anbili.visibility = View.VISIBLE
                        }else{
                            activity_image_crop_anbili.visibility = View.GONE
                        }
                    }
                    "自由比例" -> {
                        if (activity_image_crop_ziyoubili.visibility == View.GONE) {
                            activity_image_crop_ziyoubili.visibility = View.VISIBLE
                        }else{
                            activity_image_crop_ziyoubili.visibility = View.GONE
                        }
                    }
                }
            }

        })
        activity_image_crop_image.setOnBitmapSizeListener(object : CropImageView.OnBitmapSizeListener {
            override fun onBitmapSize(width: Int, height: Int) {
                // Default crop size is taken from the first two callbacks only
                if (isFirstNum < 2) {
                    isFirstNum++
                    if (bm!!.width > bm!!.height) {
                        activity_image_crop_image.setDrawable(bm, bm!!.height, bm!!.height)
                        activity_image_crop_text.text = "当前宽*高：${height.toString()}*${height.toString()}"
                        morenWidth = height
                        morenHeight = height
                    } else {
                        activity_image_crop_image.setDrawable(bm, bm!!.width, bm!!.width)
                        activity_image_crop_text.text = "当前宽*高：${width.toString()}*${width.toString()}"
                        morenWidth = width
                        morenHeight = width
                    }
                    // Hints show the full reported width and height, which are also the largest
                    // values the watchers and panduan accept.
                    activity_image_crop_width.hint = "" + width.toString()
                    activity_image_crop_height.hint = "" + height.toString()
                    widthImage = width
                    heightImage = height
                }
            }
        })
        activity_image_crop_image.setOnCropSizeListener(object : CropImageView.OnCropSizeListener {
            override fun onCropSize(width: Int, height: Int) {
                // A manual drag no longer matches a preset, so the radio selection is dropped.
                // clearCheck reaches the radio listener with checkedId -1, which matches no
                // branch, so no preset is reapplied.
                activity_image_crop_xz_radiogroup.clearCheck()
                var w = width
                var h = height
                // Clamps the label only: with widthImage 1000, a reported width of 1200 shows as
                // 1000 and a reported 3 shows as 5. The crop view's own rectangle is not changed
                // here.
                if (width > widthImage) {
                    w = widthImage
                }
                if (height > heightImage) {
                    h = heightImage
                }
                if (w < 5) {
                    w = 5
                }
                if (h < 5) {
                    h = 5
                }
                activity_image_crop_text.text = "当前宽*高：${w.toString()}*${h.toString()}"

            }
        })
        activity_image_crop_width.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Runs only while the width field has focus, the free-size tab is selected and the
                // text is non-empty.
                if (widthFocus) {
                    if (activity_image_crop_tab_layout.selectedTabPosition == 1 && s.toString().length > 0) {
                        // Only the upper limit of the width is checked here. The minimum of 5 and
                        // the height range are left to panduan once the height field is also
                        // filled.
                        if (s.toString().toInt() > widthImage) {
                            MyToastUtils.showToast("宽不能超过${widthImage.toString()}")
                        } else {
                            if (activity_image_crop_height.text.toString().length > 0) {
                                if (panduan()) {
                                    activity_image_crop_xz_radiogroup.clearCheck()
                                    val width = activity_image_crop_width.text.toString().toInt()
                                    val height = activity_image_crop_height.text.toString().toInt()
                                    activity_image_crop_text.text = "当前宽*高：${width.toString()}*${height.toString()}"
                                    // The new thread only posts a Runnable, and the post queues
                                    // setDrawable on the UI thread, where view changes must run.
                                    // width and height are captured vals, so the queued call uses
                                    // the values just validated.
                                    Thread(Runnable {
                                        activity_image_crop_image.post(Runnable {
                                            activity_image_crop_image.setDrawable(bm, width, height)
                                        })
                                    }).start()
                                }
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        activity_image_crop_width.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                // Feeds widthFocus for the width TextWatcher.
                widthFocus = hasFocus

            }
        })
        activity_image_crop_height.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                // Feeds heightFocus for the height TextWatcher.
                heightFocus = hasFocus
            }
        })
        // Mirrors the width watcher with the roles swapped: it needs height focus, checks the
        // height against heightImage, and waits for a non-empty width before calling panduan.
        activity_image_crop_height.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (heightFocus) {
                    if (activity_image_crop_tab_layout.selectedTabPosition == 1 && s.toString().length > 0) {
                        if (s.toString().toInt() > heightImage) {
                            MyToastUtils.showToast("高不能超过${heightImage.toString()}")
                        } else {
                            if (activity_image_crop_width.text.toString().length > 0) {
                                if (panduan()) {
                                    activity_image_crop_xz_radiogroup.clearCheck()
                                    val width = activity_image_crop_width.text.toString().toInt()
                                    val height = activity_image_crop_height.text.toString().toInt()
                                    activity_image_crop_text.text = "当前宽*高：${width.toString()}*${height.toString()}"
                                    Thread(Runnable {
                                        activity_image_crop_image.post(Runnable {
                                            activity_image_crop_image.setDrawable(bm, width, height)
                                        })
                                    }).start()
                                }
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        activity_image_crop_sure.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Unlike the watchers, the confirm button works in either tab; it needs both
                // fields filled, then panduan checks the ranges.
                if (activity_image_crop_width.text.length == 0 || activity_image_crop_height.text.length == 0) {
                    Toast.makeText(this@ImageCropActivity, "请输入裁剪宽高", Toast.LENGTH_SHORT).show()
                } else {
                    if (panduan()) {
                        activity_image_crop_xz_radiogroup.clearCheck()
                        val width = activity_image_crop_width.text.toString().toInt()
                        val height = activity_image_crop_height.text.toString().toInt()
                        activity_image_crop_text.text = "当前宽*高：${width.toString()}*${height.toString()}"
                        Thread(Runnable {
                            activity_image_crop_image.post(Runnable {
                                activity_image_crop_image.setDrawable(bm, width, height)
                            })
                        }).start()
                    }
                }
            }
        })
        activity_image_crop_save.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val p0 = mApp.token
                // An empty token opens the login dialog, and a non-VIP user is sent to
                // OpenVipActivity.
                if (p0?.length!! > 0) {
                    // isVip is compared as the string "1"; any other value counts as not VIP.
                    if (App.isVip == "1") {
                        // The dialog shown here is closed by the dismissDialog at the end of
                        // getZhuanHuan, which runs synchronously within this click.
                        showDialog()
                        getZhuanHuan()
                    } else {
                        var intent = Intent(this@ImageCropActivity, OpenVipActivity::class.java)
                        startActivity(intent)
                    }
                } else {
                    showloginDialog()
                }
            }
        })
        activity_image_crop_xz_radiogroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                var radio: RadioButton? = group!!.findViewById(checkedId)
                // Presets read morenWidth and morenHeight rather than the typed sizes. With
                // defaults of 1080, 16:9 gives 1080 wide by cal(16, 9, 1080, 1080) = 603 high.
                when (checkedId) {
                    R.id.activity_image_crop_xz_16bi9 -> {
                        activity_image_crop_image.setDrawable(
                            bm,
                            morenWidth,
                            cal(16, 9, morenWidth, morenHeight)
                        )
                        activity_image_crop_text.text =
                            "当前宽*高：${morenWidth}*${cal(16, 9, morenWidth, morenHeight)}"
                    }
                    R.id.activity_image_crop_xz_1bi1 -> {
                        activity_image_crop_image.setDrawable(bm, morenWidth, morenHeight)
                        activity_image_crop_text.text = "当前宽*高：${morenWidth.toString()}*${morenHeight.toString()}"
                    }
                    R.id.activity_image_crop_xz_1bi2 -> {
                        activity_image_crop_image.setDrawable(bm, morenWidth / 2, morenHeight)
                        activity_image_crop_text.text =
                            "当前宽*高：${(morenWidth / 2).toString()}*${morenHeight.toString()}"
                    }
                    R.id.activity_image_crop_xz_2bi1 -> {
                        activity_image_crop_image.setDrawable(bm, morenWidth, morenHeight / 2)
                        activity_image_crop_text.text =
                            "当前宽*高：${morenWidth.toString()}*${(morenHeight / 2).toString()}"
                    }
                    // 9:16 reuses cal with its arguments swapped, giving a tall crop: defaults of
                    // 1080 give 603 wide by 1080 high. The label prints morenHeight, which equals
                    // morenWidth.
                    R.id.activity_image_crop_xz_9bi16 -> {
                        activity_image_crop_image.setDrawable(
                            bm,
                            cal(16, 9, morenHeight, morenWidth),
                            morenWidth
                        )
                        activity_image_crop_text.text =
                            "当前宽*高：${cal(16, 9, morenHeight, morenWidth)}*${morenHeight.toString()}"
                    }
                }
            }

        })
        activity_image_crop_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Closes the screen without saving anything.
                finish()
            }
        })
        // Runs after the tabs and listeners are set up. init appends to biliSelectList, so a
        // second call would duplicate the ratio entries.
        init()
    }

    fun init() {
        biliList.forEachIndexed { i, value ->
            var bean = TitleSelectBean()
            bean.title = value
            // Only the first entry (1:1) starts highlighted; no crop is applied for it until an
            // item is clicked.
            if (i == 0) {
                bean.isCheck = true
            }
            biliSelectList.add(bean)
        }
        var manager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        activity_image_crop_anbili_rv.layoutManager = manager
        activity_image_crop_anbili_rv.addItemDecoration(
            MyRecyclerViewDivider(
                this,
                1,
                dpTopx(7),
                Color.parseColor("#ffffff")
            )
        )
        // The adapter holds biliSelectList itself, so the isCheck changes made in the click
        // handler show up after notifyDataSetChanged.
        mAdapter = object :
            BaseQuickAdapter<TitleSelectBean, BaseViewHolder>(R.layout.item_image_crop_bili_list, biliSelectList) {
            override fun convert(holder: BaseViewHolder?, item: TitleSelectBean?) {
                holder?.setText(R.id.item_image_crop_bili_list_text, item?.title)
                var text = holder?.getView<TextView>(R.id.item_image_crop_bili_list_text)
                var view1bi1 = holder?.getView<View>(R.id.item_image_crop_bili_list_1bi1)
                var view1bi2 = holder?.getView<View>(R.id.item_image_crop_bili_list_1bi2)
                var view2bi1 = holder?.getView<View>(R.id.item_image_crop_bili_list_2bi1)
                var view9bi16 = holder?.getView<View>(R.id.item_image_crop_bili_list_9bi16)
                var view16bi9 = holder?.getView<View>(R.id.item_image_crop_bili_list_16bi19)
                var layout = holder?.getView<RelativeLayout>(R.id.item_image_crop_bili_list_layout)
                // The checked row gets the bg_3a89ff_10 background and white text; the others get
                // bg_f6f6f6_10 with #A4B2CC text.
                if (item!!.isCheck) {
                    layout!!.background = ActivityCompat.getDrawable(this@ImageCropActivity, R.drawable.bg_3a89ff_10)
                    text!!.setTextColor(Color.parseColor("#ffffff"))
                } else {
                    layout!!.background = ActivityCompat.getDrawable(this@ImageCropActivity, R.drawable.bg_f6f6f6_10)
                    text!!.setTextColor(Color.parseColor("#A4B2CC"))
                }
                // Each row shows exactly one of five shape views, chosen by its position, which
                // follows the biliList order.
                when (holder?.layoutPosition) {
                    0 -> {
                        view1bi1!!.visibility = View.VISIBLE
                        view1bi2!!.visibility = View.GONE
                        view2bi1!!.visibility = View.GONE
                        view9bi16!!.visibility = View.GONE
                        view16bi9!!.visibility = View.GONE
                    }
                    1 -> {
                        view1bi1!!.visibility = View.GONE
                        view1bi2!!.visibility = View.VISIBLE
                        view2bi1!!.visibility = View.GONE
                        view9bi16!!.visibility = View.GONE
                        view16bi9!!.visibility = View.GONE
                    }
                    2 -> {
                        view1bi1!!.visibility = View.GONE
                        view1bi2!!.visibility = View.GONE
                        view2bi1!!.visibility = View.VISIBLE
                        view9bi16!!.visibility = View.GONE
                        view16bi9!!.visibility = View.GONE
                    }
                    3 -> {
                        view1bi1!!.visibility = View.GONE
                        view1bi2!!.visibility = View.GONE
                        view2bi1!!.visibility = View.GONE
                        view9bi16!!.visibility = View.VISIBLE
                        view16bi9!!.visibility = View.GONE
                    }
                    4 -> {
                        view1bi1!!.visibility = View.GONE
                        view1bi2!!.visibility = View.GONE
                        view2bi1!!.visibility = View.GONE
                        view9bi16!!.visibility = View.GONE
                        view16bi9!!.visibility = View.VISIBLE
                    }
                }
                // The listener is set again on every bind and reads holder.layoutPosition at click
                // time, so it follows the row's current position rather than the one it had when
                // bound.
                holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Keeps single selection: the clicked position is marked and every other
                        // entry is unmarked.
                        biliSelectList.forEachIndexed { index, titleSelectBean ->
                            if (index == holder!!.layoutPosition) {
                                titleSelectBean.isCheck = true
                            } else {
                                titleSelectBean.isCheck = false
                            }
                        }
                        // Uses the same geometry as the matching radio group branches, so both
                        // controls produce identical crops for a given ratio.
                        when (holder!!.layoutPosition) {
                            0 -> {
                                activity_image_crop_image.setDrawable(bm, morenWidth, morenHeight)
                                activity_image_crop_text.text =
                                    "当前宽*高：${morenWidth.toString()}*${morenHeight.toString()}"
                            }
                            1 -> {
                                activity_image_crop_image.setDrawable(bm, morenWidth / 2, morenHeight)
                                activity_image_crop_text.text =
                                    "当前宽*高：${(morenWidth / 2).toString()}*${morenHeight.toString()}"
                            }
                            2 -> {
                                activity_image_crop_image.setDrawable(bm, morenWidth, morenHeight / 2)
                                activity_image_crop_text.text =
                                    "当前宽*高：${morenWidth.toString()}*${(morenHeight / 2).toString()}"
                            }
                            3 -> {
                                activity_image_crop_image.setDrawable(
                                    bm,
                                    cal(16, 9, morenHeight, morenWidth),
                                    morenWidth
                                )
                                activity_image_crop_text.text =
                                    "当前宽*高：${cal(16, 9, morenHeight, morenWidth)}*${morenHeight.toString()}"
                            }
                            4 -> {
                                activity_image_crop_image.setDrawable(
                                    bm,
                                    morenWidth,
                                    cal(16, 9, morenWidth, morenHeight)
                                )
                                activity_image_crop_text.text =
                                    "当前宽*高：${morenWidth}*${cal(16, 9, morenWidth, morenHeight)}"
                            }
                        }
                        // Rebinds every row, so the old highlight is cleared and the new one is
                        // drawn.
                        notifyDataSetChanged()
                    }
                })
            }
        }
        activity_image_crop_anbili_rv.adapter = mAdapter
    }

    override fun onResume() {
        super.onResume()
        // Umeng session tracking; each onResume call is paired with the onPause call below.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    // Scales num by bilih/biliw, doing the integer division first: cal(16, 9, 1080, 1080) is 9 *
    // (1080 / 16) = 9 * 67 = 603, whereas the exact value 1080 * 9 / 16 would be 607.5. Any num
    // below biliw gives 0.
    fun cal(biliw: Int, bilih: Int, num: Int, num1: Int): Int {
        var number = bilih * (num / biliw)
        return number
    }

    // Checks in a fixed order (width max, height max, width min, height min) and toasts only the
    // first failure. For example, width 3 with height 2000 and heightImage 1000 reports the height
    // limit. Both fields must hold integers; callers make sure neither is empty.
    fun panduan(): Boolean {
        if (activity_image_crop_width.text.toString().toInt() > widthImage) {
            Toast.makeText(this, "裁剪宽度不能大于${widthImage.toString()}", Toast.LENGTH_SHORT).show()
            return false
        } else if (activity_image_crop_height.text.toString().toInt() > heightImage) {
            Toast.makeText(this, "裁剪高度不能大于${heightImage.toString()}", Toast.LENGTH_SHORT).show()
            return false
        } else if (activity_image_crop_width.text.toString().toInt() < 5) {
            Toast.makeText(this, "裁剪宽度不能小于5", Toast.LENGTH_SHORT).show()
            return false
        } else if (activity_image_crop_height.text.toString().toInt() < 5) {
            Toast.makeText(this, "裁剪高度不能小于5", Toast.LENGTH_SHORT).show()
            return false
        } else {
            return true
        }
    }

    // Decodes the file at path into a BitmapDrawable; the decode happens on the calling thread.
    fun loadImage(path: String?): Drawable {
        var bitmap = BitmapFactory.decodeFile(path)
        val drawable = BitmapDrawable(bitmap)
        Log.d("test", "not null drawable")
        return drawable
    }

    /**
     * Crops the image shown in the crop view, shows the result and saves it locally.
     */
    fun getZhuanHuan() {
        // The cropped bitmap b1 is taken before the view is cleared with a null drawable of size
        // 0; the crop view is then hidden and image2 shows b1.
        val b1 = activity_image_crop_image.cropImage
        activity_image_crop_image.setDrawable(null, 0, 0)
        activity_image_crop_image.visibility = View.GONE
        activity_image_crop_image2.visibility = View.VISIBLE
        activity_image_crop_image2.setImageBitmap(b1)
        // saveBitmap returns a file name, which is joined to getSaveImagePath to form the full
        // path. saveLocalData stores that path under the current time in milliseconds with the tag
        // "imagecrop".
        val filename = MyUtils.saveBitmap(this@ImageCropActivity, b1)
        MyUtils.saveLocalData(
            System.currentTimeMillis().toString(),
            "imagecrop",
            MyUtils.getSaveImagePath() + filename
        )
        // Passes the type and title from the intent together with the saved path.
        showZhOkDialog(
            type,
            title,
            this@ImageCropActivity,
            MyUtils.getSaveImagePath() + filename
        )
        MyToastUtils.showToast("保存成功!已保存至${MyUtils.getSaveImagePath() + filename}")
        // Closes the dialog opened by the save click or by the request chains that lead here.
        dismissDialog()
    }

    // Registers a file record with the server, sending the file length as a string, the fixed
    // values "local" and "imagecrop", the channel, imei and token from mApp, the phone brand and
    // the package name. The response is not used.
    fun createRecord(key: String, name: String, path: String) {
        var appPackageName = AppUtils.getAppPackageName()
        val api = ApiManage.getApi()
        val number = FileUtils.getFileLength(path).toString()
        val channel = mApp.appChannel
        val imei = mApp.imei
        api.createFileRecord(key, name, "local", "imagecrop", number, channel, imei, mApp.token, MyUtils.getPhoneBrand(),appPackageName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                return@onErrorReturn BaseSocketBean()
            }
            .doOnNext {
            }
            .doOnError {
            }
            .subscribe()
    }

    // Sends a new status for the record identified by file_key; the result is only logged.
    fun upRecord(status: String?, file_key: String?) {
        ApiManage.getApi().upFileRecord(file_key, status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { return@onErrorReturn BaseSocketBean() }
            .doOnNext {
                MyLogUtils.d("upRecord", "更新结果的key1：" + "")
            }
            .doOnError {
                MyLogUtils.d("upRecord", "更新结果的key2：" + "")
            }
            .subscribe()
    }

    // Asks for today's usage count for this device's imei using fixed arguments, then continues to
    // getService only while the count is below App.VipDayCiShu.
    fun checkTodayCount() {
        val api = ApiManage.getApi()
        api.getCount(
            mApp.imei, "0", "0", "1", "1"
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                return@onErrorReturn FileCountBean()
            }
            .doOnNext(object : Consumer<FileCountBean> {
                override fun accept(bean: FileCountBean?) {
                    // Closes whatever dialog was showing before the call, whatever the response.
                    dismissDialog()
                    if (bean != null) {
                        if (bean.code == 1) {
                            // Below the daily limit a new dialog is opened for getService, whose
                            // callback dismisses it again; at or above the limit the limit hint
                            // dialog is shown.
                            if (bean.data < App.VipDayCiShu) {
                                showDialog()
                                getService()
                            } else {
                                showNumberHintDialog()
                            }
                        } else {
                            // A code other than 1 shows the server's msg.
                            MyToastUtils.showToast(bean?.msg)
                        }
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
            })
            .doOnError(object : Consumer<Throwable> {
                override fun accept(e: Throwable?) {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
            })
            .subscribe()
    }

    // Fetches the service address. A successful response with non-null data leads to getZhuanHuan,
    // which crops and saves on the device.
    fun getService() {
        ApiManage.getApi().getServiceAddress()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { return@onErrorReturn ServiceAddressBean() }
            .doOnNext(object : Consumer<ServiceAddressBean> {
                override fun accept(bean: ServiceAddressBean?) {
                    // Dismisses the dialog opened in checkTodayCount before any branch runs,
                    // including before getZhuanHuan.
                    dismissDialog()
                    if (bean != null) {
                        if (bean.code == 1) {
                            if (bean.data != null) {
                                getZhuanHuan()
                            } else {
                                MyToastUtils.showToast("获取转换地址失败!")
                            }
                        } else {
                            MyToastUtils.showToast(bean?.msg)
                        }
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
            })
            .doOnError(object : Consumer<Throwable> {
                override fun accept(e: Throwable?) {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
            })
            .subscribe()
    }
}
