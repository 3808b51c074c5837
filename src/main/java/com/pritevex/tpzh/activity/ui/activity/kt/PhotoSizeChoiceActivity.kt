/*
 * Shows a chooser of photo sizes in three groups, one per tab. onCreate pairs the parallel name,
 * size and pixel lists into PhotoSizeBean lists, shows the first group, and then swaps groups when
 * a tab is selected or the radio group changes. updateList builds a new adapter each time it is
 * called, and tapping a row opens the custom or detail screen with the row's values. The first tab
 * is styled as selected in getTabView, which matches the first group being shown at start.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.PhotoSizeBean
import com.pritevex.tpzh.utils.MyUtils
import com.pritevex.tpzh.widget.MyRecyclerViewDivider
import com.pritevex.tpzh.widget.TabLayout
import kotlinx.android.synthetic.main.activity_photo_size_choice.*

/**
 * 证件照尺寸选择Activity
 */

class PhotoSizeChoiceActivity: BaseActivity<BasePresent>(){

    // Holds whichever adapter updateList built last. It is replaced on every tab or radio change,
    // not refilled.
    var mAdapter:BaseQuickAdapter<PhotoSizeBean,BaseViewHolder>? = null
    // Tab titles in tab order. A tab's position (0, 1 or 2) is what onTabSelected uses to choose
    // putongList, remenList or zidingyiList.
    var originList: MutableList<String> = mutableListOf("普通寸照","热门寸照","自定义寸照")

    // Parallel lists: entry i of the name, size and pixel lists together make one row. The build
    // loop indexes the size and pixel lists by name position, so each must be at least as long as
    // the name list (8 here), or the loop throws IndexOutOfBoundsException.
    var putongNameList:MutableList<String> = mutableListOf("小一寸照","一寸照","大一寸照","小二寸照","二寸照",
                                                                    "大二寸照","三寸照","四寸照")
    var putongSizeList:MutableList<String> = mutableListOf("22x32mm","25x35mm","33x48mm","35x45mm","35x49mm"
                                                                   ,"35x53mm","55x84mm","76x100mm")
    var putongPXList:MutableList<String> = mutableListOf("260x378px","295x413px","390x567px","413x531px",
                                                                   "413x579px","413x626px","650x992px","898x1181px")

    // Same parallel rule as the first group, with four entries in each list.
    var reMenNameList:MutableList<String> = mutableListOf("身份证","驾驶证","四六级考试","日本护照")
    var reMenSizeList:MutableList<String> = mutableListOf("26x32mm","22x32mm","20x27mm","45x45mm")
    var reMenPXList:MutableList<String> = mutableListOf("358x441px","260x379px","240x320px","531x531px")

    // This single name is also the value the row click handler compares against to send the user
    // to PhotoZiDingYiActivity.
    var zidingyiNameList:MutableList<String> = mutableListOf("自定义寸照")
    var zidingyiSizeList:MutableList<String> = mutableListOf("个性化定制")
    var zidingyiPXList:MutableList<String> = mutableListOf("")


    override fun createPresenter() = BasePresent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_size_choice)
        // Sets the spacer view's height to the value MyUtils.getStatusBarHeight returns.
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)

        activity_photo_size_choice_back.setOnClickListener {
            finish()
        }

        // Adds one tab per title, then reads the tab back by the same index to attach its custom
        // view. The tab count and order therefore follow originList.
        for ((index, it) in originList.withIndex()) {
            activity_photo_size_choice_tab_layout.addTab(activity_photo_size_choice_tab_layout.newTab())
            val tab = activity_photo_size_choice_tab_layout.getTabAt(index)
            tab?.customView = getTabView(index, it)
        }

        var mList:MutableList<PhotoSizeBean> = mutableListOf()

        var putongList:MutableList<PhotoSizeBean> = mutableListOf()
        var remenList:MutableList<PhotoSizeBean> = mutableListOf()
        var zidingyiList:MutableList<PhotoSizeBean> = mutableListOf()
        val layoutManager = LinearLayoutManager(this)
        activity_photo_size_choice_rv.layoutManager = layoutManager
        // Adds a 1dp divider in the theme_bg colour between rows.
        activity_photo_size_choice_rv.addItemDecoration(MyRecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL,
                ConvertUtils.dp2px(1f), ContextCompat.getColor(this,R.color.theme_bg)))


        // Builds one bean per name. For example, index 1 pairs the second name with "25x35mm" and
        // "295x413px".
        for ((index, it) in putongNameList.withIndex()) {
            val bean = PhotoSizeBean()
            bean.name = it
            bean.size = putongSizeList[index]
            bean.px = putongPXList[index]
            putongList.add(bean)
        }

        for ((index, it) in reMenNameList.withIndex()) {
            val bean = PhotoSizeBean()
            bean.name = it
            bean.size = reMenSizeList[index]
            bean.px = reMenPXList[index]
            remenList.add(bean)
        }

        for ((index, it) in zidingyiNameList.withIndex()) {
            val bean = PhotoSizeBean()
            bean.name = it
            bean.size = zidingyiSizeList[index]
            bean.px = zidingyiPXList[index]
            zidingyiList.add(bean)
        }

        // Shows the first group, which matches tab 0 being styled as selected in getTabView.
        updateList(putongList)

        activity_photo_size_choice_tab_layout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Restores the unselected style that getTabView gives tabs 1 and 2: 14sp text and the
            // default typeface.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val tabView = tab!!.customView
                val layout_tab_view_text = tabView!!.findViewById<TextView>(R.id.layout_tab_view_text)
                layout_tab_view_text.textSize = 14f
                layout_tab_view_text.typeface = Typeface.DEFAULT
            }

            // Enlarges and bolds the chosen tab, then swaps in the group whose index matches the
            // tab position.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tabView = tab!!.customView
                val layout_tab_view_text = tabView!!.findViewById<TextView>(R.id.layout_tab_view_text)
                layout_tab_view_text.textSize = 16f
                layout_tab_view_text.typeface = Typeface.DEFAULT_BOLD
                when(tab.position){
                    0 ->{
                        updateList(putongList)
                    }
                    1->{
                        updateList(remenList)
                    }
                    2->{
                        updateList(zidingyiList)
                    }
                }
            }

        })

        // A second way to switch groups. Only the two checked ids shown here change the list; any
        // other id leaves the current one in place.
        activity_photo_size_choice_radiogroup.setOnCheckedChangeListener { radioGroup, id ->
            when(id){
                R.id.activity_photo_size_choice_putong ->{
                    updateList(putongList)
                }

                R.id.activity_photo_size_choice_remeng ->{
                    updateList(remenList)
                }

                else ->{

                }
            }
        }

    }

    // Each call binds a fresh adapter to the given list and sets it on the RecyclerView. This
    // replaces the previous adapter rather than updating its data.
    fun updateList(list:MutableList<PhotoSizeBean>){
        mAdapter = object : BaseQuickAdapter<PhotoSizeBean, BaseViewHolder>(R.layout.item_photo_size_list,list){
            // Fills the name, size and pixel text views for each row and attaches that row's click
            // listener.
            override fun convert(helper: BaseViewHolder?, item: PhotoSizeBean?) {
                val name = helper?.getView<TextView>(R.id.item_photo_size_list_name)
                name!!.text = item?.name
                helper?.setText(R.id.item_photo_size_list_size,item?.size)
                helper?.setText(R.id.item_photo_size_list_px,item?.px)

                helper?.itemView?.setOnClickListener {
                    // Routes rows by exact name match. Both branches pass the same three extras,
                    // "name", "px" and "size", then finish this screen so it does not stay behind
                    // the opened one.
                    if(item?.name == "自定义寸照"){
                        val intent = Intent(this@PhotoSizeChoiceActivity,PhotoZiDingYiActivity::class.java)
                        intent.putExtra("name",item.name)
                        intent.putExtra("px",item.px)
                        intent.putExtra("size",item.size)
                        startActivity(intent)
                        finish()
                    }else {
                        val intent = Intent(this@PhotoSizeChoiceActivity,PhotoSizeDetailActivity::class.java)
                        intent.putExtra("name",item?.name)
                        intent.putExtra("px",item?.px)
                        intent.putExtra("size",item?.size)
                        startActivity(intent)
                        finish()
                    }
                }
            }

        }
        activity_photo_size_choice_rv.adapter = mAdapter
    }

    // Inflates the tab layout with no parent view and applies the text style for the tab's index.
    // Index 0 gets bold 16sp text and indexes 1 and 2 get 14sp; all three use the same colour
    // state list.
    @SuppressLint("WrongConstant")
    fun getTabView(index:Int,string:String): View {

        val inflate = LayoutInflater.from(this).inflate(R.layout.activity_photo_size_layout_tab_view, null)
        var layout_tab_view_text = inflate.findViewById<TextView>(R.id.layout_tab_view_text)
        when(index){
            0 -> {
                layout_tab_view_text.typeface = Typeface.DEFAULT_BOLD
                layout_tab_view_text.textSize = 16f
                layout_tab_view_text.setTextColor(ContextCompat.getColorStateList(this,R.color.photo_size_tab_select_text_color))
            }
            1 ->{
                layout_tab_view_text.textSize = 14f
                layout_tab_view_text.setTextColor(ContextCompat.getColorStateList(this,R.color.photo_size_tab_select_text_color))
            }

            2 ->{
                layout_tab_view_text.textSize = 14f
                layout_tab_view_text.setTextColor(ContextCompat.getColorStateList(this,R.color.photo_size_tab_select_text_color))
            }
        }
        // The title is set after the style, for every index, including any index outside 0 to 2.
        layout_tab_view_text.text = string
        return inflate
    }
}
