package com.zenrera.hdearth.fragment;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.zenrera.hdearth.view.ProfessionalCompassView;
import com.tencent.smtt.sdk.WebView;
import java.util.Locale;

/**
 * 首页主地图 Fragment。
 */
public class HomeFragment extends Fragment
        implements CesiumJavaScriptInterface.OnBillboardClickListener, PermissionExplanationDialogFragment.PermissionExplanationListener,
        LocationListener, SensorEventListener {

    private WebView webView;
    private ImageView iv_compass_dial;
    private ProfessionalCompassView professionalCompassView;
    private TextView tv_compass_pose;
    private TextView tv_compass_to;
    private TextureView tv_compass_camera_preview;
    private FrameLayout fl_compass_model_container;

    private float mOrientation;

    private float lastKnownMapZoom = 1.0f;
    private float lastKnownMapBearing;

    private boolean isCompassMode;
    private int compassRotationMode;
    private int compassManualGestureMode;
    private int compassManualGestureModeBeforeRealScene;

    private float compassDialManualRotation;

    private float compassGestureStartAngle;
    private float compassGestureStartDistance;
    private float compassDialRotationOnGestureStart;

    private float compassGestureCurrentBearing;
    private boolean isCompassCameraEnabled;
    private float compassModelScale;
    private float compassModelScaleOnGestureStart;

    private int compassResetNorthDefaultBottomMargin;
    private int compassRightButtonsDefaultBottomMargin;

    private float lastCompassModelBridgeBearing;
    private float lastCompassModelSentBearing;
    private float lastCompassModelSentPitch;
    private float lastCompassModelSentScale;
    private TextView tv_compass_gesture_hint;

    private View ll_compass_rotation_controls;
    private View ll_compass_reset_north;
    private View ll_compass_right_buttons;
    private View ll_compass_needle_toggle;

    private View v_compass_touch_proxy;
    private TextView tv_compass_real_scene_top;
    private TextView tv_compass_real_scene;

    private ActivityResultLauncher<String> cameraPermissionLauncher;

    private String selectedCompassStyleKey;
    private SeekBar compassZoomSeekBar;
    private LinearLayout ll_compass_toolbar;
    private long lastCompassDialGestureAtMs;
    private int compassGestureModeOnGestureStart;

    private int compassDialZoomProgressOnGestureStart;
    private boolean compassGestureInProgress;

    /**
     * 绑定指南针浮层上的覆盖手势区域。<p>该区域接管旋转和缩放触摸。</p>
     */
    private void bindCompassGestureProxy() {
        View.OnTouchListener compassTouchListener = (v, event) -> handleCompassDialGesture(v, event);

        if (v_compass_touch_proxy != null) {
            v_compass_touch_proxy.setOnTouchListener(compassTouchListener);
        }
    }

    /**
     * 根据触摸阶段维护指南针手势状态。<p>单指拖动用于旋转指南针，双指捏合用于调整地图缩放。</p>
     */
    private boolean handleCompassDialGesture(View touchView, MotionEvent event) {
        if (event == null) {
            return false;
        }

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                resetCompassGestureTracking();
                // In real-scene mode, and for touches outside the ring, the listener returns false
                // and does not consume the touch.
                if (!isCompassCameraEnabled && isCompassDialRingTouch(touchView, event)) {
                    compassGestureInProgress = true;
                    compassGestureStartAngle = getSingleTouchAngleDegrees(touchView, event);
                    compassDialRotationOnGestureStart = compassDialManualRotation;
                    compassGestureCurrentBearing = compassDialRotationOnGestureStart;
                    // Single-finger rotation only works in rotation mode 1. In any other mode -1
                    // is stored, and ACTION_MOVE then consumes the touch without rotating
                    // anything. In mode 1 the manual mode picks the target: 0 is dial and map, 1
                    // is dial only, 2 is map only.
                    compassGestureModeOnGestureStart = compassRotationMode == 1
                            ? compassManualGestureMode
                            : -1;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    float gestureStartAngle = getTouchAngleDegrees(event);
                    // If no angle can be read, the touch is consumed but no gesture starts, and
                    // later moves are ignored.
                    if (Float.isNaN(gestureStartAngle)) {
                        return true;
                    }

                    compassGestureInProgress = true;
                    compassGestureStartAngle = gestureStartAngle;
                    compassGestureStartDistance = getTouchDistance(event);
                    compassDialRotationOnGestureStart = compassDialManualRotation;
                    compassGestureCurrentBearing = compassDialRotationOnGestureStart;
                    // A two-finger gesture stores mode 0 no matter what the manual mode is.
                    // Outside real-scene mode, the two-finger path always turns both the dial and
                    // the map.
                    compassGestureModeOnGestureStart = 0;
                    // A missing seek bar is treated as zoom progress 0.
                    compassDialZoomProgressOnGestureStart = compassZoomSeekBar != null ? compassZoomSeekBar.getProgress() : 0;
                    compassModelScaleOnGestureStart = compassModelScale;
                    return true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (compassGestureInProgress) {
                    // The single-finger path requires one pointer and a captured start angle. Any
                    // other single-pointer move falls through to the two-finger checks below and
                    // is consumed there.
                    if (event.getPointerCount() == 1 && !Float.isNaN(compassGestureStartAngle)) {
                        if (compassGestureModeOnGestureStart < 0) {
                            return true;
                        }
                        float currentAngle = getSingleTouchAngleDegrees(touchView, event);
                        if (Float.isNaN(currentAngle)) {
                            return true;
                        }

                        // Turn the change between the previous and current finger angle into a
                        // delta, normalized so the jump in atan2 output across the left axis
                        // doesn't spin the dial. Start minus current makes the dial follow the
                        // finger, because the dial view is rotated by the negative bearing.
                        float deltaRotation = normalizeCompassAngle(compassGestureStartAngle - currentAngle);
                        float targetRotation = normalizeCompassAngle(compassGestureCurrentBearing + deltaRotation);
                        // The start angle is moved to the current angle on every move, so
                        // single-finger rotation builds up step by step from
                        // compassGestureCurrentBearing instead of from the gesture's starting
                        // rotation.
                        compassGestureStartAngle = currentAngle;
                        compassGestureCurrentBearing = targetRotation;
                        // Records when the dial was last turned by hand.
                        lastCompassDialGestureAtMs = SystemClock.elapsedRealtime();
                        if (compassGestureModeOnGestureStart == 0) {
                            applyCompassDialRotation(targetRotation);
                            applyMapBearingWithoutZoom(targetRotation);
                        } else if (compassGestureModeOnGestureStart == 1) {
                            applyCompassDialRotation(targetRotation);
                        } else if (compassGestureModeOnGestureStart == 2) {
                            applyMapBearingWithoutZoom(targetRotation);
                        }
                        return true;
                    }
                    if (event.getPointerCount() < 2) {
                        return true;
                    }

                    float currentAngle = getTouchAngleDegrees(event);
                    if (Float.isNaN(currentAngle)) {
                        return true;
                    }

                    float deltaRotation = normalizeCompassAngle(compassGestureStartAngle - currentAngle);
                    // Unlike the single-finger path, the two-finger twist is measured from the
                    // angle at pointer-down and added to the rotation saved then, not built up
                    // step by step.
                    float targetRotation = normalizeCompassAngle(compassDialRotationOnGestureStart + deltaRotation);
                    float currentDistance = getTouchDistance(event);

                    if (isCompassCameraEnabled) {
                        float targetScale = compassModelScaleOnGestureStart;
                        // Guard against a zero or NaN start distance before dividing. Without a
                        // valid pinch, the model keeps the scale it had at gesture start.
                        if (!Float.isNaN(compassGestureStartDistance) && compassGestureStartDistance > 0f
                                && !Float.isNaN(currentDistance) && currentDistance > 0f) {
                            float distanceScale = currentDistance / compassGestureStartDistance;
                            targetScale = clampCompassModelScale(compassModelScaleOnGestureStart * distanceScale);
                        }
                        applyCompassDialRotation(targetRotation);
                        applyCompassModelScale(targetScale);
                    } else {
                        if (!Float.isNaN(compassGestureStartDistance) && compassGestureStartDistance > 0f
                                && !Float.isNaN(currentDistance) && currentDistance > 0f) {
                            float distanceScale = currentDistance / compassGestureStartDistance;
                            // Zoom progress 0..100 maps to a factor of 1..2, which is multiplied
                            // by the pinch ratio and clamped. For example, progress 40 with
                            // fingers spread to 1.5x gives 1.4 * 1.5 = 2.1, clamped to 2, so
                            // progress is 100. Progress 20 pinched to 0.5x gives 0.6, clamped to
                            // 1, so progress is 0.
                            float targetZoom = Math.max(
                                    1f,
                                    Math.min(2f, (compassDialZoomProgressOnGestureStart / 100f + 1f) * distanceScale)
                            );
                            int targetZoomProgress = Math.round((targetZoom - 1f) * 100f);
                            applyCompassZoom(targetZoomProgress);
                        }
                        applyCompassDialRotation(targetRotation);
                        applyMapBearingWithoutZoom(targetRotation);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
            // Lifting any one finger ends the whole gesture. A finger still on screen is then
            // ignored until a new ACTION_DOWN, because compassGestureInProgress is false.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                resetCompassGestureTracking();
                return true;
            default:
                return true;
        }
    }

    /**
     * 通过距离判断当前触摸是否发生在指南针环上。<p>这样可以区分表盘手势和中心按钮点击。</p>
     */
    private boolean isCompassDialRingTouch(View touchView, MotionEvent event) {
        // The ring runs from 20dp out to half of the view's smaller side. Touches nearer the
        // center are left for the center button, and a view not yet laid out never counts as a
        // ring touch.
        if (touchView == null || touchView.getWidth() <= 0 || touchView.getHeight() <= 0) {
            return false;
        }
        float centerX = touchView.getWidth() / 2f;
        float centerY = touchView.getHeight() / 2f;
        float maxRadius = Math.min(touchView.getWidth(), touchView.getHeight()) / 2f;
        float distance = (float) Math.hypot(event.getX() - centerX, event.getY() - centerY);
        float innerRadius = dpToPx(20f);
        return distance >= innerRadius && distance <= maxRadius;
    }

    /**
     * 计算单指触摸点相对视图中心的角度。
     */
    private float getSingleTouchAngleDegrees(View touchView, MotionEvent event) {
        // Returns NaN unless exactly one pointer is down. Callers treat NaN as "no angle" and skip
        // the update.
        if (touchView == null || event == null || event.getPointerCount() != 1) {
            return Float.NaN;
        }
        float compassCenterX = touchView.getWidth() / 2f;
        float compassCenterY = touchView.getHeight() / 2f;
        return (float) Math.toDegrees(Math.atan2(
                event.getY() - compassCenterY,
                event.getX() - compassCenterX
        ));
    }

    /**
     * 重置一次指南针触摸手势的临时状态。
     */
    private void resetCompassGestureTracking() {
        compassGestureInProgress = false;
        // NaN marks that no angle or distance has been captured. The single-finger move check
        // depends on this.
        compassGestureStartAngle = Float.NaN;
        compassGestureStartDistance = Float.NaN;
    }

    /**
     * 按旋转模式同步指南针表盘：模式 0 跟随设备朝向，否则读取 WebView 地图的方位角。
     */
    private void syncCompassDialWithMapBearing() {
        if (compassRotationMode == 0) {
            updateCompassOverlay(mOrientation);
            return;
        }
        if (webView == null) {
            applyCompassDialRotation(lastKnownMapBearing);
            return;
        }
        String bearingSyncScript = "(function(){"
                + "try{"
                + "return (typeof map !== 'undefined' && map && typeof map.getBearing === 'function') ? String(map.getBearing()) : '0';"
                + "}catch(e){return '0';}"
                + "})();";
        // The result comes back asynchronously, and the rotation mode may have switched to 0 in
        // the meantime. So the mode is checked again here rather than trusting the check made
        // before the call.
        webView.evaluateJavascript(bearingSyncScript, rawValue -> {
            if (compassRotationMode == 0) {
                updateCompassOverlay(mOrientation);
                return;
            }
            float resolvedBearing = parseMapBearingValue(rawValue);
            lastKnownMapBearing = resolvedBearing;
            applyCompassDialRotation(resolvedBearing);
        });
    }

    /**
     * 读取当前地图缩放等级（含额外缩放倍率）。
     */
    private void syncCompassZoomWithMap() {
        if (webView == null) {
            return;
        }
        String zoomSyncScript = "(function(){"
                + "try{"
                + "if(typeof map==='undefined'||!map||typeof map.getZoom!=='function'){return '1';}"
                + "var scale=(typeof extraZoomScale==='number'&&extraZoomScale>1)?extraZoomScale:1;"
                + "return String(map.getZoom()+Math.log(scale)/Math.LN2);"
                + "}catch(e){return '1';}"
                + "})();";
        webView.evaluateJavascript(zoomSyncScript, rawValue -> {
            if (TextUtils.isEmpty(rawValue)) {
                return;
            }
            String normalizedZoom = rawValue.trim();
            // evaluateJavascript hands back the result JSON-encoded, so the String returned by the
            // script arrives wrapped in double quotes. The quotes are removed before parsing.
            if (normalizedZoom.startsWith("\"") && normalizedZoom.endsWith("\"") && normalizedZoom.length() >= 2) {
                normalizedZoom = normalizedZoom.substring(1, normalizedZoom.length() - 1);
            }
            try {
                // A value that fails to parse leaves the previous zoom in place.
                lastKnownMapZoom = Float.parseFloat(normalizedZoom);
            } catch (NumberFormatException ignored) {
            }
        });
    }

    /**
     * 解析 WebView evaluateJavascript 回传的方向角。<p>WebView 可能返回带引号的字符串或 undefined，这里统一兜底。</p>
     */
    private float parseMapBearingValue(String rawValue) {
        if (TextUtils.isEmpty(rawValue)) {
            return lastKnownMapBearing;
        }
        String normalizedValue = rawValue.trim();
        if (normalizedValue.startsWith("\"") && normalizedValue.endsWith("\"") && normalizedValue.length() >= 2) {
            normalizedValue = normalizedValue.substring(1, normalizedValue.length() - 1);
        }
        // A script that yields no usable value arrives as the text null or undefined. In that case
        // the last known bearing is kept.
        if ("null".equalsIgnoreCase(normalizedValue) || "undefined".equalsIgnoreCase(normalizedValue) || normalizedValue.isEmpty()) {
            return lastKnownMapBearing;
        }
        try {
            return normalizeCompassAngle(Float.parseFloat(normalizedValue));
        } catch (NumberFormatException ignored) {
            return lastKnownMapBearing;
        }
    }

    /**
     * 把指南针表盘旋转到指定方位角。
     */
    private void setCompassDialBearing(float bearingDegrees) {
        float normalizedBearing = normalizeCompassAngle(bearingDegrees);
        if (iv_compass_dial != null) {
            // The dial views are rotated by the negative bearing, so the dial turns against the
            // map and its north stays on map north.
            iv_compass_dial.setRotation(-normalizedBearing);
        }
        if (professionalCompassView != null) {
            professionalCompassView.setRotation(-normalizedBearing);
            professionalCompassView.setBearingDegrees(normalizedBearing);
        }
    }

    /**
     * 判断当前选择的是否是专业指南针。
     */
    private boolean isProfessionalCompassSelected() {
        return selectedCompassStyleKey != null
                && selectedCompassStyleKey.startsWith("professional:");
    }

    /**
     * 设置指南针表盘的手动旋转角，并同步模型、坐向文字和智能读数。
     */
    private void applyCompassDialRotation(float rawRotationDegrees) {
        float normalizedRotation = normalizeCompassAngle(rawRotationDegrees);
        compassDialManualRotation = normalizedRotation;
        setCompassDialBearing(normalizedRotation);
        updateCompassModelTransform();
        updateCompassPoseAndFacing(normalizedRotation);
        updateSmartReadDialogData(normalizedRotation);
    }

    /**
     * 按方位角更新“坐/向”文字，坐向与朝向相差 180 度。
     */
    private void updateCompassPoseAndFacing(float rotationDegrees) {
        // The double modulo keeps negative angles positive. Rounding can reach 360, so a final %
        // 360 folds it to 0: -0.3 becomes 359.7, rounds to 360, and ends as 0. The pose is the
        // opposite direction, so facing 90 gives pose 270.
        int roundedFacingDegrees = Math.round((rotationDegrees % 360f + 360f) % 360f) % 360;
        int poseDegrees = (roundedFacingDegrees + 180) % 360;
        if (tv_compass_pose != null) {
            tv_compass_pose.setText(String.format(Locale.getDefault(), "坐%d°", poseDegrees));
        }
        if (tv_compass_to != null) {
            tv_compass_to.setText(String.format(Locale.getDefault(), "向%d°", roundedFacingDegrees));
        }
    }

    /**
     * 以当前缩放等级把方位角应用到地图。
     */
    private void applyMapBearing(float bearingDegrees, boolean animate) {
        applyMapCamera(bearingDegrees, lastKnownMapZoom, animate);
    }

    /**
     * 仅同步 WebView 地图的方位角，不改变缩放。
     */
    private void applyMapBearingWithoutZoom(float bearingDegrees) {
        lastKnownMapBearing = normalizeCompassAngle(bearingDegrees);
        if (webView == null) {
            return;
        }
        // Locale.US keeps the decimal point a period. A comma from another locale would break the
        // generated script.
        String bearingText = String.format(Locale.US, "%.2f", lastKnownMapBearing);
        String bearingScript = "try { if (typeof map !== 'undefined' && map) { "
                + "if (typeof map.jumpTo === 'function') { map.jumpTo({ bearing: " + bearingText + " }); } "
                + "else if (typeof map.rotateTo === 'function') { map.rotateTo(" + bearingText + ", { duration: 0 }); } "
                + "} } catch (e) {}";
        webView.evaluateJavascript(bearingScript, null);
    }

    /**
     * 同时设置地图方位角和缩放等级；超出地图上限的缩放由额外缩放倍率补足。
     */
    private void applyMapCamera(float bearingDegrees, float zoomLevel, boolean animate) {
        lastKnownMapBearing = normalizeCompassAngle(bearingDegrees);
        lastKnownMapZoom = clampCompassZoom(zoomLevel);
        if (webView == null) {
            return;
        }
        String compassBearingText = String.format(Locale.US, "%.2f", lastKnownMapBearing);
        String compassZoomText = String.format(Locale.US, "%.4f", lastKnownMapZoom);
        // With animation, easeTo over 300 ms is preferred and jumpTo is the fallback. Without
        // animation, the order is reversed and easeTo runs with zero duration.
        String cameraUpdateScript = animate
                ? "(function(){try{if(typeof map==='undefined'||!map){return;}"
                + "var requested=" + compassZoomText + ";"
                + "var zoomCap=(typeof showhistory!=='undefined'&&showhistory!==0)?16.29:17.39;"
                + "var mapZoom=Math.min(requested,zoomCap);"
                + "extraZoomScale=requested>zoomCap?Math.min(Math.pow(2,requested-zoomCap),64):1;"
                + "zoomLevel=mapZoom;"
                + "if(typeof map.easeTo==='function'){map.easeTo({bearing:" + compassBearingText + ",zoom:mapZoom,duration:300});}"
                + "else if(typeof map.jumpTo==='function'){map.jumpTo({bearing:" + compassBearingText + ",zoom:mapZoom});}"
                + "updateContainerScale();}catch(e){}})();"
                : "(function(){try{if(typeof map==='undefined'||!map){return;}"
                + "var requested=" + compassZoomText + ";"
                + "var zoomCap=(typeof showhistory!=='undefined'&&showhistory!==0)?16.29:17.39;"
                + "var mapZoom=Math.min(requested,zoomCap);"
                + "extraZoomScale=requested>zoomCap?Math.min(Math.pow(2,requested-zoomCap),64):1;"
                + "zoomLevel=mapZoom;"
                + "if(typeof map.jumpTo==='function'){map.jumpTo({bearing:" + compassBearingText + ",zoom:mapZoom});}"
                + "else if(typeof map.easeTo==='function'){map.easeTo({bearing:" + compassBearingText + ",zoom:mapZoom,duration:0});}"
                + "updateContainerScale();}catch(e){}})();";
        webView.evaluateJavascript(cameraUpdateScript, null);
    }

    /**
     * 把指南针和地图方向都复位到正北。
     */
    private void resetCompassAndMapNorth() {
        applyCompassDialRotation(0f);
        applyMapBearing(0f, true);
    }

    /**
     * 切换指南针对应的现实场景相机预览。
     */
    private void toggleCompassCameraPreview() {
        if (isCompassCameraEnabled) {
            disableCompassCameraPreview();
            return;
        }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            enableCompassCameraPreview();
        } else if (cameraPermissionLauncher != null) {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    /**
     * 开启现实场景预览，并记下进入前的手势模式。
     */
    private void enableCompassCameraPreview() {
        // The mode before real-scene is saved only on the first enable. A repeated enable would
        // otherwise overwrite it with the forced mode 1.
        if (!isCompassCameraEnabled) {
            compassManualGestureModeBeforeRealScene = compassManualGestureMode;
        }
        // Real-scene mode forces manual mode 1.
        compassManualGestureMode = 1;
        isCompassCameraEnabled = true;
        // The cached last bridged and last sent model values are cleared to NaN when real-scene
        // mode starts. No value from an earlier session then counts as already sent.
        lastCompassModelBridgeBearing = Float.NaN;
        lastCompassModelSentBearing = Float.NaN;
        lastCompassModelSentPitch = Float.NaN;
        lastCompassModelSentScale = Float.NaN;
        syncCompassRotationControls();
        syncCompassRealScenePresentation();
        updateCompassRealSceneButtonState();
        if (tv_compass_camera_preview != null) {
            tv_compass_camera_preview.setVisibility(View.VISIBLE);
        }
        loadCompassModelPageIfNeeded();
        updateCompassModelTransform();
        openCompassCameraIfReady();
    }

    /**
     * 关闭现实场景预览，恢复进入前的手势模式。
     */
    private void disableCompassCameraPreview() {
        // -1 means no mode is saved. The saved mode is restored once and then cleared, so a second
        // disable leaves the current mode unchanged.
        if (compassManualGestureModeBeforeRealScene >= 0) {
            compassManualGestureMode = compassManualGestureModeBeforeRealScene;
            compassManualGestureModeBeforeRealScene = -1;
        }
        isCompassCameraEnabled = false;
        lastCompassModelBridgeBearing = Float.NaN;
        lastCompassModelSentBearing = Float.NaN;
        lastCompassModelSentPitch = Float.NaN;
        lastCompassModelSentScale = Float.NaN;
        syncCompassRotationControls();
        // Camera resources are released before the preview view is hidden.
        closeCompassCameraResources();
        if (tv_compass_camera_preview != null) {
            tv_compass_camera_preview.setVisibility(View.GONE);
        }
        syncCompassRealScenePresentation();
        updateCompassRealSceneButtonState();
    }

    /**
     * 根据现实场景状态更新现实场景按钮的高亮颜色。
     */
    private void updateCompassRealSceneButtonState() {
        int realSceneButtonColor = Color.parseColor(isCompassCameraEnabled ? "#2487FF" : "#333333");
        if (tv_compass_real_scene_top != null) {
            tv_compass_real_scene_top.setTextColor(realSceneButtonColor);
        }
        if (tv_compass_real_scene != null) {
            tv_compass_real_scene.setTextColor(realSceneButtonColor);
        }
    }

    /**
     * 根据指南针模式与现实场景状态切换各浮层的可见性。
     */
    private void syncCompassRealScenePresentation() {

        // The full-screen real-scene layout is used only when compass mode and the camera are both
        // on.
        boolean isFullScreenProportion = isCompassMode && isCompassCameraEnabled;

        if (ll_compass_toolbar != null) {
            ll_compass_toolbar.setVisibility(isCompassMode && !isFullScreenProportion ? View.VISIBLE : View.GONE);
        }
        if (ll_compass_rotation_controls != null) {
            ll_compass_rotation_controls.setVisibility(isCompassMode ? View.VISIBLE : View.GONE);
        }
        if (tv_compass_gesture_hint != null) {
            tv_compass_gesture_hint.setVisibility(isCompassMode && !isFullScreenProportion ? View.VISIBLE : View.GONE);
        }

        syncCompassFloatingButtons(isFullScreenProportion);

        if (iv_compass_dial != null) {
            iv_compass_dial.setVisibility((isFullScreenProportion || isProfessionalCompassSelected())
                    ? View.GONE : View.VISIBLE);
        }
        if (professionalCompassView != null) {
            professionalCompassView.setVisibility(isProfessionalCompassSelected() && !isFullScreenProportion
                    ? View.VISIBLE : View.GONE);
        }
        syncCompassNeedlePresentation();

        if (fl_compass_model_container != null) {
            fl_compass_model_container.setVisibility(isFullScreenProportion ? View.VISIBLE : View.GONE);
        }
        if (v_compass_touch_proxy != null) {
            // The touch proxy is hidden in full-screen real-scene mode.
            v_compass_touch_proxy.setVisibility(isFullScreenProportion ? View.GONE : View.VISIBLE);
        }
        if (isFullScreenProportion) {
            loadCompassModelPageIfNeeded();
            updateCompassModelTransform();
            // The orientation is folded into 0..360 so a negative value never reaches the model
            // needle.
            updateCompassModelNeedle((mOrientation % 360f + 360f) % 360f);
        }
    }

    /**
     * 同步指南针浮层按钮的底部边距。
     * <p>现实场景开启时，复位按钮和右侧按钮收紧到较小的底部边距。</p>
     */
    private void syncCompassFloatingButtons(boolean compassFullscreenOverlayActive) {
        cacheCompassFloatingButtonMarginsIfNeeded();
        int compactFloatingButtonMarginPx = dpToPx(24f);

        // Integer.MIN_VALUE means no default margin has been cached, so that view's margin is left
        // unchanged.
        if (compassResetNorthDefaultBottomMargin != Integer.MIN_VALUE) {
            updateBottomMargin(ll_compass_reset_north,
                    compassFullscreenOverlayActive ? compactFloatingButtonMarginPx : compassResetNorthDefaultBottomMargin);
        }
        if (compassRightButtonsDefaultBottomMargin != Integer.MIN_VALUE) {
            updateBottomMargin(ll_compass_right_buttons,
                    compassFullscreenOverlayActive ? compactFloatingButtonMarginPx : compassRightButtonsDefaultBottomMargin);
        }
        if (ll_compass_needle_toggle != null) {

            ll_compass_needle_toggle.setVisibility(View.VISIBLE);
        }
    }
}
