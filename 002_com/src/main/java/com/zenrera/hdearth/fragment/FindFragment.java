/*
 * Shows a two-column grid of remote "rover" topics that loads one page at a time as the user
 * scrolls. onCreateView wires the list, loadFindData sets up the adapter, scroll paging and click
 * handling, and getMainFindData posts a JSON search for each page. Each parsed page is either
 * handed straight to the adapter or first passed through loadListAd and bindAdListener, which
 * insert up to two native express ads. The isLoading flag is shared by all these paths so that
 * only one page request or ad load runs at a time. Non-VIP users can open only the first three
 * items of page one; tapping any other item opens the membership screen.
 */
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
 * Holds the page counter, loading flag and item list that the network and ad callbacks update
 * after onCreateView has run.
 */
public class FindFragment extends Fragment {
    private LoadMoreRecyclerView recyclerView;
    /**
     * Holds Object rather than RoverData so that TTNativeExpressAd entries can sit between topic
     * items in the same list.
     */
    private List<Object> roverDataList;
    private AdConfigData2 adConfigData2;
    private FindFragmentAdAdapter findFragmentAdAdapter;
    private TTAdNative mTTAdNative;
    private SharedPreferencesManager spm;
    /**
     * Page numbers start at 1; the scroll listener raises this value and onFailure lowers it
     * again.
     */
    private int currentPage = 1;
    /**
     * Set true while a page request or ad load is running, so the scroll listener cannot start
     * another request before the adapter has been fed.
     */
    private boolean isLoading;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 加载布局
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        // 初始化控件
        spm = new SharedPreferencesManager(requireContext());
        // The ad switches read from this config in onSuccess decide whether a page gets ads before
        // it is shown.
        adConfigData2 = ToolUtils.getAdConfigForType(spm,"MainTravel");
        recyclerView = view.findViewById(R.id.find_iv);
        // Must run after recyclerView is found, because loadFindData sets the layout manager and
        // adapter on it straight away.
        loadFindData();
        return view;
    }

    /**
     * Adds nothing beyond the superclass; all view setup is done in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Creates the ad loader, list, grid and adapter, then requests page one before attaching the
     * listeners. Any exception is only printed, which leaves the grid empty.
     */
    private void loadFindData() {
        try {
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(getContext());
            roverDataList = new ArrayList<>();
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2)); // 2列网格布局
            findFragmentAdAdapter = new FindFragmentAdAdapter(getContext(), roverDataList);
            recyclerView.setAdapter(findFragmentAdAdapter);
            // currentPage is still 1 here, so the first request is for pageNum 1.
            getMainFindData(currentPage); // 加载第一页数据

            // 设置滚动监听
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // canScrollVertically(1) is false once the list can no longer move down,
                    // meaning the bottom is reached. The isLoading check stops a run of scroll
                    // events from asking for the same page twice. For example, when page 1 is
                    // shown and idle, reaching the bottom raises currentPage to 2 and requests
                    // page 2.
                    if (!recyclerView.canScrollVertically(1) && !isLoading) { // 1 表示向下
                        currentPage++;
                        getMainFindData(currentPage);
                    }
                }
            });
            findFragmentAdAdapter.setOnItemClickListener(new FindFragmentAdAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RoverData model) {
                    // For non-VIP users, the isVisted value set while parsing decides access. For
                    // VIP users every item opens the map, because parsing marks all their items as
                    // visited.
                    if (!spm.getUserInfo().isVip()) {
                        if (model.getIsVisted() == 1) {
                            // The chosen item is saved to preferences before MapLibreActivity
                            // starts, since no data is put in the intent.
                            spm.saveRoverData(model);
                            Intent intent = new Intent(getContext(), MapLibreActivity.class);
                            startActivity(intent);
                        } else {
                            // 如果没有查看权限，跳转到会员页面
                            Intent intent = new Intent(getContext(), Membership2Activity.class);
                            startActivity(intent);
                        }
                    } else {
                        spm.saveRoverData(model);
                        Intent intent = new Intent(getContext(), MapLibreActivity.class);
                        startActivity(intent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 请求数据的方法
    private void getMainFindData(int page) {
        // Builds the search body for one page and posts it. onSuccess parses the reply, marks
        // which items may be opened and then decides whether ads are loaded before the adapter
        // gets the items. onFailure undoes the page increase.
        try {
            // Set before the request is sent, so a scroll that happens while the reply is awaited
            // cannot start a second request.
            isLoading = true;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "home.rover.search");
            jsonObject.put("clientId", "");
            jsonObject.put("systemCode", "Vp2");
            jsonObject.put("version", "1.4.2");
            jsonObject.put("mapId", "");
            JSONArray objectSubTypesArray = new JSONArray();
            objectSubTypesArray.put(1);
            objectSubTypesArray.put(2);
            jsonObject.put("objectSubTypes", objectSubTypesArray);
            JSONArray objectTypesArray = new JSONArray();
            objectTypesArray.put(6);
            jsonObject.put("objectTypes", objectTypesArray);
            JSONArray optionsArray = new JSONArray();
            optionsArray.put(1);
            optionsArray.put(1004);
            optionsArray.put(1006);
            optionsArray.put(1007);
            jsonObject.put("options", optionsArray);
            jsonObject.put("orderBy", "updateTime");
            // Each page asks for 20 items, so the scroll listener's page number maps to items
            // (page-1)*20+1 to page*20 in server order.
            jsonObject.put("pageNum", page);
            jsonObject.put("pageSize", 20);
            jsonObject.put("sceneType", 1002);
            jsonObject.put("useStatus", 1);
            JSONArray visitTypesArray = new JSONArray();
            visitTypesArray.put(1);
            jsonObject.put("visitTypes", visitTypesArray);
            // 创建 'riskControlData' 对应的 JSONObject
            JSONObject riskControlDataObject = new JSONObject();
            // Device location, network, phone info and battery level come from values stored in
            // GlobalConstants elsewhere, not from this fragment.
            riskControlDataObject.put("deviceLat", GlobalConstants.LATITUDE_WGS);
            riskControlDataObject.put("deviceLon", GlobalConstants.LONGITUDE_WGS);
            riskControlDataObject.put("systemCode", "Vp2");
            riskControlDataObject.put("network", GlobalConstants.ROVER_NETWORK);
            riskControlDataObject.put("mobileNoInfo", GlobalConstants.ROVER_MOBILEINFO);
            riskControlDataObject.put("ssidName", "");
            riskControlDataObject.put("capability", "");
            riskControlDataObject.put("roam", 86);
            riskControlDataObject.put("batteryLevel", GlobalConstants.ROVER_BATTERY);
            // 添加 'riskControlData' 到主 JSON 对象
            jsonObject.put("riskControlData", riskControlDataObject);
            // 请求数据
            NetworkUtils.getUrlContent2(new NetworkUtils.UrlCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // The same list object is reused for each page, so after this step it
                        // holds only the items of the page being parsed, not the pages before it.
                        if(roverDataList != null  && !roverDataList.isEmpty()) {
                            roverDataList.clear();
                        } else {
                            roverDataList = new ArrayList<>();
                        }
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Items sit at data.data in the reply. If the outer data object is
                        // missing, data is null, the next call throws, and the catch below clears
                        // isLoading.
                        JSONArray datas = data.optJSONArray("data");
                        if(datas!=null){
                            if (datas.length()>0){
                                System.out.println("datas.length() : "+datas.length());
                                for (int i = 0; i <datas.length(); i++) {
                                    RoverData favoriteItem = new RoverData();
                                    JSONObject data1 = datas.getJSONObject(i);
                                    favoriteItem.setObjectId(data1.optString("objectId"));
                                    favoriteItem.setObjectType(data1.optInt("objectType"));
                                    // getJSONObject throws when an item has no topic, which
                                    // abandons the rest of the page and falls to the catch.
                                    JSONObject topic = data1.getJSONObject("topic");
                                    favoriteItem.setGuid(topic.optString("guid"));
                                    favoriteItem.setTopicName(topic.optString("topicName"));
                                    favoriteItem.setAliasName(topic.optString("aliasName"));
                                    favoriteItem.setUseStatus(topic.optInt("useStatus"));
                                    favoriteItem.setCanSearch(topic.optInt("canSearch"));
                                    favoriteItem.setTopicDesc(topic.optString("topicDesc"));
                                    favoriteItem.setCreateUserGuid(topic.optString("createUserGuid"));
                                    favoriteItem.setUpdateUserGuid(topic.optString("updateUserGuid"));
                                    favoriteItem.setUpdateUserName(topic.optString("updateUserName"));
                                    favoriteItem.setCreateTime(topic.optLong("createTime"));
                                    favoriteItem.setUpdateTime(topic.optLong("updateTime"));
                                    favoriteItem.setIsDelete(topic.optInt("isDelete"));
                                    favoriteItem.setVisitType(topic.optInt("visitType"));
                                    favoriteItem.setTopicType(topic.optInt("topicType"));
                                    favoriteItem.setParentId(topic.optInt("parentId"));
                                    favoriteItem.setOperationDesc(topic.optString("operationDesc"));
                                    favoriteItem.setOperationDescUrl(topic.optString("operationDescUrl"));
                                    favoriteItem.setUpdateUserNickName(topic.optString("updateUserNickName"));
                                    favoriteItem.setUpdateUserAvatarUrl(topic.optString("updateUserAvatarUrl"));
                                    favoriteItem.setCoverUrl(topic.optString("coverUrl"));
                                    favoriteItem.setTitle(topic.optString("title"));
                                    //坐标系转换
                                    double[] wgs84Coord = CoordinateConverter.gcj02ToWgs84(topic.optDouble("lon"), topic.optDouble("lat"));
                                    // The converter is given longitude first and its result is
                                    // read back in the same order, index 0 as lon and index 1 as
                                    // lat.
                                    favoriteItem.setLon(wgs84Coord[0]);
                                    favoriteItem.setLat(wgs84Coord[1]);
                                    favoriteItem.setScaleNum(topic.optString("scaleNum"));
                                    favoriteItem.setBaseMapId(topic.optString("baseMapId"));
                                    favoriteItem.setInitialViewNum(topic.optInt("initialViewNum"));
                                    favoriteItem.setInitialCollectionNum(topic.optInt("initialCollectionNum"));
                                    favoriteItem.setShowAddress(topic.optString("showAddress"));
                                    favoriteItem.setViewNum(topic.optInt("viewNum"));
                                    JSONArray labelInfoList = topic.optJSONArray("labelInfoList");
                                    // Only the first label is kept. Empty strings are stored when
                                    // there are no labels, so the adapter never gets a null label.
                                    if (labelInfoList!=null && labelInfoList.length()>0){
                                        favoriteItem.setLabelName(labelInfoList.optJSONObject(0).optString("labelName"));
                                        favoriteItem.setCornerPic(labelInfoList.optJSONObject(0).optString("cornerPic"));
                                    }else {
                                        favoriteItem.setLabelName("");
                                        favoriteItem.setCornerPic("");
                                    }
                                    // 判断是否是会员
                                    if (!spm.getUserInfo().isVip()) {
                                        // Example for a non-VIP user: on page 1, items i=0, 1 and
                                        // 2 get isVisted 1 and items 3 to 19 get 0. On page 2 and
                                        // later, every item gets 0. VIP users get 1 for all items.
                                        if (page == 1) { // 第一页
                                            if (i < 3) { // 前三个数据可见
                                                favoriteItem.setIsVisted(1);
                                            } else {
                                                favoriteItem.setIsVisted(0);
                                            }
                                        } else {
                                            favoriteItem.setIsVisted(0);
                                        }
                                    } else {
                                        favoriteItem.setIsVisted(1);
                                    }
                                    roverDataList.add(favoriteItem);
                                }
                            }
                        }

                        // Cleared before the ad decision; loadListAd sets it true again until the
                        // ads are bound or have failed.
                        isLoading = false;
                        if (roverDataList != null && roverDataList.size() > 0) {
                            // Order of checks: EXAMINE_STATUS first, then VIP, then attribution.
                            // Only a non-VIP user outside review status can get ads, and which
                            // switch applies depends on whether attribution is recorded.
                            if (GlobalConstants.EXAMINE_STATUS) {
                                findFragmentAdAdapter.addItems(roverDataList);
                            } else {
                                // 判断是否购买会员
                                if (spm.getUserInfo().isVip()) {
                                    findFragmentAdAdapter.addItems(roverDataList);
                                } else {
                                    // 判断是否已归因
                                    if (spm.getIsAttribution()) {
                                        if (adConfigData2.isMasterSwitch()) {
                                            loadListAd(""); // 广告加载方法
                                        } else {
                                            findFragmentAdAdapter.addItems(roverDataList);
                                        }
                                    } else {
                                        if (adConfigData2.isUnAttributionSwitch()) {
                                            loadListAd(""); // 广告加载方法
                                        } else {
                                            findFragmentAdAdapter.addItems(roverDataList);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure clears the flag, so scrolling can request again;
                        // currentPage keeps the failed page number.
                        e.printStackTrace();
                        isLoading = false;
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    System.out.println("error : "+errorMessage);
                    // Rolls back the page increase from the scroll listener. If page 3 fails,
                    // currentPage becomes 2, so the next bottom scroll asks for page 3 again.
                    currentPage = page - 1;
                    isLoading = false;
                }
            }, "https://rover.hellobike.com/api", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks for two express ads as wide as the screen in pixels and 170 high. Every outcome ends
     * with the current page's items added to the adapter and isLoading cleared.
     */
    private void loadListAd(String codeId) {
        isLoading = true;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId) //广告位id
                .setAdCount(2) //请求广告数量
                .setExpressViewAcceptedSize(ToolUtils.getScreenWidthInPx(requireContext()),170)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // When the ad request fails, the page is still shown, only without ads.
                if (recyclerView != null) {
                    recyclerView.setLoadingFinish();
                }
                findFragmentAdAdapter.addItems(roverDataList);
                isLoading = false;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (recyclerView != null) {
                    recyclerView.setLoadingFinish();
                }
                // An empty or null ad list is handled the same way as an error, so a page is never
                // left out of the adapter.
                if (ads == null || ads.isEmpty()){
                    findFragmentAdAdapter.addItems(roverDataList);
                    isLoading = false;
                    return;
                }
                bindAdListener(ads);
            }
        });
    }

    /**
     * Inserts each ad into the current page's list, sets its listeners and starts rendering, then
     * passes the merged list to the adapter. Example with a 20-item page 1: the first ad goes to
     * index 1 (size 21), and the second goes to 21/2+1 = 11. On later pages the first ad goes to
     * index 0 instead, and the second again goes to 11.
     */
    private void bindAdListener(List<TTNativeExpressAd> ads) {
        for (int i = 0; i < ads.size(); i++) {
            TTNativeExpressAd ad = ads.get(i);
            if (currentPage == 1) {
                if (i == 0) {
                    roverDataList.add(1, ad); // 插入在 index 1
                } else {
                    int countHalf = roverDataList.size() / 2;
                    roverDataList.add(countHalf+1, ad); // 插入在中间
                }
            } else {
                if (i == 0) {
                    roverDataList.add(0, ad); // 插入在开头
                } else {
                    int countHalf = roverDataList.size() / 2;
                    roverDataList.add(countHalf+1, ad); // 插入在中间
                }
            }
            //这里可以设置Express类型广告
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                }

                @Override
                public void onAdShow(View view, int type) {

                }
                @Override
                public void onRenderFail(View view, String msg, int code) {
                    // Render failures are only printed; the ad stays in the list and the adapter
                    // still receives it.
                    System.out.println(msg+" code:"+code);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    System.out.println("渲染成功");
                }
            });
            // 设置监听器
            ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                // Every video callback only writes a debug log under the "videotag" tag and does
                // not change the list or the paging state.
                @Override
                public void onVideoLoad() {
                    // 视频加载完成
                    Log.d("videotag", "onVideoLoad");
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    Log.d("videotag", "onVideoError");
                }

                @Override
                public void onVideoAdStartPlay() {
                    // 开始播放
                    Log.d("videotag", "onVideoAdStartPlay");
                }

                @Override
                public void onVideoAdPaused() {
                    // 暂停播放回调
                    Log.d("videotag", "onVideoAdPaused");
                }

                @Override
                public void onVideoAdContinuePlay() {
                    // 继续播放回调
                    Log.d("videotag", "onVideoAdContinuePlay");
                }

                @Override
                public void onProgressUpdate(long current, long duration) {
                    Log.d("videotag", "onProgressUpdate: " + current);
                }

                @Override
                public void onVideoAdComplete() {
                    // 视频播放结束
                    Log.d("videotag", "onVideoAdComplete");
                }

                @Override
                public void onClickRetry() {
                    Log.d("videotag", "onClickRetry");
                }
            });
            // Rendering runs after the listeners are set, so onRenderSuccess and onRenderFail can
            // report its result.
            ad.render();
        }
        System.out.println("detailDataList mdata ： "+roverDataList.size());
        // Runs only after all ads are inserted, so the adapter gets topics and ads together in
        // their final order, and the next page can be loaded.
        findFragmentAdAdapter.addItems(roverDataList);
        isLoading = false;
    }

    /**
     * Does nothing more than the superclass; returning to this fragment does not reload data.
     */
    @Override
    public void onResume() {
        super.onResume();
    }


}
