/*
 * Signs in through the Huawei button on the My tab and completes the sign-in screen's result by
 * hand. The account's name, added on StubServer, must end up on the tab, and the token must be
 * stored. The server name differs from the sign-in page's name, so the test proves the tab shows
 * what the token check returned.
 */
package com.pritevex.tpzh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.huawei.hms.support.account.SignInHubActivity;
import com.pritevex.tpzh.activity.ui.activity.MainActivity;
import com.pritevex.tpzh.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Huawei sign-in from the My tab: the id token is checked with Huawei's tokeninfo and its name fills the tab. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInFillsTheMyTabWithTheTokenInfoName() throws Exception {
        StubServer.start();
        StubServer.reset();
        StubServer.addAccount("local-open-id", "张小华"); // the name Huawei's check gives, not the one the sign-in page gave
        // isXieYi is set the way the terms dialog's accept button sets it in StartTest, and
        // App.name is cleared so that any name shown comes from this sign-in.
        SPUtils.getInstance().put("isXieYi", true);
        App.name = "";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_my).performClick();
        // Idling lets the My fragment finish attaching before its head view is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.fragment_my_head2).performClick();

        Dialog login = ShadowDialog.getLatestDialog();
        ((CheckBox) login.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        login.findViewById(R.id.dialog_login_huawei_layout).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(8888, signIn.requestCode);
        // The captured intent is run in a real SignInHubActivity, and that activity's result
        // intent is handed back to main under request code 8888, in the way the system would
        // return it.
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get();
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, shadowOf(hub).getResultIntent());

        TextView name = main.findViewById(R.id.fragment_my_name2);
        // The name arrives asynchronously after the token check, so the test polls for up to 10000
        // ms.
        WaitFor.value("the name", 10000, () -> "张小华".contentEquals(name.getText()));
        // The stored token is "idtoken-" followed by the open id registered above.
        assertEquals("idtoken-local-open-id", App.getApp().getToken());
    }
}
