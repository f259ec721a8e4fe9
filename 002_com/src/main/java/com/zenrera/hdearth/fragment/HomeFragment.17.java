package com.zenrera.hdearth.fragment;
import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.SensorEventListener;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.LocationListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import java.util.Collections;
import java.util.Locale;

// Compass mode: the embedded 3D compass model web view, the compass camera preview,
// and the needle and dial synchronisation.
public class HomeFragment extends Fragment implements
        CesiumJavaScriptInterface.OnBillboardClickListener,
        PermissionExplanationDialogFragment.PermissionExplanationListener, // 实现监听器接口
        LocationListener, SensorEventListener {
    private ImageView iv_compass_dial;

    private ImageView iv_compass_needle;

    private TextView tv_needle_toggle_1;

    private TextView tv_needle_toggle_2;

    private View ll_compass_reset_north;

    private View ll_compass_right_buttons;

    private boolean isCompassNeedleEnabled;

    private TextureView tv_compass_camera_preview;

    private FrameLayout fl_compass_model_container;

    private WebView compassModelWebView;

    private boolean compassModelPageLoaded;

    /**
     * 0 means automatic rotation; any other value lets model gestures drive the dial bearing.
     */
    private int compassRotationMode;

    private float mOrientation;

    private float compassDialManualRotation;

    private float compassModelPitch;

    private float compassModelScale;

    /**
     * Integer.MIN_VALUE means the default bottom margin has not been cached yet.
     */
    private int compassResetNorthDefaultBottomMargin;

    private int compassRightButtonsDefaultBottomMargin;

    /**
     * NaN means no bearing has come from the page yet.
     */
    private float lastCompassModelBridgeBearing;

    private long lastCompassModelGestureAtMs;

    /**
     * The lastCompassModelSent values are the latest pose known to the page; NaN forces the next
     * send.
     */
    private float lastCompassModelSentBearing;

    private float lastCompassModelSentPitch;

    private float lastCompassModelSentScale;

    private float lastCompassModelSentNeedleHeading;

    /**
     * -1 means unknown, so the next needle update always sends.
     */
    private int lastCompassModelSentNeedleVisible;

    private boolean isCompassMode; // 标记当前是否处于指南针模式

    private boolean isCompassCameraEnabled; // 指南针模式下相机是否开启

    private CameraDevice compassCameraDevice;

    private CameraCaptureSession compassCameraCaptureSession;

    private CaptureRequest.Builder compassPreviewRequestBuilder;

    private HandlerThread compassCameraThread;

    private Handler compassCameraHandler;

    private String compassCameraId;

    private Size compassPreviewSize;

    private final TextureView.SurfaceTextureListener compassCameraSurfaceTextureListener;

    private final CameraDevice.StateCallback compassCameraStateCallback;

    private void syncCompassNeedlePresentation() {
        // The image needle appears only in plain compass mode; with the camera on, the needle is
        // drawn by the web model instead.
        boolean shouldShowMetalNeedle = isCompassMode && !isCompassCameraEnabled && isCompassNeedleEnabled;
        if (iv_compass_needle != null) {
            iv_compass_needle.setVisibility(shouldShowMetalNeedle ? View.VISIBLE : View.GONE);
        }

        // The toggle labels show the enabled state in every mode, even when no needle is visible.
        int colorToSet = Color.parseColor(isCompassNeedleEnabled ? "#2487FF" : "#333333");
        if (tv_needle_toggle_1 != null) {
            tv_needle_toggle_1.setTextColor(colorToSet);
        }
        if (tv_needle_toggle_2 != null) {
            tv_needle_toggle_2.setTextColor(colorToSet);
        }
        if (isCompassMode && isCompassCameraEnabled) {
            updateCompassModelNeedle((mOrientation % 360f + 360f) % 360f);
        }
    }

    private void updateCompassModelNeedle(float heading) {
        if (!isCompassMode || !isCompassCameraEnabled || compassModelWebView == null || !compassModelPageLoaded) {
            return;
        }
        float normalizedHeading = (heading % 360f + 360f) % 360f;
        int visibleFlag = isCompassNeedleEnabled ? 1 : 0;
        // Skips the script call when the heading moved less than 0.05 degrees and visibility is
        // unchanged. A NaN last heading forces a send.
        if (!Float.isNaN(lastCompassModelSentNeedleHeading)
                && Math.abs(normalizeCompassAngle(normalizedHeading - lastCompassModelSentNeedleHeading)) < 0.05f
                && lastCompassModelSentNeedleVisible == visibleFlag) {
            return;
        }
        lastCompassModelSentNeedleHeading = normalizedHeading;
        lastCompassModelSentNeedleVisible = visibleFlag;
        // The page function is guarded so a call made before the page defines it does nothing.
        String script = "if(window.setCompassModelNeedleState){window.setCompassModelNeedleState("
                + String.format(Locale.US, "%.2f", normalizedHeading)
                + ","
                + (visibleFlag == 1 ? "true" : "false")
                + ");}";
        compassModelWebView.evaluateJavascript(script, null);
    }


    private void cacheCompassFloatingButtonMarginsIfNeeded() {
        // Integer.MIN_VALUE marks a margin not yet cached. Each margin is read only once, and
        // stays uncached if the view lacks MarginLayoutParams.
        if (compassResetNorthDefaultBottomMargin == Integer.MIN_VALUE && ll_compass_reset_north != null) {
            ViewGroup.LayoutParams layoutParams = ll_compass_reset_north.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                compassResetNorthDefaultBottomMargin = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
            }
        }
        if (compassRightButtonsDefaultBottomMargin == Integer.MIN_VALUE && ll_compass_right_buttons != null) {
            ViewGroup.LayoutParams layoutParams = ll_compass_right_buttons.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                compassRightButtonsDefaultBottomMargin = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
            }
        }
    }

    private void updateBottomMargin(View view, int bottomMargin) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        // Layout params are reassigned only on a real change, so an unchanged margin causes no new
        // layout pass.
        if (marginLayoutParams.bottomMargin != bottomMargin) {
            marginLayoutParams.bottomMargin = bottomMargin;
            view.setLayoutParams(marginLayoutParams);
        }
    }

    private void ensureCompassModelWebView() {
        if (compassModelWebView != null || fl_compass_model_container == null || getContext() == null) {
            return;
        }
        compassModelPageLoaded = false;
        compassModelWebView = new WebView(requireContext());
        compassModelWebView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        compassModelWebView.setBackgroundColor(Color.TRANSPARENT);
        compassModelWebView.setVerticalScrollBarEnabled(false);
        compassModelWebView.setHorizontalScrollBarEnabled(false);

        WebSettings settings = compassModelWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // The name "AndroidCompassBridge" is what the page's script uses to reach
        // CompassModelBridge.
        compassModelWebView.addJavascriptInterface(new CompassModelBridge(), "AndroidCompassBridge");
        compassModelWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean onRenderProcessGone(WebView view, WebViewClient.RenderProcessGoneDetail detail) {
                boolean didCrash = detail != null && detail.didCrash();
                Log.e("HomeFragment", "Compass WebView renderer exited; didCrash=" + didCrash);
                releaseCompassModelWebViewAfterRendererExit(view);
                // Returning true reports the renderer exit as handled; the dead view is released
                // rather than reused.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The flag must be set before the two updates below, because both return early
                // while the page is not marked loaded.
                compassModelPageLoaded = true;
                updateCompassModelTransform();
                updateCompassModelNeedle((mOrientation % 360f + 360f) % 360f);
            }
        });
        // Emptying the container first leaves this web view as its only child.
        fl_compass_model_container.removeAllViews();
        fl_compass_model_container.addView(compassModelWebView);
    }

    private void loadCompassModelPageIfNeeded() {
        ensureCompassModelWebView();
        if (compassModelWebView == null) {
            return;
        }
        compassModelPageLoaded = false;
        // Clearing the last-sent needle state forces the first needle update after the new page
        // loads to go through.
        lastCompassModelSentNeedleHeading = Float.NaN;
        lastCompassModelSentNeedleVisible = -1;
        // Any load in progress is stopped and cache and history cleared, so the page always loads
        // fresh; the settings above also use LOAD_NO_CACHE.
        compassModelWebView.stopLoading();
        compassModelWebView.clearCache(true);
        compassModelWebView.clearHistory();
        compassModelWebView.loadUrl("file:///android_asset/compass_model_viewer.html?rev=20261007a");
    }

    private void updateCompassModelTransform() {
        if (!isCompassMode || !isCompassCameraEnabled || compassModelWebView == null || !compassModelPageLoaded) {
            return;
        }
        // The automatic-rotation flag is sent on every call, even when the transform below is
        // skipped as unchanged.
        syncCompassModelInteractionMode();
        float bearing = normalizeCompassAngle(compassDialManualRotation);
        float pitch = clampCompassModelPitch(compassModelPitch);
        float scale = clampCompassModelScale(compassModelScale);
        boolean bearingSame = !Float.isNaN(lastCompassModelSentBearing)
                && Math.abs(normalizeCompassAngle(bearing - lastCompassModelSentBearing)) < 0.05f;
        boolean pitchSame = !Float.isNaN(lastCompassModelSentPitch)
                && Math.abs(pitch - lastCompassModelSentPitch) < 0.05f;
        boolean scaleSame = !Float.isNaN(lastCompassModelSentScale)
                && Math.abs(scale - lastCompassModelSentScale) < 0.001f;
        if (bearingSame && pitchSame && scaleSame) {
            return;
        }
        lastCompassModelSentBearing = bearing;
        lastCompassModelSentPitch = pitch;
        lastCompassModelSentScale = scale;
        // Locale.US keeps "." as the decimal separator; a comma-decimal locale would write "12,50"
        // and split it into two JavaScript arguments.
        String script = "if(window.setCompassModelTransform){window.setCompassModelTransform("
                + String.format(Locale.US, "%.2f", bearing) + ","
                + String.format(Locale.US, "%.2f", pitch) + ","
                + String.format(Locale.US, "%.4f", scale) + ");}";
        compassModelWebView.evaluateJavascript(script, null);
    }

    private void syncCompassModelInteractionMode() {
        if (!isCompassCameraEnabled || compassModelWebView == null || !compassModelPageLoaded) {
            return;
        }
        boolean automatic = compassRotationMode == 0;
        String script = "if(window.setCompassModelAutomaticRotation){window.setCompassModelAutomaticRotation("
                + automatic + ");}";
        compassModelWebView.evaluateJavascript(script, null);
    }


    private void applyCompassModelScale(float targetScale) {
        compassModelScale = clampCompassModelScale(targetScale);
        updateCompassModelTransform();
    }

    /**
     * Pitch is held to -160..160 degrees.
     */
    private float clampCompassModelPitch(float value) {
        return Math.max(-160f, Math.min(value, 160f));
    }

    /**
     * Scale is held to 0.5..4.5.
     */
    private float clampCompassModelScale(float value) {
        return Math.max(0.5f, Math.min(value, 4.5f));
    }

    private void updateCompassStateFromModelGesture(float bearing,
                                                    float pitch,
                                                    float scale,
                                                    boolean fromGesture) {
        float normalizedBearing = normalizeCompassAngle(bearing);
        float clampedPitch = clampCompassModelPitch(pitch);
        float clampedScale = clampCompassModelScale(scale);
        // In automatic rotation mode (0) the gesture bearing is ignored and only pitch and scale
        // are taken. They are also recorded as last sent, so the next transform update does not
        // echo the page's own values back to it.
        if (compassRotationMode == 0) {
            compassModelPitch = clampedPitch;
            compassModelScale = clampedScale;
            lastCompassModelSentPitch = clampedPitch;
            lastCompassModelSentScale = clampedScale;
            return;
        }
        // The 0.1 degree threshold keeps tiny bearing jitter from the page from triggering pose,
        // dialog and map updates. NaN means no bearing has been received yet, so the first one
        // always counts as a change.
        boolean bearingChanged = Float.isNaN(lastCompassModelBridgeBearing)
                || Math.abs(normalizeCompassAngle(normalizedBearing - lastCompassModelBridgeBearing)) > 0.1f;
        lastCompassModelGestureAtMs = SystemClock.elapsedRealtime();
        compassDialManualRotation = normalizedBearing;
        compassModelPitch = clampedPitch;
        compassModelScale = clampedScale;
        // Storing the gesture values as last sent stops updateCompassModelTransform from sending
        // the same pose straight back to the page.
        lastCompassModelSentBearing = normalizedBearing;
        lastCompassModelSentPitch = clampedPitch;
        lastCompassModelSentScale = clampedScale;
        if (iv_compass_dial != null) {
            // The dial turns opposite to the bearing so its north mark stays aligned with the
            // model.
            iv_compass_dial.setRotation(-normalizedBearing);
        }
        if (bearingChanged) {
            lastCompassModelBridgeBearing = normalizedBearing;
            updateCompassPoseAndFacing(compassDialManualRotation);
            updateSmartReadDialogData(compassDialManualRotation);
            // Only a user gesture moves the map bearing; programmatic transform reports do not.
            if (fromGesture) {
                applyMapBearingWithoutZoom(compassDialManualRotation);
            }
        }
    }

    private void openCompassCameraIfReady() {
        if (!isCompassMode || !isCompassCameraEnabled || tv_compass_camera_preview == null || getContext() == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Opening waits until the preview surface exists; the listener is registered instead.
        if (!tv_compass_camera_preview.isAvailable()) {
            tv_compass_camera_preview.setSurfaceTextureListener(compassCameraSurfaceTextureListener);
            return;
        }
        // An already open camera is left as it is, so repeated calls do not reopen it.
        if (compassCameraDevice != null) {
            return;
        }
        // The handler thread must exist before openCamera, which receives its handler.
        startCompassCameraThread();
        try {
            CameraManager cameraManager =
                    (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager == null) {
                Toast.makeText(getContext(), "当前设备不支持相机预览", Toast.LENGTH_SHORT).show();
                disableCompassCameraPreview();
                return;
            }
            if (TextUtils.isEmpty(compassCameraId)) {
                compassCameraId = findCompassCameraId(cameraManager);
            }
            if (TextUtils.isEmpty(compassCameraId)) {
                Toast.makeText(getContext(), "未找到可用摄像头", Toast.LENGTH_SHORT).show();
                disableCompassCameraPreview();
                return;
            }
            // The preview size is computed once per open; closeCompassCameraResources resets it so
            // the next open recomputes it.
            if (compassPreviewSize == null) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(compassCameraId);
                StreamConfigurationMap map =
                        characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map != null) {
                    compassPreviewSize = chooseCompassPreviewSize(
                            map.getOutputSizes(SurfaceTexture.class),
                            tv_compass_camera_preview.getWidth(),
                            tv_compass_camera_preview.getHeight());
                }
            }
            configureCompassCameraTransform(tv_compass_camera_preview.getWidth(), tv_compass_camera_preview.getHeight());
            cameraManager.openCamera(compassCameraId, compassCameraStateCallback, compassCameraHandler);
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
            disableCompassCameraPreview();
        }
    }

    /**
     * Returns the first back-facing camera, otherwise the first listed camera, or null when the
     * device lists none.
     */
    private String findCompassCameraId(CameraManager cameraManager) throws CameraAccessException {
        String fallbackId = null;
        for (String cameraId : cameraManager.getCameraIdList()) {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (fallbackId == null) {
                fallbackId = cameraId;
            }
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                return cameraId;
            }
        }
        return fallbackId;
    }

    private void createCompassCameraPreviewSession() {
        if (compassCameraDevice == null || tv_compass_camera_preview == null || !tv_compass_camera_preview.isAvailable()) {
            return;
        }
        try {
            SurfaceTexture surfaceTexture = tv_compass_camera_preview.getSurfaceTexture();
            if (surfaceTexture == null) {
                return;
            }
            // Without a stream configuration map the view's own size is used as the buffer size.
            if (compassPreviewSize == null) {
                compassPreviewSize = new Size(tv_compass_camera_preview.getWidth(), tv_compass_camera_preview.getHeight());
            }
            surfaceTexture.setDefaultBufferSize(compassPreviewSize.getWidth(), compassPreviewSize.getHeight());
            configureCompassCameraTransform(tv_compass_camera_preview.getWidth(), tv_compass_camera_preview.getHeight());

            Surface previewSurface = new Surface(surfaceTexture);
            compassPreviewRequestBuilder =
                    compassCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            compassPreviewRequestBuilder.addTarget(previewSurface);
            compassPreviewRequestBuilder.set(
                    CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            compassPreviewRequestBuilder.set(
                    CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON);

            compassCameraDevice.createCaptureSession(
                    Collections.singletonList(previewSurface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // Configuration can finish after the preview was turned off or the
                            // device closed; such a late session is closed at once.
                            if (compassCameraDevice == null || !isCompassCameraEnabled) {
                                session.close();
                                return;
                            }
                            compassCameraCaptureSession = session;
                            try {
                                session.setRepeatingRequest(
                                        compassPreviewRequestBuilder.build(),
                                        null,
                                        compassCameraHandler);
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                                disableCompassCameraPreview();
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            session.close();
                            if (getContext() != null) {
                                Toast.makeText(getContext(), "实景罗盘预览失败", Toast.LENGTH_SHORT).show();
                            }
                            disableCompassCameraPreview();
                        }
                    },
                    compassCameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            disableCompassCameraPreview();
        }
    }

    /**
     * The session is closed before the device, and the handler thread is stopped last, after the
     * objects that post to it.
     */
    private void closeCompassCameraResources() {
        if (compassCameraCaptureSession != null) {
            compassCameraCaptureSession.close();
            compassCameraCaptureSession = null;
        }
        if (compassCameraDevice != null) {
            compassCameraDevice.close();
            compassCameraDevice = null;
        }
        compassPreviewRequestBuilder = null;
        compassPreviewSize = null;
        stopCompassCameraThread();
    }

    /**
     * Picks the output size whose long-to-short ratio is closest to the view's, so orientation
     * does not matter. For a 1080x2340 view the target is 2340/1080 = 2.17; 2340x1080 matches
     * exactly, while 1920x1080 (1.78) is off by 0.39. Null or empty choices give the view size
     * with each side at least 1, and an unmeasured view gives the first choice.
     */
    private Size chooseCompassPreviewSize(Size[] choices, int viewWidth, int viewHeight) {
        if (choices == null || choices.length == 0) {
            return new Size(Math.max(viewWidth, 1), Math.max(viewHeight, 1));
        }
        if (viewWidth <= 0 || viewHeight <= 0) {
            return choices[0];
        }
        float targetRatio = (float) Math.max(viewWidth, viewHeight) / Math.min(viewWidth, viewHeight);
        Size bestSize = choices[0];
        float bestRatioDiff = Float.MAX_VALUE;
        int bestArea = 0;
        for (Size choice : choices) {
            int width = choice.getWidth();
            int height = choice.getHeight();
            // Sizes with a zero or negative side are skipped so the ratio never divides by zero.
            if (width <= 0 || height <= 0) {
                continue;
            }
            float ratio = (float) Math.max(width, height) / Math.min(width, height);
            float ratioDiff = Math.abs(ratio - targetRatio);
            int area = width * height;
            // A candidate whose ratio error is within 0.01 of the best so far still replaces it
            // when its area is larger.
            if (ratioDiff < bestRatioDiff || (Math.abs(ratioDiff - bestRatioDiff) < 0.01f && area > bestArea)) {
                bestSize = choice;
                bestRatioDiff = ratioDiff;
                bestArea = area;
            }
        }
        return bestSize;
    }

    private void configureCompassCameraTransform(int viewWidth, int viewHeight) {
        if (tv_compass_camera_preview == null
                || compassPreviewSize == null
                || viewWidth <= 0
                || viewHeight <= 0
                || getActivity() == null) {
            return;
        }
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Width and height are deliberately swapped against compassPreviewSize here, so the rect
        // is the preview buffer turned by a quarter turn.
        RectF previewRect = new RectF(0, 0, compassPreviewSize.getHeight(), compassPreviewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            previewRect.offset(centerX - previewRect.centerX(), centerY - previewRect.centerY());
            matrix.setRectToRect(viewRect, previewRect, android.graphics.Matrix.ScaleToFit.FILL);
            // Taking the larger of the two ratios makes the preview fill the whole view, cropping
            // the overflow instead of leaving bars.
            float scale = Math.max((float) viewHeight / compassPreviewSize.getHeight(),
                    (float) viewWidth / compassPreviewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // Worked example: ROTATION_90 is 1, so 90 * (1 - 2) = -90 degrees; ROTATION_270 is 3,
            // so 90 * (3 - 2) = 90 degrees.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == rotation) {
            matrix.postRotate(180, centerX, centerY);
        }
        tv_compass_camera_preview.setTransform(matrix);
    }

    /**
     * One camera thread is reused while it exists; a second call does nothing.
     */
    private void startCompassCameraThread() {
        if (compassCameraThread != null) {
            return;
        }
        compassCameraThread = new HandlerThread("CompassCameraThread");
        compassCameraThread.start();
        compassCameraHandler = new Handler(compassCameraThread.getLooper());
    }

    private class CompassModelBridge {
        @JavascriptInterface
        public void onTransformChanged(float bearing, float pitch, float scale, boolean fromGesture) {
            if (rootView == null) {
                return;
            }
            // JavascriptInterface methods are called off the main thread, so the state change is
            // posted to the view's thread. The mode is checked again inside the runnable because
            // it can change before the runnable runs.
            rootView.post(() -> {
                if (!isCompassMode || !isCompassCameraEnabled) {
                    return;
                }
                updateCompassStateFromModelGesture(bearing, pitch, scale, fromGesture);
            });
        }
    }
}
