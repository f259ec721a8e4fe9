/*
 * Loads and shows one full-screen video ad through the TTAdSdk, limited by a stored AdPopData
 * whose interval grows after each close. loadFullScreenAd checks VIP and review status, compares
 * the time since the last close with total_time seconds, and requests an ad unless one is already
 * pending. The load callback stores the ad and calls showAdIfReady, which attaches the interaction
 * listener and shows the ad on mActivity if the mediation manager reports it is ready. When the ad
 * shows, closeAdlayout puts a small dialog at the top whose button opens Membership2Activity, and
 * the close, skip, complete and bar-click callbacks dismiss it. onAdClose lengthens the interval
 * and saves popData with the close time.
 */
package com.zenrera.hdearth.adconfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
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
import com.zenrera.hdearth.entity.AdPopData;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class FullScreenAdManager {
    public TTAdNative mTTAdNative;
    public AdSlot adSlot;
    private TTFullScreenVideoAd mPreloadedAd;
    public Activity mActivity;
    /**
     * Interval values copied from popData on each load: total_time is the current wait in seconds,
     * pop_gap_time the step per close, and pop_time the cap.
     */
    private int total_time;
    private int pop_time;
    private int pop_gap_time;
    private int pop_add_num;
    private final Context mContext;
    private boolean isLoad;
    private SharedPreferencesManager spm;
    public AdPopData popData;

    public FullScreenAdManager(Context context) {
        mContext = context;
        spm = new SharedPreferencesManager(context);
        // Either attribution state builds a slot for one ad with the PRELOAD load type.
        if (spm.getIsAttribution()) {
            adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_FULLSCREEN_CODE_ID")
                    .setAdCount(1) //请求广告数量为1条
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_FULLSCREEN_CODE_ID")
                    .setAdCount(1) //请求广告数量为1条
                    .setAdLoadType(TTAdLoadType.PRELOAD)
                    .build();
        }

        //step2:创建TTAdNative对象
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
    }

    public void loadFullScreenAd(Activity activity) {
        if (spm.getUserInfo().isVip()) {
            return;
        }
        // In review mode only attributed users continue; outside review mode every non-VIP user
        // continues.
        if (GlobalConstants.EXAMINE_STATUS&&!spm.getIsAttribution()) {
            return;
        }
        popData = spm.getAdPop();
        total_time = popData.getTotal_time();
        pop_gap_time = popData.getPop_gap_time();
        pop_add_num = popData.getPop_add_num();
        // The cap is the step times the add count; for example, a step of 30 and an add count of 4
        // give 120 seconds.
        pop_time = pop_gap_time * pop_add_num;
        // popData.getTime() is the last close in ms. With total_time 60, a call 45000 ms after the
        // last close does nothing, and one at 60000 ms or later goes on to request.
        long ad_diff_time = total_time * 1000;
        long difftime = System.currentTimeMillis() - popData.getTime();
        System.out.println("total_time : " + total_time);
        System.out.println("ad_diff_time : " + ad_diff_time);
        System.out.println("difftime : " + difftime);
        if (difftime >= ad_diff_time) {
            // mActivity is set before the request so that showAdIfReady and closeAdlayout use the
            // activity from the latest call.
            mActivity = activity;
            // isLoad blocks a second request while one is pending. It is cleared on onError,
            // onAdClose and a show that finds the ad not ready.
            if (!isLoad) {
                isLoad = true;
                //请求广告，调用全屏视频广告异步请求接口
                mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        isLoad = false;
                        System.out.println("loadFullScreenVideoAd failed: " + code + ", " + message);
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        if (ad == null) {
                            return;
                        }
                        // The loaded ad is shown at once instead of being kept for a later screen.
                        mPreloadedAd = ad;
                        showAdIfReady();
                    }

                    @Override
                    public void onFullScreenVideoCached() {

                    }

                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

                    }
                });
            }

        }

    }

    public void showAdIfReady() {
        // Does nothing until a load has stored an ad.
        if(mPreloadedAd == null) {
            return;
        }
        try {
            mPreloadedAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    // The overlay dialog is created only once the video is actually on screen.
                    closeAdlayout(mActivity);
                }

                @Override
                public void onAdVideoBarClick() {
                    try {
                        if (closetAd != null) {
                            closetAd.dismiss();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClose() {
                    isLoad = false;
                    // Each close grows the wait by one step until it reaches the cap. With step 30
                    // and cap 120, 60 becomes 90 and then 120; 100 becomes 130, and the next close
                    // sets it back to 120.
                    if (total_time < pop_time) {
                        total_time += pop_gap_time;
                    } else {
                        total_time = pop_time;
                    }

                    // Saving the close time restarts the wait that loadFullScreenAd measures.
                    popData.setTotal_time(total_time);
                    popData.setTime(System.currentTimeMillis());
                    spm.saveAdPop(popData);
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
                    try {
                        if (closetAd != null) {
                            closetAd.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSkippedVideo() {
                    try {
                        if (closetAd != null) {
                            closetAd.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The reference is dropped after a show and after a not-ready result, so each ad is
            // shown at most once. Only the not-ready branch clears isLoad here; after a show,
            // isLoad stays set until onAdClose.
            if (mPreloadedAd.getMediationManager().isReady()) {
                mPreloadedAd.showFullScreenVideoAd(mActivity);
                mPreloadedAd = null;
            } else {
                mPreloadedAd = null;
                isLoad = false;
            }
        } catch (Exception e) {
            e.printStackTrace();

            // On an exception the ad is dropped and isLoad is left as it was.
            mPreloadedAd = null;
        }


    }

    /**
     * Overlay dialog shown while the ad plays; closeAdlayout dismisses any earlier one before it
     * creates a new one, so only one is kept.
     */
    public AlertDialog closetAd;

    public void closeAdlayout(Activity activity) {
        try {
            if (closetAd != null) {
                closetAd.dismiss();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.TransparentDialog);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.custom_fullscreen_video_layout, null);
            builder.setView(view);

            closetAd = builder.create();
            closetAd.setCancelable(false); // 禁止返回键取消
            Button btnClose = view.findViewById(R.id.bt_close);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(activity, Membership2Activity.class);
                    activity.startActivity(it);
                }
            });

            // With overlay permission the dialog window becomes an application overlay; without
            // it, the dialog stays a normal window of the activity.
            if (Settings.canDrawOverlays(mContext)) {
                closetAd.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            }
            closetAd.show();
            // Layout params are applied after show: the window is top-aligned, wraps its content,
            // sits 30 dp down, and is made not focusable and not touch-modal so touches outside
            // the dialog reach the ad beneath it.
            Window window = closetAd.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.TOP; // 设置弹窗位于头部
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics()); // 设置距离顶部的像素值
                window.setAttributes(params);
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            }
        } catch (Exception e) {
            // Errors are printed and swallowed so that they do not propagate into the ad's
            // onAdShow callback.
            e.printStackTrace();
        }

    }
}
