// Stand-in for the HMS sign-in page (not served): at once returns RESULT_OK with the one local account.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    static final String DISPLAY_NAME = "HuaweiUser";
    static final String OPEN_ID = "local-open-id";
    static final String UNION_ID = "local-union-id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike HMS sign-in, no page asks the user to authorize. The request's ID-token flag is
        // echoed back.
        Intent result = new Intent()
                .putExtra(AccountAuthManager.EXTRA_ID_TOKEN_REQUESTED,
                        getIntent().getBooleanExtra(AccountAuthManager.EXTRA_ID_TOKEN_REQUESTED, false))
                .putExtra(AccountAuthManager.EXTRA_DISPLAY_NAME, DISPLAY_NAME)
                .putExtra(AccountAuthManager.EXTRA_OPEN_ID, OPEN_ID)
                .putExtra(AccountAuthManager.EXTRA_UNION_ID, UNION_ID);
        setResult(RESULT_OK, result);
        finish();
    }
}
