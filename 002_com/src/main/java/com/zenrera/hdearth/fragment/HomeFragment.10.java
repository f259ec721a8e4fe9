package com.zenrera.hdearth.fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.entity.SignData;
import com.zenrera.hdearth.entity.UserData;
import com.zenrera.hdearth.entity.VrData;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.DpUtil;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.Jl1TileGate;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements CesiumJavaScriptInterface.OnBillboardClickListener, PermissionExplanationDialogFragment.PermissionExplanationListener,  LocationListener, SensorEventListener {

    private WebView webView;
    private RelativeLayout rl_threed;
    private LinearLayout ll_hdmap;
    private RelativeLayout rl_vr_button;
    private ImageView iv_vr_button;
    private ExecutorService executorService;

    private Jl1TileGate jl1TileGate;
    private Jl1TileGate zkVipJlTileGate;
    private List<VrData> listVrdata;
    private List<VrData> processedMarkers;
    private double longitude_loc;
    private double latitude_loc;
    private static double HOME_FIRST_ENTRY_DEFAULT_LAT = 28.5502;
    private static double HOME_FIRST_ENTRY_DEFAULT_LNG = 121.0314;
    private SharedPreferencesManager spm;
    private boolean isShowPanorCenter;
    private int showSignIn = 0;
    private int todaySign = 0;
    private int continuousDate = 0;
    private int ZKFlow = 1;
    private int imageLayerType = 0;
    private boolean isShowThreeD;
    private boolean isCompassMode;
    private boolean hasHandledHomeEntryFlow;
    private boolean pendingOpenPanoramaAfterLocate;
    private boolean pendingStartAutoThreeSixtyAfterLocate;
    private Runnable startAutoThreeSixtyAfterLocateRunnable;
    private boolean pendingSearchTerrainPreview;
    private int searchTerrainPreviewRequestId;
    private final Handler searchTerrainPreviewHandler = new Handler(Looper.getMainLooper());
    private Runnable searchTerrainPreviewPayRunnable;

    /**
     * Runs only for the request that is still current: cancelSearchTerrainPreview bumps the id, so
     * a call carrying an older id does nothing, and so does one made when no preview is pending or
     * 3D is off.
     */
    private void beginSearchTerrainPreview(int requestId) {
        if (requestId != searchTerrainPreviewRequestId
                || !pendingSearchTerrainPreview
                || !isShowThreeD) {
            return;
        }
        // Cleared first so the preview starts only once per request.
        pendingSearchTerrainPreview = false;
        setAutoThreeSixtyEnabled(true);
        // VIP users keep the rotating preview; only others get the paywall below.
        if (isVipUser()) {
            return;
        }
        // After 2000 ms a non-VIP user loses rotation and 3D and is sent to the membership screen.
        // This is skipped if the fragment has been detached by then.
        searchTerrainPreviewPayRunnable = () -> {
            if (!isAdded() || getContext() == null) {
                return;
            }
            setAutoThreeSixtyEnabled(false);
            setThreeDEnabled(false, false);
            Intent intent = new Intent(getContext(), Membership2Activity.class);
            intent.putExtra("type", "vip");
            startActivity(intent);
        };
        searchTerrainPreviewHandler.postDelayed(searchTerrainPreviewPayRunnable, 2000L);
    }

    private void cancelSearchTerrainPreview() {
        // Bumping the id makes any beginSearchTerrainPreview call with an older id return early,
        // and removing the runnable stops a paywall that is already scheduled.
        pendingSearchTerrainPreview = false;
        searchTerrainPreviewRequestId++;
        if (searchTerrainPreviewPayRunnable != null) {
            searchTerrainPreviewHandler.removeCallbacks(searchTerrainPreviewPayRunnable);
            searchTerrainPreviewPayRunnable = null;
        }
    }

    /**
     * While EXAMINE_STATUS is set, every user counts as VIP. Otherwise a null spm or null user
     * info counts as non-VIP.
     */
    private boolean isVipUser() {
        if (GlobalConstants.EXAMINE_STATUS) {
            return true;
        }
        return spm != null && spm.getUserInfo() != null && spm.getUserInfo().isVip();
    }

    private void updateVrEntryIcon() {
        if (iv_vr_button == null || getContext() == null) {
            return;
        }
        boolean isVip = isVipUser();
        iv_vr_button.setImageResource(isVip ? R.drawable.icon_vr : R.drawable.icon_real_vr);
        ViewGroup.LayoutParams params = iv_vr_button.getLayoutParams();
        if (params == null) {
            return;
        }
        // Non-VIP users see a wider icon (68 dp instead of 40) with no left margin; VIP users get
        // 40 dp plus an 8 dp margin.
        params.width = DpUtil.dp2px(getContext(), isVip ? 40 : 68);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        iv_vr_button.setLayoutParams(params);
        if (rl_vr_button != null && rl_vr_button.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams buttonParams = (ViewGroup.MarginLayoutParams) rl_vr_button.getLayoutParams();
            buttonParams.leftMargin = DpUtil.dp2px(getContext(), isVip ? 8.0F : 0.0F);
            rl_vr_button.setLayoutParams(buttonParams);
        }
    }

    private void updateHdMapEntryVisibility() {
        if (ll_hdmap == null) {
            return;
        }
        // Reads the stored VIP flag directly rather than through isVipUser, so EXAMINE_STATUS does
        // not hide this entry.
        boolean isVip = spm != null && spm.getUserInfo() != null && spm.getUserInfo().isVip();
        ll_hdmap.setVisibility(isVip || isCompassMode ? View.GONE : View.VISIBLE);
    }

    private void handleInitialHomeEntryFlow() {
        if (hasHandledHomeEntryFlow || webView == null || getContext() == null) {
            return;
        }
        // Set before the delayed post, so the flow runs at most once per fragment instance even if
        // the post is dropped.
        hasHandledHomeEntryFlow = true;
        SharedPreferences prefs = getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // Read now and captured by the lambda. The flag is written only after the first-entry fly,
        // so if the fragment is detached within the 300 ms, the next instance treats the entry as
        // first again.
        boolean isFirstEntry = !prefs.getBoolean("home_first_entry_done", false);
        webView.postDelayed(() -> {
            if (!isAdded()) {
                return;
            }
            if (isFirstEntry) {
                if (rl_threed != null && rl_threed.getVisibility() == View.VISIBLE) {
                    setThreeDEnabled(true, false);
                }
                pendingOpenPanoramaAfterLocate = false;
                clearPanrama();
                // Overwrites the static defaults, and so changes them for every instance. spm and
                // its ad config must be non-null here.
                HOME_FIRST_ENTRY_DEFAULT_LAT = spm.getAdConfig().getLat();
                HOME_FIRST_ENTRY_DEFAULT_LNG = spm.getAdConfig().getLng();
                System.out.println(HOME_FIRST_ENTRY_DEFAULT_LAT + " , " + HOME_FIRST_ENTRY_DEFAULT_LNG);
                latitude_loc = HOME_FIRST_ENTRY_DEFAULT_LAT;
                longitude_loc = HOME_FIRST_ENTRY_DEFAULT_LNG;
                flyToHomeFirstEntryTarget(latitude_loc, longitude_loc);
                prefs.edit().putBoolean("home_first_entry_done", true).apply();
            } else {
                setAutoThreeSixtyEnabled(false);
                startSecondEntryLocationAndPanorama();
            }
        }, 300L);
    }

    private void flyToHomeFirstEntryTarget(double lat, double lon) {
        int pitchOption = 70;
        // Longitude comes before latitude, and %f prints six decimals, e.g. lon 121.0314 gives
        // "121.031400".
        String jsCode = String.format("flyToMapPitchAndNotify(%d,%f, %f);", pitchOption, lon, lat);
        webView.evaluateJavascript(jsCode, null);
    }

    private void startAutoThreeSixtyWithDelay(long delayMillis) {
        if (webView == null) {
            return;
        }
        // Only one start may be pending. This runnable field is shared with
        // startAutoThreeSixtyAfterLocateIfNeeded, so each replaces the other's pending start.
        if (startAutoThreeSixtyAfterLocateRunnable != null) {
            webView.removeCallbacks(startAutoThreeSixtyAfterLocateRunnable);
        }
        startAutoThreeSixtyAfterLocateRunnable = () -> {
            if (!isAdded()) {
                return;
            }
            setAutoThreeSixtyEnabled(true);
        };
        webView.postDelayed(startAutoThreeSixtyAfterLocateRunnable, delayMillis);
    }

    private void startSecondEntryLocationAndPanorama() {
        // Set before locating so that the location result opens the panorama. Without permission,
        // the camera flies to the last stored coordinates instead.
        pendingOpenPanoramaAfterLocate = true;
        if (checkLocationPermission()) {
            startLocationUpdates();
        } else if (isShowThreeD) {
            flyToCurrentLocationForThree(latitude_loc, longitude_loc);
        } else {
            flyToCurrentLocation(latitude_loc, longitude_loc);
        }
    }

    private void openPanoramaAfterLocateIfNeeded() {
        if (!pendingOpenPanoramaAfterLocate) {
            return;
        }
        // Cleared before opening so one locate opens at most one panorama.
        pendingOpenPanoramaAfterLocate = false;
        if (isShowPanorCenter) {
            getPanorama();
        } else {
            openPanoramaInternal();
        }
    }

    private void startAutoThreeSixtyAfterLocateIfNeeded() {
        if (!pendingStartAutoThreeSixtyAfterLocate || webView == null) {
            return;
        }
        // One-shot: the flag is cleared, and rotation starts 1800 ms after the locate unless the
        // fragment has been detached.
        pendingStartAutoThreeSixtyAfterLocate = false;
        if (startAutoThreeSixtyAfterLocateRunnable != null) {
            webView.removeCallbacks(startAutoThreeSixtyAfterLocateRunnable);
        }
        startAutoThreeSixtyAfterLocateRunnable = () -> {
            if (!isAdded()) {
                return;
            }
            setAutoThreeSixtyEnabled(true);
        };
        webView.postDelayed(startAutoThreeSixtyAfterLocateRunnable, 1800L);
    }

    private void startAutoThreeSixtyRotation() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("startAutoThreeSixtyRotation();", null);
    }

    private void stopAutoThreeSixtyRotation() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("stopAutoThreeSixtyRotation(false);", null);
    }

    // 隐藏默认图层函数
    public void hideDefaultLayer() {
        webView.evaluateJavascript("hideDefaultLayer();", null);
    }

    // 显示默认图层函数
    public void showDefaultLayer() {
        webView.evaluateJavascript("showDefaultLayer();", null);
    }

    private void switchHistoryImageLayer(String assetName, String key) {
        // Both values go inside single-quoted JS literals without escaping, so neither may contain
        // a single quote or backslash.
        String jsCode = String.format("switchHistoryImageLayer('%s','%s');", assetName, key);
        // 调用JavaScript方法
        webView.evaluateJavascript(jsCode, null);
    }

    /**
     * 加载自定义瓦片图层
     * @param templateUrl 带占位符的模板URL  
     * @param mapType 地图格式类型：当 mapType 为 "tms" 时使用 TMS 格式，否则使用 XYZ 格式
     */
    private void loadCustomLayer(String templateUrl, String mapType) {
        String jsType = "xyz";
        // Any other value, including null, selects XYZ; the literal-first equalsIgnoreCase cannot
        // throw on null.
        if ("tms".equalsIgnoreCase(mapType)) {
            jsType = "tms";
        }
        // JSONObject.quote produces a valid JS string literal; a null URL is sent as an empty
        // string.
        String js = "loadCustomLayer(" + JSONObject.quote(templateUrl == null ? "" : templateUrl) + "," + JSONObject.quote(jsType) + ");";
        webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    private void clearRiverMarkers() {
        webView.evaluateJavascript("clearRiverMarkers()", null);
    }

    private void removeAllHistory() {
        webView.evaluateJavascript("removeAllHistory()", null);
    }

    private void closeSpinGlobe() {
        webView.evaluateJavascript("closeSpinGlobe()", null);
    }

    private void openSpinGlobe() {
        webView.evaluateJavascript("openSpinGlobe()", null);
    }

    public void flyToPosition(View view) {
        webView.evaluateJavascript("flyToPosition();", null);
    }

    public void zoomIn(View view) {
        webView.evaluateJavascript("zoomReduceMap(1);", null);
    }

    public void zoomOut(View view) {
        webView.evaluateJavascript("zoomMap(1);", null);
    }

    public void addBdsl(View view) {
        webView.evaluateJavascript("addBdsl();", null);
    }

    public void delBdsl(View view) {
        webView.evaluateJavascript("delBdsl();", null);
    }

    //抬头
    public void setMapPitch(View view) {
        webView.evaluateJavascript("setMapPitch(70);", null);
    }

    public void flyMapPitch(View view) {
        webView.evaluateJavascript("flyMapPitch(70);", null);
    }

    public void delMapPitch(View view) {
        webView.evaluateJavascript("setMapPitch(0);", null);
    }

    public void resetMapOrientation() {
        resetMapOrientation(false);
    }

    private void resetMapOrientation(boolean preserveCameraView) {
        // The boolean concatenates as the JS literal true or false.
        webView.evaluateJavascript("resetMapOrientation(" + preserveCameraView + ");", null);
    }

    public void clearMakers(View view) {
        webView.evaluateJavascript("clearMakers();", null);
    }

    public void clearClusters(View view) {
        webView.evaluateJavascript("clearClusters();", null);
    }

    public void openMapRotate() {
        webView.evaluateJavascript("ctrolMapRotate(1);", null);
    }

    public void closeMapRotate() {
        webView.evaluateJavascript("ctrolMapRotate(0);", null);
    }

    public void delAllMapTag() {
        webView.evaluateJavascript("delAllMapTag();", null);
    }

    public void restoreAllMapTag(int type) {
        String jsCode = String.format("restoreAllMapTag(%d);", type);
        webView.evaluateJavascript(jsCode, null);
    }

    // ========== 图层切换方法（使用瓦片加载器）==========
    private void changeImageLayer(int type_image_layer,String tk, int showLabel) {
        // Three states are passed to JS: -1 for the huawei channel while EXAMINE_STATUS is set,
        // otherwise 1 for VIP and 0 for everyone else.
        int isVip = 0;
        if (ToolUtils.getChannel(getContext()).equals("huawei") && GlobalConstants.EXAMINE_STATUS) {
            isVip = -1;
        } else {
            // Needs non-null spm and user info; this line is not null-guarded.
            isVip=spm.getUserInfo().isVip()?1:0;
        }

        // Recorded before branching, so it reflects the requested type even when a tile gate
        // handles the load.
        imageLayerType=type_image_layer;
        if (type_image_layer == 0){
            // Type 0 goes through the VIP tile gate only when that gate exists; otherwise JS draws
            // the layer itself.
            if (isVip == 1 && zkVipJlTileGate != null) {
                zkVipJlTileGate.checkAndLoad2("https://api.jl1mall.com/getMap/{z}/{x}/{y}?mk=YOUR_JL1_MK_KEY&tk=" + tk, type_image_layer, isVip, showLabel);
                return;
            }
            String jsCode = String.format("changeImageLayer(%d,%d,%d);", type_image_layer, isVip, showLabel);
            webView.evaluateJavascript(jsCode, null);
            return;
        }

        if (type_image_layer == 7) {
            // Type 7 always goes through jl1TileGate whatever the VIP state, so that gate must be
            // non-null here.
            jl1TileGate.checkAndLoad("https://api.jl1mall.com/getMap/{z}/{x}/{y}?mk=YOUR_JL1_MK_KEY&tk="+tk, type_image_layer, isVip, showLabel);
        } else {
            String jsCode = String.format("changeImageLayer(%d,%d,%d);", type_image_layer, isVip, showLabel);
            webView.evaluateJavascript(jsCode, null);
        }
    }

    //VR
    private void loadVrData() {
        HashMap<String, Object> paramaterMap = new HashMap<>();
        ApiManager.makeApiCall(null, "/vrInfo/query", "GET", paramaterMap, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The list is replaced before parsing. A missing field in any item throws and
                    // stops the loop, leaving a partial list that is neither saved nor loaded.
                    listVrdata = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        VrData vrData=new VrData();
                        vrData.setVrId(obj.getString("id"));
                        vrData.setCoverImage("https://maps.example/prod/" + obj.getString("icon"));
                        // Both covers start as the same URL. Only coverImage is later replaced by
                        // base64, so coverImage2 keeps the URL.
                        vrData.setCoverImage2("https://maps.example/prod/" + obj.getString("icon"));
                        vrData.setBgImage("https://maps.example/prod/" + obj.getString("img"));
                        vrData.setTitle(obj.getString("title"));
                        vrData.setIntroduce(obj.getString("description"));
                        vrData.setLatitude(obj.getDouble("latitude"));
                        vrData.setLongitude(obj.getDouble("longitude"));
                        vrData.setVrLink(obj.getString("url"));
                        vrData.setType(obj.getString("type"));
                        listVrdata.add(vrData);
                    }
                    // Saved before the image conversion below starts.
                    spm.saveVrDataList(listVrdata);
                    loadMultipleImagesAsync(listVrdata);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {

                Log.e("API", "Error: " + t.getMessage());

            }
        });
    }

    private void loadSignBackData() {
        try {
            SignData signData = spm.getSignData();
            showSignIn = signData.getShowSignIn();
            todaySign = signData.getTodaySign();
            continuousDate = signData.getContinuousDate();
            updateTopayVisibility();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSigninData() {
        HashMap<String, Object> paramaterMap = new HashMap<>();
        ApiManager.makeApiCall(spm.getStringToken(), "/mine/signInit", "GET", paramaterMap, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    showSignIn = jsonObject.getInt("showSignIn");
                    todaySign = jsonObject.getInt("todaySign");
                    // Any of the three keys missing throws after the earlier fields were already
                    // assigned, and then nothing is saved.
                    continuousDate = jsonObject.getInt("continuousDate");

                    SignData signData = new SignData();
                    signData.setShowSignIn(showSignIn);
                    signData.setTodaySign(todaySign);
                    signData.setContinuousDate(continuousDate);
                    spm.saveSignData(signData);
                    updateTopayVisibility();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {

                Log.e("API", "Error: " + t.getMessage());

            }
        });
    }

    private void loadMineData() {
        HashMap<String, Object> paramaterMap = new HashMap<>();
        ApiManager.makeApiCall(spm.getStringToken(), "/mine/mine", "GET", paramaterMap, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    UserData userInfo = new UserData();
                    JSONObject dataObject = new JSONObject(response).getJSONObject("data");

                    // Every key is required; if one is missing, nothing is saved and the views
                    // below are not refreshed.
                    userInfo.setId(dataObject.getString("userId"));
                    userInfo.setNickname(dataObject.getString("nickname"));
                    userInfo.setAvatar(dataObject.getString("avatar"));
                    userInfo.setMobile(dataObject.getString("mobile"));
                    userInfo.setWechat(dataObject.getString("wechat"));
                    userInfo.setVipDeadline(dataObject.getString("vipDeadline"));
                    userInfo.setVip(dataObject.getBoolean("isVip"));
                    // Saved first because the sync and update calls after it read the user through
                    // spm.
                    spm.saveUserInfo(userInfo);
                    syncZkHdOptimization();
                    syncInternationalVipLayer();
                    updateVrEntryIcon();
                    updateHdMapEntryVisibility();
                    updateTopayVisibility();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {

                Log.e("API", "Error: " + t.getMessage());

            }
        });
    }

    private void loadZKFlow() {
        HashMap<String, Object> paramaterMap = new HashMap<>();
        ApiManager.makeApiCall(null, "/changeMap/getMap", "GET", paramaterMap, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject dataObject = new JSONObject(response).getJSONObject("data");
                    // On any failure ZKFlow keeps its previous value, 1 at start.
                    ZKFlow = dataObject.getInt("zhongkexingtu");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {

                Log.e("API", "Error: " + t.getMessage());

            }
        });
    }

    /**
     * Blocks on network I/O, so this must run off the main thread. It returns null on any failure,
     * including data BitmapFactory cannot decode (the null bitmap throws on compress).
     */
    private String getBase64EncodedImage(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Re-encoded as PNG, which is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] imageBytes = outputStream.toByteArray();
            return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 使用线程池异步加载多个图片
    private void loadMultipleImagesAsync(List<VrData> datas) {
        final CountDownLatch latch = new CountDownLatch(datas.size());
        // A thread-safe list, because several worker threads add to it at once; entries appear in
        // completion order, not input order.
        processedMarkers = new CopyOnWriteArrayList<>();
        for (final VrData marker : datas) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String base64Image = getBase64EncodedImage(marker.getCoverImage());
                        // Mutates the same VrData objects held in listVrdata. A failed download
                        // sets the cover to null, but the marker is still added.
                        marker.setCoverImage(base64Image);
                        processedMarkers.add(marker);
                    } finally {
                        // Counted down in finally so each task counts once even when it fails.
                        latch.countDown();
                    }
                }
            });
        }
    }

}
