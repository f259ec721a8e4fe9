package com.zenrera.hdearth.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.FindFragmentAdAdapter;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.AdConfigData2;
import com.zenrera.hdearth.entity.CityData2;
import com.zenrera.hdearth.entity.RoverData;
import com.zenrera.hdearth.utils.CoordinateConverter;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.NetworkUtils;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.utils.VariableWrapper;
import com.zenrera.hdearth.view.LoadMoreRecyclerView;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * City detail screen. It shows a collapsing header for the city stored in preferences, above a
 * paged two-column rover list. For non-VIP users, ads are mixed into the list when the ad config
 * allows.
 */
public class CityContentIntroActivity extends BaseActivity {
    private TextView toolbarTitle,tv_name,tv_desc;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private ImageView headerImage;
    private SharedPreferencesManager spm;
    private CityData2 cityData;
    private LoadMoreRecyclerView recyclerView;

    private FindFragmentAdAdapter findFragmentAdAdapter;
    private List<Object> roverDataList;
    private TTAdNative mTTAdNative;
    private AdConfigData2 adConfigData2;

    /**
     * Paging starts at 1. Page 1 is the only page that unlocks an entry for non-VIP users, and the
     * only one whose first ad goes at index 1 rather than 0.
     */
    private int currentPage = 1;
    /**
     * True while a page request is pending, so the scroll listener does not ask again. Only the
     * end of a successful onSuccess clears it.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citycontentintro);

        spm = new SharedPreferencesManager(this);
        adConfigData2 = ToolUtils.getAdConfigForType(spm, "MainTravel");
        // cityData is dereferenced without checks by the header and the request, so it must be
        // present here.
        cityData = spm.getCityData();
        tv_name = findViewById(R.id.tv_name);
        tv_desc = findViewById(R.id.tv_desc);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        collapsingToolbar = findViewById(R.id.collapsingToolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        appBarLayout = findViewById(R.id.appBarLayout);
        headerImage = findViewById(R.id.headerImage);
        recyclerView = findViewById(R.id.recyclerView_content);


        ShowAdManager.showInterstitialAD(spm,this,this, "CityContentIntro",new VariableWrapper<>(GlobalConstants.isCityContentIntroAD), "isCityContentIntroAD");


        // Both loaders read cityData and the views found above, so they must run after them.
        loadToolBar();
        loadCityTripData();


    }


        private void loadToolBar(){
            // 加载图片并设置到ImageView
            Glide.with(this).load(cityData.getImg()).into(headerImage);

            tv_name.setText(cityData.getName());
            tv_desc.setText(cityData.getRecommended());


            // 监听滑动变化
            collapsingToolbar.setTitle(cityData.getName());
            // The scrim starts fully transparent, and the offset listener darkens it as the bar
            // collapses.
            collapsingToolbar.setContentScrimColor(0);  //透明

            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Fraction collapsed: 0 when fully expanded, 1 when fully collapsed. For
                    // example, an offset of -300 with a scroll range of 600 gives 0.5.
                    float alpha = (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                    toolbarTitle.setAlpha(alpha);

                    tv_desc.setAlpha(1.0f - alpha);
                    tv_name.setAlpha(1.0f - alpha);
                    // The toolbar title only appears near full collapse, after the name and
                    // description have almost faded out.
                    if (alpha > 0.95f) {
                        toolbarTitle.setVisibility(View.VISIBLE);
                    } else {
                        toolbarTitle.setVisibility(View.INVISIBLE);
                    }

                    // The same fraction, scaled to 0..255, is used as the alpha over grey
                    // 44,44,44. At 0.5 collapsed the alpha is 127.
                    int color = Color.argb((int) (255 * ((float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange())),44,44,44);
                    collapsingToolbar.setContentScrimColor(color);
                }
            });
        }

        private void loadCityTripData(){

            try {
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(this);
                roverDataList =  new ArrayList<>();
                recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                findFragmentAdAdapter = new FindFragmentAdAdapter(this, roverDataList);
                recyclerView.setAdapter(findFragmentAdAdapter);

                // The first page is requested before the scroll listener exists, so that page only
                // comes from this call.
                getCityTripData(currentPage);

                // 设置滚动监听器
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        // canScrollVertically(1) is false once the list's bottom is reached.
                        // isLoading stops repeated requests while one is pending.
                        if (!recyclerView.canScrollVertically(1) && !isLoading) {
                            // The page advances before the request. bindAdListener reads
                            // currentPage to decide where ads go.
                            currentPage++;
                            getCityTripData(currentPage);
                        }
                    }
                });


                findFragmentAdAdapter.setOnItemClickListener(new FindFragmentAdAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(RoverData roverData) {
                        // Non-VIP users open only entries marked 1 and go to the membership screen
                        // otherwise. VIP users open every entry.
                        if(!spm.getUserInfo().isVip()){
                            if(roverData.getIsVisted() == 1){
                                // The chosen entry reaches MapLibreActivity through preferences,
                                // not through the Intent.
                                spm.saveRoverData(roverData);
                                Intent intent2 = new Intent(CityContentIntroActivity.this, MapLibreActivity.class);
                                startActivity(intent2);
                            }else{
                                Intent intent2 = new Intent(CityContentIntroActivity.this, Membership2Activity.class);
                                startActivity(intent2);
                            }
                        }else{
                            spm.saveRoverData(roverData);
                            Intent intent2 = new Intent(CityContentIntroActivity.this, MapLibreActivity.class);
                            startActivity(intent2);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

    }




    private void getCityTripData(int page){
        try {
            // Set before the request is built, so a scroll during the call cannot start another
            // page.
            isLoading = true;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "home.rover.search");
            jsonObject.put("clientId", "");
            jsonObject.put("systemCode", "Vp2");
            jsonObject.put("version", "1.4.2");
            jsonObject.put("frontCityGuid", cityData.getGuid());
            jsonObject.put("lat", cityData.getLat());
            jsonObject.put("lon", cityData.getLon());
            // Every request asks for 20 entries. The ad positions in bindAdListener assume a page
            // of about this size.
            jsonObject.put("pageNum", page);
            jsonObject.put("pageSize", 20);
            jsonObject.put("sceneType", 1002);
            jsonObject.put("useStatus", 1);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("deviceLat", cityData.getLat());
            jsonObject2.put("deviceLon", cityData.getLon());
            jsonObject2.put("systemCode", "Vp2");
            jsonObject2.put("network", GlobalConstants.ROVER_NETWORK);
            jsonObject2.put("mobileNoInfo", GlobalConstants.ROVER_MOBILEINFO);
            jsonObject2.put("ssidName", "");
            jsonObject2.put("capability", "");
            jsonObject2.put("roam", 86);
            jsonObject2.put("batteryLevel", GlobalConstants.ROVER_BATTERY);
            jsonObject.put("riskControlData", jsonObject2);


            NetworkUtils.getUrlContent2(new NetworkUtils.UrlCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // roverDataList only ever holds the latest page. Earlier pages have
                        // already been handed to the adapter, so clearing here does not drop them
                        // from the screen.
                        if (roverDataList != null && !roverDataList.isEmpty()) {
                            roverDataList.clear();
                        } else {
                            roverDataList = new ArrayList<>();
                        }
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject data = jsonObject.optJSONObject("data"); //拿到data
                        JSONArray datas = data.optJSONArray("data");
                        if(datas != null && datas.length() > 0){
                            System.out.println("datas.length() : "+datas.length());
                            for (int i = 0; i < datas.length(); i ++) {
                                RoverData roverData = new RoverData();
                                JSONObject jsonobject = datas.getJSONObject(i);
                                roverData.setObjectId(jsonobject.optString("objectId"));
                                roverData.setObjectType(jsonobject.optInt("objectType"));

                                // getJSONObject throws if an entry has no topic. That ends parsing
                                // for the whole page, and the catch resets isLoading.
                                JSONObject topic = jsonobject.getJSONObject("topic");
                                roverData.setGuid(topic.optString("guid"));
                                roverData.setTopicName(topic.optString("topicName"));
                                roverData.setAliasName(topic.optString("aliasName"));
                                roverData.setUseStatus(topic.optInt("useStatus"));
                                roverData.setCanSearch(topic.optInt("canSearch"));
                                roverData.setTopicDesc(topic.optString("topicDesc"));
                                roverData.setCreateUserGuid(topic.optString("createUserGuid"));
                                roverData.setUpdateUserGuid(topic.optString("updateUserGuid"));
                                roverData.setUpdateUserName(topic.optString("updateUserName"));
                                roverData.setCreateTime(topic.optLong("createTime"));
                                roverData.setUpdateTime(topic.optLong("updateTime"));
                                roverData.setIsDelete(topic.optInt("isDelete"));
                                roverData.setVisitType(topic.optInt("visitType"));
                                roverData.setTopicType(topic.optInt("topicType"));
                                roverData.setParentId(topic.optInt("parentId"));
                                roverData.setOperationDesc(topic.optString("operationDesc"));
                                roverData.setOperationDescUrl(topic.optString("operationDescUrl"));
                                roverData.setUpdateUserNickName(topic.optString("updateUserNickName"));
                                roverData.setUpdateUserAvatarUrl(topic.optString("updateUserAvatarUrl"));
                                roverData.setCoverUrl(topic.optString("coverUrl"));
                                roverData.setTitle(topic.optString("title"));
                                // Coordinates from the response are GCJ-02 and are converted to
                                // WGS-84. Arguments and result are both ordered lon, lat.
                                double[] gps = CoordinateConverter.gcj02ToWgs84(topic.optDouble("lon"),topic.optDouble("lat"));
                                roverData.setLon(gps[0]);
                                roverData.setLat(gps[1]);
                                roverData.setScaleNum(topic.optString("scaleNum"));
                                roverData.setBaseMapId(topic.optString("baseMapId"));
                                roverData.setInitialViewNum(topic.optInt("initialViewNum"));
                                roverData.setInitialCollectionNum(topic.optInt("initialCollectionNum"));
                                roverData.setShowAddress(topic.optString("showAddress"));
                                roverData.setViewNum(topic.optInt("viewNum"));

                                JSONArray labels = topic.optJSONArray("labelInfoList");
                                // Only the first label is kept. With no labels the fields become
                                // empty strings instead of staying unset.
                                if(labels != null && labels.length() != 0) {
                                    roverData.setLabelName(labels.optJSONObject(0).optString("labelName"));
                                    roverData.setCornerPic(labels.optJSONObject(0).optString("cornerPic"));
                                }else{
                                    roverData.setLabelName("");
                                    roverData.setCornerPic("");
                                }

                                // For non-VIP users, only the first entry of page 1 is unlocked
                                // (1). Every other entry and every later page is locked (0).
                                if (!spm.getUserInfo().isVip()) {
                                    if (page == 1) {
                                        if (i == 0) {
                                            roverData.setIsVisted(1);
                                        } else {
                                            roverData.setIsVisted(0);
                                        }
                                    } else {
                                        roverData.setIsVisted(0);
                                    }
                                } else {
                                    //vip会员列表全部都是已解锁
                                    roverData.setIsVisted(1);
                                }

                                roverDataList.add(roverData);

                            }

                        }

                        // Cleared before the page is handed on; loadListAd sets it again until
                        // its ad results have added the page.
                        isLoading = false;
                        if (roverDataList != null && roverDataList.size() > 0) {
                            // While the review flag is set, the page is shown without ads,
                            // whatever the user's status.
                            if (GlobalConstants.EXAMINE_STATUS) {   //审核期
                                findFragmentAdAdapter.addItems(roverDataList);
                            } else {
                                if (spm.getUserInfo().isVip()) {
                                    findFragmentAdAdapter.addItems(roverDataList);
                                } else {
                                    // Attributed users follow the master switch, and unattributed
                                    // users follow their own switch. Either switch off means the
                                    // page is shown without ads.
                                    if (spm.getIsAttribution() == true) {
                                        if (adConfigData2.isMasterSwitch()) {
                                            loadListAd("");
                                        } else {
                                            findFragmentAdAdapter.addItems(roverDataList);
                                        }
                                    } else {
                                        if (adConfigData2.isUnAttributionSwitch()) {
                                            loadListAd("");
                                        } else {
                                            findFragmentAdAdapter.addItems(roverDataList);
                                        }
                                    }

                                }

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        isLoading = false;
                    }
                }

                @Override
                public void onFailure(String error) {
                    System.out.println("error : " + error);
                    currentPage = page - 1;
                    isLoading = false;
                }
            }, "https://rover.hellobike.com/api", jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private void loadListAd(String codeId) {
        isLoading = true;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(2)
                .setExpressViewAcceptedSize(ToolUtils.getScreenWidthInPx(this), 170)
                .build();

        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (recyclerView != null) {
                    recyclerView.setLoadingFinish();
                }

                // A failed ad load still shows the page, just without ads.
                findFragmentAdAdapter.addItems(roverDataList);
                isLoading = false;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (recyclerView != null) {
                    recyclerView.setLoadingFinish();
                }

                // An empty or null ad list is treated like a failure: the page is shown without
                // ads.
                if (ads == null || ads.isEmpty()) {
                    findFragmentAdAdapter.addItems(roverDataList);
                    isLoading = false;
                    return;
                }

                bindAdListener(ads);
            }
        });

    }


    private void bindAdListener(List<TTNativeExpressAd> ads) {
        for (int i = 0; i < ads.size(); i++) {
            TTNativeExpressAd ad = ads.get(i);

            // Ads are inserted into the page list before it reaches the adapter. For a 20-entry
            // page 1, the first ad goes at index 1, after the unlocked entry, giving 21 items. The
            // second goes at 21/2+1 = 11. On later pages the first ad goes at 0, and the second
            // again at 11.
            if(currentPage == 1){
                if(i==0 ){
                    roverDataList.add(1,ad);
                }else{
                    int middleIndex = roverDataList.size() / 2;
                    roverDataList.add(middleIndex + 1, ad);
                }
            }else{
                if(i==0 ){
                    roverDataList.add(0,ad);
                }else{
                    int middleIndex = roverDataList.size() / 2;
                    roverDataList.add(middleIndex + 1, ad);
                }
            }


            // The interaction and video listeners only log; they do not change the list.
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {

                }

                @Override
                public void onAdShow(View view, int type) {

                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    System.out.println(msg+" code:"+code);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    // 广告渲染成功
                    System.out.println("渲染成功");
                }
            });
//设置视频监听事件
            ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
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
                public void onProgressUpdate(long current, long duration) {
                    Log.d("videotag", "onProgressUpdate: "+current);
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



            //调用render方法进行渲染
            ad.render();




        }
        System.out.println("detailDataList mdata ： "+roverDataList.size());

        // Each page, with its ads, is handed to the adapter once, after every ad has been placed.
        findFragmentAdAdapter.addItems(roverDataList);
        isLoading = false;
    }




    //将状态栏设为透明色
    public static void makeStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag is cleared and system-bar drawing enabled, so that
        // setStatusBarColor below takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The layout flags let content draw under the status bar. Existing visibility bits are
        // kept by OR-ing the new ones in.
        int visibility = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(visibility);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
