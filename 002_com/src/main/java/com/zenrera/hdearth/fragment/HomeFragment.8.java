package com.zenrera.hdearth.fragment;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import com.zenrera.hdearth.activity.HistoryImageActivity;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.NetworkUtils;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.TdtTokens;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.CustomPermissionDialogFragment;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment hosts the map WebView and handles location, city lookup, the pay entry and the
 * history image page.
 */
public class HomeFragment extends Fragment implements
        CesiumJavaScriptInterface.OnBillboardClickListener,
        PermissionExplanationDialogFragment.PermissionExplanationListener,
        LocationListener, SensorEventListener {

    private RelativeLayout ll_back;

    private OkHttpClient client;

    /**
     * The _loc pair feeds the fresh-location shortcut. The _wgs pair also feeds geocoding and the
     * history fallback, and is the only pair the fixed fallback overwrites.
     */
    private double longitude_loc, latitude_loc, longitude, latitude, longitude_wgs, latitude_wgs;

    private int imageLayerType = 0;

    private int showSignIn = 0;

    private long mapZoom = 15L;

    private float lastKnownMapZoom = 1f;

    private SharedPreferencesManager spm;

    private String province, city;

    private static final long MIN_LOCATE_DISPATCH_INTERVAL_MS = 3000L;
    private static final float MIN_LOCATE_DISPATCH_DISTANCE_METERS = 8f;
    /**
     * This flag prevents overlapping system location requests; every exit path of
     * startLocationUpdates clears it.
     */
    private boolean isLocation = false, isLocationRequestInFlight = false;

    private long lastLocationSuccessElapsedMs = 0L;
    private long lastLocateDispatchTimeMs = 0L;
    private double lastLocateDispatchLat;
    private double lastLocateDispatchLng;
    private boolean isShowPanorCenter, isShowHistory, isShowThreeD;

    private RelativeLayout rl_lefttop_choose, rl_vr_button;

    private LinearLayout ll_prompt, ll_top_choose, ll_leftbottom_choose, et_search, ll_choose, ll_topay, ll_time_history, ll_city, ll_history, ll_panor, ll_panor_center, ll_cross_center;

    private ImageView iv_topay;

    private int imgLayer;

    private WebView webView;

    private LocationManager locationManager;
    private ActivityResultLauncher<String> requestPermissionLauncher;

    private void showPageView() {
        // Everything runs in one try block, so an exception stops the remaining steps and leaves
        // isShowHistory unchanged.
        try {
            updateZkCaptureTimeEntry();
            ll_top_choose.setVisibility(View.VISIBLE);
            et_search.setVisibility(View.VISIBLE);
            rl_lefttop_choose.setVisibility(View.VISIBLE);
            ll_leftbottom_choose.setVisibility(View.VISIBLE);
            ll_choose.setVisibility(View.VISIBLE);
            ll_topay.setVisibility(View.VISIBLE);
            updateThreeDEntryVisibility(imgLayer);
            rl_vr_button.setVisibility(View.VISIBLE);
            ll_history.setVisibility(View.VISIBLE);
            ll_panor.setVisibility(View.VISIBLE);
            // When the flag is off, the center controls are left as they were.
            if (isShowPanorCenter) {
                ll_panor_center.setVisibility(View.VISIBLE);
                ll_cross_center.setVisibility(View.GONE);
            }
            updateTopayVisibility();
            ll_back.setVisibility(View.GONE);
            ll_time_history.setVisibility(View.GONE);
            ll_city.setVisibility(View.GONE);

            // Auto-click stops before the history layers are removed and the default layer is
            // restored.
            stopAutoClick();

            removeAllHistory();
            showDefaultLayer();

            isShowHistory = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 付费入口：非会员且满足审核条件时显示，否则隐藏。
     */
    private void updateTopayVisibility() {
        if (iv_topay == null) {
            return;
        }
        boolean isVip = spm != null && spm.getUserInfo() != null && spm.getUserInfo().isVip();
        boolean isAttribution = !GlobalConstants.EXAMINE_STATUS || (spm != null && spm.getIsAttribution());
        // The entry is shown only for non-VIP users, when attribution holds (always true when
        // EXAMINE_STATUS is false), isShowToPay is set, and showSignIn is not 1.
        if (!isVip && isAttribution && GlobalConstants.isShowToPay && showSignIn != 1) {
            iv_topay.setEnabled(true);
            iv_topay.setClickable(true);
            iv_topay.setVisibility(View.VISIBLE);
        } else {
            // The animation is cleared before hiding, so no running animation keeps the view
            // active.
            iv_topay.clearAnimation();
            iv_topay.setEnabled(false);
            iv_topay.setClickable(false);
            iv_topay.setVisibility(View.GONE);
        }
    }

    /**
     * 请求天地图地址编码接口，获取当前位置城市信息
     */
    private void searchCurrentLocForTdt() {
        try {
            JSONObject tdt_obj = new JSONObject();
            tdt_obj.put("lon", longitude_wgs);
            tdt_obj.put("lat", latitude_wgs);
            tdt_obj.put("ver", 1);

            // postStr is the URL-encoded JSON {"lon":...,"lat":...,"ver":1}, built from the WGS84
            // fix.
            String url_tian = "https://api.tianditu.gov.cn/geocoder?postStr=" + URLEncoder.encode(tdt_obj.toString(), "UTF-8") + "&type=geocode&tk=" + TdtTokens.getTdtToken();
            NetworkUtils.getUrlContentTdt(new NetworkUtils.UrlCallback() {
                @Override
                public void onSuccess(String response) {
                    // 处理成功的响应
                    System.out.println("response : " + response);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONObject result = jsonResponse.optJSONObject("result");
                        // A missing "result" or "addressComponent" gives null here. The resulting
                        // exception is caught, and loadCityData still runs with the previous
                        // province and city.
                        JSONObject addressComponent = result.optJSONObject("addressComponent");

                        province = addressComponent.optString("province");
                        city = addressComponent.optString("city");
                        // An empty city falls back to the province name.
                        if (city.isEmpty()) {
                            city = province;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadCityData();
                    }
                }

                @Override
                public void onFailure(String error) {
                }
            }, url_tian);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求天地图地址编码接口，获取当前位置城市信息后调用 loadCityData2
     */
    private void searchCurrentLocForTdt2() {
        try {
            JSONObject tdt_obj = new JSONObject();
            tdt_obj.put("lon", longitude_wgs);
            tdt_obj.put("lat", latitude_wgs);
            tdt_obj.put("ver", 1);

            String url_tian = "https://api.tianditu.gov.cn/geocoder?postStr=" + URLEncoder.encode(tdt_obj.toString(), "UTF-8") + "&type=geocode&tk=" + TdtTokens.getTdtToken();
            NetworkUtils.getUrlContentTdt(new NetworkUtils.UrlCallback() {
                @Override
                public void onSuccess(String response) {
                    // 处理成功的响应
                    System.out.println("response : " + response);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONObject result = jsonResponse.optJSONObject("result");
                        JSONObject addressComponent = result.optJSONObject("addressComponent");

                        province = addressComponent.optString("province");
                        city = addressComponent.optString("city");
                        if (city.isEmpty()) {
                            city = province;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadCityData2();
                    }
                }

                @Override
                public void onFailure(String error) {
                }
            }, url_tian);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求 GeoVis Earth 逆地理编码接口，获取当前位置城市信息
     */
    private void searchCurrentLoc() {
        try {
            String bearerToken = TdtTokens.getZkToken();

            String url = "https://tiles.geovisearth.com/geo/v1/geocode/regeoMore?points=" + longitude_wgs + "," + latitude_wgs + "&radius=1000&pageSize=1&currentPage=1";

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", "Bearer " + bearerToken)
                    .build();

            // OkHttp delivers these callbacks on a background thread, so province, city and
            // loadCityData are reached off the main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    System.out.println("city load onFailure");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    System.out.println("response : " + response);
                    if (response.isSuccessful()) {
                        String responseBody = response.body().string();
                        System.out.println("responseBody : " + responseBody);

                        try {
                            JSONObject jsonResponse = new JSONObject(responseBody);
                            JSONObject data = jsonResponse.getJSONObject("data");
                            JSONArray rowsArray = data.getJSONArray("rows");

                            // Missing "data" or "rows" throws before this check. A missing "city"
                            // key throws after province is set, leaving the old city.
                            if (rowsArray != null && rowsArray.length() > 0) {
                                JSONObject row = rowsArray.getJSONObject(0);
                                province = row.getString("province");
                                city = row.getString("city");
                                System.out.println("province : " + province + " , cityName : " + city);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            loadCityData();
                        }

                    } else {
                        // 处理请求失败
                        System.out.println("city load failed");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求 GeoVis Earth 逆地理编码接口，获取当前位置城市信息后调用 loadCityData2
     */
    private void searchCurrentLoc2() {
        try {
            String bearerToken = TdtTokens.getZkToken();

            String url = "https://tiles.geovisearth.com/geo/v1/geocode/regeoMore?points=" + longitude_wgs + "," + latitude_wgs + "&radius=1000&pageSize=1&currentPage=1";

            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .header("Authorization", "Bearer " + bearerToken)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    System.out.println("city2 load onFailure");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    System.out.println("response2 : " + response);
                    if (response.isSuccessful()) {
                        String responseBody = response.body().string();
                        System.out.println("responseBody2 : " + responseBody);

                        try {
                            JSONObject jsonResponse = new JSONObject(responseBody);
                            JSONObject data = jsonResponse.getJSONObject("data");
                            JSONArray rowsArray = data.getJSONArray("rows");

                            if (rowsArray != null && rowsArray.length() > 0) {
                                JSONObject row = rowsArray.getJSONObject(0);
                                province = row.getString("province");
                                city = row.getString("city");
                                System.out.println("province : " + province + " , cityName : " + city);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            loadCityData2();
                        }

                    } else {
                        // 处理请求失败
                        System.out.println("city2 load failed");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkLocationPermission() {
        return ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;
    }

    private void showPermissionDialog() {
        CustomPermissionDialogFragment dialogFragment = CustomPermissionDialogFragment.newInstance(
                Manifest.permission.ACCESS_FINE_LOCATION,
                1
        );
        dialogFragment.show(getChildFragmentManager(), "CustomPermissionDialog");

        // The callback is attached after show(); the dialog calls it to launch the system request.
        dialogFragment.setPermissionRequestCallback(() -> requestLocationPermission());
    }

    private void requestLocationPermission() {
        // 使用新的 API 请求权限
        requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void dismissCustomDialog() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("CustomPermissionDialog");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 1 matches the request code given to CustomPermissionDialogFragment.newInstance. A denial
        // shows the explanation dialog again.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户同意了权限请求
                startLocationUpdates();
            } else {
                // 用户拒绝了权限请求
                showPermissionDialog();
            }

            // 收起自定义提示对话框
            dismissCustomDialog();
        }
    }

    private void autoLocationUpdates() {
        startLocationUpdates();
    }

    private void startLocationUpdates() {
        startLocationUpdates(false);
    }

    /**
     * 获取定位并决定是否将镜头派发给地图
     *
     * @param forceCameraDispatch true 表示即使坐标变化很小也要重新定位到当前位置
     */
    private void startLocationUpdates(final boolean forceCameraDispatch) {
        try {
            if (hasLocationPermission()) {
                ll_prompt.setVisibility(View.GONE);
                // The cached position is reused only when attribution is off or examine status is
                // on, and the fix is under 5 minutes old. In that case no system request is made.
                if (!spm.getIsAttribution() || GlobalConstants.EXAMINE_STATUS) {
                    if (hasFreshLocation()) {
                        if (isShowThreeD) {
                            flyToCurrentLocationForThree(latitude_loc, longitude_loc);
                        } else {
                            flyToCurrentLocation(latitude_loc, longitude_loc);
                        }
                        return;
                    }
                }

                // While a request is pending, no second system request is started. A forced call
                // only reuses the last known fix, and only if one exists.
                if (isLocationRequestInFlight) {
                    if (forceCameraDispatch) {
                        Location lastKnownLocation = getBestLastKnownLocation();
                        if (lastKnownLocation != null) {
                            applyLocatedPosition(lastKnownLocation, true);
                        }
                    }
                    return;
                }

                // The flag is set before reading the cached fix and cleared right after, because
                // that read is synchronous. The system is asked for a new fix only when no cached
                // fix exists or applying it failed.
                isLocationRequestInFlight = true;

                Location lastKnownLocation = getBestLastKnownLocation();
                if (lastKnownLocation != null) {
                    boolean applied = applyLocatedPosition(lastKnownLocation, forceCameraDispatch);
                    isLocationRequestInFlight = false;
                    if (applied) {
                        return;
                    }
                }

                boolean requested = requestSingleLocation(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        try {
                            // The flag is cleared in finally, so a fix that fails to apply does
                            // not block later requests.
                            applyLocatedPosition(location, forceCameraDispatch);
                        } finally {
                            isLocationRequestInFlight = false;
                        }
                    }
                });
                // If the request could not be registered (no permission, no manager,
                // SecurityException), no callback will come, so the flag is cleared here.
                if (!requested) {
                    isLocationRequestInFlight = false;
                }
            }
        } catch (Exception e) {
            isLocationRequestInFlight = false;
            e.printStackTrace();

            longitude_wgs = 116.39115672895484;
            latitude_wgs = 39.90746692235956;
            if (isShowThreeD) {
                flyToCurrentLocationForThree(latitude_wgs, longitude_wgs);
            } else {
                flyToCurrentLocation(latitude_wgs, longitude_wgs);
            }
            ToolUtils.showTipInCenter(getContext(), "定位失败，请检查是否开启GPS");
        }
    }

    /**
     * Fine or coarse permission is accepted, while checkLocationPermission requires fine. A
     * detached fragment counts as no permission.
     */
    private boolean hasLocationPermission() {
        Context context = getContext();
        return context != null
                && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * 最近 5 分钟内定位过，无需重新请求系统定位
     */
    private boolean hasFreshLocation() {
        return isLocation
                && lastLocationSuccessElapsedMs > 0
                && (SystemClock.elapsedRealtime() - lastLocationSuccessElapsedMs) < 5 * 60 * 1000L;
    }

    private Location getBestLastKnownLocation() {
        if (!hasLocationPermission() || locationManager == null) {
            return null;
        }
        try {
            // Only the network provider is read, here and in requestSingleLocation.
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    private boolean requestSingleLocation(LocationListener listener) {
        if (!hasLocationPermission() || locationManager == null) {
            return false;
        }
        try {
            locationManager.requestSingleUpdate(
                    LocationManager.NETWORK_PROVIDER,
                    listener,
                    Looper.getMainLooper()
            );
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }

    private boolean applyLocatedPosition(Location location) {
        return applyLocatedPosition(location, false);
    }

    /**
     * This returns false only if reading or dispatching the fix throws, for example on a null
     * location.
     */
    private boolean applyLocatedPosition(Location location, boolean forceCameraDispatch) {
        try {
            double newLatitude = location.getLatitude();
            double newLongitude = location.getLongitude();
            // The fix is marked fresh before dispatch, so it counts as fresh even if dispatch then
            // throws and this returns false.
            isLocation = true;
            lastLocationSuccessElapsedMs = SystemClock.elapsedRealtime();
            dispatchLocatedPosition(newLatitude, newLongitude, forceCameraDispatch);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void dispatchLocatedPosition(double lat, double lng, boolean forceCameraDispatch) {
        // Both coordinate pairs are stored before the duplicate check, so they always hold the
        // newest fix even when the camera is not moved.
        longitude_wgs = lng;
        latitude_wgs = lat;
        longitude_loc = lng;
        latitude_loc = lat;

        // 短时间内重复的坐标不再派发给地图，强制派发时除外。
        if (shouldSuppressDuplicateLocationDispatch(lat, lng) && !forceCameraDispatch) {
            return;
        }

        if (isShowThreeD) {
            flyToCurrentLocationForThree(lat, lng);
        } else {
            flyToCurrentLocation(lat, lng);
        }
    }

    /**
     * Both limits must hold to suppress: a fix within 8 m of the last one and no more than 3000 ms
     * after it. The last point and time are overwritten on every call, even a suppressed one. So a
     * stream of small moves, each under 3 s apart, stays suppressed. Example: 5 m at 2000 ms, then
     * another 5 m at 4000 ms is still suppressed, because the gap is measured from 2000 ms.
     */
    private boolean shouldSuppressDuplicateLocationDispatch(double lat, double lng) {
        if (Double.isNaN(lastLocateDispatchLat) || Double.isNaN(lastLocateDispatchLng)) {
            lastLocateDispatchLat = lat;
            lastLocateDispatchLng = lng;
            lastLocateDispatchTimeMs = System.currentTimeMillis();
            return false;
        }

        float[] result = new float[1];
        Location.distanceBetween(lastLocateDispatchLat, lastLocateDispatchLng, lat, lng, result);
        // This uses the wall clock, while the freshness check uses elapsedRealtime, so the two
        // time windows are measured differently.
        long now = System.currentTimeMillis();
        boolean shouldSuppress = result[0] <= MIN_LOCATE_DISPATCH_DISTANCE_METERS
                && now - lastLocateDispatchTimeMs <= MIN_LOCATE_DISPATCH_INTERVAL_MS;

        lastLocateDispatchLat = lat;
        lastLocateDispatchLng = lng;
        lastLocateDispatchTimeMs = now;
        return shouldSuppress;
    }

    private void flyToCurrentLocation(double latitude, double longitude) {
        String jsCode = String.format("flyToLocation(%f, %f,%d);", latitude, longitude, imageLayerType);
        webView.evaluateJavascript(jsCode, null);
    }

    private void flyToCurrentLocationForThree(double latitude, double longitude) {
        String jsCode = String.format("flyToLocationForThree(%f, %f,%d);", latitude, longitude, imageLayerType);
        webView.evaluateJavascript(jsCode, null);
    }

    private void flyToSearchLocation(double longitude, double latitude, boolean isThreeD) {
        // 3D search uses zoom 15 with a fourth argument of 70; 2D uses zoom 17 with 0.
        int mapZoomValue = isThreeD ? 15 : 17;
        int visibilityValue = isThreeD ? 70 : 0;
        // Locale.US keeps '.' as the decimal separator, so the numbers parse as JavaScript
        // literals.
        String jsCode = String.format(Locale.US, "flyToSearchLocation(%f,%f,%d,%d);",
                longitude, latitude, mapZoomValue, visibilityValue);
        webView.evaluateJavascript(jsCode, null);
    }

    private void flyToMapPitch(double longitude_wgs, double latitude_wgs) {
        // The JavaScript receives the fixed 70 first, then latitude before longitude, the reverse
        // of this method's parameter order.
        String jsCode = String.format("flyToMapPitch(%d,%f, %f);", 70, latitude_wgs, longitude_wgs);
        webView.evaluateJavascript(jsCode, null);
    }

    private void flyToMapZoom(int zoom, double longitude_wgs, double latitude_wgs) {
        // Latitude is passed before longitude, the reverse of the parameter order.
        String jsCode = String.format("flyToMapZoom(%d,%f, %f);", zoom, latitude_wgs, longitude_wgs);
        webView.evaluateJavascript(jsCode, null);
    }

    private void openHistoryImageAtMapCenter() {
        if (!isAdded() || getContext() == null) {
            return;
        }
        if (webView == null) {
            // WebView 尚未就绪时用定位 WGS84 坐标兜底。
            startHistoryImage(longitude_wgs, latitude_wgs, historyTileZoom(lastKnownMapZoom > 1f ? lastKnownMapZoom : mapZoom));
            return;
        }

        // This prefers the page's own camera getter. Otherwise it adds log2 of the extra zoom
        // scale to the map zoom, for example map zoom 16 with scale 4 gives 16 + 2 = 18. Any error
        // returns null.
        String jsCode = "(function(){try{"
                + "if(typeof window.__earthGetMapCamera==='function'){return window.__earthGetMapCamera();}"
                + "if(typeof map==='undefined'||!map||typeof map.getCenter!=='function'||typeof map.getZoom!=='function'){return null;}"
                + "var center=map.getCenter();"
                + "var mapZoom=Number(map.getZoom());"
                + "var scale=(typeof extraZoomScale==='number'&&extraZoomScale>1)?extraZoomScale:1;"
                + "var visibleZoom=mapZoom+Math.log(scale)/Math.LN2;"
                + "return {lng:Number(center.lng),lat:Number(center.lat),zoom:visibleZoom,mapZoom:mapZoom,extraZoomScale:scale};"
                + "}catch(e){return null;}})();";
        webView.evaluateJavascript(jsCode, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                double lng = longitude_wgs;
                double lat = latitude_wgs;
                float zoom = lastKnownMapZoom > 1f ? lastKnownMapZoom : (float) mapZoom;
                try {
                    // A null result arrives as the text "null", which fails to parse and leaves
                    // the location coordinates and fallback zoom in place.
                    JSONObject camera = new JSONObject(value);
                    // 读取地图当前中心点，坐标越界时保留定位坐标。
                    double centerLng = camera.getDouble("lng");
                    double centerLat = camera.getDouble("lat");
                    // Only the center is range-checked. The zoom is taken as returned and clamped
                    // later by historyTileZoom. If "zoom" is missing, the center has already been
                    // applied and the fallback zoom stays.
                    if (centerLng >= -180d && centerLng <= 180d && centerLat >= -90d && centerLat <= 90d) {
                        lng = centerLng;
                        lat = centerLat;
                    }
                    zoom = (float) camera.getDouble("zoom");
                } catch (Exception ignored) {
                    // JS 返回格式异常时保留定位 WGS84 坐标。
                }
                startHistoryImage(lng, lat, historyTileZoom(zoom));
            }
        });
    }

    // 启动独立的历史影像页面，将当前地图 WGS84 中心、来源城市/省份、zoom 一并传入。
    private void startHistoryImage(double longitude, double latitude, int zoom) {
        // The camera callback is asynchronous, so the fragment may have been detached by the time
        // it runs.
        if (!isAdded() || getContext() == null) {
            return;
        }
        Log.i("HistoryImage", String.format(
                Locale.US,
                "home history WGS84 lon=%.8f lat=%.8f zoom=%d",
                longitude,
                latitude,
                zoom
        ));
        Intent intent = new Intent(getContext(), HistoryImageActivity.class);
        intent.putExtra("extra_city", city);
        intent.putExtra("extra_province", province);
        intent.putExtra("extra_longitude", longitude);
        intent.putExtra("extra_latitude", latitude);
        intent.putExtra("extra_zoom", zoom);
        startActivity(intent);
    }

    /**
     * NaN or infinity maps to 16. Other values are floored and clamped to 0..21, for example 18.7
     * gives 18, -2.3 gives 0, and 25 gives 21.
     */
    private int historyTileZoom(float mapZoom) {
        if (Float.isNaN(mapZoom) || Float.isInfinite(mapZoom)) {
            return 16;
        }
        return Math.max(0, Math.min(21, (int) Math.floor(mapZoom)));
    }

    private void historyImageLayer(double longitude, double latitude, String tiandi_id, String source) {
        // All three string arguments go inside single-quoted JavaScript literals.
        String jsCode = String.format("historyImageLayer(%f, %f, '%s', '%s', '%s');", longitude, latitude, tiandi_id, source, spm.getZkTokenData().getSignCode());
        webView.evaluateJavascript(jsCode, null);
    }

}
