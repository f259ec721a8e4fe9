/*
 * Initializes the SDK for the mediation host on a pool thread, using the app id from the host's
 * config. It tells the host via `callInitSuccess` when the SDK reports success; a failure is only
 * logged.
 */
package com.seldenix.ssp.adapter.gromore.custom;

import android.content.Context;
import android.util.Log;

import com.seldenix.ssp.ad.api.SAAllianceAdInitParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.YTAdInitSdkListener;
import com.seldenix.ssp.adapter.gromore.utils.YTThreadUtils;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;

import java.util.Map;

/**
 * YT聚合Init自定义适配器
 */
public class YTCustomerInitAdapter extends MediationCustomInitLoader {

    @Override
    public void initializeADN(final Context context, final MediationCustomInitConfig mediationCustomInitConfig, Map<String, Object> stringObjectMap) {
        YTThreadUtils.runOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // Debug mode is enabled on every init.
                SAAllianceAdInitParams saAllianceAdInitParams = new SAAllianceAdInitParams.Builder().setDebug(true).build();
                SAAllianceAdSdk.init(mediationCustomInitConfig.getAppId(), context, saAllianceAdInitParams, new YTAdInitSdkListener() {
                    @Override
                    public void initResult(boolean success, String error) {
                        // Only the success path signals the host; on failure the host receives no
                        // callback from here, just a log line.
                        if (success) {
                            Log.e("YtSdkAdapter", "init success:" + mediationCustomInitConfig.getAppId());
                            callInitSuccess();
                        } else {
                            Log.e("YtSdkAdapter", "init error msg:" + error);
                        }
                    }
                });
            }
        });
    }

    @Override
    public String getNetworkSdkVersion() {
        // The version reported to the host is whatever the SDK itself returns.
        return SAAllianceAdSdk.getYouTuiADNSDKVersion();
    }

}
