/*
 * Displays one content item read from shared preferences: the author's round avatar and nickname,
 * an HTML description, an optional title and a swipeable image pager with a dot indicator. On each
 * page change the indicator follows. The next page's fragment, found by tag, is asked to
 * initialise its view before the user reaches it. A native ad is requested into mExpressContainer
 * only when review mode is off and the user is not VIP. That request is gated by the master switch
 * when attribution is set, and by the un-attribution switch otherwise.
 */
package com.zenrera.hdearth.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.ImageAdapter;
import com.zenrera.hdearth.adconfig.InfoAdManager;
import com.zenrera.hdearth.adconfig.SplashAdManager;
import com.zenrera.hdearth.entity.AdConfigData2;
import com.zenrera.hdearth.entity.ContentListData;
import com.zenrera.hdearth.fragment.ViewFragment2;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.CustomIndicatorView;
import com.bumptech.glide.Glide;

import java.util.List;

public class MapDetailActivity extends BaseActivity {

    private LinearLayout ll_back;
    private ImageView iv_head;
    private TextView tv_name,tv_desc,tv_title;
    private SharedPreferencesManager spm;
    private ViewPager2 viewPager;
    private CustomIndicatorView customIndicator;
    private ContentListData contentListData;
    private List<String> imgsList;

    private InfoAdManager infoAdManager;
    private FrameLayout mSplashContainer,mExpressContainer;
    private SplashAdManager splashAdManager;
    private AdConfigData2 adConfigData;
    private TextView tv_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapdetail);
        spm = new SharedPreferencesManager(this);
        ll_back = findViewById(R.id.ll_back);
        iv_head = findViewById(R.id.iv_head);
        tv_name = findViewById(R.id.tv_name);
        tv_desc = findViewById(R.id.tv_desc);
        tv_title = findViewById(R.id.tv_title);
        viewPager = findViewById(R.id.viewPager);
        customIndicator = findViewById(R.id.customIndicator);
        mSplashContainer = findViewById(R.id.fl_container);
        mExpressContainer = findViewById(R.id.mExpressContainer);

        // Ad switches for the "MapDetail" key, read before the ad decision further down.
        adConfigData = ToolUtils.getAdConfigForType(spm,"MapDetail");

        // The item comes from preferences rather than from the Intent. It has to be stored before
        // this screen is opened.
        contentListData = spm.getContentListData();
        Glide.with(MapDetailActivity.this).load(contentListData.getUserAvatarUrl()).circleCrop().into(iv_head);
        imgsList = contentListData.getImgs();
        // With no images the pager and indicator are left without an adapter or count.
        if(imgsList != null && !imgsList.isEmpty()){
            // 创建Adapter
            ImageAdapter imageAdapter = new ImageAdapter(this, imgsList);
            // 设置ViewPager2
            viewPager.setAdapter(imageAdapter);
            customIndicator.setCount(imageAdapter.getItemCount());
            customIndicator.setSelectedPosition(0);
            // 设置页面改变监听
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    customIndicator.setSelectedPosition(position);
                    // Prefetches only when a next page exists. Example: with 3 images, landing on
                    // page 0 looks up fragment "f1", and page 2 triggers no lookup.
                    if (position < imageAdapter.getItemCount() - 1) {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + (viewPager.getCurrentItem() + 1));
                        if (fragment instanceof ViewFragment2) {
                            ((ViewFragment2) fragment).initializeView();
                        }
                    }
                }
            });
        }
        tv_name.setText(contentListData.getUserNickName());
        tv_desc.setText(Html.fromHtml(contentListData.getOperationDesc()));
        String title = contentListData.getTitle();
        // A null or empty title hides the title view instead of showing blank text.
        if(title != null && !title.isEmpty())
            tv_title.setText(title);
        else
            tv_title.setVisibility(View.GONE);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        infoAdManager = new InfoAdManager(this, mExpressContainer);
        // In review mode, or for VIP users, no ad load is attempted at all.
        if(!GlobalConstants.EXAMINE_STATUS && !spm.getUserInfo().isVip()){
            if(spm.getIsAttribution()){
                if(adConfigData.isMasterSwitch()){
                    infoAdManager.loadInfoAd("",0);
                }
            }else{
                if(adConfigData.isUnAttributionSwitch()){
                    infoAdManager.loadInfoAd("",0);
                }
            }
        }
        tv_tip = findViewById(R.id.tv_tip);
        // Only this channel's tip follows review mode, visible while reviewing and hidden
        // otherwise. Other channels keep the layout's default visibility.
        if (ToolUtils.getChannel(this).equals("oppo")) {
            if (GlobalConstants.EXAMINE_STATUS)
                tv_tip.setVisibility(View.VISIBLE);
            else
                tv_tip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume(){
        super.onResume();

    }
}
