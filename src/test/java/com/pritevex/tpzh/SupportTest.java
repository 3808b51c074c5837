/*
 * Covers the support screens reached from the My tab and the home banner. Before each test a fresh
 * MainActivity is built and its terms dialog accepted; controller and main are kept so that
 * intents other screens start can be fed back into the same MainActivity with newIntent, which is
 * how the update check runs. Tests then open About, customer service, the FAQ, feedback and
 * banners, and check their effects on StubServer or in started activities.
 */
package com.pritevex.tpzh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pritevex.tpzh.activity.ui.activity.MainActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.AboutActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.CustomerServiceActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.IssueActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.OpenVipActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.QQWebViewActivity;
import com.pritevex.tpzh.activity.ui.activity.kt.WebViewActivity;
import com.pritevex.tpzh.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** About and the update check, the support hub (FAQ, feedback) and the 首页 banner. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    /**
     * Kept so that later intents can be delivered to the same MainActivity with newIntent.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void newUser() throws Exception {
        StubServer.start();
        StubServer.reset();
        UserSteps.forget();
        // Storage permissions are granted up front for the tests that pick or download files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        StartTest.privacyDialog().findViewById(R.id.dialog_yinsi_ok).performClick();
    }

    /**
     * Opens 关于 from the My tab, checks that the version reads V1.0, taps update, and delivers the
     * intent About started to main. The check itself therefore runs in MainActivity.
     */
    private void checkForUpdateFromAbout() {
        main.findViewById(R.id.main_my).performClick();
        UserSteps.idle();
        main.findViewById(R.id.fragment_my_guanyu).performClick();
        AboutActivity about = UserSteps.next(AboutActivity.class);
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.activity_about_version)).getText().toString());
        about.findViewById(R.id.activity_about_update).performClick();
        controller.newIntent(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void updateCheckWithTheSameVersionSaysSo() throws Exception {
        checkForUpdateFromAbout();
        // The answer comes asynchronously as a toast, so the test polls until the latest toast
        // says the app is current.
        UserSteps.waitFor("the answer", () -> "当前已经是最新版本!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updateCheckWithANewerVersionOffersAndDownloadsIt() throws Exception {
        // Plain text bytes, not a real package, so the later checksum check must reject them.
        byte[] apk = "not a signed package".getBytes("UTF-8");
        // Version code 2 is above the app's own version, so the update dialog shows "V" plus the
        // name and the notes.
        StubServer.setVersion(2, "1.1.0", "修复已知问题", apk);
        checkForUpdateFromAbout();
        UserSteps.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_updata_ok) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("V1.1.0", ((TextView) dialog.findViewById(R.id.dialog_updata_version)).getText().toString());
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.dialog_updata_content)).getText().toString());

        // Bound just before the tap so the download started by dialog_updata_ok runs within the
        // test.
        FileDownloaderBinding.bind();
        dialog.findViewById(R.id.dialog_updata_ok).performClick();
        UserSteps.waitFor("the download checked", () -> ShadowToast.getTextOfLatestToast() != null);
        // The failed check must both show this toast and remove the downloaded file.
        assertEquals("APK文件MD5校验失败!", ShadowToast.getTextOfLatestToast());
        assertTrue("an APK not signed as this app is deleted", !new File(App.APK_DOWN_PATH + "zzds2.apk").exists());
    }

    /**
     * Opens customer service from the My tab and returns the started CustomerServiceActivity.
     */
    private CustomerServiceActivity customerService() {
        main.findViewById(R.id.main_my).performClick();
        UserSteps.idle();
        main.findViewById(R.id.fragment_my_kefu1).performClick();
        return UserSteps.next(CustomerServiceActivity.class);
    }

    @Test
    public void faqPageListsTheServersQuestions() throws Exception {
        CustomerServiceActivity service = customerService();
        service.findViewById(R.id.activity_customer_service_issue).performClick();
        IssueActivity issue = UserSteps.next(IssueActivity.class);
        ViewGroup tabs = issue.findViewById(R.id.activity_issue_tabs);
        // The three categories come from the server, so the tab strip fills only after the
        // response.
        UserSteps.waitFor("the categories", () -> tabs.getChildCount() == 3);
        assertEquals("会员与支付", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        // Tapping tab 1 must move the pager to page 1; getFragments is indexed the same way.
        assertEquals(1, ((ViewPager) issue.findViewById(R.id.activity_issue_viewpager)).getCurrentItem());
        View page = issue.getFragments().get(1).getView();
        assertNotNull(page);
        RecyclerView list = page.findViewById(R.id.fragment_issue_list_rv);
        // Waiting for row 1 ensures both rows are bound before their titles are read in server
        // order.
        UserSteps.waitFor("the questions", () -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("开通会员后没有生效怎么办？", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_issue_list_title)).getText().toString());
        assertEquals("免费次数用完了怎么办？", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_issue_list_title)).getText().toString());
    }

    @Test
    public void faqLeftBeforeTheQuestionsArriveStaysQuiet() throws Exception {
        // The crash list is taken before anything starts, so a late crash is still recorded.
        List<Throwable> crashes = UserSteps.crashes();
        // Only the question list is delayed, by 1000 ms; the categories still arrive at once.
        StubServer.delayRequests("wxapp/help/lists", 1000);
        customerService().findViewById(R.id.activity_customer_service_issue).performClick();
        Intent faq = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The FAQ screen is built here from the started intent, so the test can drive its
        // lifecycle to destroy.
        ActivityController<IssueActivity> issue = Robolectric.buildActivity(IssueActivity.class, faq).setup().visible();
        ViewGroup tabs = issue.get().findViewById(R.id.activity_issue_tabs);
        WaitFor.value("the categories", 10000, () -> tabs.getChildCount() == 3);
        issue.pause().stop().destroy();
        Thread.sleep(1500); // the questions arrive after the screen is gone
        // Idling runs whatever the late response posted to the main looper after the screen was
        // destroyed.
        UserSteps.idle();
        // Compared with an empty list so a failure prints the crashes.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void chatLinkWithoutAnAppForItSaysSo() throws Exception {
        customerService().findViewById(R.id.activity_customer_service_online).performClick();
        QQWebViewActivity chat = UserSteps.next(QQWebViewActivity.class);
        WebView page = chat.findViewById(R.id.activity_qq_webview);
        // With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent, which makes the mqqwpa link unopenable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // true means the client handled the link itself instead of loading it in the WebView.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mqqwpa://im/chat?chat_type=wpa&uin=1"));
        assertEquals("未找到可以打开该链接的应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackWithTextAndAPictureReachesTheServer() throws Exception {
        CustomerServiceActivity service = customerService();
        RecyclerView pictures = service.findViewById(R.id.activity_customer_service_rv);
        UserSteps.waitFor("the add tile", () -> pictures.findViewHolderForAdapterPosition(0) != null);
        // Position 0 is the add tile; tapping it opens the picker the next pick answers.
        pictures.findViewHolderForAdapterPosition(0).itemView.performClick();
        String photo = UserSteps.picture("screenshot.jpg", 120, 160);
        UserSteps.pick(service, photo);
        // One picked picture raises the adapter count to 2.
        assertEquals(2, pictures.getAdapter().getItemCount());
        ((TextView) service.findViewById(R.id.activity_customer_service_content)).setText("转换后的图片有白边");
        ((TextView) service.findViewById(R.id.activity_customer_service_contact)).setText("13800138000");
        service.findViewById(R.id.activity_customer_service_submit).performClick();
        UserSteps.waitFor("the feedback sent", service::isFinishing);

        // lastFeedback holds the submitted form fields; "images" is a path that becomes a full URL
        // when joined with the host.
        Map<String, String> sent = StubServer.lastFeedback();
        assertNotNull(sent);
        assertEquals("转换后的图片有白边", sent.get("content"));
        assertEquals("13800138000", sent.get("contact"));
        // The bytes StubServer stored for that URL must equal the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), StubServer.uploaded("http://app-api.example" + sent.get("images")));
    }

    @Test
    public void bannerTapsOpenTheirPages() throws Exception {
        // The pager is the banner view's first child; its pages appear once the banner response
        // sets an adapter with three items.
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.fragment_home_banner)).getChildAt(0);
        UserSteps.waitFor("the banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        bannerPage(pager, 0).performClick();
        assertTrue(UserSteps.started(OpenVipActivity.class));

        // This first tap on page 2 comes while signed out; the page that opens is checked only
        // after signIn.
        bannerPage(pager, 2).performClick();
        UserSteps.signIn(main);
        bannerPage(pager, 2).performClick();
        WebViewActivity web = UserSteps.next(WebViewActivity.class);
        WebView view = web.findViewById(R.id.activity_web_view_webview);
        assertEquals("http://app-api.example/page/guide.html", shadowOf(view).getLastLoadedUrl());
    }

    private static View bannerPage(ViewPager pager, int position) {
        // setCurrentItem with smoothScroll false jumps without animation, and idling lets the new
        // layout settle.
        pager.setCurrentItem(position, false);
        UserSteps.idle();
        // Child order need not follow page position, so the shown page is the child whose left
        // edge equals the pager's scroll offset. If no child matches, the test fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no banner page " + position + " shown");
    }
}
