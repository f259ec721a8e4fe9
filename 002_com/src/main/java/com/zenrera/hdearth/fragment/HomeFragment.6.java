package com.zenrera.hdearth.fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.WebViewActivity;
import com.zenrera.hdearth.adapter.BroadcastHistoryAdapter;
import com.zenrera.hdearth.entity.CityHistoryData;
import com.zenrera.hdearth.entity.RiverData;
import com.zenrera.hdearth.entity.VrData;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.ChinaBoundaryUtils;
import com.zenrera.hdearth.utils.NetworkUtils;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.view.BroadcastLayoutManager;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements CesiumJavaScriptInterface.OnBillboardClickListener, PermissionExplanationDialogFragment.PermissionExplanationListener, LocationListener, SensorEventListener {

    private WebView webView;
    private ProgressBar progressBar;
    private SharedPreferencesManager spm;

    //地图放大倍数
    private long mapZoom = 15;

    //VR标识数据
    private List<VrData> listVrdata, listVrdata2;
    //WGS84坐标经纬度
    private double longitude_wgs, latitude_wgs;
    //VR页面地址
    private String vrUrl;
    //VR页面标题
    private String vrTitle;

    //是否点击了VR标识
    private boolean boolVrClick;

    //历史时序数据
    private List<CityHistoryData> cityHistoryDataList;
    //历史时序列表
    private RecyclerView recyclerView_time;
    //布局管理
    private BroadcastLayoutManager layoutManager;
    //列表适配器
    private BroadcastHistoryAdapter broadcastHistoryAdapter;
    //播放按钮、街景预览图
    private ImageView iv_paly, iv_panor;
    //播放时选中项
    private int selectedItem = -1;
    //定时器，用于自动切换
    private Handler tHandler = new Handler();
    //自动切换项
    private Runnable autoPlayRunnable;
    //时序滑动条
    private LinearLayout ll_time_history;
    //历史时序数据, 包含一个区域范围信息
    private double[] coordinates;
    //百度街景查询使用的经纬度
    private double longitude, latitude;
    //是否已获取WGS84地图中心
    private boolean hasWgsMapCenter;
    //是否显示街景预览
    private boolean isShowPanorCenter;
    private String panorId;
    private int panoramaRequestGeneration;
    //时序开启时判断用户经纬度 判断是否离开时序区域
    private boolean isShowHistory;
    //是否正在删除退出历史影像
    private boolean isRemoveHistory;
    //是否首次进入展示VR
    private boolean isShowVr;

    private void VrUrlToAndroid(int vrType, String vrTitle, String vrUrl, double lon, double lat) {
        // Type-1 VR is limited to VIP users. Other users get the prompt instead.
        if (vrType == 1 && !spm.getUserInfo().isVip()) {
            // The dialog is posted to the UI thread so this works even when called from a non-UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showVRDialog();
                }
            });
        } else {
            this.vrTitle = vrTitle;
            this.vrUrl = vrUrl;
            boolVrClick = true;
            // From zoom 10 the page opens at once and the pending flag is cleared. Below that, the
            // title, url and flag are kept set.
            if (mapZoom >= 10) {
                boolVrClick = false;
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                //键值对的形式传值
                intent.putExtra("title", this.vrTitle);
                intent.putExtra("url", this.vrUrl);
                startActivity(intent);
                //跳转动画
                getActivity().overridePendingTransition(R.anim.slide_in_center, R.anim.fade_out);
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println(lon + " " + lat);
                    // Below zoom 13 the map also flies in to zoom 13 at the marker. At zoom 10 to
                    // 12, that happens alongside opening the page.
                    if (mapZoom < 13) {
                        flyToMapZoom(13, lat, lon);
                    }
                }
            });
        }
    }

    //获取VR标签数据
    private void getVrJsonData(double lt_id1, double gt_id1, double lt_id2, double gt_id2) {
        String socketUrl = "http://203.0.113.10:12201/api/getVrData?lt_id1=" + gt_id1 + "&gt_id1=" + lt_id1 + "&gt_id2=" + lt_id2 + "&lt_id2=" + gt_id2;
        NetworkUtils.getUrlContent(new NetworkUtils.UrlCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The lists are reused and cleared in place, so each response fully replaces
                    // the previous markers.
                    if (listVrdata != null) {
                        listVrdata.clear();
                    } else {
                        //上下级跳转VR标识对象
                        listVrdata = new ArrayList<>();
                    }

                    if (listVrdata2 != null) {
                        listVrdata2.clear();
                    } else {
                        listVrdata2 = new ArrayList<>();
                    }

                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // The marker cap depends on zoom: zoom 8 or less allows 50, zoom 9 to 13
                    // allows 150, and higher zoom has no cap. The cap counts raw entries,
                    // including types other than 1 and 3, so fewer markers than the cap may be
                    // drawn.
                    int maxNum = Integer.MAX_VALUE; //最大显示数量
                    if (mapZoom <= 8) {
                        maxNum = 50;
                    } else if (mapZoom > 8 && mapZoom <= 13) {
                        maxNum = 150; //最大显示数量
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (i >= maxNum) {
                            break;
                        }

                        String jstr = jsonArray.getString(i);
                        JSONObject json2 = new JSONObject(jstr);

                        String id = json2.getString("id");
                        String name = json2.getString("name");
                        double gt_id = json2.getDouble("gt_id");
                        double lt_id = json2.getDouble("lt_id");
                        int type = json2.getInt("type");
                        // A JSON null read through getString arrives as the text "null", so it is
                        // treated like a missing name.
                        if (name == null || name.isEmpty() || name.equals("null")) {
                            name = "VR实景";
                        }

                        String thumb_url = json2.optString("thumb_url");

                        //上下级跳转
                        if (type == 1) {
                            // For type 1, a missing h5_url becomes "". For type 3, getString
                            // throws instead, which aborts the whole parse, leaves both marker
                            // sets unrendered and only hides the progress bar.
                            String h5_url = json2.optString("h5_url");
                            VrData vrData = new VrData();
                            vrData.setVrId(id);
                            vrData.setTitle(name);
                            vrData.setCoverImage("marker1");
                            vrData.setThumbUrl(thumb_url);
                            vrData.setVrLink(h5_url);
                            // gt_id is stored as longitude and lt_id as latitude.
                            vrData.setLongitude(gt_id);
                            vrData.setLatitude(lt_id);
                            vrData.setType(type + "");
                            listVrdata.add(vrData);

                        } else if(type == 3) {  //平级跳转
                            String h5_url = json2.getString("h5_url");
                            VrData vrData = new VrData();
                            vrData.setVrId(id);
                            vrData.setTitle(name);
                            vrData.setCoverImage("marker2");
                            vrData.setVrLink(h5_url);
                            vrData.setLongitude(gt_id);
                            vrData.setLatitude(lt_id);
                            vrData.setType(type + "");
                            listVrdata2.add(vrData);
                        }
                    }

                    updateVrData(listVrdata);
                    updateVrData2(listVrdata2);
                    progressBar.setVisibility(View.GONE);

                    // The VIP prompt shows at most once per isShowVr cycle, and only when type-1
                    // markers exist.
                    if (!spm.getUserInfo().isVip()) {
                        //非VIP判断首次进入展示VR会员弹窗
                        if (listVrdata != null && listVrdata.size() > 0 && isShowVr) {
                            isShowVr = false;
                            showVRDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String error) {
                System.out.println("error : " + error);
            }
        }, socketUrl);
    }

    //判断街景请求是否仍为当前请求
    private boolean isCurrentPanoramaRequest(int generation) {
        // A result is applied only if it belongs to the latest request, the preview is still
        // enabled, the view exists and the fragment is attached. The last two checks keep
        // getContext() and Glide from running on a detached fragment.
        return generation == panoramaRequestGeneration
                && isShowPanorCenter
                && iv_panor != null
                && isAdded()
                && getContext() != null;
    }

    private void getPanorama() {
        if (isShowPanorCenter && iv_panor != null) {
            // Until a WGS84 map centre is known, no request is made and the loading image stays.
            if (!hasWgsMapCenter) {
                iv_panor.setImageResource(R.drawable.panor_load);
                return;
            }

            // Each new request takes a fresh generation number. Callbacks compare against it so
            // results from an older request are dropped once a newer one has started.
            int requestGeneration = ++panoramaRequestGeneration;
            panorId = "";
            iv_panor.setImageResource(R.drawable.panor_load);

            Context context = getContext();
            if (context == null) {
                iv_panor.setImageResource(R.drawable.panor_error);
                return;
            }
            // The application context is used because it outlives the fragment while the
            // background check runs.
            Context appContext = context.getApplicationContext();
            // The WGS84 centre is copied before the thread starts, so later map movement cannot
            // change the point being classified.
            double latitudeForCheck = latitude_wgs;
            double longitudeForCheck = ChinaBoundaryUtils.normalizeLongitude(longitude_wgs);

            new Thread(() -> {
                try {
                    // Baidu street view is used only inside China and outside Taiwan. Every other
                    // point shows the panor_gg image.
                    boolean showBaiduPanorama = !ChinaBoundaryUtils.isInsideTaiwan(
                            appContext, latitudeForCheck, longitudeForCheck)
                            && ChinaBoundaryUtils.isInsideChina(
                            appContext, latitudeForCheck, longitudeForCheck);
                    // The result is posted to the main looper because the ImageView may only be
                    // touched on the UI thread.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (!isCurrentPanoramaRequest(requestGeneration)) return;
                        if (showBaiduPanorama) {
                            loadBaiduPanorama();
                        } else {
                            panorId = "";
                            iv_panor.setImageResource(R.drawable.panor_gg);
                        }
                    });
                } catch (IOException | org.json.JSONException e) {
                    Log.e("HomeFragment", "Unable to classify street-view provider", e);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (isCurrentPanoramaRequest(requestGeneration)) {
                            panorId = "";
                            iv_panor.setImageResource(R.drawable.panor_error);
                        }
                    });
                }
            }, "panorama-region-check").start();
        }
    }

    private void loadBaiduPanorama() {
        try {
            if (isShowPanorCenter) {
                // The Baidu lookup takes its own generation, which supersedes the one from
                // getPanorama, so only this request's callbacks can update the preview.
                int requestGeneration = ++panoramaRequestGeneration;
                panorId = "";
                iv_panor.setImageResource(R.drawable.panor_load);
                // This query uses the longitude/latitude fields, not the WGS84 pair used for the
                // region check.
                System.out.println("longitude : " + longitude + " , latitude \ufffd?" + latitude);
                // The pattern prints up to 10 decimals, drops trailing zeros and never uses
                // exponent form. For example, 116.39115672895484 becomes "116.391156729".
                DecimalFormat dF = new DecimalFormat("#.##########");
                String socketUrl = "https://mapsv0.bdimg.com/?qt=qsdata&x=" + dF.format(longitude) + "&y=" + dF.format(latitude) + "&mode=day";
                System.out.println("url : " + socketUrl);
                NetworkUtils.getUrlContent(new NetworkUtils.UrlCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (!isCurrentPanoramaRequest(requestGeneration)) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject json2 = jsonObject.getJSONObject("content");
                            panorId = json2.getString("id");
                            System.out.println("panorId : " + panorId);
                            //没有街景
                            if (TextUtils.isEmpty(panorId)) {
                                iv_panor.setImageResource(R.drawable.panor_error);
                            } else {
                                String iamgeUrl = "https://mapsv0.bdimg.com/?qt=pdata&sid=" + panorId + "&pos=0_0&z=0&from=WEBAPP";
                                Glide.with(getContext()).load(iamgeUrl).placeholder(R.drawable.panor_load).error(R.drawable.panor_error).into(iv_panor);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            panorId = "";
                            iv_panor.setImageResource(R.drawable.panor_error);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (isCurrentPanoramaRequest(requestGeneration)) {
                            panorId = "";
                            iv_panor.setImageResource(R.drawable.panor_error);
                        }
                    }
                }, socketUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //VR展示数据
    public void updateCesiumData(List<VrData> vrIcons) {
        Gson gson = new Gson();
        // The JSON produced by Gson is a valid JavaScript literal, so it can be passed straight as
        // the call argument.
        String vrIconsJson = "processData(" + gson.toJson(vrIcons) + ");";
        System.out.println(vrIconsJson);
        webView.evaluateJavascript(vrIconsJson, null);
    }

    //河流展示数据
    public void updateRiverData(List<RiverData> riverData) {
        Gson gson = new Gson();
        String riverDataJson = "renderRiverMarkers(" + gson.toJson(riverData) + ");";
        System.out.println(riverDataJson);
        webView.evaluateJavascript(riverDataJson, null);
    }

    //上下级跳转VR标识
    public void updateVrData(List<VrData> vrIcons) {
        Gson gson = new Gson();
        String vrIconsJson = "renderMarkers(" + gson.toJson(vrIcons) + ");";
        System.out.println(vrIconsJson);
        webView.evaluateJavascript(vrIconsJson, null);
    }

    //平级跳转VR标识
    public void updateVrData2(List<VrData> vrIcons) {
        Gson gson = new Gson();
        String vrIconsJson = "renderMarkers2(" + gson.toJson(vrIcons) + ");";
        System.out.println(vrIconsJson);
        webView.evaluateJavascript(vrIconsJson, null);
    }

    /*
     * 历史时序数据
     * */
    public void getTimeSeriesData(String city, int type) {
        String socketUrl = "https://tiles.geovisearth.com/plus/v1/time-series/history/years/city/" + city + spm.getZkTokenData().getSignCode();
        System.out.println("url : " + socketUrl);
        NetworkUtils.getUrlContent(new NetworkUtils.UrlCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (cityHistoryDataList != null && cityHistoryDataList.size() > 0) {
                        cityHistoryDataList.clear();
                    }
                    // The old list is cleared in place before being replaced, so an adapter still
                    // holding it shows an empty list.
                    cityHistoryDataList = new ArrayList<>();

                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray(city);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String jstr = jsonArray.getString(i);
                        JSONObject json2 = new JSONObject(jstr);
                        String year = json2.getString("year");
                        String boundsString = json2.getString("bounds");
                        org.json.JSONArray coordinateArray = new org.json.JSONArray(boundsString);
                        // The array length follows the server's bounds. Callers below treat only
                        // four values as a box of minLon, minLat, maxLon, maxLat.
                        double[] coordinates = new double[coordinateArray.length()];
                        if (coordinateArray.length() > 0) {
                            for (int j = 0; j < coordinateArray.length(); j++) {
                                coordinates[j] = coordinateArray.getDouble(j);
                            }
                        }
                        String tilesString = json2.getString("tiles");
                        JSONArray arrayJson = new JSONArray(tilesString);
                        String tilesUrl = "";
                        if (arrayJson.length() > 0) {
                            tilesUrl = arrayJson.getString(0);
                        }
                        tilesUrl += spm.getZkTokenData().getSignCode();
                        CityHistoryData cityHistoryData = new CityHistoryData();
                        cityHistoryData.setYear(year);
                        cityHistoryData.setCoordinates(coordinates);
                        cityHistoryData.setTileUrl(tilesUrl);
                        cityHistoryDataList.add(cityHistoryData);
                        System.out.println(city + " year : " + year + " coordinates : " + coordinates + " tiles : " + tilesUrl);
                    }

                    // A trailing "最新" entry with null coordinates stands for the current imagery.
                    // Choosing it restores the default layer.
                    if (cityHistoryDataList != null && cityHistoryDataList.size() > 0) {
                        CityHistoryData cityHistoryData = new CityHistoryData();
                        cityHistoryData.setYear("最新");
                        cityHistoryData.setCoordinates(null);
                        cityHistoryData.setTileUrl("");
                        cityHistoryDataList.add(cityHistoryData);

                        ll_time_history.setVisibility(View.VISIBLE);
                        layoutManager = new BroadcastLayoutManager(getContext());
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        recyclerView_time.setLayoutManager(layoutManager);
                        broadcastHistoryAdapter = new BroadcastHistoryAdapter(cityHistoryDataList);
                        // 设置 Adapter
                        recyclerView_time.setAdapter(broadcastHistoryAdapter);
                        CityHistoryData selectedData = broadcastHistoryAdapter.getSelectedItem();
                        // The centre is the midpoint of the box. For example, bounds [116.0, 39.6,
                        // 116.8, 40.2] give 116.4, 39.9.
                        double longitude = (selectedData.getCoordinates()[0] + selectedData.getCoordinates()[2]) / 2;
                        double latitude = (selectedData.getCoordinates()[1] + selectedData.getCoordinates()[3]) / 2;
                        // Beijing uses a fixed centre instead of the box midpoint.
                        if (city.equals("beijing")) {
                            longitude = 116.39115672895484;
                            latitude = 39.90746692235956;
                        }

                        coordinates = selectedData.getCoordinates();
                        isShowHistory = true; //时序模式开启
                        // Type 0 always moves to the history centre. Otherwise the user's own
                        // position is used when it lies inside the box, with edges counting as
                        // inside.
                        if (type == 0) {
                            historyImageLayer(longitude, latitude, city,  selectedData.getYear());
                        } else {
                            if (coordinates == null || coordinates.length != 4) {
                                historyImageLayerLoc(city,  selectedData.getYear());
                            } else {
                                if (longitude_wgs < coordinates[0] || latitude_wgs < coordinates[1] || longitude_wgs > coordinates[2] || latitude_wgs > coordinates[3]) {
                                    historyImageLayer(longitude, latitude, city,  selectedData.getYear());
                                } else {
                                    historyImageLayerLoc(city,  selectedData.getYear());
                                }
                            }
                        }

                        // The last entry ("最新") is selected first, and the history layers are
                        // removed, so the view opens on current imagery.
                        broadcastHistoryAdapter.performClick(cityHistoryDataList.size() - 1);
                        recyclerView_time.scrollToPosition(cityHistoryDataList.size() - 1); // 滚动到当前选中项

                        removeAllHistory();
                        broadcastHistoryAdapter.setOnItemClickListener(new BroadcastHistoryAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(CityHistoryData data) {
                                if (data.getYear().equals("最新")) {
                                    showDefaultLayer();
                                    removeAllHistory();
                                } else {
                                    // The coordinates restored here are those captured when the
                                    // list was built, not the clicked entry's.
                                    coordinates = selectedData.getCoordinates();
                                    switchHistoryImageLayer(data.getYear(), data.getTileUrl());
                                }
                            }
                        });

                        iv_paly.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //切换时序
                                if (autoPlayRunnable != null) {
                                    stopAutoClick();
                                } else {
                                    startAutoClick();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                System.out.println("error : " + error);
            }
        }, socketUrl);
    }

    private void exithistoryTimeSeries() {
        //恢复最新影像时不需要处理
        if (isRemoveHistory) {
            isRemoveHistory = false;
            return;
        }

        //跳出时序区域范围
        if (coordinates != null && coordinates.length == 4) {
            if ((longitude_wgs < coordinates[0] || latitude_wgs < coordinates[1] || longitude_wgs > coordinates[2] || latitude_wgs > coordinates[3])) {
                System.out.println("longitude_wgs : " + longitude_wgs + " latitude_wgs : " + latitude_wgs);
                System.out.println("coordinates[0] : " + coordinates[0] + " coordinates[1] : " + coordinates[1]);
                System.out.println("coordinates[0] : " + coordinates[2] + " coordinates[1] : " + coordinates[3]);

                //退出时序功能
                removeAllHistory();
                showPageView();
            }
        }
    }

    private void startAutoClick() {
        // 开始自动点击操作
        iv_paly.setImageResource(R.drawable.ic_pause);
        autoPlayRunnable = new Runnable() {
            @Override
            public void run() {
                // 切换到下一个项目
                if (broadcastHistoryAdapter.getItemCount() > 0) {
                    // selectedItem starts at -1, so the first tick selects item 0 and then wraps
                    // around. With 5 items the order is 0,1,2,3,4,0. This counter is separate from
                    // the initial selection made when the list loads.
                    selectedItem = (selectedItem + 1) % broadcastHistoryAdapter.getItemCount();
                    broadcastHistoryAdapter.performClick(selectedItem);
                    recyclerView_time.scrollToPosition(selectedItem); // 滚动到当前选中项
                }

                // 设置下一次执行的时间
                tHandler.postDelayed(this, 3000); // 3 秒钟
            }
        };
        // A delay of 0 still runs on the next loop pass, not synchronously.
        tHandler.postDelayed(autoPlayRunnable, 0); // 立即开始第一次自动切换
    }

    private void stopAutoClick() {
        // 停止自动点击操作
        if (autoPlayRunnable != null) {
            tHandler.removeCallbacks(autoPlayRunnable);
            // Resetting to null is required because the play button uses a null runnable to mean
            // "not playing".
            autoPlayRunnable = null;
            iv_paly.setImageResource(R.drawable.ic_play);
        }
    }
}
