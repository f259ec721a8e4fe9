/*
 * Sends fixed analytics event names for splash and native ad lifecycle steps to AppLog through
 * static one-line methods. Nothing is stored between calls, so the methods can be called in any
 * order without creating an instance. Each call records one event named by a constant, except the
 * reportAdShow overload, which records whatever tag it is given.
 */
package com.zenrera.hdearth.adconfig;

import com.bytedance.applog.AppLog;

public class AdEventReporter {

    // 开屏事件
    private static final String SPLASH_AD_LOAD_SUCCESS = "splash_ad_load_success";
    /**
     * These strings are the event names AppLog receives, so editing one changes the name under
     * which later events are recorded.
     */
    private static final String SPLASH_AD_LOAD_FAIL = "splash_ad_load_fail";
    private static final String SPLASH_AD_SHOW = "splash_ad_show";
    private static final String SPLASH_AD_CLICK = "splash_ad_click";
    private static final String SPLASH_AD_CLOSE = "splash_ad_close";
    private static final String SPLASH_AD_RENDER_SUCCESS = "splash_ad_render_success";
    private static final String SPLASH_AD_RENDER_FAIL = "splash_ad_render_fail";


    // 常规原生广告事件
    private static final String AD_LOAD_SUCCESS = "ad_load_success";
    private static final String AD_LOAD_FAIL = "ad_load_fail";
    private static final String AD_SHOW = "ad_show";
    private static final String AD_CLICK = "ad_click";
    private static final String AD_CLOSE = "ad_close";
    private static final String AD_RENDER_SUCCESS = "ad_render_success";
    private static final String AD_RENDER_FAIL = "ad_render_fail";

    // 上报原生广告加载成功
    public static void reportAdLoadSuccess() {
        // onEventV3 is called with only an event name, so no extra parameters are attached to the
        // event.
        AppLog.onEventV3(AD_LOAD_SUCCESS);
    }

    // 上报原生广告加载失败
    public static void reportAdLoadFail() {
        AppLog.onEventV3(AD_LOAD_FAIL);
    }


    // 上报原生广告展示
    public static void reportAdShow() {
        AppLog.onEventV3(AD_SHOW);
    }

    /**
     * 按指定标签上报事件
     * @param reportTag 上报标签
     */
    public static void reportAdShow(String reportTag) {
        // Unlike the no-argument version, this passes the tag through unchanged as the event name,
        // so a null or empty tag is handed to AppLog as is.
        AppLog.onEventV3(reportTag);
    }

    // 上报原生广告点击
    public static void reportAdClick() {
        AppLog.onEventV3(AD_CLICK);
    }

    // 上报原生广告关闭
    public static void reportAdClose() {
        AppLog.onEventV3(AD_CLOSE);
    }

    // 上报原生广告渲染成功
    public static void reportAdRenderSuccess() {
        AppLog.onEventV3(AD_RENDER_SUCCESS);
    }

    // 上报原生广告渲染失败
    public static void reportAdRenderFail() {
        AppLog.onEventV3(AD_RENDER_FAIL);
    }


    // 上报开屏广告加载成功
    public static void reportSplashAdLoadSuccess() {
        AppLog.onEventV3(SPLASH_AD_LOAD_SUCCESS);
    }

    // 上报开屏广告加载失败
    public static void reportSplashAdLoadFail() {
        AppLog.onEventV3(SPLASH_AD_LOAD_FAIL);
    }

    // 上报开屏广告展示
    public static void reportSplashAdShow() {
        AppLog.onEventV3(SPLASH_AD_SHOW);
    }

    // 上报开屏广告点击
    public static void reportSplashAdClick() {
        AppLog.onEventV3(SPLASH_AD_CLICK);
    }

    // 上报开屏广告关闭
    public static void reportSplashAdClose() {
        AppLog.onEventV3(SPLASH_AD_CLOSE);
    }

    // 上报开屏广告渲染成功
    public static void reportSplashAdRenderSuccess() {
        AppLog.onEventV3(SPLASH_AD_RENDER_SUCCESS);
    }

    // 上报开屏广告渲染失败
    public static void reportSplashAdRenderFail() {
        AppLog.onEventV3(SPLASH_AD_RENDER_FAIL);
    }
}
