// Stand-in for Huawei HMS account: the sign-in service. Nobody is signed in here, so sign-out and
// revocation finish at once with success; the sign-in intent opens no HMS screen.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;

public class AccountAuthService {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.signIn";

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        return Task.fromResult(null);
    }

    public Task<Void> cancelAuthorization() {
        return Task.fromResult(null);
    }
}
