/*
 * Drives the app under Robolectric against StubServer. Every test starts from a fresh user on the
 * 我的 tab, acts through UserSteps, then checks the screens, App's static fields and the SPUtils
 * store. profile() builds on signIn() and opens PersonalInforActivity from the head view. The
 * network tests take UserSteps.crashes() right after signing in and assert at the end that it is
 * still empty.
 */
package com.pritevex.tpzh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.huawei.hms.iap.Iap;
import com.pritevex.tpzh.activity.ui.activity.MainActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.BindPhoneActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.LogOutActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.LogOutSuccessActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.OpenVipActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.OrderRecordActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.PersonalInforActivity;
import com.pritevex.tpzh.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The 我的 tab: Huawei sign-in and sign-out, the profile (phone binding, log-off), buying VIP and the order list. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The name text the 我的 tab shows when nobody is signed in; the sign-out tests compare against
     * it.
     */
    private static final String SIGNED_OUT = "登录享受更多权益";
    private MainActivity main;

    @Before
    public void newUser() throws Exception {
        StubServer.start();
        StubServer.reset();
        UserSteps.forget();
        App.mobile = "";
        main = UserSteps.openApp();
        // Every test begins on the 我的 tab with the main looper's pending work already run.
        main.findViewById(R.id.main_my).performClick();
        UserSteps.idle();
    }

    private String shownName() {
        return ((TextView) main.findViewById(R.id.fragment_my_name2)).getText().toString();
    }

    private void signIn() throws Exception {
        main.findViewById(R.id.fragment_my_head2).performClick();
        UserSteps.signIn(main);
        // The name changes only after the sign-in reply is processed, so this polls instead of
        // asserting at once.
        UserSteps.waitFor("the name on the 我的 tab", () -> "HuaweiUser".equals(shownName()));
    }

    private PersonalInforActivity profile() throws Exception {
        signIn();
        // Once a user is signed in, tapping the head opens the profile rather than the sign-in.
        main.findViewById(R.id.fragment_my_head2).performClick();
        return UserSteps.next(PersonalInforActivity.class);
    }

    @Test
    public void signOutEmptiesTheMyTab() throws Exception {
        signIn();
        assertEquals("http://app-api.example/avatar/local-open-id.png", App.head);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_my_exit).getVisibility());

        // Signing out must empty both the in-memory token and the token stored under "token".
        main.findViewById(R.id.fragment_my_exit).performClick();
        assertEquals(SIGNED_OUT, shownName());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_my_exit).getVisibility());
        assertEquals("", App.getApp().getToken());
        assertEquals("", SPUtils.getInstance().getString("token"));
    }

    /** Lets the token checks in flight answer (they leave the main looper idle) and runs what they posted. */
    private static void settle() throws Exception {
        // A fixed wait rather than a polled condition. 1500 ms is longer than the 1000 ms reply
        // delay used in profileReplyAfterTheScreenClosedKeepsTheSignIn, so that reply has arrived
        // before the looper runs.
        Thread.sleep(1500);
        UserSteps.idle();
    }

    @Test
    public void profileChecksFailingOnTheNetworkLeaveTheUserSignedOut() throws Exception {
        signIn();
        List<Throwable> crashes = UserSteps.crashes();
        // From here every token check fails at the network level. Leaving the tab and coming back
        // triggers one.
        StubServer.failRequests("/oauth2/v3/tokeninfo");
        main.findViewById(R.id.main_shouye).performClick();
        main.findViewById(R.id.main_my).performClick(); // the 我的 tab checks the token again
        UserSteps.waitFor("the token dropped", () -> App.getApp().getToken().isEmpty());
        assertEquals("", SPUtils.getInstance().getString("token"));

        main.findViewById(R.id.fragment_my_head2).performClick();
        UserSteps.answerSignIn(main); // MainActivity and BaseActivity both check the new id token
        // The token check after the new sign-in fails as well, so the token ends empty again.
        // settle then lets both checks finish before the asserts.
        UserSteps.waitFor("the token dropped", () -> App.getApp().getToken().isEmpty());
        settle();
        assertEquals("", App.getApp().getToken());
        // Comparing against an empty list puts any caught crashes into the failure message.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void profileReplyAfterTheScreenClosedKeepsTheSignIn() throws Exception {
        signIn();
        List<Throwable> crashes = UserSteps.crashes();
        // The delay makes the profile reply arrive only after the second MainActivity has been
        // destroyed below.
        StubServer.delayRequests("/oauth2/v3/tokeninfo", 1000);
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        again.get().findViewById(R.id.main_my).performClick(); // the 我的 tab asks for the profile
        UserSteps.idle();
        again.pause().stop().destroy();
        settle();
        // The late reply reaching a destroyed screen must leave the sign-in from signIn()
        // unchanged.
        assertEquals("idtoken-local-open-id", App.getApp().getToken());
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void bindingAPhoneNeedsTheCodeSentToIt() throws Exception {
        PersonalInforActivity profile = profile();
        profile.findViewById(R.id.activity_personal_infor_phone).performClick();
        // The profile starts binding for result with request code 10002. The test builds
        // BindPhoneActivity itself from that intent.
        ShadowActivity.IntentForResult request = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(10002, request.requestCode);
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, request.intent).setup().get();
        String phone = "13800138000";
        ((TextView) bind.findViewById(R.id.activity_bind_phone_phone)).setText(phone);
        bind.findViewById(R.id.activity_bind_phone_getcode).performClick();
        UserSteps.waitFor("the SMS code", () -> StubServer.smsCode(phone) != null);
        String code = StubServer.smsCode(phone);

        ((TextView) bind.findViewById(R.id.activity_bind_phone_code)).setText("0000".equals(code) ? "1111" : "0000");
        bind.findViewById(R.id.activity_bind_phone_ok).performClick();
        UserSteps.waitFor("the refusal", () -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the bind screen open and App.mobile empty.
        assertFalse(bind.isFinishing());
        assertEquals("", App.mobile);

        ((TextView) bind.findViewById(R.id.activity_bind_phone_code)).setText(code);
        bind.findViewById(R.id.activity_bind_phone_ok).performClick();
        UserSteps.waitFor("the bound phone", bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // Hands the bind screen's result back to the profile, as the system would once the bind
        // screen finishes.
        shadowOf(profile).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        assertEquals(phone, ((TextView) profile.findViewById(R.id.activity_personal_infor_phone_text)).getText().toString());
        assertEquals(phone, App.mobile);
    }

    @Test
    public void logOffRemovesTheAccountAndSignsOut() throws Exception {
        PersonalInforActivity profile = profile();
        // Read before log-off because the app clears the token, and the server files the log-off
        // remark under it.
        String token = App.getApp().getToken();
        profile.findViewById(R.id.activity_personal_infor_zhuxiao).performClick();
        LogOutActivity notice = UserSteps.next(LogOutActivity.class);
        notice.findViewById(R.id.activity_log_out_ok).performClick();
        // Without the checkbox ticked, the OK button starts nothing.
        assertFalse("not without agreeing", UserSteps.started(LogOutSuccessActivity.class));
        ((CheckBox) notice.findViewById(R.id.activity_log_out_check)).setChecked(true);
        notice.findViewById(R.id.activity_log_out_ok).performClick();

        LogOutSuccessActivity reasons = UserSteps.next(LogOutSuccessActivity.class);
        RecyclerView list = reasons.findViewById(R.id.activity_logout_success_rv);
        // Waits for the row at adapter position 2 to be bound; the remark sent after tapping it
        // must contain 不经常使用.
        UserSteps.waitFor("the reasons", () -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        reasons.findViewById(R.id.activity_logout_success_tijiao).performClick();
        View done = reasons.findViewById(R.id.activity_logout_success_logout);
        UserSteps.waitFor("the account removed", () -> done.getVisibility() == View.VISIBLE);
        assertTrue(StubServer.logOffRemark(token).contains("不经常使用"));

        // Closing after the account is removed signs out, finishes the profile and resets the 我的
        // tab.
        reasons.findViewById(R.id.activity_logout_success_close).performClick();
        UserSteps.idle();
        assertEquals("", App.getApp().getToken());
        assertTrue(profile.isFinishing());
        assertEquals(SIGNED_OUT, shownName());
    }

    @Test
    public void purchaseAnsweredUnpaidLeavesTheUserWithoutVip() throws Exception {
        signIn();
        main.findViewById(R.id.fragment_my_vip2).performClick();
        OpenVipActivity vip = UserSteps.next(OpenVipActivity.class);
        vip.findViewById(R.id.activity_open_vip_ok).performClick();
        UserSteps.idle();
        // Takes every intent started for result and fails if any uses 6666, the request code of
        // the payment page.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(vip).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals("no payment page", 6666, started.requestCode);
        }
        // An unpaid answer leaves App.isVip at "0", the order list empty and the VIP time text
        // blank.
        assertEquals("0", App.isVip);
        assertTrue(App.orderList.isEmpty());
        assertEquals("", ((TextView) main.findViewById(R.id.fragment_my_time2)).getText().toString());
    }

    @Test
    public void ownedPurchaseMakesTheUserVipAndIsListed() throws Exception {
        long now = System.currentTimeMillis();
        // Registered before sign-in so the purchase check during sign-in finds it. The expiration
        // is about 50 years ahead (50*365*86400000 ms). The developerPayload "50" later shows as
        // the order's amount.
        Iap.addOwnedPurchaseForTest("{\"productName\":\"永久会员\",\"purchaseState\":0,\"kind\":1,\"developerPayload\":\"50\","
                + "\"purchaseTime\":" + now + ",\"expirationDate\":" + (now + 50L * 365 * 86400_000L) + "}");
        signIn();
        UserSteps.waitFor("VIP", () -> "1".equals(App.isVip));
        // The product name replaces the VIP time text on the 我的 tab.
        assertEquals("永久会员", ((TextView) main.findViewById(R.id.fragment_my_time2)).getText().toString());

        main.findViewById(R.id.fragment_my_dingdan).performClick();
        OrderRecordActivity orders = UserSteps.next(OrderRecordActivity.class);
        assertEquals("共1条记录", ((TextView) orders.findViewById(R.id.activity_order_record_number)).getText().toString());
        RecyclerView list = orders.findViewById(R.id.activity_order_record_rv);
        UserSteps.waitFor("the order row", () -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("永久会员", ((TextView) row.findViewById(R.id.item_order_record_list_title)).getText().toString());
        assertEquals("50", ((TextView) row.findViewById(R.id.item_order_record_list_money)).getText().toString());
        // The status reads 使用中 because the expiration date still lies ahead.
        assertEquals("使用中", ((TextView) row.findViewById(R.id.item_order_record_list_status)).getText().toString());

        main.findViewById(R.id.fragment_my_head2).performClick();
        PersonalInforActivity profile = UserSteps.next(PersonalInforActivity.class);
        // For a VIP user the profile's VIP button reads 续费会员.
        assertEquals("续费会员", ((TextView) profile.findViewById(R.id.activity_personal_infor_openvip)).getText().toString());
    }
}
