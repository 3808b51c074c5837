// Stand-in for HMS AccountAuthManager (not served): sign-in signs in one local account through SignInHubActivity.
package com.huawei.hms.support.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AccountIcon;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

public final class AccountAuthManager {
    static final String EXTRA_ID_TOKEN_REQUESTED = "hms_account_id_token_requested";
    static final String EXTRA_DISPLAY_NAME = "hms_account_display_name";
    static final String EXTRA_OPEN_ID = "hms_account_open_id";
    static final String EXTRA_UNION_ID = "hms_account_union_id";
    /** Status code the real SDK reports when the user cancels sign-in. */
    private static final int SIGN_IN_CANCELLED = 2012;

    private AccountAuthManager() {
    }

    public static AccountAuthService getService(final Context context, final AccountAuthParams params) {
        return new AccountAuthService() {
            @Override
            public Intent getSignInIntent() {
                return new Intent(context, SignInHubActivity.class)
                        .putExtra(EXTRA_ID_TOKEN_REQUESTED, params != null && params.isIdTokenRequested());
            }

            @Override
            public Task<Void> signOut() {
                return Tasks.fromResult(null);
            }

            @Override
            public Task<AccountIcon> getChannel() {
                // Returns a plain filled bitmap instead of the account channel's icon that the
                // real service provides.
                Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
                icon.eraseColor(0xFFCF0A2C);
                return Tasks.fromResult(new AccountIcon(icon));
            }
        };
    }

    /** Reads the account SignInHubActivity returned; no account in the intent means sign-in was cancelled. */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_OPEN_ID) == null) {
            return Tasks.fromException(new ApiException(new Status(SIGN_IN_CANCELLED, "sign in cancelled")));
        }
        String openId = data.getStringExtra(EXTRA_OPEN_ID);
        // This ID token is the open ID behind a fixed prefix, not a signed JWT like the one HMS
        // Account Kit returns, so it cannot be verified as one.
        String idToken = data.getBooleanExtra(EXTRA_ID_TOKEN_REQUESTED, false) ? "idtoken-" + openId : null;
        return Tasks.fromResult(new AuthAccount(data.getStringExtra(EXTRA_DISPLAY_NAME), openId,
                data.getStringExtra(EXTRA_UNION_ID), idToken));
    }
}
