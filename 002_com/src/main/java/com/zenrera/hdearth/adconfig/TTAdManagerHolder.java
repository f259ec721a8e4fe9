package com.zenrera.hdearth.adconfig;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲（GroMore 聚合）SDK 的初始化入口：init 只做一次，start 启动后 isSdkReady 为 true，
 * get 取广告管理器创建加载器。
 */
public class TTAdManagerHolder {
    private static final String TAG = "TTAdManagerHolder";
    private static boolean sInit;
    private static boolean sBaiduInit;

    public static void init(Context context) {
        if (sInit) {
            return;
        }
        TTAdSdk.init(context.getApplicationContext(), buildConfig("YOUR_PANGLE_APP_ID", context.getPackageName()));
        sInit = true;
    }

    public static void start(Context context) {
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Log.i(TAG, "TTAdSdk started: " + TTAdSdk.isSdkReady());
            }

            @Override
            public void fail(int code, String msg) {
                Log.i(TAG, "TTAdSdk start failed: " + code + ", " + msg);
            }
        });
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    /**
     * Baidu's ads come in through GroMore's mediation, started with the SDK above; this build
     * carries no Baidu SDK of its own, so only the once-per-process mark is kept.
     */
    public static void initBaiduSDK(Context context) {
        if (!sBaiduInit) {
            sBaiduInit = true;
            Log.i(TAG, "Baidu ads via GroMore mediation");
        }
    }

    static TTAdConfig buildConfig(String appId, String appName) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName(appName)
                .useMediation(true)
                .debug(false)
                .build();
    }
}
