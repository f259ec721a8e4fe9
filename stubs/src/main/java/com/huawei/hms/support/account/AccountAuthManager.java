// Stand-in for Huawei HMS com.huawei.hms.support.account.AccountAuthManager: sign-in answers not
// signed in, the user cancelled (the task fails with ApiException SIGN_IN_CANCELLED).
package com.huawei.hms.support.account;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class AccountAuthManager {
    public static final int SIGN_IN_CANCELLED = 2012;

    public static AccountAuthService getService(Context context, AccountAuthParams params) {
        return new AccountAuthService();
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        return Task.fromException(new ApiException(SIGN_IN_CANCELLED, "sign in cancelled"));
    }
}
