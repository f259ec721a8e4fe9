/*
 * Decides when an interstitial, full-screen or splash ad may run, and starts the ad through one of
 * two ad SDKs. The ad managers are created lazily and kept in static GlobalConstants fields, so
 * every entry point shares them. Before a manager is created, the TT SDK is set up with init and
 * then start, but only when it is not yet ready. showInterstitialAD gates on review status, VIP,
 * the attribution switches and the timing rules in isShowAd, then hands off to the four-argument
 * showFullScreenAd. While a direct-loaded interstitial is on screen, a floating dialog kept in
 * closetAd offers a route to the membership page.
 */
package com.zenrera.hdearth.adconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAd;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdInteractionListener;
import com.seldenix.ssp.ad.api.interstitial.SAInterstitialAdLoadListener;
import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.entity.AdConfigData;
import com.zenrera.hdearth.entity.AdConfigData2;
import com.zenrera.hdearth.entity.AdPopData;
import com.zenrera.hdearth.utils.GenericStaticVariableModifier;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.utils.VariableWrapper;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class ShowAdManager {


    private static String TAG = "ShowAdManager";
    /**
     * The single overlay dialog shared by both SDK flows. closeAdlayout sets it when an ad shows,
     * and the close and skip callbacks dismiss it.
     */
    private static AlertDialog closetAd;

    /**
     * loadType : 0 穿山甲广告，其他为预加载插屏广告
     *
     * @param context
     * @param activity
     * @param loadType
     */
    public static void showFullScreenAd(Context context, Activity activity, int loadType) {

        // loadType 0 goes to FullScreenAdManager, which asks for a fresh load on every call; any
        // other value uses the shared preloaded interstitial manager.
        if (loadType == 0) {

            if (GlobalConstants.fullScreenAdManager == null) {

                if (!TTAdSdk.isSdkReady()) {
                    TTAdManagerHolder.init(context);
                    TTAdManagerHolder.start(context);
                }

                GlobalConstants.fullScreenAdManager = new FullScreenAdManager(context);

            }

            GlobalConstants.fullScreenAdManager.loadFullScreenAd(activity);
            return;
        }

        // The first call creates the shared manager, and later calls reuse it; preloadFullScreenAd
        // follows the same setup path.
        if (GlobalConstants.preloadAdManager == null) {
            SharedPreferencesManager spManager = new SharedPreferencesManager(context);

            if (!TTAdSdk.isSdkReady()) {
                TTAdManagerHolder.init(context);
                TTAdManagerHolder.start(context);
            }

            TTAdManagerHolder.initBaiduSDK(context);
            GlobalConstants.preloadAdManager = PreloadInterstitialAdManager2.getInstance(context);
        }

        // If nothing is cached yet, the show flag is set before preloadAd so the ad is shown once
        // loading finishes. The loading flag is also reset, unlike the four-argument overload,
        // which skips the request while that flag is set.
        if (GlobalConstants.preloadAdManager.isAdReady()) {
            GlobalConstants.preloadAdManager.showAdIfReady(activity, null);
        } else {

            //如果广告未准备好，重新加载并在加载完成后展示
            GlobalConstants.preloadAdManager.setIsShowPreloadAd(true);
            GlobalConstants.preloadAdManager.setIsLoading(false);
            GlobalConstants.preloadAdManager.preloadAd(activity, null);
        }


    }

    /**
     * Same lazy setup as showFullScreenAd, but it only calls the no-argument preloadAd and sets no
     * show flag.
     */
    public static void preloadFullScreenAd(Context context) {
        if (GlobalConstants.preloadAdManager == null) {
            SharedPreferencesManager spManager = new SharedPreferencesManager(context);

            if (!TTAdSdk.isSdkReady()) {
                TTAdManagerHolder.init(context);
                TTAdManagerHolder.start(context);
            }

            TTAdManagerHolder.initBaiduSDK(context);
            GlobalConstants.preloadAdManager = PreloadInterstitialAdManager2.getInstance(context);
        }

        GlobalConstants.preloadAdManager.preloadAd();
    }


    public static void showSplashAd(Context context, Activity activity, String adPosid, FrameLayout container) {
        // The attribution flag is read only when the manager is created, so a later change in
        // SharedPreferences does not reach an existing SplashAdManager.
        if (GlobalConstants.splashAdManager == null) {
            SharedPreferencesManager spManager = new SharedPreferencesManager(context);

            if (!TTAdSdk.isSdkReady()) {
                TTAdManagerHolder.init(context);
                TTAdManagerHolder.start(context);
            }
            TTAdManagerHolder.initBaiduSDK(context);

            GlobalConstants.splashAdManager = new SplashAdManager(context, activity, spManager.getIsAttribution());
        }

        // A ready ad is shown at once into container; otherwise proloadSplashAd is called with
        // mode 1, whereas preloadSplashAd passes mode 0.
        if (GlobalConstants.splashAdManager.isAdReady()) {
            GlobalConstants.splashAdManager.showSplashAdIfReady(adPosid, container);
        } else {
            GlobalConstants.splashAdManager.proloadSplashAd(1, adPosid, container);
        }


    }

    public static void preloadSplashAd(Context context, Activity activity, String adPosid, FrameLayout container) {

        if (GlobalConstants.splashAdManager == null) {
            SharedPreferencesManager spManager = new SharedPreferencesManager(context);

            if (!TTAdSdk.isSdkReady()) {
                TTAdManagerHolder.init(context);
                TTAdManagerHolder.start(context);
            }

            GlobalConstants.splashAdManager = new SplashAdManager(context, activity, spManager.getIsAttribution());
        }

        // Showing is turned off before the load, so this path only fills the cache.
        GlobalConstants.splashAdManager.setIsShowAD(false);
        GlobalConstants.splashAdManager.proloadSplashAd(0, adPosid, container);

    }

    /**
     * Reassigns the shared manager from getInstance on every call. A request is started only when
     * the manager reports it is not already loading, so calls made during a load are dropped. Any
     * exception is printed and swallowed, so callers cannot tell that no ad started.
     */
    public static void showFullScreenAd(Context context, Activity activity, int loadType, AdConfigData2 adConfig) {

        try {
            GlobalConstants.preloadAdManager = PreloadInterstitialAdManager2.getInstance(context);
            if (!GlobalConstants.preloadAdManager.getIsLoading()) {
                GlobalConstants.preloadAdManager.setIsShowPreloadAd(true);
                GlobalConstants.preloadAdManager.preloadAd(activity, loadType, adConfig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 穿山甲视频式插屏广告
     *
     * @param context
     */
    public static void loadYTInterstitialAd(Activity activity, Context context, AdConfigData2 adConfig) {

        // A new TTAdNative is created for each request. The ad shows straight from the load
        // callback, so nothing is cached for later.
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        AdSlot adSlot1080p = initSlot("YOUR_TT_CODE_ID");
        mTTAdNative.loadFullScreenVideoAd(adSlot1080p, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "load fail: " + " : " + i + ", errMsg: " + s);
                // Error handling runs only when EXAMINE_STATUS is false. Code 4208 leads to
                // GMAdManagerHolder.init.
                if (GlobalConstants.EXAMINE_STATUS == false) {
                    if (i == 4208) {
                        GMAdManagerHolder.init(context, "YOUR_GM_APP_ID",
                                context.getPackageName());
                    }

                    if (i == 20005) { //当前广告位的流量控制被触发了
                        // Only the first flow-control hit stamps the start time, so repeated
                        // errors do not push the rest window further out. isShowAd reads this
                        // stamp to pause ads for ad_rest_time minutes.
                        if (GlobalConstants.AD_REST_STARTTIME == 0) {
                            GlobalConstants.AD_REST_STARTTIME = System.currentTimeMillis();
                        }

                        System.out.println("AD_REST_STARTTIME : " + GlobalConstants.AD_REST_STARTTIME);
                    }
                }


            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Log.i(TAG, "onNativeExpressAdLoad: success");
                // The listener is attached before showFullScreenAd so that onAdShow can report the
                // event and raise the close overlay.
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.i(TAG, "onAdShow: ");

                        //上报广告展示埋点
                        AdEventReporter.reportAdShow(adConfig.getEventId());

                        // The overlay appears only after the ad is actually displayed. It is
                        // removed in onAdClose and onSkippedVideo, but not in onVideoComplete.
                        closeAdlayout(activity, context);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.i(TAG, "onAdVideoBarClick: ");
                    }

                    @Override
                    public void onAdClose() {
                        Log.i(TAG, "onAdClose: ");
                        try {
                            if (closetAd != null) {
                                closetAd.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG, "onVideoComplete: ");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.i(TAG, "onSkippedVideo: ");
                        try {
                            if (closetAd != null) {
                                closetAd.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                ad.showFullScreenVideoAd(activity);
            }

            @Override
            public void onFullScreenVideoCached() {
                Log.i(TAG, "onFullScreenVideoCached: ");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                Log.i(TAG, "onFullScreenVideoCached: ");
            }
        });
    }

    /**
     * Builds a slot that asks for one ad, with mediation set to muted playback and bid
     * notification on.
     */
    private static AdSlot initSlot(String adId) {
        return new AdSlot.Builder().setCodeId(adId).setAdCount(1).setMediationAdSlot(new MediationAdSlot.Builder().setMuted(true).setBidNotify(true).build()).build();
    }

    /**
     * 影淘视频式插屏广告
     *
     * @param context
     */
    public static void loadInterstitialAd(Activity activity, Context context, AdConfigData2 adConfig) {
        // The position id and mute flag go into the request params before loadSAInterstitialAd is
        // called.
        SAAllianceAdParams adParams = new SAAllianceAdParams();
        adParams.setPosId("YOUR_SA_POS_ID"); // Required parameters
        adParams.setMute(true); // 可选参数

        SAAllianceAd saAllianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd(activity);
        saAllianceAd.loadSAInterstitialAd(adParams, new SAInterstitialAdLoadListener() {
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "广告加载失败，code = " + code + ", msg = " + msg);
            }

            @Override
            public void onInterstitialAdLoad(SAInterstitialAd saInterstitialAd) {

                // A null ad is logged and dropped, so no listener is attached and no overlay is
                // shown.
                if (saInterstitialAd == null) {
                    Log.e(TAG, "广告加载失败");
                    return;
                }
                String ecpm = saInterstitialAd.getECPM();
                Log.i(TAG, "ecpm : " + ecpm);

                saInterstitialAd.setInterstitialAdInteractionListener(new SAInterstitialAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.i(TAG, "广告成功展示");

                        //上报广告展示埋点
                        AdEventReporter.reportAdShow(adConfig.getEventId());
                        // The event id comes from the adConfig captured when the load was
                        // requested.
                        closeAdlayout(activity, context);


                    }

                    @Override
                    public void onAdClick() {
                        Log.i(TAG, "广告点击");

                    }

                    @Override
                    public void onAdDismiss() {
                        Log.i(TAG, "广告关闭");

                        // Both close paths dismiss the overlay and then destroy the ad. The try
                        // keeps a failing dismiss from escaping the SDK callback, but it also
                        // skips destroy when dismiss throws.
                        try {
                            if (closetAd != null) {
                                closetAd.dismiss();
                            }
                            saInterstitialAd.destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdError(int code, String msg) {
                        Log.e(TAG, "广告展示失败，code = " + code + ", message = " + msg);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.i(TAG, "广告跳过");
                        try {
                            if (closetAd != null) {
                                closetAd.dismiss();
                            }
                            saInterstitialAd.destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                // showInterstitial is called on saAllianceAd with the activity, after the listener
                // has been set on saInterstitialAd.
                if (saAllianceAd != null && activity != null) {
                    saAllianceAd.showInterstitial(activity);
                }
            }

            @Override
            public void onResourceLoad() {

            }
        });
    }


    /**
     * The wrapper is passed by reference, so the caller sees the new value after the call returns.
     */
    public static <T> void modifyVariable(VariableWrapper<T> wrapper, T newValue) {
        wrapper.setValue(newValue);
        System.out.println("方法内部修改后的值: " + wrapper.getValue());
    }

    /**
     * Returns true when an ad request was made, or when a one-shot config found ad_enter_main
     * false. In both cases isShowAd has already advanced and saved the pop timer. Returns false
     * when review mode or VIP blocks ads, the switch is off, or the timer is not due.
     */
    public static boolean showInterstitialAD(SharedPreferencesManager spManager, Context context,
                                             Activity activity, String eventId,
                                             VariableWrapper<Boolean> ad_enter_main, String propertyName) {
        final boolean EXAMINE_STATUS = GlobalConstants.EXAMINE_STATUS;
        if (EXAMINE_STATUS) {
            return false;
        }

        if (spManager.getUserInfo().isVip()) {
            return false;
        }


        // The attribution flag picks which switch applies: isMasterSwitch for attributed users and
        // isUnAttributionSwitch otherwise. The two branches are otherwise the same.
        AdConfigData2 currentAdConfig = ToolUtils.getAdConfigForType(spManager, eventId);
        System.out.println("showInterstitialAD getIsAttribution : " + spManager.getIsAttribution());

        if (spManager.getIsAttribution()) {
            if (currentAdConfig.isMasterSwitch()) {
                System.out.println("isMasterSwitch " + eventId + " 广告获取中");

                // isShowAd is called only after the switch check, because it writes new timer data
                // whenever it returns true.
                if (isShowAd(spManager)) {
                    // With adShowNum 1, an ad is requested only while the caller's ad_enter_main
                    // wrapper is true. Before the request, the static field named by propertyName
                    // is passed to GenericStaticVariableModifier, and a failure there is printed
                    // but does not stop the ad. Any other adShowNum requests an ad every time the
                    // timer allows.
                    if (currentAdConfig.getAdShowNum() == 1) {
                        System.out.println(propertyName + " Value() : " + ad_enter_main.getValue());
                        if (ad_enter_main.getValue()) {
                            //更改变量值
                            try {
                                GenericStaticVariableModifier.modifyStaticVariable(GlobalConstants.class, propertyName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ShowAdManager.showFullScreenAd(context, activity, 1, currentAdConfig);
                        }
                    } else {
                        ShowAdManager.showFullScreenAd(context, activity, 1, currentAdConfig);
                    }


                    return true;
                }

            }
        } else {
            if (currentAdConfig.isUnAttributionSwitch()) {
                System.out.println("isUnAttributionSwitch " + eventId + " 广告获取中");

                if (isShowAd(spManager)) {
                    if (currentAdConfig.getAdShowNum() == 1) {
                        System.out.println("boolean Value() : " + ad_enter_main.getValue());
                        if (ad_enter_main.getValue()) {
                            //更改变量值
                            try {
                                GenericStaticVariableModifier.modifyStaticVariable(GlobalConstants.class, propertyName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ShowAdManager.showFullScreenAd(context, activity, 1, currentAdConfig);
                        }
                    } else {
                        ShowAdManager.showFullScreenAd(context, activity, 1, currentAdConfig);
                    }


                    return true;
                }

            }
        }

        return false;
    }

    /**
     * Two modes, checked in order. While a flow-control rest is active and ad_rest_time is
     * positive, the result is always false; once the rest has run out, the stamp is cleared, so
     * the next call uses the pop timer. Otherwise the pop timer decides: when due, it returns true
     * and saves the next interval.
     */
    public static boolean isShowAd(SharedPreferencesManager spManager) {

        AdConfigData AD_CONFIG = spManager.getAdConfig();
        // If AD_REST_STARTTIME is set but ad_rest_time is 0 or less, the rest is ignored and the
        // pop timer applies.
        if (GlobalConstants.AD_REST_STARTTIME > 0 && AD_CONFIG.getAd_rest_time() > 0) {
            // Minutes become milliseconds: an ad_rest_time of 5 gives 5 × 1000 × 60 = 300000 ms.
            long ad_rest_time = AD_CONFIG.getAd_rest_time() * 1000 * 60;  // 停止计时的时间
            long difftime = System.currentTimeMillis() - GlobalConstants.AD_REST_STARTTIME; // 计时时长
            System.out.println("isShowAd ad_rest_time : " + ad_rest_time);
            System.out.println("isShowAd ad_rest_difftime : " + difftime);
            if (difftime >= ad_rest_time) {//时间到了
                System.out.println("isShowAd ad_rest_time is up : " + difftime);
                GlobalConstants.AD_REST_STARTTIME = 0;
            }
        } else {

            AdPopData adPopData = spManager.getAdPop();

            // total_time is in seconds and time is the millisecond timestamp of the last pop. If
            // the saved time is 0, any positive clock reading counts as elapsed time.
            long ad_diff_time = adPopData.getTotal_time() * 1000;
            long time = adPopData.getTime();

            long difftime = System.currentTimeMillis() - time;
            System.out.println("isShowAd ad_diff_time : " + ad_diff_time);
            System.out.println("isShowAd difftime : " + difftime);
            if (difftime >= ad_diff_time) {//时间到了
                System.out.println("isShowAd time is up");

                int total_time = adPopData.getTotal_time();
                int pop_gap_time = adPopData.getPop_gap_time();
                int pop_max_time = pop_gap_time * adPopData.getPop_add_num();
                // The interval grows by pop_gap_time until it reaches pop_gap_time × pop_add_num.
                // For example, with gap 30 and add_num 4 the cap is 120, so total 30 becomes 60,
                // then 90, then 120, and then stays at 120. A total above the cap, such as 150,
                // drops to 120.
                int setTime = total_time < pop_max_time ? total_time + pop_gap_time : pop_max_time;

                adPopData.setTotal_time(setTime);
                // The new interval starts counting from now, and it is saved before returning true
                // so the next call measures from this pop.
                adPopData.setTime(System.currentTimeMillis());
                spManager.saveAdPop(adPopData);

                return true;
            }
        }

        return false;
    }


    /**
     * Any earlier overlay is dismissed and cleared first, so at most one dialog is held in
     * closetAd.
     */
    private static void closeAdlayout(Activity activity, Context context) {
        try {
            if (closetAd != null) {
                closetAd.dismiss();
                closetAd = null;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.TransparentDialog);
            LayoutInflater inflater = activity.getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.custom_fullscreen_video_layout, null);
            builder.setView(dialogLayout);
            closetAd = builder.create();
            // Because the dialog cannot be cancelled, the ad's close or skip callbacks are the
            // only shown paths that dismiss it.
            closetAd.setCancelable(false); // 禁止通过返回键或点击外部关闭弹窗

            Button btClose = dialogLayout.findViewById(R.id.bt_close);
            // The button opens Membership2Activity but leaves the dialog open.
            btClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 打开会员页面

                    Intent intent = new Intent(activity, Membership2Activity.class);
                    activity.startActivity(intent);

                }
            });

            // 检查是否已经获得悬浮窗权限，如果有，则设置为悬浮窗
            if (Settings.canDrawOverlays(context)) {
                // 设置为悬浮窗
                closetAd.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }

            // Window attributes are changed after show(), once the dialog window is in use.
            closetAd.show();
            Log.i(TAG, "Ad dialog show");

            // 获取对话框所在的窗口
            Window dialogWindow = closetAd.getWindow();
            if (dialogWindow != null) {
                // 获取窗口布局参数
                WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

                // 设置对话框位于顶部
                layoutParams.gravity = Gravity.TOP;

                // 设置对话框的宽度为自适应
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

                // 设置对话框的高度为自适应
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                // 设置对话框的Y轴位置
                int yPositionInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());
                // The 30 dp offset below the top edge is converted to pixels, for example 90 px at
                // a display density of 3.0.
                layoutParams.y = yPositionInPixels;

                // 更新窗口布局参数
                dialogWindow.setAttributes(layoutParams);

                // 设置对话框的标志，使其不可聚焦
                dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                // 设置对话框的标志，使窗口外的触摸事件传递到下层
                dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

            }
        } catch (Exception e) {
            // Failures are only printed, so a dialog error does not break the ad callback that
            // called this method.
            e.printStackTrace();
        }

    }


}
