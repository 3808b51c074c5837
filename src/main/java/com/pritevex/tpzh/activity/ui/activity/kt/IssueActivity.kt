/*
 * Help-center page. It first loads the list of question categories, then builds one tab and one
 * IssueListFragment per category. A ViewPager holds the fragments, and tab clicks and page swipes
 * stay in step through selectTab. fragments and the children of activity_issue_tabs share the same
 * index order.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.norritro.xixijinrong.activity.ui.fragment.kt.IssueListFragment
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.bean.TagTitleBean
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_issue.*

/**
 * 常见问题: one tab per help category (getTagTitle), each page an IssueListFragment listing that
 * category's questions (getTagList).
 */
class IssueActivity : BaseActivity<BasePresent>() {
    // Index i matches tab i and pager page i; it is filled only in initTabs.
    var fragments: MutableList<Fragment> = mutableListOf()

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_issue)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        activity_issue_back.setOnClickListener { finish() }
        // The dialog is dismissed in getTagTitle's result handler, on both success and failure.
        showDialog()
        getTagTitle()
    }

    fun getTagTitle() {
        // Runs on io and delivers on the main thread. Network errors become an empty TagTitleBean,
        // so the result handler always runs and shows the failure toast.
        ApiManage.getApi().getTagTitle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { TagTitleBean() }
            .doOnNext { bean ->
                dismissDialog()
                // Tabs are built only when code is 1 and the data list is non-empty.
                if (bean.code == 1 && bean.data != null && bean.data.size > 0) {
                    initTabs(bean.data)
                } else {
                    // The server's msg is shown when present; otherwise a fixed failure text.
                    MyToastUtils.showToast(if (bean.msg.isNullOrEmpty()) "获取问题分类失败!" else bean.msg)
                }
            }
            .subscribe()
    }

    fun initTabs(list: List<TagTitleBean.Data>) {
        list.forEachIndexed { index, item ->
            fragments.add(IssueListFragment.newInstance(item.id))
            // Each tab is a plain TextView; selectTab later casts every child of the tab strip
            // back to TextView.
            val tab = TextView(this)
            tab.text = item.title
            tab.textSize = 15f
            tab.gravity = Gravity.CENTER
            tab.setPadding(ConvertUtils.dp2px(14f), 0, ConvertUtils.dp2px(14f), 0)
            // index is captured per tab, so a click opens the matching pager page.
            tab.setOnClickListener { activity_issue_viewpager.currentItem = index }
            activity_issue_tabs.addView(tab, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        activity_issue_viewpager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Pages come straight from fragments, so their count and order follow the tabs.
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size
        }
        activity_issue_viewpager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Keeps the highlighted tab in step when the user swipes.
                selectTab(position)
            }
        })
        // Highlights the first tab directly, since the page-change listener does not fire for the
        // starting page.
        selectTab(0)
    }

    fun selectTab(position: Int) {
        for (i in 0 until activity_issue_tabs.childCount) {
            val tab = activity_issue_tabs.getChildAt(i) as TextView
            // The selected tab is blue and bold; all others are gray and normal.
            tab.setTextColor(ContextCompat.getColor(this, if (i == position) R.color.acc_blue else R.color.acc_gray))
            tab.typeface = if (i == position) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }
}
