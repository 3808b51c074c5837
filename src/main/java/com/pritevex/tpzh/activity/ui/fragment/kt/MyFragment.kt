/*
 * Shows the user's profile page (name, avatar and membership expiry text) and links to the about,
 * privacy, agreement, membership, customer service and order screens. A non-empty mApp.token
 * counts as logged in: it reveals the sign-out button and starts a profile fetch whose reply fills
 * the App static fields and the header. Later changes arrive as MyEvent posts on the main thread,
 * which re-render from App, refetch or reset to the logged-out look. The fragment registers with
 * EventBus in onViewCreated and unregisters in onDestroyView. Every view lookup goes through
 * requireView, so that code must run only while the view exists.
 */
package com.pritevex.tpzh.activity.ui.fragment.kt

import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.activity.ui.activity.MainActivity
import com.pritevex.tpzh.activity.ui.activity.kt.AboutActivity
import com.pritevex.tpzh.activity.ui.activity.kt.CustomerServiceActivity
import com.pritevex.tpzh.activity.ui.activity.kt.LookTextActivity
import com.pritevex.tpzh.activity.ui.activity.kt.OpenVipActivity
import com.pritevex.tpzh.activity.ui.activity.kt.OrderRecordActivity
import com.pritevex.tpzh.activity.ui.activity.kt.PersonalInforActivity
import com.pritevex.tpzh.base.BaseFragment
import com.pritevex.tpzh.bean.FileCountBean
import com.pritevex.tpzh.event.MyEvent
import com.pritevex.tpzh.manager.HuaWeiManager
import com.pritevex.tpzh.retrofitService.ApiManage
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyLogUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment : BaseFragment() {
    /**
     * Set by casting the host in onViewCreated, so hosting this fragment in any other activity
     * throws a ClassCastException there.
     */
    var mainActivity: MainActivity? = null
    /**
     * The fields from here to head cache the shown profile so the order screen can get them as
     * extras; logout and the reset branches blank them together.
     */
    var name = ""
    /**
     * Held as the string "0" or "1", matching App.isVip, which updataView compares against "1".
     */
    var isVip = "0"
    var vipTime = ""
    var vipTimeText = ""
    var head = ""
    var phone = ""
    var mHasShowDownloadActive = false
    var packName = ""
    /** The profile requests in flight; cleared with the view, so no reply reaches a destroyed view. */
    private val requests = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        // Paired with unregister in onDestroyView; EventBus throws if the same subscriber
        // registers twice, so a second view creation depends on that unregister.
        EventBus.getDefault().register(this)
        // Sizes a spacer to the status bar height so the header content starts below it.
        requireView().findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(activity)
        requireView().findViewById<LinearLayout>(R.id.fragment_my_guanyu).setOnClickListener {
            val intent = Intent(activity, AboutActivity::class.java)
            startActivity(intent)
        }
        // The layout decides the sign-out button's default visibility; this only reveals it for a
        // stored login.
        if (mApp.token.length > 0) {
            requireView().findViewById<TextView>(R.id.fragment_my_exit).visibility = View.VISIBLE
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_head_layout2).setOnClickListener {
            // Shares the branch of the avatar image below: with no token it asks MainActivity to
            // show its login dialog instead of opening the profile editor.
            if (mApp.token.length == 0) {
                mainActivity!!.showloginDialog()
            } else {
                val intent = Intent(activity, PersonalInforActivity::class.java)
                startActivity(intent)
            }
        }
        MobclickAgent.onEvent(activity, "enter_my_page")
        // The same analytics pair is sent again in onHiddenChanged each time the page becomes
        // visible.
        var map = hashMapOf("page" to "我的")
        MobclickAgent.onEvent(activity, "page_my", map)
        requireView().findViewById<ImageView>(R.id.fragment_my_head2).setOnClickListener {
            if (mApp.token.length == 0) {
                mainActivity!!.showloginDialog()
            } else {
                val intent = Intent(activity, PersonalInforActivity::class.java)
                startActivity(intent)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_yinsi1).setOnClickListener {
            val intent = Intent(activity, LookTextActivity::class.java)
            intent.putExtra("title", "隐私政策")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_xieyi1).setOnClickListener {
            val intent = Intent(activity, LookTextActivity::class.java)
            intent.putExtra("title", "用户协议")
            startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.fragment_my_vip2).setOnClickListener {
            val intent = Intent(activity, OpenVipActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<ImageView>(R.id.fragment_head_vip).setOnClickListener {
            val intent = Intent(activity, OpenVipActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_kefu1).setOnClickListener {
            val intent = Intent(activity, CustomerServiceActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_my_dingdan).setOnClickListener {
            // Passes the cached fields, which hold whatever updataView, the profile reply or the
            // last reset left in them.
            if (mApp.token.length > 0) {
                val intent = Intent(activity, OrderRecordActivity::class.java)
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("packName", packName)
                startActivity(intent)
            } else {
                mainActivity?.showloginDialog()
            }
        }
        // The first profile fetch runs only for a stored login, and no progress dialog is shown
        // for it.
        if (mApp.token.length > 0) {
            getInfor()
        }
        // Sign out and reset all cached user and membership state
        requireView().findViewById<TextView>(R.id.fragment_my_exit).setOnClickListener {
            // Signs out of the HuaWei account service first, then clears the token and user id in
            // memory and in spUtils so a restart also sees a logged-out user.
            HuaWeiManager.getInstance().getService(mainActivity).signOut()
            requireView().findViewById<TextView>(R.id.fragment_my_exit).visibility = View.GONE
            mApp.token = ""
            mApp.userId = "0"
            spUtils.put("token", "")
            spUtils.put("userid", "")
            spUtils.put("isVip", "")
            App.isVip = "0"
            App.vip_type = "0"
            App.vip_times = "0"
            App.free_times = "0"
            App.name = ""
            App.head = ""
            App.vipTime = ""
            App.vipTimeText = ""
            App.mobile = ""
            // Replaces the list with a new empty one and puts the membership quota fields back to
            // their logged-out values.
            App.bitmaps = ArrayList()
            App.Viplimit = 100
            App.VipDayCiShu = 0
            App.VipShuiYin = 0
            App.VipPiLiang = 0
            App.VipHeBing = 0
            // Returns the header to the guest look used by the other reset paths: no expiry text,
            // the login prompt and the default avatar.
            requireView().findViewById<TextView>(R.id.fragment_my_time2).text = ""
            requireView().findViewById<TextView>(R.id.fragment_my_name2).text = "登录享受更多权益"
            ImageLoadUtils.loadCircleCropImage(R.drawable.head_icon, requireView().findViewById(R.id.fragment_my_head2), R.drawable.head_icon)
            name = ""
            isVip = "0"
            vipTime = ""
            vipTimeText = ""
            head = ""
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    fun getInfor() {
        getHuaWeiInFor()
    }

    private fun getHuaWeiInFor() {
        // The request runs on the io scheduler and its reply is handled on the main thread.
        // Because subscribe gets an empty error handler, a failed request does not raise RxJava's
        // missing-handler error.
        requests.add(ApiManage.getApi().getHueWeiInFor(mApp.token).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { bean ->
                dismissDialog()
                // Only a non-null bean updates the profile; dismissDialog runs before the check so
                // the progress dialog closes either way.
                if (bean != null) {
                    App.name = bean.display_name
                    App.head = bean.picture
                    name = App.name
                    // requireView throws if the view is gone; the reply only gets here while the
                    // subscription is still in requests.
                    requireView().findViewById<TextView>(R.id.fragment_my_name2).text = name
                    ImageLoadUtils.loadCircleCropImage(App.head, requireView().findViewById(R.id.fragment_my_head2), R.drawable.head_icon)
                    // Asks MainActivity to run its order check once the profile has loaded.
                    mainActivity!!.checkOrder()
                }
            }
            .doOnError { e ->
                // A failed lookup invalidates the stored login
                mApp.token = ""
                // Clears the stored token as well, so the next onHiddenChanged or restart treats
                // the user as logged out; the sign-out button is left as it is.
                spUtils.put("token", "")
                dismissDialog()
            }
            .subscribe({}, {})) // doOnError has handled the failure
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // On each return to the page, a stored login shows a progress dialog that either outcome
        // of getHuaWeiInFor dismisses; without a login the header is reset.
        if (!hidden) {
            MobclickAgent.onEvent(activity, "enter_my_page")
            if (mApp.token.length > 0) {
                showDialog()
                getInfor()
            } else {
                requireView().findViewById<TextView>(R.id.fragment_my_name2).text = "登录享受更多权益"
                ImageLoadUtils.loadCircleCropImage(R.drawable.head_icon, requireView().findViewById(R.id.fragment_my_head2), R.drawable.head_icon)
                name = ""
                isVip = "0"
                vipTime = ""
                vipTimeText = ""
                head = ""
            }

            val map: HashMap<String, String> = hashMapOf("page" to "我的")
            MobclickAgent.onEvent(activity, "page_my", map)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // clear disposes the pending requests but leaves the composite usable, so a recreated view
        // can add new ones.
        requests.clear()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(event: MyEvent) {
        // "login" and "updata" re-render from the App fields, "updataInfor" refetches, "pay"
        // refetches after a delay, and any other type resets the page to logged out.
        if (event.type == "login" || event.type == "updata") {
            updataView()
        } else if (event.type == "updataInfor") {
            getInfor()
        } else if (event.type == "pay") {
            // Marks the member flag at once, then after 500 ms fetches the profile again;
            // Handler() uses the looper of this main-thread handler.
            isVip = "1"
            showDialog()
            Handler().postDelayed({
                getInfor()
            }, 500L)
        } else {
            // This reset also hides the sign-out button, unlike the reset in onHiddenChanged.
            requireView().findViewById<TextView>(R.id.fragment_my_time2).text = ""
            requireView().findViewById<TextView>(R.id.fragment_my_name2).text = "登录享受更多权益"
            ImageLoadUtils.loadCircleCropImage(R.drawable.head_icon, requireView().findViewById(R.id.fragment_my_head2), R.drawable.head_icon)
            requireView().findViewById<TextView>(R.id.fragment_my_exit).visibility = View.GONE
            name = ""
            isVip = "0"
            vipTime = ""
            vipTimeText = ""
            head = ""
        }
    }

    /**
     * Copies name, member flag, avatar and phone from App into the fields and the header, and
     * shows the sign-out button.
     */
    fun updataView() {
        name = App.name
        isVip = App.isVip
        requireView().findViewById<TextView>(R.id.fragment_my_name2).text = name
        head = App.head
        phone = App.mobile
        ImageLoadUtils.loadCircleCropImage(head, requireView().findViewById(R.id.fragment_my_head2), R.drawable.head_icon)
        requireView().findViewById<TextView>(R.id.fragment_my_exit).visibility = View.VISIBLE
        // vipTime and vipTimeText are refreshed only for members; for others they keep their
        // previous values while the expiry line is cleared.
        if (App.isVip == "1") {
            vipTime = App.vipTime
            vipTimeText = App.vipTimeText
            // vipTimeText holds HTML markup, so Html.fromHtml renders it as styled text.
            requireView().findViewById<TextView>(R.id.fragment_my_time2).text = Html.fromHtml(App.vipTimeText)
        } else {
            requireView().findViewById<TextView>(R.id.fragment_my_time2).text = ""
        }
    }

    /**
     * Returns a fixed 344 by 68 dp size converted to pixels by ConvertUtils.dp2px.
     */
    private fun getUnifiedBannerLayoutParams(): LinearLayout.LayoutParams {
        val screenSize = Point()
        activity!!.windowManager.defaultDisplay.getSize(screenSize)
        return LinearLayout.LayoutParams(ConvertUtils.dp2px(344F), ConvertUtils.dp2px(68F))
    }

    /**
     * Asks for a usage count keyed by mApp.imei; this subscription is not added to requests.
     */
    fun getFileCount() {
        // onErrorReturn turns a failed request into a blank FileCountBean, so a failure reaches
        // doOnNext like any reply and the doOnError below does not see it.
        ApiManage.getApi().getCount(mApp.imei, "0", "0", "1", "1").subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                FileCountBean()
            }
            .doOnNext { bean ->
                dismissDialog()
                if (bean != null) {
                    // A code of 1 means success, and data then holds the used count that is
                    // logged; any other code shows the server's msg as a toast.
                    if (bean.code == 1) {
                        MyLogUtils.d("upRecord", "已用次数：" + bean.data)
                    } else {
                        MyToastUtils.showToast(bean.msg)
                    }
                } else {
                    MyToastUtils.showToast("服务异常!")
                }
            }
            .doOnError {
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }
            .subscribe()
    }

}
