package com.zenrera.hdearth.fragment;
import android.graphics.SurfaceTexture;
import android.hardware.SensorEventListener;
import android.hardware.camera2.CameraDevice;
import android.location.LocationListener;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.TextureView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fragment that receives billboard clicks from the globe page, permission-explanation dialog
 * results, location updates and sensor events.
 */
public class HomeFragment extends Fragment implements
        CesiumJavaScriptInterface.OnBillboardClickListener,
        PermissionExplanationDialogFragment.PermissionExplanationListener,
        LocationListener, SensorEventListener {
    private CameraDevice compassCameraDevice;
    private final int AUTO_CLICK_INTERVAL;
    private double lastLocateDispatchLat;
    private double lastLocateDispatchLng;
    private double longitude_loc;
    private double latitude_loc;
    private boolean isCompassMode;
    private int compassRotationMode;
    private int compassManualGestureMode;
    private int compassManualGestureModeBeforeRealScene;
    private int compassGestureModeOnGestureStart;
    private boolean isCompassTianxinLineEnabled;
    private long lastCompassDialGestureAtMs;
    private boolean compassTemporarilyEnabledMapRotation;
    private final float[] mRotationMatrix;
    private final float[] mAdjustedRotationMatrix;
    private final float[] mOrientationValues;
    private float mOrientation;
    private float lastKnownMapBearing;
    private float compassDialManualRotation;
    private float compassGestureStartAngle;
    private float compassDialRotationOnGestureStart;
    private float compassGestureCurrentBearing;
    private float compassGestureStartDistance;
    private int compassDialZoomProgressOnGestureStart;
    private boolean compassGestureInProgress;
    private long compassDebugLastMoveLogAtMs;
    private boolean isCompassCameraEnabled;
    private float compassModelPitch;
    private float compassModelScale;
    private float compassModelScaleOnGestureStart;
    private boolean compassModelPageLoaded;
    private boolean isCompassNeedleEnabled;
    private int compassResetNorthDefaultBottomMargin;
    private int compassRightButtonsDefaultBottomMargin;
    private float lastCompassModelBridgeBearing;
    private long lastCompassModelGestureAtMs;
    private float lastCompassModelSentBearing;
    private float lastCompassModelSentPitch;
    private float lastCompassModelSentScale;
    private float lastCompassModelSentNeedleHeading;
    private int lastCompassModelSentNeedleVisible;
    private final TextureView.SurfaceTextureListener compassCameraSurfaceTextureListener;
    private final CameraDevice.StateCallback compassCameraStateCallback;
    private boolean webRendererRecoveryInProgress;
    private final SparseIntArray preservedHomeVis;
    private final SparseIntArray preservedActivityVis;
    private final int[] compassStyleDrawables;
    private final String[] compassStyleLabels;
    private final List<CustomCompassStyleRecord> customCompassStyleRecords;
    private final List<RemoteCompassStyleRecord> simpleCompassStyleRecords;
    private final List<RemoteCompassStyleRecord> professionalCompassStyleRecords;
    private String selectedCompassStyleKey;
    private int compassStylePickerMode;
    private String selectedSimpleCompassCategory;
    private String selectedProfessionalCompassCategory;
    private final Handler hintHandler;
    private final Handler cheapMemberDialogHandler;
    private int imgLayer;
    private int zkCaptureTimeRequestVersion;
    private double zkCaptureTimeLongitude;
    private double zkCaptureTimeLatitude;
    private double zkCaptureTimeZoomLevel;
    private boolean zkCaptureTimeDisplayLocked;
    private int paidLayerTokenLayerType;
    private final Set<String> disabledTokenPendingKeys;
    private final DelayQueue<DisabledTokenDelayItem> disabledTokenDelayQueue;
    private ExecutorService executorService;

    public HomeFragment() {
        AUTO_CLICK_INTERVAL = 3000;
        // NaN marks that no locate has been dispatched yet. NaN never equals any double, so test
        // it with Double.isNaN rather than ==.
        lastLocateDispatchLat = Double.NaN;
        lastLocateDispatchLng = Double.NaN;
        // This coordinate pair is repeated as the zkCaptureTime defaults below, so change both
        // together.
        longitude_loc = 116.39115672895484;
        latitude_loc = 39.90746692235956;
        isCompassMode = false;
        compassRotationMode = 1;
        compassManualGestureMode = 0;
        // -1 means no gesture mode has been saved.
        compassManualGestureModeBeforeRealScene = -1;
        compassGestureModeOnGestureStart = 0;
        isCompassTianxinLineEnabled = true;
        lastCompassDialGestureAtMs = 0L;
        compassTemporarilyEnabledMapRotation = false;
        mRotationMatrix = new float[9];
        mAdjustedRotationMatrix = new float[9];
        mOrientationValues = new float[3];
        mOrientation = 0.0F;
        lastKnownMapBearing = 0.0F;
        compassDialManualRotation = 0.0F;
        // NaN means no gesture start has been recorded.
        compassGestureStartAngle = Float.NaN;
        compassDialRotationOnGestureStart = 0.0F;
        compassGestureCurrentBearing = 0.0F;
        compassGestureStartDistance = Float.NaN;
        compassDialZoomProgressOnGestureStart = 0;
        compassGestureInProgress = false;
        compassDebugLastMoveLogAtMs = 0L;
        isCompassCameraEnabled = false;
        compassModelPitch = 45.0F;
        compassModelScale = 0.98F;
        compassModelScaleOnGestureStart = 1.0F;
        compassModelPageLoaded = false;
        isCompassNeedleEnabled = true;
        // Integer.MIN_VALUE means the default bottom margin has not been captured yet. No real
        // margin can be confused with it.
        compassResetNorthDefaultBottomMargin = Integer.MIN_VALUE;
        compassRightButtonsDefaultBottomMargin = Integer.MIN_VALUE;
        // These NaN and -1 values mean nothing has been sent yet. NaN never equals any float, so
        // the first real value always differs from them.
        lastCompassModelBridgeBearing = Float.NaN;
        lastCompassModelGestureAtMs = 0L;
        lastCompassModelSentBearing = Float.NaN;
        lastCompassModelSentPitch = Float.NaN;
        lastCompassModelSentScale = Float.NaN;
        lastCompassModelSentNeedleHeading = Float.NaN;
        lastCompassModelSentNeedleVisible = -1;
        // 实景罗盘：预览画面可用时打开相机，销毁时释放相机资源
        compassCameraSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                if (HomeFragment.this.isCompassCameraEnabled) {
                    HomeFragment.this.openCompassCameraIfReady();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                HomeFragment.this.configureCompassCameraTransform(width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                HomeFragment.this.closeCompassCameraResources();
                // Returning true lets TextureView release the SurfaceTexture itself after this
                // call.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {}
        };
        compassCameraStateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(CameraDevice device) {
                // The device is stored before the session is built, so it is available while
                // building.
                HomeFragment.this.compassCameraDevice = device;
                HomeFragment.this.createCompassCameraPreviewSession();
            }

            @Override
            public void onDisconnected(CameraDevice device) {
                device.close();
                // The field is cleared only if it still holds this device. A late callback from an
                // older device must not drop a newer one.
                if (HomeFragment.this.compassCameraDevice == device) {
                    HomeFragment.this.compassCameraDevice = null;
                }
            }

            @Override
            public void onError(CameraDevice device, int error) {
                device.close();
                if (HomeFragment.this.compassCameraDevice == device) {
                    HomeFragment.this.compassCameraDevice = null;
                }
                // getContext() is null once the fragment is detached, and a Toast needs a context.
                if (HomeFragment.this.getContext() != null) {
                    Toast.makeText(HomeFragment.this.getContext(), "\u5b9e\u666f\u7f57\u76d8\u5f00\u542f\u5931\u8d25",
                            Toast.LENGTH_SHORT).show();
                }
                HomeFragment.this.disableCompassCameraPreview();
            }
        };
        webRendererRecoveryInProgress = false;
        preservedHomeVis = new SparseIntArray();
        preservedActivityVis = new SparseIntArray();
        // The drawables and labels are parallel arrays indexed by system style. Keep both at the
        // same length and order, five entries each.
        compassStyleDrawables = new int[]{R.drawable.compass, R.drawable.compass1, R.drawable.compass2,
                R.drawable.compass3, R.drawable.compass4};
        compassStyleLabels = new String[]{"\u4e8c\u5341\u56db\u5c71(\u9634)", "\u5e38\u7528\u7f57\u76d8",
                "\u4e09\u5408\u7f57\u76d8(\u767d)", "\u4e09\u5143\u7f57\u76d8(\u91d1)",
                "\u7efc\u5408\u7f57\u76d8(\u767d)"};
        customCompassStyleRecords = new ArrayList<>();
        simpleCompassStyleRecords = new ArrayList<>();
        professionalCompassStyleRecords = new ArrayList<>();
        // This defaults to the first system style. It runs in the constructor, before attach, so
        // it cannot rely on a context.
        selectedCompassStyleKey = buildSystemCompassStyleKey(0);
        compassStylePickerMode = 0;
        selectedSimpleCompassCategory = "";
        selectedProfessionalCompassCategory = "";
        // The no-argument Handler binds to the constructing thread's looper and throws if that
        // thread has none. The handler below is pinned to the main looper explicitly.
        hintHandler = new Handler();
        cheapMemberDialogHandler = new Handler(Looper.getMainLooper());
        imgLayer = 0;
        zkCaptureTimeRequestVersion = 0;
        zkCaptureTimeLongitude = 116.39115672895484;
        zkCaptureTimeLatitude = 39.90746692235956;
        zkCaptureTimeZoomLevel = 15.0;
        zkCaptureTimeDisplayLocked = false;
        paidLayerTokenLayerType = -1;
        // Only single calls on the wrapped set are synchronized, so iterating it needs a manual
        // lock on the set. LinkedHashSet keeps insertion order and ignores duplicate keys.
        disabledTokenPendingKeys = Collections.synchronizedSet(new LinkedHashSet<>());
        // The DelayQueue hands out an item only after its delay has expired.
        disabledTokenDelayQueue = new DelayQueue<>();
        // The pool has one thread per available processor, and there is always at least one.
        executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }
}
