/*
 * Keeps one preloaded full-screen video ad from the ad SDK for users who are not VIP, and shows it
 * on request. The preloadAd variants send a request and store the result with its load time. The
 * showAdIfReady variants attach an interaction listener and show the stored ad. Before each load,
 * show or readiness check, clearExpiredAd drops an ad older than 20 minutes. isLoading and
 * mPreloadedAd together block a new request while one is pending or an ad is stored. Setting
 * isShowPreloadAd before an Activity-taking preloadAd makes the ad show as soon as it arrives.
 * While an ad plays, closeAdlayout puts a small dialog near the top of the screen whose button
 * opens the membership screen.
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

import androidx.appcompat.app.AlertDialog;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.entity.AdConfigData2;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.List;

public class PreloadInterstitialAdManager2 {
    private static final String TAG = "PreloadInterstitialAd";
    private final Context mContext;
    /**
     * Created in initAdConfig from the SDK's ad manager and used by every preloadAd variant to
     * send the load request.
     */
    public TTAdNative mTTAdNative; // 广告管理对象
    /**
     * The single ad ready to show. It is set by a successful load callback and cleared on expiry,
     * on onAdShow, when showing throws, or by the fromType 1 chain.
     */
    private TTFullScreenVideoAd mPreloadedAd; // 预加载的全屏视频广告
    /**
     * True from the start of a request until its success or error callback. It is also cleared
     * when showing fails, by the fromType 1 chain, and through setIsLoading.
     */
    private boolean isLoading = false; // 是否正在加载中
    /**
     * 20 * 60 * 1000 = 1,200,000 ms, which clearExpiredAd compares with the time since
     * lastLoadTime.
     */
    private static final long AD_EXPIRATION_TIME = 20 * 60 * 1000;// 广告过期时间（毫秒）
    /**
     * Written only on a successful load, so it is read only while mPreloadedAd holds the ad from
     * that load.
     */
    private long lastLoadTime = 0; // 上次加载广告的时间戳
    /**
     * When true, the next successful load in either Activity-taking preloadAd clears it and shows
     * the ad at once; the no-argument preloadAd never reads it.
     */
    private boolean isShowPreloadAd = false; // 是否显示预加载广告
    /**
     * Request description built in initAdConfig and rebuilt by reloadAdManager; every preloadAd
     * passes it to the SDK.
     */
    public AdSlot adSlot;
    private SharedPreferencesManager spm;
    /**
     * True from onAdShow until the shown ad is closed or skipped.
     */
    public boolean isShowPay = false;
    /**
     * Lazily created by getInstance and shared by its callers.
     */
    private static PreloadInterstitialAdManager2 instance;
    private int pop_add_num;
    private int pop_gap_time;
    private int pop_time;
    private int total_time;



    /**
     * Creates the preferences manager and runs initAdConfig, so spm, adSlot and mTTAdNative are
     * ready before any load or show.
     */
    public PreloadInterstitialAdManager2(Context context) {
        this.mContext = context;
        spm = new SharedPreferencesManager(mContext);
        initAdConfig();
    }

    /**
     * Stores only the context. It creates no preferences manager, does not run initAdConfig and
     * does not keep the name argument.
     */
    public PreloadInterstitialAdManager2(Context context, String name) {
        this.mContext = context;
    }

    /**
     * Creates the shared instance on the first call; later calls return it and ignore their
     * context, so the first caller's context stays in use.
     */
    public static PreloadInterstitialAdManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new PreloadInterstitialAdManager2(context);
        }
        return instance;
    }

    public void initAdConfig(){
        // Asks for one ad per request, with a mediation slot that is muted and has bid
        // notification turned on.
        adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID") // 广告位ID
                .setAdCount(1) // 加载广告数量
                .setMediationAdSlot(new MediationAdSlot.Builder().setMuted(true).setBidNotify(true).build())
                .build();
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
    }

    /**
     * Replaces the slot and the ad-native object with fresh ones; a stored ad, its load time and
     * isLoading are left as they are.
     */
    public void reloadAdManager(){
        adSlot = null;
        mTTAdNative = null;
        this.initAdConfig();
    }

    /**
     * The comparison is strict. Example: an ad loaded at 1,000,000 ms is kept at 2,200,000 ms
     * (difference exactly 1,200,000) and dropped at 2,200,001 ms.
     */
    private void clearExpiredAd() {
        if (mPreloadedAd != null && System.currentTimeMillis() - lastLoadTime > AD_EXPIRATION_TIME) {
            mPreloadedAd = null;
        }
    }

    /**
     * Loads an ad without showing it afterwards; the ad waits for a later showAdIfReady.
     */
    public void preloadAd() {
        clearExpiredAd();
        // Loading stops when the global review status is on and the user has no attribution, and
        // also for VIP users.
        if (GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()) return;
        if (spm.getUserInfo().isVip()) return;

        // Returns while a request is pending or an ad is stored, so at most one request is in
        // flight from this manager.
        if (isLoading || mPreloadedAd != null){
            Log.i(TAG, "Ad is already loading or loaded");
            return;
        }

        // Set before the asynchronous request so that calls made while waiting stop at the check
        // above.
        isLoading = true;
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Cleared first, so even a null result lets a later preloadAd call try again.
                isLoading = false;
                if (ad == null) {
                    Log.i(TAG, "No ads returned");
                    return;
                }
                // load ad success
                mPreloadedAd = ad;
                // Starts the 20-minute window that clearExpiredAd checks.
                lastLoadTime = System.currentTimeMillis(); // 记录加载时间
                Log.i(TAG, "Interstitial ad preloaded successfully");
            }

            // The ad is stored in the load callback, so isAdReady already returns true before
            // these cache callbacks arrive.
            @Override
            public void onFullScreenVideoCached() {}

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }

            @Override
            public void onError(int code, String message) {
                isLoading = false;
                Log.i(TAG, "Preload failed: " + code + ", " + message);
                // On code 20005 the global AD_REST_STARTTIME is set only while it is still 0, so
                // repeated errors keep the earliest time.
                if(code == 20005 && GlobalConstants.AD_REST_STARTTIME == 0){
                    GlobalConstants.AD_REST_STARTTIME = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Same gating as the no-argument version; if isShowPreloadAd was set, a successful load leads
     * straight into the two-argument showAdIfReady.
     */
    public void preloadAd(Activity mActivity, AdConfigData2 adConfigData2) {
        clearExpiredAd();
        if (GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()) return;
        if (spm.getUserInfo().isVip()) return;

        if (isLoading || mPreloadedAd != null){
            Log.i(TAG, "Ad is already loading or loaded");
            return;
        }

        isLoading = true;
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                isLoading = false;
                if (ad == null) {
                    Log.i(TAG, "No ads returned");
                    return;
                }
                // load ad success
                mPreloadedAd = ad;
                lastLoadTime = System.currentTimeMillis(); // 记录加载时间
                // The flag is cleared before showing, so one request triggers at most one
                // automatic show.
                if (isShowPreloadAd) {
                    isShowPreloadAd = false;
                    showAdIfReady(mActivity, adConfigData2);
                }
                Log.i(TAG, "Interstitial ad preloaded successfully");
            }

            @Override
            public void onFullScreenVideoCached() {}

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }

            @Override
            public void onError(int code, String message) {
                isLoading = false;
                Log.i(TAG, "Preload failed 2 : " + code + ", " + message);
                // Error handling runs only when review status is off.
                if(!GlobalConstants.EXAMINE_STATUS){
                    if (code == 4208) {
                        // On code 4208 GMAdManagerHolder is initialized again with the package
                        // name; this load is not retried here.
                        GMAdManagerHolder.init(mContext, "YOUR_GM_APP_ID", mContext.getPackageName());
                    }
                    // Unlike the no-argument version, the rest start time is also printed on every
                    // 20005 error, whether or not it was just set.
                    if(code == 20005 ){
                        if (GlobalConstants.AD_REST_STARTTIME == 0) {
                            GlobalConstants.AD_REST_STARTTIME = System.currentTimeMillis();
                        }
                        System.out.println("AD_REST_STARTTIME : "+GlobalConstants.AD_REST_STARTTIME);
                    }
                }
            }
        });
    }

    /**
     * Same as the two-argument version, except that the automatic show goes to the fromType
     * overload, whose close handler can chain a second ad.
     */
    public void preloadAd(Activity mActivity, int fromType, AdConfigData2 adConfigData2) {
        clearExpiredAd();
        if (GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()) return;
        if (spm.getUserInfo().isVip()) return;

        if (isLoading || mPreloadedAd != null){
            Log.i(TAG, "Ad is already loading or loaded");
            return;
        }

        isLoading = true;
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                isLoading = false;
                if (ad == null) {
                    Log.i(TAG, "No ads returned");
                    return;
                }
                // load ad success
                mPreloadedAd = ad;
                lastLoadTime = System.currentTimeMillis(); // 记录加载时间
                if (isShowPreloadAd) {
                    isShowPreloadAd = false;
                    showAdIfReady(mActivity, fromType, adConfigData2);
                }
                Log.i(TAG, "Interstitial ad preloaded successfully");
            }

            @Override
            public void onFullScreenVideoCached() {}

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }

            @Override
            public void onError(int code, String message) {
                isLoading = false;
                Log.i(TAG, "Preload failed 1 : " + code + ", " + message);
                if(!GlobalConstants.EXAMINE_STATUS){
                    if (code == 4208) {
                        GMAdManagerHolder.init(mContext, "YOUR_GM_APP_ID", mContext.getPackageName());
                    }
                    if(code == 20005 ){
                        if (GlobalConstants.AD_REST_STARTTIME == 0) {
                            GlobalConstants.AD_REST_STARTTIME = System.currentTimeMillis();
                        }
                        System.out.println("AD_REST_STARTTIME : "+GlobalConstants.AD_REST_STARTTIME);
                    }
                }
            }
        });
    }

    /**
     * Shows the stored ad, reports the show with a "_2" suffix on the event id, and calls
     * reloadTime when the ad closes.
     */
    public void showAdIfReady(Activity mActivity, AdConfigData2 adConfigData2) {
        clearExpiredAd();
        if (GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()) return;
        if (spm.getUserInfo().isVip()) return;

        // Returns silently when nothing is stored or the ad has just expired; callers can check
        // isAdReady first.
        if (mPreloadedAd == null){
            Log.i(TAG, "No preloaded ad available");
            return;
        }
        Log.i(TAG, "Ad render success");
        // The listener reads this field rather than the parameter, so the dialog and any chained
        // preload use the last activity passed in.
        this.mActivity = mActivity;
        try {
            // The listener is attached before showFullScreenVideoAd so that it receives this
            // show's callbacks.
            mPreloadedAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    if (adConfigData2 != null) {
                        // Example: an event id "home" is reported as "home_2". The null check lets
                        // callers pass no config.
                        AdEventReporter.reportAdShow(adConfigData2.getEventId() + "_2");
                    }
                    // Cleared as soon as the ad appears, so a following preloadAd passes its gate
                    // and this class does not show the same ad again.
                    mPreloadedAd = null;
                    isShowPay = true;
                    closeAdlayout(PreloadInterstitialAdManager2.this.mActivity);
                }

                @Override
                public void onAdClose() {
                    Log.i(TAG, "Ad onAdClose");
                    // Here reloadTime runs first, and then the top dialog is removed.
                    reloadTime();
                    isShowPay = false;
                    try {
                        // A failing dismiss is caught and printed, so the close callback still
                        // finishes.
                        if (closetAd != null) closetAd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVideoComplete() {
                    Log.i(TAG, "Ad VideoComplete");
                }

                @Override
                public void onSkippedVideo() {
                    Log.e(TAG, "Ad onSkippedVideo");
                    // A skip clears isShowPay and removes the dialog but does not call reloadTime.
                    isShowPay = false;
                    try {
                        if (closetAd != null) closetAd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                }
            });
            Log.i(TAG, "preloadad showFullScreenVideoAd 2");
            mPreloadedAd.showFullScreenVideoAd(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "preloadad show error , reload");
            isLoading = false;
            mPreloadedAd = null;
        }
    }

    /**
     * Works like the two-argument version, but reports the plain event id and, for fromType 1,
     * decides on close whether to chain a second ad.
     */
    public void showAdIfReady(Activity mActivity, int fromType, AdConfigData2 adConfigData2) {
        clearExpiredAd();
        if (GlobalConstants.EXAMINE_STATUS && !spm.getIsAttribution()) return;
        if (spm.getUserInfo().isVip()) return;

        if (mPreloadedAd == null){
            Log.i(TAG, "No preloaded ad available 1");
            return;
        }
        Log.i(TAG, "Ad render success 1");
        // Kept in the field for the chained preloadAd and for closeAdlayout, which run inside the
        // listener.
        this.mActivity = mActivity;

        try {
            mPreloadedAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    if (adConfigData2 != null) {
                        AdEventReporter.reportAdShow(adConfigData2.getEventId());
                    }
                    mPreloadedAd = null;
                    isShowPay = true;
                    closeAdlayout(PreloadInterstitialAdManager2.this.mActivity);
                }

                @Override
                public void onAdClose() {
                    Log.i(TAG, "Ad onAdClose 1");
                    isShowPay = false;
                    try {
                        if (closetAd != null) closetAd.dismiss();

                        // Only fromType 1 chains anything; for other values, closing just hides
                        // the dialog and clears isShowPay.
                        if (fromType == 1){
                            // The user's attribution state picks the config flag: attributed users
                            // read isAttributionAd2Status, the others read
                            // isUnAttributionAd2Status.
                            if (spm.getIsAttribution()) {
                                if (adConfigData2.isAttributionAd2Status()){
                                    System.out.println("Ad shown Attribution second AD is not ready");
                                    // Clearing both fields lets the preloadAd gate pass, and
                                    // isShowPreloadAd makes the new ad show on load. The
                                    // two-argument preloadAd shows through the two-argument
                                    // showAdIfReady, so the second ad's close does not chain a
                                    // third.
                                    isLoading = false;
                                    mPreloadedAd = null;
                                    setIsShowPreloadAd(true);
                                    preloadAd(PreloadInterstitialAdManager2.this.mActivity, adConfigData2);
                                }else{
                                    // When no second ad is configured, reloadTime runs instead of
                                    // a new request.
                                    reloadTime();
                                }
                            } else {
                                if (adConfigData2.isUnAttributionAd2Status()){
                                    System.out.println("UnAttribution second AD is not ready");
                                    isLoading = false;
                                    mPreloadedAd = null;
                                    setIsShowPreloadAd(true);
                                    preloadAd(PreloadInterstitialAdManager2.this.mActivity, adConfigData2);
                                }else{
                                    reloadTime();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVideoComplete() {
                    Log.i(TAG, "Ad VideoComplete 1");
                }

                @Override
                public void onSkippedVideo() {
                    // A skip only clears isShowPay and the dialog; it never chains a second ad,
                    // even for fromType 1.
                    Log.e(TAG, "Ad onSkippedVideo 1");
                    isShowPay = false;
                    try {
                        if (closetAd != null) closetAd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                }
            });
            Log.i(TAG, "preloadad showFullScreenVideoAd 1");
            mPreloadedAd.showFullScreenVideoAd(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "preloadad show error , reload 1");
            isLoading = false;
            mPreloadedAd = null;
        }
    }

    // 仅检查广告可用性
    public boolean isAdReady() {
        // Expiry is applied first, so a stale ad reports false and is dropped.
        clearExpiredAd();
        return mPreloadedAd != null;
    }

    /**
     * Set this to true before calling an Activity-taking preloadAd to have the ad shown as soon as
     * it loads.
     */
    public void setIsShowPreloadAd(boolean value){
        this.isShowPreloadAd = value;
    }

    /**
     * Lets other code set the loading gate that preloadAd checks.
     */
    public void setIsLoading(boolean value){
        this.isLoading = value;
    }

    public boolean getIsLoading(){
        return this.isLoading;
    }


    /**
     * Logs mediation bidding details of the stored ad. It does nothing when no ad is stored or it
     * has no mediation manager, and a null list is logged as size 0.
     */
    public void printShowInfo() {
        if (mPreloadedAd != null) {
            MediationBaseManager baseManager = mPreloadedAd.getMediationManager();
            if (baseManager != null) {
                // 二次竞价信息
                List<MediationAdEcpmInfo> multiBiddingEcpmList = baseManager.getMultiBiddingEcpm();
                Log.i(TAG, "multiBiddingEcpmList size : " + (multiBiddingEcpmList == null ? 0 : multiBiddingEcpmList.size()));
                if (multiBiddingEcpmList != null) {
                    for (int i = 0, size = multiBiddingEcpmList.size(); i < size; i++) {
                        MediationAdEcpmInfo multiBiddingEcpm = multiBiddingEcpmList.get(i);
                        logEcpmInfo(multiBiddingEcpm, "multiBiddingEcpm " + i);
                    }
                }

                // 最佳eCPM
                MediationAdEcpmInfo bestEcpm = baseManager.getBestEcpm();
                if (bestEcpm != null) {
                    logEcpmInfo(bestEcpm, "bestEcpm");
                }

                // Entries in the mediation cache are logged one by one with their index.
                List<MediationAdEcpmInfo> cacheEcpmList = baseManager.getCacheList();

                Log.i(TAG, "cacheEcpmList size : " + (cacheEcpmList == null ? 0 : cacheEcpmList.size()));
                if (cacheEcpmList != null) {
                    for (int i = 0, size = cacheEcpmList.size(); i < size; i++) {
                        MediationAdEcpmInfo cacheEcpm = cacheEcpmList.get(i);
                        logEcpmInfo(cacheEcpm, "cacheEcpm " + i);
                    }
                }

                // The entry chosen for showing is logged last, if present.
                MediationAdEcpmInfo showEcpm = baseManager.getShowEcpm();
                if (showEcpm != null) {
                    logEcpmInfo(showEcpm, "showEcpm");
                }
            }
        }
    }

    /**
     * Writes one log entry, with each field on its own line. The argument must be non-null because
     * its getters are called directly; printShowInfo checks this before each call.
     */
    public void logEcpmInfo(MediationAdEcpmInfo mediationAdEcpmInfo, String tag) {
        Log.i(
                TAG,
                tag
                        + " - EcpmInfo: "
                        + "\nSdkName: "
                        + mediationAdEcpmInfo.getSdkName()
                        + ",\nCustomSdkName: "
                        + mediationAdEcpmInfo.getCustomSdkName()
                        + ",\nSlotId: "
                        + mediationAdEcpmInfo.getSlotId()
                        + ",\nEcpm: "
                        + mediationAdEcpmInfo.getEcpm()
                        + ",\nReqBiddingType: "
                        + mediationAdEcpmInfo.getReqBiddingType()
                        + ",\nErrorMsg: "
                        + mediationAdEcpmInfo.getErrorMsg()
                        + ",\nRequestId: "
                        + mediationAdEcpmInfo.getRequestId()
                        + ",\nRitType: "
                        + mediationAdEcpmInfo.getRitType()
                        + ",\nAbTestId: "
                        + mediationAdEcpmInfo.getAbTestId()
                        + ",\nScenarioId: "
                        + mediationAdEcpmInfo.getScenarioId()
                        + ",\nSegmentId: "
                        + mediationAdEcpmInfo.getSegmentId()
                        + ",\nChannel: "
                        + mediationAdEcpmInfo.getChannel()
                        + ",\nSubChannel: "
                        + mediationAdEcpmInfo.getSubChannel()
                        + ",\ncustomData: "
                        + mediationAdEcpmInfo.getCustomData());
    }

    /**
     * The last activity passed to showAdIfReady, used later by the interaction listeners.
     */
    public Activity mActivity;
    /**
     * The overlay dialog for the ad now showing; it is replaced on each closeAdlayout and
     * dismissed on close or skip.
     */
    public AlertDialog closetAd;
    public View customView;
    public void closeAdlayout(Activity activity) {
        try {
            // A dialog still open from an earlier show is dismissed first, so this manager keeps
            // at most one on screen.
            if (closetAd != null) closetAd.dismiss();

            // The dialog uses the transparent dialog style from the app resources.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.TransparentDialog);
            // 2. 加载自定义布局
            LayoutInflater inflater = activity.getLayoutInflater();
            View customView = inflater.inflate(R.layout.custom_fullscreen_video_layout,null);

            builder.setView(customView);

            closetAd = builder.create();
            closetAd.setCancelable(false); // 设置点击外部不可关闭
            Button bt_close = customView.findViewById(R.id.bt_close);
            // The button opens Membership2Activity from the given activity and leaves the dialog
            // open.
            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, Membership2Activity.class);
                    activity.startActivity(intent);
                }
            });

            // 检查是否已授予 “Draw over other apps” 权限
            if (Settings.canDrawOverlays(mContext)) {
                // The window type has to be set before show adds the window; without overlay
                // permission it stays an ordinary dialog window.
                closetAd.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            closetAd.show();
            Log.i(TAG, "Ad dialog show");

            // Position and flags are applied after show, once the dialog's window exists.
            Window window = closetAd.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.TOP; // 或你需要的位置
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // The dialog is moved 30dp down from the top; for example, at a display density of
                // 3.0 this is 90 pixels.
                params.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());
                window.setAttributes(params);
                // With NOT_FOCUSABLE, key input goes to the window underneath. NOT_TOUCH_MODAL
                // lets touches outside the dialog's bounds pass to the windows behind it.
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            }
        } catch (Exception e) {
            // Any failure while building or showing the dialog is printed, and the ad itself keeps
            // playing without the dialog.
            e.printStackTrace();
        }

    }

    /**
     * Called from the two-argument onAdClose, and from the fromType 1 close path when no second ad
     * is configured.
     */
    public void reloadTime() {
    }

}
