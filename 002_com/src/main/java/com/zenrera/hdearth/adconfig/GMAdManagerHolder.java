package com.zenrera.hdearth.adconfig;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * GroMore 重新初始化：广告加载返回 4208（SDK 未初始化）时用给定的应用 id 再初始化并启动一次。
 */
public class GMAdManagerHolder {

    public static void init(Context context, String appId, String packageName) {
        TTAdSdk.init(context.getApplicationContext(), TTAdManagerHolder.buildConfig(appId, packageName));
        TTAdManagerHolder.start(context);
    }
}
