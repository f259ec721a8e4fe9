package com.zenrera.hdearth.fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.activity.WebViewActivity;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.Jl1TileGate;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.VariableWrapper;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class HomeFragment extends Fragment implements CesiumJavaScriptInterface.OnBillboardClickListener, PermissionExplanationDialogFragment.PermissionExplanationListener, LocationListener, SensorEventListener {
    private boolean boolVrClick;
    private boolean boolVrShow;
    private boolean hasWgsMapCenter;
    private boolean internationalJilinTokenRequestInFlight = false;
    private int internationalJilinTokenRetryCount = 0;
    private Jl1TileGate internationalJl1TileGate;
    private boolean isAutoThreeSixtyEnabled;
    private boolean isCanClick;
    private boolean isFirstEntryThreeDTrialActive;
    private boolean isShowHistory;
    private boolean isShowImageLayer;
    private boolean isShowPanorCenter;
    private double latitude;
    private double latitude_wgs;
    private double longitude;
    private double longitude_wgs;
    private ProgressBar progressBar;
    private View rootView;
    private SharedPreferencesManager spm;
    private String vrTitle;
    private String vrUrl;
    private boolean isVrSelected = false;
    private boolean isElevationSelected = false;
    private boolean isDistance = true;
    private boolean isDistanceS = true;
    private boolean isDistanceT = true;
    private long mapZoom = 15L;
    private float lastKnownMapZoom = 1.0F;
    private boolean isCompassMode;
    private int compassRotationMode;
    private float lastKnownMapBearing;
    private boolean compassGestureInProgress;
    private boolean isCompassCameraEnabled;
    private long lastCompassModelGestureAtMs;
    private double zkCaptureTimeLongitude;
    private double zkCaptureTimeLatitude;
    private double zkCaptureTimeZoomLevel;

    /**
     * Delayed entry for a token that should stay disabled until its deadline. The deadline comes
     * from System.nanoTime, so changes to the wall clock do not move it.
     */
    private static final class DisabledTokenDelayItem implements Delayed {
        final String dictCode;
        final String token;
        final int statusCode;
        final long deadlineNs;

        DisabledTokenDelayItem(String dictCode, String token, int statusCode, long delayMs) {
            this.dictCode = dictCode;
            this.token = token;
            this.statusCode = statusCode;
            // Milliseconds to nanoseconds. For example, delayMs 1500 gives a deadline
            // 1,500,000,000 ns from now.
            this.deadlineNs = System.nanoTime() + delayMs * 1_000_000L;
        }

        @Override
        public long getDelay(TimeUnit unit) {
            // Recomputed on every call. It reaches zero or goes negative once the deadline has
            // passed, which is when a delay queue treats the item as ready.
            return unit.convert(deadlineNs - System.nanoTime(), TimeUnit.NANOSECONDS);
        }

        @Override
        public int compareTo(Delayed o) {
            // Both delays shrink at the same rate, so ordering by remaining delay is the same as
            // ordering by deadline, earliest first.
            return Long.compare(this.getDelay(TimeUnit.NANOSECONDS), o.getDelay(TimeUnit.NANOSECONDS));
        }
    }

    // = = = = = = = = = = = = = = =
    // 与javaScript交互类
    private class WebAppInterface {
        Context mContext;

        // 构造函数，在 HTML 中将会使用这个接口
        WebAppInterface(Context c) {
            mContext = c;
        }

        /**
         * WebView calls bridge methods on a background thread. Work that touches fields or views
         * is therefore posted to the UI thread.
         */
        @JavascriptInterface
        public void sendDistanceToAndroid(long distance) {
            runOnHomeUiThreadSafely(() -> {
                // mapZoom is updated even in compass mode. lastKnownMapZoom is left alone there,
                // so it keeps the zoom from before compass mode.
                mapZoom = distance;
                if (isCompassMode) {
                    return;
                }
                lastKnownMapZoom = (float) distance;
                updateHdIndicatorVisibility();

                if (boolVrClick) {
                    // A pending VR click is cleared whether or not it opens anything. Below zoom
                    // 10 the click is dropped rather than kept for later.
                    boolVrClick = false;
                    if (mapZoom >= 10) {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("title", vrTitle);
                        intent.putExtra("url", vrUrl);
                        startActivity(intent);
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            activity.overridePendingTransition(R.anim.slide_in_center, R.anim.fade_out);
                        }
                    }
                }

                // The zoom bands are 5 to 7 inclusive, 10 to 12 inclusive, and 15 to 16 (17
                // excluded). The low and mid bands return early, so they skip the pitch reset and
                // showPageView below. The high band falls through.
                if (isDistance && distance <= 7 && distance >= 5) {
                    ShowAdManager.showInterstitialAD(spm, getContext(), getActivity(), "HomeZoomLow", new VariableWrapper<>(GlobalConstants.isZoomLowShowAD), "isZoomLowShowAD");
                    return;
                }
                if (isDistanceS && distance <= 12 && distance >= 10) {
                    ShowAdManager.showInterstitialAD(spm, getContext(), getActivity(), "HomeZoomMid", new VariableWrapper<>(GlobalConstants.isZoomMidShowAD), "isZoomMidShowAD");
                    return;
                }
                if (isDistanceT && distance >= 15 && distance < 17) {
                    ShowAdManager.showInterstitialAD(spm, getContext(), getActivity(), "HomeZoomHigh", new VariableWrapper<>(GlobalConstants.isZoomHighShowAD), "isZoomHighShowAD");
                }

                // This is reached only when no earlier band returned. For example, zoom 0 with
                // isDistance set still gets here, because 0 is outside 5 to 7.
                if (mapZoom < 1) {
                    delMapPitch(null);
                }
                // Zoom 8 to 17 is the only range that does not call showPageView.
                if (mapZoom < 8 || mapZoom > 17) {
                    System.out.println(" showPageView mapZoom : " + mapZoom);
                    showPageView();
                }
            });
        }

        @JavascriptInterface
        public void sendMapBearingToAndroid(double bearing) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                float resolvedBearing = normalizeCompassAngle((float) bearing);
                lastKnownMapBearing = resolvedBearing;
                // While the compass camera follows the model, bearings that arrive within 180 ms
                // of the last model gesture are ignored. This keeps them from turning the dial
                // against that gesture.
                if (isCompassMode && isCompassCameraEnabled
                        && SystemClock.elapsedRealtime() - lastCompassModelGestureAtMs < 180L) {
                    return;
                }
                // The dial follows the map bearing only when a rotation mode is set and the user
                // is not rotating the dial.
                if (isCompassMode
                        && compassRotationMode != 0
                        && !compassGestureInProgress) {
                    applyCompassDialRotation(resolvedBearing);
                }
            });
        }

        @JavascriptInterface
        public void sendLngLatToAndroid(double longitude, double latitude) {
            runOnHomeUiThreadSafely(() -> {
                HomeFragment.this.longitude = longitude;
                HomeFragment.this.latitude = latitude;
            });
        }

        @JavascriptInterface
        public void sendWgsLngLatToAndroid(double longitude, double latitude) {
            runOnHomeUiThreadSafely(() -> {
                // The map-center coordinates are written after loadZKSginCode is called.
                loadZKSginCode();
                longitude_wgs = longitude;
                latitude_wgs = latitude;
                hasWgsMapCenter = true;

                if (isShowPanorCenter) {
                    getPanorama();
                }

                // Clicks are allowed only after a WGS center has been received.
                isCanClick = true;

                if (isElevationSelected) {
                    showElevationData();
                }

                if (mapZoom >= 12 && isShowImageLayer) {
                    // The flag is cleared before the search, so one request runs at most one
                    // search. It waits until zoom is at least 12.
                    isShowImageLayer = false;
                    searchCurrentLocForTdt2();
                }

                if (isShowHistory) {
                    exithistoryTimeSeries();
                }
            });
        }

        @JavascriptInterface
        public void sendMapMoveEndToAndroid(double longitude, double latitude, double zoomLevel) {
            runOnHomeUiThreadSafely(() -> {
                zkCaptureTimeLongitude = longitude;
                zkCaptureTimeLatitude = latitude;
                zkCaptureTimeZoomLevel = zoomLevel;
                // Compass mode leaves lastKnownMapZoom untouched, the same as in
                // sendDistanceToAndroid.
                if (!isCompassMode) {
                    lastKnownMapZoom = (float) zoomLevel;
                }
                updateHdIndicatorVisibility();
                if (isZkSatelliteLayerSelected()) {
                    updateZkCaptureTimeEntry();
                }
            });
        }

        @JavascriptInterface
        public void sendLoadStateToAndroid(int state) {
            runOnHomeUiThreadSafely(() -> {
                if (progressBar == null) {
                    return;
                }
                // State 0 shows the progress bar and state 1 hides it. Any other value leaves it
                // as it is.
                if (state == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (state == 1) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        public void requestPaidLayerTokenRetry(int layerType) {
            // Shorter overloads pass null for the dict code, 0 for the error code and -1 for the
            // request id.
            runOnHomeUiThreadSafely(() -> retryPaidLayerToken(layerType, null, 0, -1));
        }

        @JavascriptInterface
        public void requestPaidLayerTokenRetryWithDict(int layerType, String failedDictCode) {
            runOnHomeUiThreadSafely(() -> retryPaidLayerToken(layerType, failedDictCode, 0, -1));
        }

        @JavascriptInterface
        public void requestPaidLayerTokenRetryWithDictAndCode(int layerType, String failedDictCode, int errorCode) {
            System.out.println("Reported : "+failedDictCode+" , "+errorCode);
            runOnHomeUiThreadSafely(() -> retryPaidLayerToken(layerType, failedDictCode, errorCode, -1));
        }

        @JavascriptInterface
        public void confirmPaidLayerTokenLoad(int layerType) {
            runOnHomeUiThreadSafely(() -> HomeFragment.this.confirmPaidLayerTokenLoad(layerType, -1));
        }

        @JavascriptInterface
        public void requestPaidLayerTokenRetryWithDetails(int layerType, String failedDictCode, int errorCode, int requestId) {
            runOnHomeUiThreadSafely(() -> retryPaidLayerToken(layerType, failedDictCode, errorCode, requestId));
        }

        @JavascriptInterface
        public void confirmPaidLayerTokenLoadWithRequestId(int layerType, int requestId) {
            runOnHomeUiThreadSafely(() -> HomeFragment.this.confirmPaidLayerTokenLoad(layerType, requestId));
        }

        @JavascriptInterface
        public void requestInternationalJilinTokenRetry() {
            // This always retries with the fixed dict code "jilin1hao_token".
            runOnHomeUiThreadSafely(() -> retryInternationalJilinToken("jilin1hao_token"));
        }

        @JavascriptInterface
        public void validateInternationalJilinToken(String jsonStr) {
            runOnHomeUiThreadSafely(() -> {
                if (internationalJl1TileGate != null) {
                    internationalJl1TileGate.validateTile(jsonStr);
                }
            });
        }

        @JavascriptInterface
        public void resetInternationalJilinTokenRetry() {
            runOnHomeUiThreadSafely(() -> {
                // Both values are cleared together, so a new retry cycle starts from zero with no
                // request marked in flight.
                internationalJilinTokenRetryCount = 0;
                internationalJilinTokenRequestInFlight = false;
            });
        }

        @JavascriptInterface
        public void confirmInternationalJilinTokenLoad() {
            runOnHomeUiThreadSafely(() -> {
                Log.d("PaidLayer", "international Jilin source loaded, reset retryCount from " + internationalJilinTokenRetryCount + " to 0");
                internationalJilinTokenRetryCount = 0;
                internationalJilinTokenRequestInFlight = false;
            });
        }

        @JavascriptInterface
        public void openInternationalVipMembership() {
            runOnHomeUiThreadSafely(() -> {
                // A VIP user gets the layer synced directly. Others go to the membership screen,
                // whose result returns under request code 1005.
                if (isCurrentUserVip()) {
                    syncInternationalVipLayer();
                    return;
                }
                Intent intent = new Intent(getContext(), Membership2Activity.class);
                intent.putExtra("type", "vip");
                intent.putExtra("return_to_map_after_purchase", true);
                startActivityForResult(intent, 1005);
            });
        }

        @JavascriptInterface
        public void sendVrUrlToAndroid(String title, String url, double lng, double lat) {
            // The leading 1 is passed to VrUrlToAndroid unchanged.
            VrUrlToAndroid(1,title, url,lng, lat);
        }

        @JavascriptInterface
        public void sendBoundsToAndroid(double left, double bottom, double right, double top) {
            // VR data is fetched only while VR is selected and shown, and not while a VR click is
            // pending.
            if (isVrSelected && boolVrShow && !boolVrClick) {
                getVrJsonData(left, bottom, right, top);
            }
        }

        @JavascriptInterface
        public void sendRiverToAndroid(String addressData, double lng, double lat) {
            runOnHomeUiThreadSafely(() -> {
                if (checkLocationPermission()) {
                    showNaviDialog(lng, lat, addressData);
                } else {
                    showPermissionDialog();
                }
            });
        }

        @JavascriptInterface
        public void sendWorldNaturalHeritageToAndroid(String dialogData) {
            runOnHomeUiThreadSafely(() -> showWorldNaturalHeritageDialog(dialogData));
        }

        @JavascriptInterface
        public void sendGeologicalRelicToAndroid(String dialogData) {
            runOnHomeUiThreadSafely(() -> showGeologicalRelicDialog(dialogData));
        }

        @JavascriptInterface
        public void sendFossilSiteToAndroid(String dialogData) {
            runOnHomeUiThreadSafely(() -> showFossilSiteDialog(dialogData));
        }

        @JavascriptInterface
        public void sendPrehistoricLifeToAndroid(String dialogData) {
            runOnHomeUiThreadSafely(() -> showPrehistoricLifeDialog(dialogData));
        }

        @JavascriptInterface
        public void sendHDToAndroid(int state) {
            // The reported state is not used. Visibility is recomputed from the fragment's own
            // fields.
            runOnHomeUiThreadSafely(HomeFragment.this::updateHdIndicatorVisibility);
        }

        @JavascriptInterface
        public void sendThreeSixtyStateToAndroid(int state, int shouldResetView) {
            runOnHomeUiThreadSafely(() -> {
                // Only state 1 counts as enabled.
                isAutoThreeSixtyEnabled = state == 1;
                updateThreeSixtyButtonState();
                // The view is reset only when rotation stopped and a reset was asked for. The
                // first-entry 3D trial also ends here, just once, and turns 3D off.
                if (state == 0 && shouldResetView == 1) {
                    if (isFirstEntryThreeDTrialActive) {
                        isFirstEntryThreeDTrialActive = false;
                        markFirstEntryThreeDTrialConsumed();
                        setThreeDEnabled(false, false, false);
                        resetMapOrientation(true);
                    } else {
                        resetMapOrientation();
                    }
                }
            });
        }

        @JavascriptInterface
        public void sendHomeFirstEntryFlyFinishedToAndroid() {
            runOnHomeUiThreadSafely(() -> {
                // The trial is marked consumed as soon as the fly finishes, before the delayed 360
                // starts.
                isFirstEntryThreeDTrialActive = true;
                markFirstEntryThreeDTrialConsumed();
                startAutoThreeSixtyWithDelay(1000L);
            });
        }

        @JavascriptInterface
        public void sendSearchTerrainFlyFinishedToAndroid(int requestId) {
            runOnHomeUiThreadSafely(() -> beginSearchTerrainPreview(requestId));
        }
    }

    private static final class CompassStyleOption {
        final String key;
        final String label;
        final int drawableResId;
        final String uriString;
        final boolean isSystem;
        final int systemIndex;
        final CustomCompassStyleRecord customRecord;

        CompassStyleOption(
                String key,
                String label,
                int drawableResId,
                String uriString,
                boolean isSystem,
                int systemIndex,
                CustomCompassStyleRecord customRecord
        ) {
            this.key = key;
            this.label = label;
            this.drawableResId = drawableResId;
            this.uriString = uriString;
            this.isSystem = isSystem;
            this.systemIndex = systemIndex;
            this.customRecord = customRecord;
        }

        /**
         * Only a non-system option with a record and a non-empty URI counts as a custom upload.
         */
        boolean isCustomUpload() {
            return !isSystem && customRecord != null && !TextUtils.isEmpty(uriString);
        }
    }

    private static final class RemoteCompassStyleRecord {
        String id;
        String name;
        String sourceUrl;
        String level;
        String category;
        boolean vip;
        String ringConfigJson;
        String themeJson;
    }

    private static final class CustomCompassStyleRecord {
        String id;
        String label;
        String uriString;
    }

    private class CompassModelBridge {
        @JavascriptInterface
        public void onTransformChanged(float heading, float pitch, float rollDeg, boolean dragging) {
            if (rootView == null) {
                return;
            }
            // Compass state is checked again inside the posted block, because the mode can change
            // between the bridge call and the UI-thread run.
            rootView.post(() -> {
                if (!isCompassMode || !isCompassCameraEnabled) {
                    return;
                }
                updateCompassStateFromModelGesture(heading, pitch, rollDeg, dragging);
            });
        }
    }
}
