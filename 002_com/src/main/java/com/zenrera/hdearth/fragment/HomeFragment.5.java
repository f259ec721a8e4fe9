package com.zenrera.hdearth.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.LayerInfo;
import com.zenrera.hdearth.entity.RiverData;
import com.zenrera.hdearth.entity.VrData;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.Jl1TileGate;
import com.zenrera.hdearth.utils.NetworkUtils;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.TdtTokens;
import com.zenrera.hdearth.utils.VariableWrapper;
import com.zenrera.hdearth.utils.ZkTileGate;
import com.zenrera.hdearth.utils.ZkTileRateLimiter;
import com.zenrera.hdearth.view.InfoCardDialogFragment;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.zenrera.hdearth.view.WorldNaturalHeritageDialogFragment;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements CesiumJavaScriptInterface.OnBillboardClickListener, PermissionExplanationDialogFragment.PermissionExplanationListener, LocationListener, SensorEventListener {

    private View rootView;
    private ProgressBar progressBar;
    private WebView webView;
    private WebView compassModelWebView;
    private RelativeLayout rl_threed;
    private boolean isClickVr = false;
    private SharedPreferencesManager spm;
    private List<VrData> processedMarkers;
    private VrData vrData;
    private List<RiverData> riverDataList;
    private double longitude_loc;
    private double latitude_loc; // 当前经纬度

    private Jl1TileGate jl1TileGate;
    private Jl1TileGate zkVipJlTileGate;
    private ZkTileGate zkTileGate;
    private Jl1TileGate internationalJl1TileGate; // 国际版 吉林1号授权门闸

    private int imgLayer; // 当前影像图层key
    private int paidLayerTokenRequestId;

    // 方向传感器
    private final float[] mRotationMatrix;
    private final float[] mAdjustedRotationMatrix;
    private final float[] mOrientationValues; // [Azimuth, Pitch, Roll]
    private float mOrientation; // 方向角
    private boolean compassModelPageLoaded;
    private boolean webRendererRecoveryInProgress;

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setBuiltInZoomControls(true); // Enable zoom controls
        webSettings.setDisplayZoomControls(false); // Hide the zoom controls
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMixedContentMode(0);

        // 设置定位权限
        webSettings.setGeolocationDatabasePath(getContext().getApplicationContext().getDir("database", 0).getPath());

        webView.addJavascriptInterface(new WebAppInterface(getContext()), "Android");
        webView.addJavascriptInterface(new CesiumJavaScriptInterface(this), "AndroidInterface");

        // Set WebViewClient to handle page navigation and load completion
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                boolean crashed = detail != null && detail.didCrash();
                Log.e("HomeFragment", "Map WebView renderer exited; didCrash=" + crashed);
                recoverMapWebViewAfterRendererExit(view);
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {//拦截资源
                if (!spm.getUserInfo().isVip()) {
                    WebResourceResponse zkInterceptResponse = ZkTileRateLimiter.getInstance().intercept(request);
                    if (zkInterceptResponse != null) {
                        return zkInterceptResponse;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (!spm.getUserInfo().isVip() && ZkTileRateLimiter.isZkImgUrl(url)) {
                    WebResourceResponse zkInterceptResponse = ZkTileRateLimiter.getInstance().intercept(url, null);
                    if (zkInterceptResponse != null) {
                        return zkInterceptResponse;
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!isHomeUiAlive() || progressBar == null) {
                    return;
                }
                view.setBackgroundColor(Color.parseColor("#000000"));
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hide progress bar when page is loaded or injection is complete
                try {
                    if (!isHomeUiAlive() || progressBar == null || rl_threed == null) {
                        return;
                    }
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    configureGpuTileSuperResolution();
                    // 创建新的 LayoutParams 对象
                    FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(webView.getWidth(), webView.getHeight());
                    // 将新的 LayoutParams 设置给 WebView
                    webView.setLayoutParams(newParams);

                    webView.postDelayed(() -> {
                        if (!isHomeUiAlive()) {
                            return;
                        }
                        showInitialHints();
                    }, 1000L);
                    jl1TileGate = new Jl1TileGate(
                            webView,
                            requestId -> runOnHomeUiThreadSafely(() -> confirmPaidLayerTokenLoad(7, requestId)),
                            requestId -> runOnHomeUiThreadSafely(() -> retryPaidLayerToken(7, null, 0, requestId))
                    );
                    zkVipJlTileGate = new Jl1TileGate(
                            webView,
                            requestId -> runOnHomeUiThreadSafely(() -> retryPaidLayerToken(0, null, 0, requestId))
                    );
                    zkTileGate = new ZkTileGate(
                            () -> runOnHomeUiThreadSafely(() -> confirmPaidLayerTokenLoad(0, paidLayerTokenRequestId)),
                            () -> runOnHomeUiThreadSafely(() -> retryPaidLayerToken(0, null, 0, paidLayerTokenRequestId))
                    );
                    internationalJl1TileGate = new Jl1TileGate(
                            webView,
                            () -> runOnHomeUiThreadSafely(() -> retryInternationalJilinToken())
                    ); // 国际版 吉林1号授权门闸


                    // Insert ad before progress bar is hidden
                    ShowAdManager.showInterstitialAD(spm, getContext(), activity, "Interstitial",
                            new VariableWrapper<>(GlobalConstants.isFirstShowAd), "isFirstShowAd");

                    progressBar.setVisibility(View.GONE);
                    LayerInfo layerInfo = spm.getLayerData();
                    if (layerInfo != null && layerInfo.getName() != null) {
                        imgLayer = 100;
                        loadCustomLayer(layerInfo.getUrl(), layerInfo.getScheme());
                        updateThreeDEntryVisibility(100);
                    } else {
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                        int mapKey;

                        if (sharedPreferences.contains("map_keys")) {
                            mapKey = sharedPreferences.getInt("map_keys", 0);
                        } else {
                            mapKey = spm.getAdConfig().getMap_id();
                            if (mapKey == -1) {
                                mapKey = 0;
                            }
                        }
                        System.out.println("mapkey : " + mapKey);
                        imgLayer = mapKey;
                        loadToken(mapKey);
                        updateThreeDEntryVisibility(mapKey);
                    }
                    syncZkHdOptimization();
                    // 这里判断是否可以隐藏标记
                    int isOpen_biaoji = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("tag_keys", 0);
                    if (isOpen_biaoji == 1) {
                        delAllMapTag();
                    }
                    // 这里判断是否可以禁止地球旋转
                    int isOpen_xuanzhuan = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("rotate_keys", 1);
                    if (isOpen_xuanzhuan == 1) {
                        closeMapRotate();
                    }
                    handleInitialHomeEntryFlow();
                    int isOpen_shijie = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("sjzr_keys", 1);
                    if (isOpen_shijie == 0) {
                        openWorldNaturalHeritage();
                    }
                    int isOpen_dizhi = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("dzyj_keys", 1);
                    if (isOpen_dizhi == 0) {
                        openGeologicalRelics();
                    }
                    int isOpen_gujia = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("gjhs_keys", 1);
                    if (isOpen_gujia == 0) {
                        openFossilSites();
                    }
                    int isOpen_shengming = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("sqsm_keys", 1);
                    if (isOpen_shengming == 0) {
                        openPrehistoricLife();
                    }
                    int isOpen_yu = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("fish_keys", 1);
                    if (isOpen_yu == 0) {
                        getRiverJsonData(longitude_loc, latitude_loc);
                    }
                    int isOpen_renkou = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("rknl_keys", 1);
                    if (isOpen_renkou == 0) {
                        openPopulationAgeStructure();
                    }
                    int isOpen_gaoxiao = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("gdyx_keys", 1);
                    if (isOpen_gaoxiao == 0) {
                        openHigherEducationInstitutions();
                    }
                    int isOpen_zonghe = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("zhyy_keys", 1);
                    if (isOpen_zonghe == 0) {
                        openComprehensiveHospitals();
                    }
                    int isOpen_xuanzang = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("xzzl_keys", 1);
                    if (isOpen_xuanzang == 0) {
                        openXuanzangRoute();
                    }
                    int isOpen_sichou = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("sczl_keys", 1);
                    if (isOpen_sichou == 0) {
                        openSilkRoad();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
            }
        });

        // Set WebChromeClient for geolocation permissions
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                callback.invoke(origin, true, false);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.i("WebView", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                view.getScale();
            }
        });

        // Load the local HTML file
        webView.loadUrl("file:///android_asset/HDEarthMB.html");
    }

    private void recoverMapWebViewAfterRendererExit(WebView sourceWebView) {
        if (webRendererRecoveryInProgress || sourceWebView == null || webView != sourceWebView) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        webRendererRecoveryInProgress = true;
        activity.runOnUiThread(() -> {
            try {
                if (!isAdded() || rootView == null || webView != sourceWebView
                        || !(sourceWebView.getParent() instanceof ViewGroup)) {
                    return;
                }

                ViewGroup parent = (ViewGroup) sourceWebView.getParent();
                int index = parent.indexOfChild(sourceWebView);
                int id = sourceWebView.getId();
                ViewGroup.LayoutParams layoutParams = sourceWebView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }

                webView = null;
                parent.removeView(sourceWebView);
                try {
                    sourceWebView.destroy();
                } catch (Exception ignored) {
                }

                // 用新的 WebView 替换原位置上的视图
                WebView recoveredWebView = new WebView(requireContext());
                recoveredWebView.setId(id);
                recoveredWebView.setBackgroundColor(Color.BLACK);
                parent.addView(recoveredWebView, Math.max(0, index), layoutParams);

                webView = recoveredWebView;
                setupWebView();
                Log.w("HomeFragment", "Map WebView rebuilt after renderer exit");
            } catch (Exception e) {
                Log.e("HomeFragment", "Unable to rebuild map WebView after renderer exit", e);
            } finally {
                webRendererRecoveryInProgress = false;
            }
        });
    }

    private void releaseCompassModelWebViewAfterRendererExit(WebView sourceWebView) {
        if (sourceWebView == null || compassModelWebView != sourceWebView) {
            return;
        }
        compassModelPageLoaded = false;
        compassModelWebView = null;
        try {
            if (sourceWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) sourceWebView.getParent()).removeView(sourceWebView);
            }
            sourceWebView.destroy();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBillboardClick(String id) {

        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                String pic = "";
                String name_comment = "";
                String name = "";
                String url = "";
                for (int i = 0; i < processedMarkers.size(); i++) {
                    if (processedMarkers.get(i).getVrId().equals(id)) {
                        //点击跳转详情页
                        vrData = processedMarkers.get(i);
                        pic = processedMarkers.get(i).getBgImage();
                        name = processedMarkers.get(i).getTitle();
                        name_comment = processedMarkers.get(i).getIntroduce();
                        url = processedMarkers.get(i).getVrLink();
                    }
                }
                isClickVr = true;
                if (!name.isEmpty()) {
                    if (GlobalConstants.EXAMINE_STATUS) {

                        if (spm.getIsAttribution()) { // 地图vr不需要判断 IsAuthorization
                            if (spm.getUserInfo().isVip()) {
                                InfoCardDialogFragment.newInstance(pic, name, name_comment, url)
                                        .show(getActivity().getSupportFragmentManager(), "infoCard");
                            } else {
                                Intent intent = new Intent(getContext(), Membership2Activity.class);
                                intent.putExtra("type", "vip");
                                startActivity(intent);
                            }
                        } else {
                            InfoCardDialogFragment.newInstance(pic, name, name_comment, url)
                                    .show(getActivity().getSupportFragmentManager(), "infoCard");
                        }
                    } else {
                        if (spm.getUserInfo().isVip()) { // 地图vr不需要判断 IsAuthorization
                            InfoCardDialogFragment.newInstance(pic, name, name_comment, url)
                                    .show(getActivity().getSupportFragmentManager(), "infoCard");
                        } else {
                            Intent intent = new Intent(getContext(), Membership2Activity.class);
                            intent.putExtra("type", "vip");
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onExplanationFinished(String permission) {
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        applyLocatedPosition(location);
    }

    @Override
    public void onLocationChanged(@NonNull List<Location> locations) {

        try {
            LocationListener.super.onLocationChanged(locations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {

        int sensorType = event.sensor.getType();

        switch (sensorType) {
            case Sensor.TYPE_ROTATION_VECTOR:
            case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
                int rotation = 0;
                if (getActivity() != null && getActivity().getWindowManager() != null) {
                    rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
                }
                switch (rotation) {
                    case Surface.ROTATION_90:
                        SensorManager.remapCoordinateSystem(mRotationMatrix,
                                SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,
                                mAdjustedRotationMatrix);
                        break;
                    case Surface.ROTATION_180:
                        SensorManager.remapCoordinateSystem(mRotationMatrix,
                                SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y,
                                mAdjustedRotationMatrix);
                        break;
                    case Surface.ROTATION_270:
                        SensorManager.remapCoordinateSystem(mRotationMatrix,
                                SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X,
                                mAdjustedRotationMatrix);
                        break;
                    default:
                        System.arraycopy(mRotationMatrix, 0, mAdjustedRotationMatrix, 0, mRotationMatrix.length);
                        break;
                }
                SensorManager.getOrientation(mAdjustedRotationMatrix, mOrientationValues);
                // 方位角转换为角度
                // 确保使用 adjustedRotationMatrix 来获取 orientation
                float azimuthInDegrees = (float) Math.toDegrees(mOrientationValues[0]);
                // 将 orientation 限制在 0 到 360 度范围内
                azimuthInDegrees = (azimuthInDegrees + 360) % 360;

                // 仅当角度变化超过一个小的阈值（例如0.5度）时才更新，减少JS调用开销
                if (Math.abs(azimuthInDegrees - mOrientation) > 0.5) {
                    mOrientation = azimuthInDegrees;
                    updateCompassOverlay(mOrientation);
                }
                break;

            default:
                break;
        }
    }

    private void showWorldNaturalHeritageDialog(String featureName) {
        if (!isAdded()) {
            return;
        }
        WorldNaturalHeritageDialogFragment.newInstance(featureName)
                .show(getActivity().getSupportFragmentManager(), "WorldNaturalHeritageDialog");
    }

    private void showGeologicalRelicDialog(String featureName) {
        if (!isAdded()) {
            return;
        }
        WorldNaturalHeritageDialogFragment.newGeologicalRelicInstance(featureName)
                .show(getActivity().getSupportFragmentManager(), "GeologicalRelicDialog");
    }

    private void showFossilSiteDialog(String featureName) {
        if (!isAdded()) {
            return;
        }
        WorldNaturalHeritageDialogFragment.newFossilSiteInstance(featureName)
                .show(getActivity().getSupportFragmentManager(), "FossilSiteDialog");
    }

    private void showPrehistoricLifeDialog(String featureName) {
        if (!isAdded()) {
            return;
        }
        WorldNaturalHeritageDialogFragment.newPrehistoricLifeInstance(featureName)
                .show(getActivity().getSupportFragmentManager(), "PrehistoricLifeDialog");
    }

    private void getRiverJsonData(double p1, double p2) {
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("keyWord", "河流");
            jsonParam.put("level", 12);
            jsonParam.put("queryRadius", 10000);
            jsonParam.put("pointLonlat", p1+","+p2);
            jsonParam.put("queryType", 3);
            jsonParam.put("dataTypes", 260204);
            jsonParam.put("start", 0);
            jsonParam.put("count", 50);

            String jsonParam_Str = URLEncoder.encode(jsonParam.toString(), "UTF-8");
            String url_text = "https://api.tianditu.gov.cn/v2/search?postStr=" + jsonParam_Str + "&type=query&tk=" + TdtTokens.getTdtToken();
            NetworkUtils.getUrlContentTdt(new NetworkUtils.UrlCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        if (riverDataList != null) {
                            riverDataList.clear();
                        } else {
                            riverDataList = new ArrayList<>();
                        }
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray = jsonObject.optJSONArray("pois");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String poi_str = jsonArray.getString(i);
                            JSONObject poi_json = new JSONObject(poi_str);
                            String name_str = poi_json.getString("name");
                            String lonlat_str = poi_json.getString("lonlat");
                            String[] lonlatParts = lonlat_str.split(",");
                            double longitude = Double.parseDouble(lonlatParts[0]);
                            double latitude = Double.parseDouble(lonlatParts[1]);
                            String distance_str = poi_json.getString("distance");
                            RiverData riverData = new RiverData();
                            riverData.setRid("river" + i);
                            riverData.setTitle(name_str);
                            riverData.setLongitude(longitude);
                            riverData.setLatitude(latitude);
                            riverData.setDistance(distance_str);
                            riverData.setCoverImage("marker3");
                            riverDataList.add(riverData);
                        }
                        updateRiverData(riverDataList); // 这里把数据传递给webview

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                @Override
                public void onFailure(String error) {

                }
            }, url_text);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
