/*
 * Shows one tag's list of common questions, fetched by id, as rows whose answers expand and
 * collapse when their title is tapped. The id arrives through the arguments bundle that
 * newInstance sets and onAttach reads. onCreate then marks the fragment ready, and either onResume
 * or a visible setUserVisibleHint calls getIssueList. Each reply installs a fresh adapter over
 * list, and each row's isShow flag, kept on the data item itself, decides whether its answer is
 * showing. Pending requests are held in requests and dropped in onDestroyView.
 */
package com.norritro.xixijinrong.activity.ui.fragment.kt

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pritevex.tpzh.R
import com.pritevex.tpzh.activity.ui.activity.kt.IssueActivity
import com.pritevex.tpzh.base.BaseFragment
import com.pritevex.tpzh.bean.TagTitleBean
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.widget.MyRecyclerViewDivider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * 描述:   常见问题的内容
 */
class IssueListFragment : BaseFragment() {
    /**
     * Set in onViewCreated by casting the host; a host that is not an IssueActivity throws
     * ClassCastException there.
     */
    var mainActivity: IssueActivity? = null
    /**
     * Becomes true in onCreate; setUserVisibleHint fetches only once it is set, so visibility
     * changes before creation are ignored.
     */
    var isGetData = false
    /**
     * Tag id sent to getTagList; filled from the arguments in onAttach, which runs before
     * onCreate.
     */
    var id = ""
    /**
     * Rows shown by the current adapter; replaced by each successful reply and reset to empty when
     * the view is destroyed.
     */
    var list: MutableList<TagTitleBean.Data> = ArrayList()
    /** The list requests in flight; cleared with the view, so no reply reaches a destroyed view. */
    private val requests = CompositeDisposable()

    companion object {
        // The id travels in the arguments bundle under the key "id", which onAttach reads back.
        fun newInstance(id: String?): Fragment {
            val fragment = IssueListFragment()
            val bundle = Bundle()
            bundle.putString("id", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_issue_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as IssueActivity
        requireView().findViewById<RecyclerView>(R.id.fragment_issue_list_rv).layoutManager = LinearLayoutManager(activity)
        // Adds a 3dp divider in the theme background colour; on a density 2.0 screen ConvertUtils
        // turns 3dp into 6px.
        requireView().findViewById<RecyclerView>(R.id.fragment_issue_list_rv).addItemDecoration(MyRecyclerViewDivider(activity, LinearLayoutManager.HORIZONTAL, ConvertUtils.dp2px(3f), ContextCompat.getColor(activity!!.applicationContext, R.color.theme_bg)))
    }
    override fun onResume() {
        super.onResume()
        // Fetches on every resume, so returning to the screen reloads the list; each call adds its
        // own request to requests.
        showDialog()
        getIssueList()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isGetData = true
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val arguments = arguments
        if (arguments != null) {
            // getString gives null when the key is absent, and toString turns that into the text
            // "null", so id is then non-empty.
            id = arguments.getString("id").toString()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Also fetches when the page becomes visible, for example in a pager; the emptiness check
        // keeps a blank id from being sent.
        if (isVisibleToUser && isGetData && id.isNotEmpty()) {
            showDialog()
            getIssueList()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the old rows; the next reply replaces list and builds a new adapter.
        list = ArrayList()
        requests.clear()
    }

    fun getIssueList() {
        // Network work runs on the io scheduler and results arrive on the main thread, which
        // doOnNext needs because it touches views.
        requests.add(ApiManage.getApi().getTagList(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(object : Function<Throwable, TagTitleBean> {
                    override fun apply(t: Throwable): TagTitleBean {
                        // doOnError below never sees the error, so the bean carries its message.
                        val bean = TagTitleBean()
                        // This bean reaches doOnNext like a normal reply, which toasts this
                        // message whenever its code is not 1.
                        bean.msg = "服务异常!"
                        return bean
                    }

                })
                .doOnNext {bean: TagTitleBean ->
                    dismissDialog()
                    if (bean != null) {
                        // Three outcomes: code 1 with rows shows them, code 1 with no rows toasts
                        // a fixed failure text, and any other code toasts the server's msg.
                        if (bean.code == 1) {
                            if (bean.data != null && bean.data.size > 0) {
                                list = bean.data
                                // A new adapter is built over list on every successful reply
                                // rather than updating an existing one.
                                requireView().findViewById<RecyclerView>(R.id.fragment_issue_list_rv).adapter = object : BaseQuickAdapter<TagTitleBean.Data, BaseViewHolder>(R.layout.item_issue_list, list) {
                                    override fun convert(helper: BaseViewHolder?, item: TagTitleBean.Data?) {
                                        helper?.setText(R.id.item_issue_list_title, item?.title?.trim()?.toString())
                                        helper?.setText(R.id.item_issue_list_content, Html.fromHtml(item?.content?.trim()?.toString()))
                                        val arrow = helper?.getView<ImageView>(R.id.item_issue_list_arrow)
                                        val titleLayout = helper?.getView<LinearLayout>(R.id.item_issue_list_title_layout)
                                        val content = helper?.getView<TextView>(R.id.item_issue_list_content)
                                        // isShow decides the row state: answer visible with the up
                                        // arrow, or answer hidden with the down arrow.
                                        if (item!!.isShow) {
                                            content?.visibility = View.VISIBLE
                                            arrow?.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.arrows_up_hei))
                                        } else {
                                            content?.visibility = View.GONE
                                            arrow?.setImageDrawable(ContextCompat.getDrawable(activity!!, R.drawable.arrows_down_hei))
                                        }

                                        // Kept because inside the click listener below, this
                                        // refers to the listener, not the adapter.
                                        val adapter = this
                                        titleLayout?.setOnClickListener(object : View.OnClickListener{
                                            override fun onClick(v: View?) {
                                                // The flag lives on the item in list, so it survives
                                                // rebinding and scrolling but is lost when a new
                                                // reply replaces the list.
                                                item.isShow = !item.isShow
                                                // Notifying during a layout pass is not allowed, so defer it
                                                if (requireView().findViewById<RecyclerView>(R.id.fragment_issue_list_rv).isComputingLayout)
                                                    requireView().findViewById<RecyclerView>(R.id.fragment_issue_list_rv)?.post { adapter.notifyDataSetChanged() }
                                                else adapter.notifyDataSetChanged()
                                            }
                                        })
                                    }
                                }
                            } else {
                                MyToastUtils.showToast("获取问题列表失败!")
                            }
                        } else {
                            MyToastUtils.showToast(bean.msg)
                        }
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError(object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        dismissDialog()
                        MyToastUtils.showToast("服务异常!")
                    }

                })
                .subscribe())
    }
}
