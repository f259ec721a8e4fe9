// Stand-in for Huawei HMS account: the signed-in account. Sign-in never succeeds here, so no
// instance is ever handed out; the getters are those the app reads.
package com.huawei.hms.support.account.result;

import android.net.Uri;

public class AuthAccount {
    private String displayName;
    private Uri avatarUri;
    private String unionId;
    private String accessToken;

    public String getDisplayName() {
        return displayName;
    }

    public Uri getAvatarUri() {
        return avatarUri;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
