package com.zenrera.hdearth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.MapLibreActivity;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.adapter.FindFragmentAdAdapter;
import com.zenrera.hdearth.entity.AdConfigData2;
import com.zenrera.hdearth.entity.RoverData;
import com.zenrera.hdearth.utils.CoordinateConverter;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.NetworkUtils;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.LoadMoreRecyclerView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows items in a two-column grid, loaded page by page as the user scrolls. Ads are mixed in for
 * non-VIP users depending on the ad config.
 */
public class FoodShopingFragment extends Fragment {

    private TTAdNative mTTAdNative;

    /**
     * Page number, starting at 1, advanced by the scroll listener.
     */
    private int currentPage = 1;

    /**
     * Checked by the scroll listener and cleared at the end of a successful response.
     */
    private boolean isLoading;

    private LoadMoreRecyclerView recyclerView;

    private FindFragmentAdAdapter findFragmentAdAdapter;

    private List<Object> roverDataList;

    private AdConfigData2 adConfigData2;
    private SharedPreferencesManager spm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        spm = new SharedPreferencesManager(requireContext());
        // The ad config must be loaded before the first request, because the response handler
        // reads its switches.
        adConfigData2 = ToolUtils.getAdConfigForType(spm, "MainTravel");
        recyclerView = view.findViewById(R.id.find_iv);

        loadFoodShopData();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    private void loadFoodShopData() {

        try {

            // Created before the first request, because loadListAd uses it when ads are shown.
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(getContext());

            roverDataList = new ArrayList<>();

            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(layoutManager); // 设置为2列

            // The adapter receives the same list object that the response handler later fills.
            findFragmentAdAdapter = new FindFragmentAdAdapter(getContext(), roverDataList);
            recyclerView.setAdapter(findFragmentAdAdapter);
            getMainFoodShopData(currentPage);

            // 添加滚动监听器
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // 判断是否滑动到底部，并且不在加载数据中
                    if (!recyclerView.canScrollVertically(1) && !isLoading) {
                        // 触发加载更多数据的请求
                        currentPage++;
                        getMainFoodShopData(currentPage);
                    }
                }
            });

            findFragmentAdAdapter.setOnItemClickListener(new FindFragmentAdAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RoverData roverData) {

                    if (! spm.getUserInfo().isVip()) {

                        // Only items marked 1 when parsed open the map for non-VIP users. The rest
                        // open the membership screen.
                        if (roverData.getIsVisted() == 1) {
                            // The item is stored before the map screen starts.
                            spm.saveRoverData(roverData);
                            Intent intent = new Intent(getContext(), MapLibreActivity.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(getContext(), Membership2Activity.class);
                            startActivity(intent);
                        }

                    } else {
                        spm.saveRoverData(roverData);
                        Intent intent = new Intent(getContext(), MapLibreActivity.class);
                        startActivity(intent);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds one search request for the given page. On success it parses the items and either
     * shows them or first fetches ads to insert.
     */
    private void getMainFoodShopData(int currentPage) {

        try {
            isLoading = true;

            JSONObject jsonRequest = new JSONObject();

            jsonRequest.put("action", "home.rover.search");

            jsonRequest.put("clientId", "");

            jsonRequest.put("systemCode", "Vp2");

            jsonRequest.put("version", "1.4.2");

            JSONArray labelIdsArray = new JSONArray();
            labelIdsArray.put("7322891079743374146");
            jsonRequest.put("labelIds", labelIdsArray);

            jsonRequest.put("mapId","");

            JSONArray objectSubTypesArray = new JSONArray();

            objectSubTypesArray.put(1);
            objectSubTypesArray.put(2);

            jsonRequest.put("objectSubTypes", objectSubTypesArray);

            JSONArray objectTypesArray = new JSONArray();

            objectTypesArray.put(6);
            jsonRequest.put("objectTypes", objectTypesArray);

            JSONArray optionsArray = new JSONArray();
            optionsArray.put(1);
            optionsArray.put(1004);
            optionsArray.put(1006);
            optionsArray.put(1007);

            jsonRequest.put("options", optionsArray);

            jsonRequest.put("orderBy", "updateTime");

            // pageNum is 1-based, and each page holds up to 20 items.
            jsonRequest.put("pageNum", currentPage);
            jsonRequest.put("pageSize", 20);

            jsonRequest.put("sceneType", 1002);
            jsonRequest.put("useStatus", 1);

            JSONArray visitTypesArray = new JSONArray();
            visitTypesArray.put(1);
            jsonRequest.put("visitTypes", visitTypesArray);

            JSONObject riskControlDataObject = new JSONObject();

            riskControlDataObject.put("deviceLat", GlobalConstants.LATITUDE_WGS);
            riskControlDataObject.put("deviceLon", GlobalConstants.LONGITUDE_WGS);
            riskControlDataObject.put("systemCode", "Vp2");
            riskControlDataObject.put("network", GlobalConstants.ROVER_NETWORK);
            riskControlDataObject.put("mobileNoInfo", GlobalConstants.ROVER_MOBILEINFO);
            riskControlDataObject.put("ssidName", "");
            riskControlDataObject.put("capability", "");
            riskControlDataObject.put("roam", 86);
            riskControlDataObject.put("batteryLevel", GlobalConstants.ROVER_BATTERY);

            jsonRequest.put("riskControlData", riskControlDataObject);

            NetworkUtils.getUrlContent2(new NetworkUtils.UrlCallback() {

                @Override
                public void onSuccess(String result) {
                    try {

                        // The list is reused when it has entries and replaced only when it is null
                        // or empty, so each response holds just this page's items.
                        if (roverDataList != null && !roverDataList.isEmpty()) {
                            roverDataList.clear();
                        } else {
                            roverDataList = new ArrayList<>();
                        }

                        JSONObject respDataObj = new JSONObject(result);
                        JSONObject dataObject = respDataObj.optJSONObject("data");

                        // dataObject is used without a null check. A parse error is caught below,
                        // which resets isLoading.
                        JSONArray datas = dataObject.optJSONArray("data");

                        if (datas != null && datas.length() > 0) {

                            System.out.println("datas.length() : " + datas.length());

                            for (int i = 0; i < datas.length(); i++) {

                                RoverData rData = new RoverData();

                                JSONObject info = datas.getJSONObject(i);

                                String objectId = info.optString("objectId");
                                int objectType = info.optInt("objectType");

                                rData.setObjectId(objectId);
                                rData.setObjectType(objectType);

                                JSONObject infoTopic = info.getJSONObject("topic");

                                rData.setGuid(infoTopic.optString("guid"));
                                rData.setTopicName(infoTopic.optString("topicName"));
                                rData.setAliasName(infoTopic.optString("aliasName"));
                                rData.setUseStatus(infoTopic.optInt("useStatus"));
                                rData.setCanSearch(infoTopic.optInt("canSearch"));
                                rData.setTopicDesc(infoTopic.optString("topicDesc"));
                                rData.setCreateUserGuid(infoTopic.optString("createUserGuid"));
                                rData.setUpdateUserGuid(infoTopic.optString("updateUserGuid"));
                                rData.setUpdateUserName(infoTopic.optString("updateUserName"));
                                rData.setCreateTime(infoTopic.optLong("createTime"));
                                rData.setUpdateTime(infoTopic.optLong("updateTime"));
                                rData.setIsDelete(infoTopic.optInt("isDelete"));
                                rData.setVisitType(infoTopic.optInt("visitType"));
                                rData.setTopicType(infoTopic.optInt("topicType"));
                                rData.setParentId(infoTopic.optInt("parentId"));
                                rData.setOperationDesc(infoTopic.optString("operationDesc"));
                                rData.setOperationDescUrl(infoTopic.optString("operationDescUrl"));
                                rData.setUpdateUserNickName(infoTopic.optString("updateUserNickName"));
                                rData.setUpdateUserAvatarUrl(infoTopic.optString("updateUserAvatarUrl"));
                                rData.setCoverUrl(infoTopic.optString("coverUrl"));
                                rData.setTitle(infoTopic.optString("title"));

                                double lon = infoTopic.optDouble("lon");
                                double lat = infoTopic.optDouble("lat");

                                // The converter takes lon then lat, and the result is read as
                                // [lon, lat].
                                double[] dLatLon = CoordinateConverter.gcj02ToWgs84(lon, lat);

                                rData.setLon(dLatLon[0]);
                                rData.setLat(dLatLon[1]);

                                rData.setScaleNum(infoTopic.optString("scaleNum"));
                                rData.setBaseMapId(infoTopic.optString("baseMapId"));
                                rData.setInitialViewNum(infoTopic.optInt("initialViewNum"));
                                rData.setInitialCollectionNum(infoTopic.optInt("initialCollectionNum"));
                                rData.setShowAddress(infoTopic.optString("showAddress"));
                                rData.setViewNum(infoTopic.optInt("viewNum"));

                                JSONArray LabelInfoArray = infoTopic.optJSONArray("labelInfoList");

                                if (LabelInfoArray != null && LabelInfoArray.length() > 0) {

                                    // Only the first label entry is used. Both fields fall back to
                                    // empty strings when there are no labels.
                                    String labelName = LabelInfoArray.optJSONObject(0).optString("labelName");
                                    rData.setLabelName(labelName);
                                    String cornerPic = LabelInfoArray.optJSONObject(0).optString("cornerPic");
                                    rData.setCornerPic(cornerPic);
                                } else {
                                    rData.setLabelName("");
                                    rData.setCornerPic("");
                                }

                                if (!spm.getUserInfo().isVip()) {

                                    // Here currentPage is the parameter of getMainFoodShopData,
                                    // captured by the callback, so it is the page that was
                                    // requested, not the field.
                                    if (currentPage == 1) {
                                        // Indexes 0, 1 and 2 of page 1 are openable for non-VIP
                                        // users. Example: a full page of 20 gives 3 openable items
                                        // and 17 that lead to the membership screen.
                                        if (i < 3) {
                                            rData.setIsVisted(1);
                                        } else {
                                            rData.setIsVisted(0);
                                        }
                                    } else {
                                        rData.setIsVisted(0);
                                    }
                                } else {
                                    rData.setIsVisted(1);
                                }
                                roverDataList.add(rData);
                            }
                        }

                        // Cleared before the page is handed on; loadListAd sets it again until
                        // its ad results have added the page.
                        isLoading = false;
                        // Ads and items are only handled when this page parsed at least one item.
                        if (roverDataList != null && roverDataList.size() > 0) {

                            // With EXAMINE_STATUS set, no ads are requested for anyone. Otherwise
                            // VIP users get no ads, and for other users the attribution flag
                            // selects which switch decides.
                            if (GlobalConstants.EXAMINE_STATUS) {
                                findFragmentAdAdapter.addItems(roverDataList);
                            }else {

                                if (spm.getUserInfo().isVip()) {
                                    findFragmentAdAdapter.addItems(roverDataList);

                                }else {
                                    if (spm.getIsAttribution()) {
                                        if (adConfigData2.isMasterSwitch()) {
                                                // On the ad path, items are not added here. They are
                                                // added from the ad callbacks once the ads have
                                                // loaded or failed.
                                                loadListAd("");
                                        }else {
                                            findFragmentAdAdapter.addItems(roverDataList);
                                        }
                                    }else {
                                        if (adConfigData2.isUnAttributionSwitch()) {
                                                loadListAd("");
                                        }else {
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
                public void onFailure(String errorMessage) {
                    System.out.println("error : " + errorMessage);
                    FoodShopingFragment.this.currentPage = currentPage - 1;
                    isLoading = false;
                }
            }, "https://rover.hellobike.com/api", jsonRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads feed ads for the code id passed in. The parsed items are added in every outcome.
     */
    private void loadListAd(String posId) {
        isLoading = true;

        // Asks for two ads, as wide as the screen in pixels and 170 high.
        int adCount = 2;
        float expressViewWidth = ToolUtils.getScreenWidthInPx(requireContext());
        float expressViewHeight = 170;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setAdCount(adCount)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight).build();

        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                if (recyclerView != null) {
                    recyclerView.setLoadingFinish();
                }


                // On an ad error the page's items are still added without ads, so the page is not
                // lost.
                findFragmentAdAdapter.addItems(roverDataList);
                isLoading = false;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {

                if (recyclerView != null) {
                    recyclerView.setLoadingFinish();
                }

                if (ads == null || ads.isEmpty()) {

                    // No ads returned: the items are added as they are.
                    findFragmentAdAdapter.addItems(roverDataList);
                    isLoading = false;

                    return;
                }

                bindAdListener(ads);

            }
        });
    }


    //绑定广告
    private void bindAdListener(List<TTNativeExpressAd> mFeedAdList) {

        for (int i = 0; i < mFeedAdList.size(); i++) {
            TTNativeExpressAd ad = mFeedAdList.get(i);

            // This reads the field currentPage, which the scroll listener advances. The response
            // handler reads the method parameter of the same name instead.
            if (currentPage == 1) {
                // 第一页插入索引为1的位置
                if (i == 0) {
                    // 第一条广告插入到位置1
                    roverDataList.add(1, ad);
                } else {
                    // 其余广告插入到中间位置
                    int middleIndex = roverDataList.size() / 2 + 1 ;
                    // Integer division on the current size, which already holds the earlier ads.
                    // Example: 20 items plus the first ad gives 21, so the second ad goes to index
                    // 21/2+1 = 11.
                    roverDataList.add(middleIndex, ad);
                }
            } else {
                // 从第二页开始插入索引为0的位置
                if (i == 0) {
                    // 第一条广告插入到位置0
                    roverDataList.add(0, ad);
                } else {
                    // 其余广告插入到中间位置
                    int middleIndex = roverDataList.size() / 2 + 1;
                    roverDataList.add(middleIndex, ad);
                }
            }

            // 绑定广告交互事件
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                }

                @Override
                public void onAdShow(View view, int type) {
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    System.out.println(msg + " code:" + code);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    System.out.println("渲染成功" );
                }
            });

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
            //调用render开始渲染广告
            ad.render();

        }

        // Everything goes to the adapter only after all ads are inserted.
        System.out.println("detailDataList mdata ： " + roverDataList.size());

        findFragmentAdAdapter.addItems(roverDataList);
        isLoading = false;

    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
