// Stand-in for the CSJ/GroMore ad SDK's MediationNativeAdAppInfo (app details of a native ad); nothing
// here reads them back.
package com.bytedance.sdk.openadsdk.mediation.ad;

import java.util.Map;

public class MediationNativeAdAppInfo {
    public void setAppName(String appName) {
    }

    public void setPermissionsUrl(String permissionsUrl) {
    }

    public void setPrivacyAgreement(String privacyAgreement) {
    }

    public void setVersionName(String versionName) {
    }

    public void setAppInfoExtra(Map<String, Object> appInfoExtra) {
    }
}
