/*
 * Loads one native express ad, sized to the screen width and a given height, into a FrameLayout,
 * unless a rest window recorded in GlobalConstants.AD_INFO_HORIZONTAL_REST_STARTTIME is still
 * running. loadInfoAd checks the window, builds the slot and sends the request. The load callback
 * passes the first ad to bindAdListener, which attaches interaction and video listeners and then
 * calls render. The view goes into the container only in onRenderSuccess, replacing what it held;
 * a load error with code 20005 starts the rest window and empties the container.
 */
package com.zenrera.hdearth.adconfig;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrera.hdearth.entity.AdConfigData;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class InfoAdManager {
    private FrameLayout mExpressContainer;
    private AdSlot adSlot;
    private TTAdNative mTTAdNative;

    private Context mContext;
    private SharedPreferencesManager spm;

    public InfoAdManager(Context context, FrameLayout mExpressContainer) {
        this.mContext = context;
        this.mExpressContainer = mExpressContainer;
        spm = new SharedPreferencesManager(context);
    }

    public void loadInfoAd(String code_id, int height) {
        AdConfigData adConfigData = spm.getAdConfig();
        // Same rest rule as the banner but with its own start time: with a rest time of 2 minutes
        // (120000 ms), a call 90000 ms after the start returns, and a later call clears the start
        // and loads.
        if (GlobalConstants.AD_INFO_HORIZONTAL_REST_STARTTIME > 0&&adConfigData.getAd_rest_time() > 0) {
            long difftime = System.currentTimeMillis() - GlobalConstants.AD_INFO_HORIZONTAL_REST_STARTTIME;
            long ad_rest_time = adConfigData.getAd_rest_time() * 60000;
            System.out.println("info horizontal ad_rest_time : "+ad_rest_time);
            System.out.println("info horizontal ad_rest_difftime : "+difftime);
            if (difftime < ad_rest_time) {
                return;
            } else {
                System.out.println("info horizontal ad_rest_time is up : "+difftime);
                GlobalConstants.AD_INFO_HORIZONTAL_REST_STARTTIME = 0;
            }
        }
        // The accepted width is the full screen width in px, and the height is passed through as
        // given.
        float w = ToolUtils.getScreenWidthInPx(mContext);
        // 创建广告请求参数AdSlot
        adSlot = new AdSlot.Builder()
                .setCodeId(code_id)
                .setAdCount(1) //请求广告数量为1条
                .setExpressViewAcceptedSize(w, height) //期望模板广告view的size
                .build();

        // 创建TTAdNative对象
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        // A new TTAdNative is created and the slot rebuilt on every call.
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                System.out.println("load error : " + i + ", " + s);
                if (i==20005) {
                    // Only the first 20005 error sets the start time, so repeated errors do not
                    // extend the window.
                    if (GlobalConstants.AD_INFO_HORIZONTAL_REST_STARTTIME == 0) {
                        GlobalConstants.AD_INFO_HORIZONTAL_REST_STARTTIME = System.currentTimeMillis();
                    }
                    System.out.println("AD_INFO_HORIZONTAL_REST_STARTTIME : "+GlobalConstants.AD_INFO_HORIZONTAL_REST_STARTTIME);
                }
                // Every load error empties the container, which removes any ad shown by an earlier
                // call.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result returns and leaves the container as it was.
                if (list == null || list.isEmpty()) {
                    return;
                }
                //获取广告数据
                TTNativeExpressAd ads = list.get(0);
                //设置交互监听
                bindAdListener(ads);
            }
        });
    }

    //对广告设置交互监听
    private void bindAdListener(TTNativeExpressAd ads) {
        //设置广告的渲染监听，用于获知广告渲染结果
        ads.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                // A render failure only logs, so the container keeps its earlier content.
                System.out.println(s + " code:" + i);
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                System.out.println("渲染成功");
                // The rendered view replaces all of the container's children, so only the newest
                // ad is shown.
                View expressAdView = ads.getExpressAdView();
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(expressAdView);
            }
        });

        //如果是视频广告，可设置一些视频广告的监听
        ads.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
            // The video callbacks only log and do not change the container.
            @Override
            public void onVideoLoad() {
                Log.d("videotag", "onVideoLoad");
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                Log.d("videotag", "onVideoError");
            }

            @Override
            public void onVideoAdStartPlay() {
                Log.d("videotag", "onVideoAdStartPlay");
            }

            @Override
            public void onVideoAdPaused() {
                Log.d("videotag", "onVideoAdPaused");
            }

            @Override
            public void onVideoAdContinuePlay() {
                Log.d("videotag", "onVideoAdContinuePlay");
            }

            @Override
            public void onProgressUpdate(long l, long l1) {
                Log.d("videotag", "onProgressUpdate: " + l);
            }

            @Override
            public void onVideoAdComplete() {
                Log.d("videotag", "onVideoAdComplete");
            }

            @Override
            public void onClickRetry() {
                Log.d("videotag", "onClickRetry");
            }
        });
        // render is called after both listeners are set, since the view is attached only from
        // onRenderSuccess.
        ads.render();
    }
}
