package com.zenrera.hdearth.fragment;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.LayerInfo;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.VariableWrapper;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.tencent.smtt.sdk.WebView;
import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements CesiumJavaScriptInterface.OnBillboardClickListener, PermissionExplanationDialogFragment.PermissionExplanationListener, LocationListener, SensorEventListener {


    private WebView webView;
    private OkHttpClient client;
    private SharedPreferencesManager spm;
    private LinearLayout ll_capture_time;
    private TextView tv_capture_time;
    private RelativeLayout ll_back;
    private ImageView iv_hd;
    private ImageView iv_threed;
    private ImageView iv_three_sixty;
    private RelativeLayout rl_threed;
    private RelativeLayout rl_three_sixty;

    private boolean hdMapEnabled;
    private boolean isShowThreeD;
    private boolean isAutoThreeSixtyEnabled;
    private boolean isFirstEntryThreeDTrialActive;
    private boolean pendingSearchTerrainPreview;
    private int searchTerrainPreviewRequestId;
    private int nonVipThreeDStage = 0;
    private static final int NON_VIP_THREE_D_STAGE_FIRST_ENTRY_USED = 1;
    private static final int NON_VIP_THREE_D_STAGE_MANUAL_USED = 2;
    private long mapZoom = 15;


    private float lastKnownMapZoom = 1f;
    private final Handler hdMapVipHandler = new Handler(Looper.getMainLooper());
    private final Runnable hdMapVipExpiryRunnable = this::syncZkHdOptimization;
    private boolean isCompassMode;
    private int imgLayer;
    private int zkCaptureTimeRequestVersion;
    private double zkCaptureTimeLongitude;
    private double zkCaptureTimeLatitude;
    private double zkCaptureTimeZoomLevel;
    private boolean zkCaptureTimeDisplayLocked;

    private void historyImageLayerLoc( String imgTime, String imgLayer) {
        String jsCode = String.format("historyImageLayerLoc('%s', '%s', '%s');", imgTime, imgLayer,spm.getZkTokenData().getSignCode());
        webView.evaluateJavascript(jsCode, null);
    }

    private void getZkSginUrl( String signurl) {
        String jsCode = String.format("getZkSginUrl('%s');",signurl);
        webView.evaluateJavascript(jsCode, null);
    }

    private void getZkJlToen(String logintok,String apptoken) {
        String jsCode = String.format("getZkJlToen('%s','%s');",logintok,apptoken);
        webView.evaluateJavascript(jsCode, null);
    }

    private void configureGpuTileSuperResolution() {
        if (webView == null) {
            return;
        }

        JSONObject config = new JSONObject();
        try {
            String tileServiceUrl = GlobalConstants.GPU_TILE_SERVICE_URL;
            // Super-resolution is enabled only when HD is requested (hd_keys == 0) and the user is
            // currently VIP.
            config.put("enabled", getActivity() != null
                            && getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getInt("hd_keys", 1) == 0
                            && isCurrentUserVip())
                    .put("tileServiceUrl", tileServiceUrl)
                    .put("registrationUrl", GlobalConstants.GPU_TILE_SOURCE_REGISTRATION_URL)
                    .put("autoRegister", !GlobalConstants.GPU_TILE_SOURCE_REGISTRATION_URL.isEmpty())
                    .put("sourceOptions", parseGpuTileConfigObject(GlobalConstants.GPU_TILE_SOURCE_OPTIONS_JSON))
                    .put("minZoom", GlobalConstants.GPU_TILE_SUPER_RESOLUTION_MIN_ZOOM)
                    .put("maxParallelImageRequests", 6);
        } catch (Exception ignored) {
            // If building the config fails, nothing is sent to the page.
            return;
        }

        // The typeof guard makes the call a no-op while the page has not defined the function yet.
        // JSONObject.toString() produces a literal that JS can read directly.
        String jsCode = "if (typeof configureGpuTileSuperResolution === 'function') {"
                + "configureGpuTileSuperResolution(" + config + ");"
                + "}";
        webView.evaluateJavascript(jsCode, null);
    }

    private JSONObject parseGpuTileConfigObject(String json) {
        try {
            // Null or invalid JSON yields an empty object, so the config always carries a
            // "sourceOptions" object.
            return new JSONObject(json == null ? "{}" : json);
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }

    public void openZkHdMap(String signurl) {
        if (!isHdMapAccessAllowed() || webView == null) {
            disableHdMapForMissingVip();
            return;
        }
        String jsCode = String.format("setZkHdOptimizationEnabled(true, '%s');", signurl);
        webView.evaluateJavascript("if (typeof setZkHdOptimizationEnabled === 'function') { " + jsCode + " }", null);
    }

    private void closeZkHdLayerOnly() {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("if (typeof setZkHdOptimizationEnabled === 'function') {setZkHdOptimizationEnabled(false, '');}", null);
    }

    public void closeZkHdMap() {
        // Cancelling the pending expiry check keeps it from re-running sync after HD is closed by
        // hand.
        hdMapVipHandler.removeCallbacks(hdMapVipExpiryRunnable);
        hdMapEnabled = false;
        closeZkHdLayerOnly();
        setGpuTileSuperResolutionEnabled(false);
        updateHdIndicatorVisibility();
    }

    private void syncZkHdOptimization() {
        FragmentActivity activity = getActivity();
        if (activity == null || webView == null) {
            return;
        }
        // HD imagery is loaded only on layer 0 with no named custom layer. Otherwise just the
        // super-resolution switch follows the HD setting.
        LayerInfo layerInfo = spm == null ? null : spm.getLayerData();
        boolean hasLayerInfoData = layerInfo != null && layerInfo.getName() != null;
        // In "hd_keys", 0 means HD is requested and the default 1 means off.
        boolean shouldUseHdMap = activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .getInt("hd_keys", 1) == 0;
        if (shouldUseHdMap && isHdMapAccessAllowed()) {
            hdMapEnabled = true;
            setGpuTileSuperResolutionEnabled(true);
            scheduleHdMapVipExpiryCheck();
            if (imgLayer == 0 && !hasLayerInfoData) {
                openZkHdMap(GlobalConstants.ZKTOKEN);
            } else {
                closeZkHdLayerOnly();
            }
        } else {
            hdMapVipHandler.removeCallbacks(hdMapVipExpiryRunnable);
            // A stored HD request without VIP access is reset to 1, so it is not retried on the
            // next sync.
            if (shouldUseHdMap) {
                activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("hd_keys", 1)
                        .apply();
            }
            hdMapEnabled = false;
            closeZkHdLayerOnly();
            setGpuTileSuperResolutionEnabled(false);
        }
        updateHdIndicatorVisibility();
    }

    private boolean isZkSatelliteLayerSelected() {
        return imgLayer == 0;
    }

    private boolean shouldShowZkCaptureTime() {
        // The capture time is offered only on layer 0 at zoom 14 or closer.
        return isZkSatelliteLayerSelected() && zkCaptureTimeZoomLevel >= 14d;
    }

    private boolean isCurrentUserVip() {
        if (spm == null || spm.getUserInfo() == null || !spm.getUserInfo().isVip()) {
            return false;
        }
        long vipDeadlineMillis = vipDeadlineMillis(spm.getUserInfo().getVipDeadline());
        // An empty or unparseable deadline becomes 0 and counts as "no deadline", so any user
        // flagged VIP passes. A parsed deadline must still be in the future.
        return vipDeadlineMillis <= 0 || System.currentTimeMillis() < vipDeadlineMillis;
    }

    private boolean isHdMapAccessAllowed() {
        return isCurrentUserVip();
    }

    /**
     * Parses epoch milliseconds. Null, empty or non-numeric input returns 0 rather than throwing.
     */
    private long vipDeadlineMillis(String vipDeadline) {
        if (TextUtils.isEmpty(vipDeadline)) {
            return 0;
        }
        try {
            return Long.parseLong(vipDeadline.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Posts syncZkHdOptimization at the VIP deadline. Once the deadline has passed,
     * isCurrentUserVip fails there, and HD is turned off with hd_keys reset to 1. Nothing is
     * posted when there is no deadline or it has already passed.
     */
    private void scheduleHdMapVipExpiryCheck() {
        // Any earlier expiry check is removed first, so at most one is ever pending.
        hdMapVipHandler.removeCallbacks(hdMapVipExpiryRunnable);
        if (spm == null || spm.getUserInfo() == null) {
            return;
        }
        long vipDeadlineMillis = vipDeadlineMillis(spm.getUserInfo().getVipDeadline());
        long delayMillis = vipDeadlineMillis - System.currentTimeMillis();
        if (vipDeadlineMillis > 0 && delayMillis > 0) {
            hdMapVipHandler.postDelayed(hdMapVipExpiryRunnable, delayMillis);
        }
    }

    private void disableHdMapForMissingVip() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("hd_keys", 1)
                    .apply();
        }
        closeZkHdMap();
    }

    private void updateHdIndicatorVisibility() {
        if (iv_hd == null) {
            return;
        }
        // lastKnownMapZoom starts at 1, so the stored mapZoom (15 by default) is used until a real
        // zoom larger than 1 has been recorded.
        float currentMapZoom = lastKnownMapZoom > 1f ? lastKnownMapZoom : mapZoom;
        boolean showHd = hdMapEnabled && currentMapZoom >= GlobalConstants.GPU_TILE_SUPER_RESOLUTION_MIN_ZOOM;
        iv_hd.setVisibility(showHd ? View.VISIBLE : View.GONE);
    }

    private void setGpuTileSuperResolutionEnabled(boolean enabled) {
        if (webView == null) {
            return;
        }
        webView.evaluateJavascript("if (typeof setGpuTileSuperResolutionEnabled === 'function') {"
                + "setGpuTileSuperResolutionEnabled(" + enabled + ");"
                + "}", null);
    }

    private void updateZkCaptureTimeEntry() {
        zkCaptureTimeRequestVersion++;
        zkCaptureTimeDisplayLocked = false;
        if (ll_capture_time == null || tv_capture_time == null) {
            return;
        }
        if (!shouldShowZkCaptureTime()) {
            ll_capture_time.setVisibility(View.GONE);
            return;
        }

        setZkCaptureTimePromptText();
        ll_capture_time.setClickable(true);
        // The text and clickability are still updated when the entry stays hidden, so it is ready
        // once compass mode ends or the back bar hides.
        if (isCompassMode || ll_back.getVisibility() == View.VISIBLE) {
            return;
        }

        ll_capture_time.setVisibility(View.VISIBLE);
    }

    private void setZkCaptureTimePromptText() {
        if (tv_capture_time == null) {
            return;
        }
        boolean privilegedUser = isCurrentUserVip();
        tv_capture_time.setText(privilegedUser ?
                "拍摄时间：点击查看" : "拍摄时间：解锁查看");
    }

    private void onZkCaptureTimeClick() {
        if (zkCaptureTimeDisplayLocked || !shouldShowZkCaptureTime()) {
            return;
        }
        if (!isCurrentUserVip()) {
            Intent intent = new Intent(getContext(), Membership2Activity.class);
            intent.putExtra("type", "vip");
            startActivity(intent);
            return;
        }
        requestZkCaptureTime();
    }

    private void requestZkCaptureTime() {
        if (!shouldShowZkCaptureTime() || client == null || spm == null || spm.getZkTokenData() == null) {
            return;
        }
        loadZKSginCode();
        String dynamicSignature = getZkDynamicSignature(spm.getZkTokenData().getSignCode());
        // Without a signature the request is not sent, and the prompt text is restored in place of
        // any loading text.
        if (TextUtils.isEmpty(dynamicSignature)) {
            setZkCaptureTimePromptText();
            Log.w("HomeFragment", "ZK capture-time request skipped because no dynamic signature is available");
            return;
        }

        // Pre-incrementing the version invalidates any earlier in-flight request, so only the
        // newest reply may update the label. updateZkCaptureTimeEntry also bumps it, which drops
        // replies that arrive after the map has moved.
        int requestVersion = ++zkCaptureTimeRequestVersion;
        Uri baseUri = Uri.parse("https://tiles.geovisearth.com/ext/v1/basedatainfo/map/meta");
        String requestUrl = baseUri.buildUpon()
                .appendQueryParameter("lon", Double.toString(zkCaptureTimeLongitude))
                .appendQueryParameter("lat", Double.toString(zkCaptureTimeLatitude))
                .appendQueryParameter("zoomLevel", Integer.toString((int) Math.round(zkCaptureTimeZoomLevel)))
                .build()
                .toString() + dynamicSignature;
        tv_capture_time.setText("拍摄时间：加载中...");

        client.newCall(new Request.Builder()
                .url(requestUrl)
                .get()
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showZkCaptureTimeRequestFailure(requestVersion, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the response on every path, including the early return
                // when the activity is gone.
                try (Response responseToClose = response) {
                    if (!responseToClose.isSuccessful() || responseToClose.body() == null) {
                        throw new IOException("ZK capture-time request failed: " + responseToClose.code());
                    }
                    String captureTime = parseZkCaptureTime(responseToClose.body().string());
                    // The callback runs off the main thread, so the UI is touched only through
                    // runOnUiThread, and nothing happens once the fragment is detached.
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(() -> {
                        // A stale version or a layer/zoom change since the request means this
                        // result no longer belongs to the visible view, so it is dropped.
                        if (requestVersion != zkCaptureTimeRequestVersion ||
                                !shouldShowZkCaptureTime() ||
                                tv_capture_time == null) {
                            return;
                        }
                        // After a result is shown, clicks are ignored and the view stays
                        // non-clickable until updateZkCaptureTimeEntry clears the lock.
                        zkCaptureTimeDisplayLocked = true;
                        ll_capture_time.setClickable(false);
                        tv_capture_time.setText(TextUtils.isEmpty(captureTime) ?
                                "拍摄时间：暂无数据" : "拍摄时间：" + captureTime);
                    });
                } catch (Exception e) {
                    showZkCaptureTimeRequestFailure(requestVersion, e);
                }
            }
        });
    }

    /**
     * Normalises the sign code so it can be appended after an existing query string. For example
     * "?k=1" and "k=1" both become "&k=1", while "&k=1" is kept. Null or blank input gives "".
     */
    private String getZkDynamicSignature(String signCode) {
        if (TextUtils.isEmpty(signCode)) {
            return "";
        }
        String trimmedSignCode = signCode.trim();
        if (trimmedSignCode.startsWith("?")) {
            return "&" + trimmedSignCode.substring(1);
        }
        return trimmedSignCode.startsWith("&") ? trimmedSignCode : "&" + trimmedSignCode;
    }

    /**
     * Accepts either a bare JSON array or an object holding a "data" array, and reads "datatime"
     * from the first item only. An empty body or an empty or missing list gives "".
     */
    private String parseZkCaptureTime(String responseBody) throws JSONException {
        if (TextUtils.isEmpty(responseBody)) {
            return "";
        }
        String trimmedBody = responseBody.trim();
        JSONArray captureList = trimmedBody.startsWith("[") ?
                new JSONArray(trimmedBody) :
                new JSONObject(trimmedBody).optJSONArray("data");
        if (captureList == null || captureList.length() == 0) {
            return "";
        }
        JSONObject firstItem = captureList.optJSONObject(0);
        return firstItem == null ? "" : firstItem.optString("datatime", "");
    }

    /**
     * Failures only restore the prompt, and only when the failing request is still current and the
     * entry is still shown.
     */
    private void showZkCaptureTimeRequestFailure(int requestVersion, Exception e) {
        Log.w("HomeFragment", "Unable to load ZK capture time", e);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (requestVersion == zkCaptureTimeRequestVersion && shouldShowZkCaptureTime()) {
                setZkCaptureTimePromptText();
            }
        });
    }


    public void loadGeoJsonData() {
        webView.evaluateJavascript("loadGeoJsonData();", null);
    }

    public void initVrMarkers() {
        webView.evaluateJavascript("initVrMarkers();", null);

    }

    public void clearMarkers() {
        webView.evaluateJavascript("clearMarkers();", null);
    }

    public void clearMarkers2() {
        webView.evaluateJavascript("clearMarkers2();", null);
    }

    public void addTerrains() {
        rl_three_sixty.setVisibility(View.VISIBLE);
        updateThreeSixtyButtonState();
        webView.evaluateJavascript("addTerrains();", null);
    }

    public void delTerrains() {
        rl_three_sixty.setVisibility(View.GONE);
        updateThreeSixtyButtonState();
        webView.evaluateJavascript("delTerrains();", null);
    }

    private void updateThreeDButtonState() {
        if (iv_threed != null) {
            iv_threed.setImageResource(isShowThreeD ? R.drawable.ic_3d_sel : R.drawable.ic_3d_un);
        }
    }

    private void updateThreeDEntryVisibility(int imgLayer) {
        if (rl_threed == null) {
            return;
        }
        // Layers 4 and 5 have no 3D view.
        boolean supported = imgLayer != 4 && imgLayer != 5;
        rl_threed.setVisibility(supported ? View.VISIBLE : View.GONE);
    }

    private void updateThreeSixtyButtonState() {
        if (iv_three_sixty != null) {
            iv_three_sixty.setImageResource(isAutoThreeSixtyEnabled ?
                    R.drawable.icon_three_sixty_sel :
                    R.drawable.icon_three_sixty);
        }
    }

    private void handleThreeDButtonClick() {
        loadThreeDTrialState();
        // spm and its user info must be non-null here. They are read without checks in this method
        // and in the stage helpers.
        Log.i("HomeFragment", "handleThreeDButtonClick isVip="
                + spm.getUserInfo().isVip()
                + " stage=" + nonVipThreeDStage
                + " isShowThreeD=" + isShowThreeD
                + " isFirstEntryThreeDTrialActive=" + isFirstEntryThreeDTrialActive);
        if (isShowThreeD) {
            // Switching off the first-entry trial records it as consumed (stage 1), and the stage
            // is persisted.
            if (isFirstEntryThreeDTrialActive) {
                isFirstEntryThreeDTrialActive = false;
                markFirstEntryThreeDTrialConsumed();
            }
            setThreeDEnabled(false, true);
            return;
        }

        if (!canEnableThreeDByUser()) {
            openThreeDPayPage();
            return;
        }

        // Turning 3D on at stage 1 moves the stage to 2, so this is the last manual activation a
        // non-VIP user gets.
        if (!spm.getUserInfo().isVip() && nonVipThreeDStage == NON_VIP_THREE_D_STAGE_FIRST_ENTRY_USED) {
            markNonVipManualThreeDUsed();
        }
        setThreeDEnabled(true, true);
    }

    private boolean canEnableThreeDByUser() {
        if (spm.getUserInfo().isVip()) {
            return true;
        }
        // Non-VIP stages are 0 (unused), 1 (first-entry trial consumed) and 2 (manual use
        // consumed). Only stages 0 and 1 may turn 3D on. Stage 2 goes to the membership page.
        return nonVipThreeDStage == 0 ||
                nonVipThreeDStage == NON_VIP_THREE_D_STAGE_FIRST_ENTRY_USED;
    }

    private void openThreeDPayPage() {
        startActivity(new Intent(getContext(), Membership2Activity.class));
    }

    private void loadThreeDTrialState() {
        if (getContext() == null) {
            return;
        }
        nonVipThreeDStage = getContext()
                .getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .getInt("home_non_vip_3d_stage", 0);
    }

    private void markFirstEntryThreeDTrialConsumed() {
        // The stage only moves forward, so a stored stage of 2 is never lowered back to 1.
        if (spm.getUserInfo().isVip() || nonVipThreeDStage >= NON_VIP_THREE_D_STAGE_FIRST_ENTRY_USED) {
            return;
        }
        nonVipThreeDStage = NON_VIP_THREE_D_STAGE_FIRST_ENTRY_USED;
        if (getContext() == null) {
            return;
        }
        getContext()
                .getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit()
                .putInt("home_non_vip_3d_stage", nonVipThreeDStage)
                .commit();
    }

    private void markNonVipManualThreeDUsed() {
        nonVipThreeDStage = NON_VIP_THREE_D_STAGE_MANUAL_USED;
        if (getContext() == null) {
            return;
        }
        getContext()
                .getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit()
                .putInt("home_non_vip_3d_stage", nonVipThreeDStage)
                .commit();
    }

    private void setThreeDEnabled(boolean show, boolean showAd) {
        setThreeDEnabled(show, showAd, true);
    }

    private void setThreeDEnabled(boolean show, boolean showAd, boolean changePitch) {
        // 3D cannot be turned on while its entry is hidden (layers 4 and 5).
        if (show && rl_threed != null && rl_threed.getVisibility() != View.VISIBLE) {
            return;
        }
        // When the state is unchanged, only the icon is refreshed. A repeated "off" still forces
        // auto-rotation off.
        if (isShowThreeD == show) {
            updateThreeDButtonState();
            if (!show) {
                setAutoThreeSixtyEnabled(false);
            }
            return;
        }
        isShowThreeD = show;
        updateThreeDButtonState();
        if (show) {
            if (showAd) {
                ShowAdManager.showInterstitialAD(spm, getContext(), getActivity(), "3DChange",
                        new VariableWrapper<>(GlobalConstants.is3DChangeShowAD), "is3DChangeShowAD");
            }
            if (changePitch) {
                // Below zoom 8 the camera flies to the pitched view; at higher zooms the pitch is
                // set directly.
                if (mapZoom < 8) {
                    flyMapPitch(null);
                } else {
                    setMapPitch(null);
                }
            }
            loadTerrainsToken();
        } else {
            setAutoThreeSixtyEnabled(false);
            if (changePitch) {
                delMapPitch(null);
            }
            delTerrains();
        }
    }

    private void setAutoThreeSixtyEnabled(boolean enabled) {
        // Auto-rotation needs 3D, so 3D is switched on first without an ad. setThreeDEnabled(true)
        // never calls back here, so there is no loop.
        if (enabled && !isShowThreeD) {
            setThreeDEnabled(true, false);
        }
        isAutoThreeSixtyEnabled = enabled;
        updateThreeSixtyButtonState();
        if (enabled) {
            startAutoThreeSixtyRotation();
        } else {
            stopAutoThreeSixtyRotation();
        }
    }


    private void startSearchTerrainPreview(double latitude, double longitude) {
        cancelSearchTerrainPreview();
        // Each preview gets a new id, passed to the page so its completion can be matched to the
        // newest search.
        int requestId = ++searchTerrainPreviewRequestId;
        setAutoThreeSixtyEnabled(false);
        // The camera pitch is left unchanged here because the page call below drives the camera
        // itself.
        setThreeDEnabled(true, false, false);
        // If 3D could not be enabled, for example on a layer without 3D, the search falls back to
        // a plain fly-to.
        if (!isShowThreeD || webView == null) {
            flyToSearchLocation(latitude, longitude, false);
            return;
        }
        pendingSearchTerrainPreview = true;
        // Locale.US keeps "." as the decimal separator in %f, which prints six decimals, for
        // example 39.9 gives "39.900000".
        String jsCode = String.format(Locale.US,
                "flyToSearchTerrainAndNotify(%f,%f,%d);",
                latitude,
                longitude,
                requestId);
        webView.evaluateJavascript(jsCode, null);
    }


}
