// Stand-in for HMS AccountAuthService (not served).
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.result.AccountIcon;

/**
 * Unlike HMS AccountAuthService, this lacks silentSignIn and cancelAuthorization.
 */
public interface AccountAuthService {
    /** Start with startActivityForResult; read the result with AccountAuthManager.parseAuthResultFromIntent. */
    Intent getSignInIntent();

    Task<Void> signOut();

    Task<AccountIcon> getChannel();
}
