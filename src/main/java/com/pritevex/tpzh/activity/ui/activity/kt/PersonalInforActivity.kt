/*
 * Shows the signed-in user's profile screen from values copied out of App's static fields, and
 * styles its header by the membership pack name. It also links to the phone-binding,
 * membership-purchase and account-removal screens. onCreate fills every view and wires the click
 * handlers. A phone-binding result comes back through onActivityResult, which shows the returned
 * number and posts an "updataInfor" MyEvent. Signing out clears the login and membership state in
 * mApp, spUtils and App, posts an "exit" MyEvent and closes the screen, and a PersonalInForEvent
 * received by mainEvent also closes it.
 */
package com.pritevex.tpzh.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.text.Html
import android.view.View

import com.pritevex.tpzh.App
import com.pritevex.tpzh.R
import com.pritevex.tpzh.base.BaseActivity
import com.pritevex.tpzh.base.BasePresent
import com.pritevex.tpzh.event.MyEvent
import com.pritevex.tpzh.event.PersonalInForEvent
import com.pritevex.tpzh.manager.AdUtils
import com.pritevex.tpzh.manager.HuaWeiManager
import com.pritevex.tpzh.utils.ImageLoadUtils
import com.pritevex.tpzh.utils.MyToastUtils
import com.pritevex.tpzh.utils.MyUtils

import kotlinx.android.synthetic.main.activity_personal_infor.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonalInforActivity : BaseActivity<BasePresent>() {

    /**
     * These are copied once when the activity is constructed, so App fields reassigned later are
     * not seen here until a new instance is created.
     */
    var vipTime=App.vipTime
    var name=App.name
    var isVip=App.isVip
    var vipTimeText=App.vipTimeText
    var head=App.head
    var phone=App.mobile
    var packName=App.goodsName


    override fun createPresenter() = BasePresent()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_infor)

        // Sizes the spacer view to the status bar height reported by MyUtils.
        layout_status_height.layoutParams.height= MyUtils.getStatusBarHeight(this)

        // When both AdUtils checks pass, the exact text "您尚不是会员" is replaced by "欢迎使用". Any other
        // text, and every text when either check fails, is rendered as HTML.
        if (AdUtils.isCADMaJia(this) && AdUtils.checkTestData()){
            if ("您尚不是会员"==vipTimeText){
                activity_personal_infor_vip.text="欢迎使用"
            }else{
                activity_personal_infor_vip.text = Html.fromHtml(vipTimeText)
            }

        }else{
            activity_personal_infor_vip.text = Html.fromHtml(vipTimeText)
        }
        // isVip is compared as a string, so only "1" gets the renew label. "0", "" and any other
        // value get the open label.
        if (isVip=="1"){
            activity_personal_infor_openvip.text="续费会员"
        }else{
            activity_personal_infor_openvip.text="开通会员"
        }

        // Runs after the vip text is set; it only changes colours, the tag icon and the header
        // background, not the text.
        checkVipName(packName)
        activity_personal_infor_id.text = name

        // R.drawable.head_icon is passed as the default drawable for the circular avatar.
        ImageLoadUtils.loadCircleCropImage(head,activity_personal_infor_head,R.drawable.head_icon)

        activity_personal_infor_back.setOnClickListener {
            finish()
        }


        // An empty stored mobile number shows a red HTML prompt instead of a number.
        if(phone.length>0){
            activity_personal_infor_phone_text.text=phone
        }else{
            activity_personal_infor_phone_text.text = Html.fromHtml("<font color=\"#FF5563\">绑定手机</font>")
        }
        // The WeChat row always shows the unbound prompt and has no click handler.
        activity_personal_infor_weixin_text.text = Html.fromHtml("<font color=\"#FF5563\">绑定微信</font>")


        activity_personal_infor_phone.setOnClickListener {
            // toString on the Spanned prompt drops the font tag, so the prompt matches "绑定手机" and
            // a real number does not. The row therefore only opens binding while no phone is
            // shown. Request code 10002 must match onActivityResult.
            if(activity_personal_infor_phone_text.text.toString()=="绑定手机") {
                val intent = Intent(this@PersonalInforActivity, BindPhoneActivity::class.java)
                startActivityForResult(intent, 10002)
            }
        }

        activity_personal_infor_openvip.setOnClickListener {
            val intent = Intent(this@PersonalInforActivity, OpenVipActivity::class.java)
            startActivity(intent)
        }

        activity_personal_infor_exit.setOnClickListener {

            // Signs out of the Huawei account service first, then clears local state.
            HuaWeiManager.getInstance().getService(this).signOut()

            // userId becomes "0" in memory, while the stored "userid" becomes "".
            mApp.token=""
            mApp.userId="0"
            spUtils.put("token","")
            spUtils.put("userid","")
            spUtils.put("isVip","")

            // Resets App to non-member defaults so other screens reading these fields see a
            // signed-out user; Viplimit goes to 100 and the counters go to 0.
            App.isVip="0"
            App.vip_type="0"
            App.vip_times="0"
            App.free_times="0"
            App.name=""
            App.head=""
            App.vipTime=""
            App.vipTimeText=""
            App.mobile=""
            App.bitmaps=ArrayList()
            App.Viplimit=100
            App.VipDayCiShu=0
            App.VipShuiYin=0
            App.VipHeBing=0
            App.VipPiLiang=0

            MyToastUtils.showToast("注销成功!")

            // Posted before finish so subscribers can react to the sign-out while this screen
            // closes.
            EventBus.getDefault().post(MyEvent("exit", ""))

            finish()
        }

        activity_personal_infor_zhuxiao.setOnClickListener {
            val intent = Intent(this@PersonalInforActivity, LogOutActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Only request 10002 with RESULT_OK is handled; cancelled or other results change nothing. If
     * data is null, the phone text is set to null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode){
            10002->when(resultCode){
                Activity.RESULT_OK->{
                    activity_personal_infor_phone_text.text=data?.getStringExtra("phone")
                    EventBus.getDefault().post(MyEvent("updataInfor", ""))
                }
            }
        }
    }

    //主线程
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: PersonalInForEvent) {
        // Any PersonalInForEvent closes the screen, whatever it carries.
        finish()
    }

    /**
     * The first matching keyword wins, in the order 周, 年, 超级, 登录. For example, "超级年会员" gets the
     * year style. An empty name, as packName is before any pack is known, matches none and gets
     * the plain style.
     */
    fun checkVipName(name:String){
        if(name.contains("周")){//周会员
            // The tag icon is set visible only when either AdUtils check fails; when both pass,
            // its visibility is left as the layout had it.
            if (!AdUtils.isCADMaJia(this) || !AdUtils.checkTestData()){
                activity_personal_infor_tag.visibility= View.VISIBLE
                activity_personal_infor_tag.setImageDrawable(
                        ActivityCompat.getDrawable(this, R.drawable.my_week_vip_iocn)
                )
            }
            activity_personal_head_layout.setBackground(
                    ActivityCompat.getDrawable(this, R.drawable.my_week_vip_bg)
            )
            activity_personal_infor_vip.setTextColor(
                    Color.parseColor("#FFFFFF")
            )
            activity_personal_infor_id.setTextColor(
                    Color.parseColor("#143B5A")
            )
        }else if(name.contains("年")){//年会员
            if (!AdUtils.isCADMaJia(this) || !AdUtils.checkTestData()){
                activity_personal_infor_tag.visibility= View.VISIBLE
                activity_personal_infor_tag.setImageDrawable(
                        ActivityCompat.getDrawable(this, R.drawable.my_year_vip_icon)
                )
            }
            activity_personal_head_layout.setBackground(
                    ActivityCompat.getDrawable(this, R.drawable.my_year_vip_bg)
            )
            activity_personal_infor_vip.setTextColor(
                    Color.parseColor("#864108")
            )
            activity_personal_infor_id.setTextColor(
                    Color.parseColor("#874705")
            )
        }else if(name.contains("超级")){//超级会员
            if (!AdUtils.isCADMaJia(this) || !AdUtils.checkTestData()){
                activity_personal_infor_tag.visibility= View.VISIBLE
                activity_personal_infor_tag.setImageDrawable(
                        ActivityCompat.getDrawable(this, R.drawable.my_sup_vip_icon)
                )
            }
            activity_personal_head_layout.setBackground(
                    ActivityCompat.getDrawable(this, R.drawable.my_sup_vip_bg)
            )
            activity_personal_infor_vip.setTextColor(
                    Color.parseColor("#FBDEC3")
            )
            activity_personal_infor_id.setTextColor(
                    Color.parseColor("#FBDEC3")
            )
        }else if(name.contains("登录")){//登录
            // The 登录 branch and the fallback branch apply identical styling: the tag is hidden,
            // the plain user background is used, and the text colours are grey and dark brown.
            activity_personal_infor_tag.visibility= View.GONE
            activity_personal_head_layout.setBackground(
                    ActivityCompat.getDrawable(this, R.drawable.my_user_bg_icon)
            )

            activity_personal_infor_vip.setTextColor(
                    Color.parseColor("#9094A6")
            )
            activity_personal_infor_id.setTextColor(
                    Color.parseColor("#382E25")
            )
        }else{
            activity_personal_infor_tag.visibility= View.GONE
            activity_personal_head_layout.setBackground(
                    ActivityCompat.getDrawable(this, R.drawable.my_user_bg_icon)
            )

            activity_personal_infor_vip.setTextColor(
                    Color.parseColor("#9094A6")
            )
            activity_personal_infor_id.setTextColor(
                    Color.parseColor("#382E25")
            )
        }
    }
}
