package com.zenrera.hdearth.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.zenrera.hdearth.adapter.BroadcastHistoryAdapter;
import com.zenrera.hdearth.adapter.CityHistoryAdapter;
import com.zenrera.hdearth.entity.CityData;
import com.zenrera.hdearth.entity.CityHistoryData;
import com.zenrera.hdearth.entity.RiverData;
import com.zenrera.hdearth.entity.VrData;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.Jl1TileGate;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.SharedViewModel;
import com.zenrera.hdearth.utils.ZkTileGate;
import com.zenrera.hdearth.view.BroadcastLayoutManager;
import com.zenrera.hdearth.view.CheapMemberOfferDialogView;
import com.zenrera.hdearth.view.CustomVideoView;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.zenrera.hdearth.view.ProfessionalCompassView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.smtt.sdk.WebView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;

/**
 * Home screen fragment. It handles billboard clicks from the Cesium bridge, permission-explanation
 * results, location updates and sensor events, so the location manager and sensor manager hold a
 * reference to it while it is registered.
 */
public class HomeFragment extends Fragment implements CesiumJavaScriptInterface.OnBillboardClickListener, PermissionExplanationDialogFragment.PermissionExplanationListener, LocationListener, SensorEventListener {
    private static final String PREF_KEY_HOME_FIRST_ENTRY_DONE = "home_first_entry_done";
    private static final String PREF_KEY_HOME_NON_VIP_3D_STAGE = "home_non_vip_3d_stage";
    private static final int HOME_NON_VIP_3D_STAGE_INITIAL = 0;
    private static final int HOME_NON_VIP_3D_STAGE_TRIAL_CONSUMED = 1;
    private static final int HOME_NON_VIP_3D_STAGE_MANUAL_USED = 2;
    /**
     * 20 × 60 × 1000 = 1,200,000 ms (20 minutes). The product fits in int before it is widened to
     * long.
     */
    private static final long AD_REFRESH_INTERVAL = 20 * 60 * 1000;
    private static final float LOCATION_DUPLICATE_DISTANCE_METERS = 8f;
    /**
     * 3000 ms paired with the 8 m distance above. Both limits are kept together so two locate
     * results can be compared in space and in time.
     */
    private static final long LOCATION_DUPLICATE_SUPPRESS_WINDOW_MS = 3000L;
    /**
     * 5 × 60 × 1000 = 300,000 ms (5 minutes). The L suffix makes the arithmetic long.
     */
    private static final long LOCATION_CACHE_VALID_MS = 5 * 60 * 1000L;
    private static final long SEARCH_TERRAIN_PREVIEW_DURATION_MS = 2000L;
    private static final String DISABLED_TOKEN_REPORT_URL =
            "https://api.example/changeMap/reportDisabledToken";
    private static final String DISABLED_TOKEN_DICT_CODE_JL = "jilin1hao_token";
    private static final String DISABLED_TOKEN_DICT_CODE_ZK = "zhongkexingtu_token";
    /**
     * 2000 ms, the delay used for ZK token validation.
     */
    private static final long ZK_VALIDATE_DELAY_MS = 2000L;
    /**
     * The prefix ends in "token=", so the token is appended as the last query value. Any character
     * in it that is not URL-safe goes into the request unchanged.
     */
    private static final String ZK_VALIDATE_URL_PREFIX =
            "https://tiles3.geovisearth.com/base/v1/img/3/7/2?format=webp&tmsIds=w&token=";
    /**
     * Default latitude and longitude in decimal degrees. They are static and not final, so every
     * instance shares them and any assignment changes them for all.
     */
    private static double HOME_FIRST_ENTRY_DEFAULT_LAT = 28.5502;
    private static double HOME_FIRST_ENTRY_DEFAULT_LNG = 121.0314;
    public interface OnDataPayListener {
        void onDataPay(int returnCode, int isDataPay);
    }

    private boolean isClickVr = false;
    private boolean isVrSelected = false;
    private boolean isAudioSelected = false;
    private boolean isElevationSelected = false;
    private boolean isWeatherSelected = false;
    private boolean isLocation;
    private boolean dataReceived = false;
    private static final int REQUEST_CODE = 1;
    private int imageLayerType = 0;
    private boolean isShowDefault;
    private boolean isShowCity;
    private boolean isShowPanorCenter;
    private boolean isShowHistory;
    private boolean isShowVr;
    private boolean hasWgsMapCenter;
    private boolean hdMapEnabled;
    private boolean isShowFishing;
    private boolean isShowImageLayer;
    private boolean isShowThreeD;
    private boolean isFirstEntryThreeDTrialActive;
    private int showSignIn = 0;
    private int todaySign = 0;
    private int continuousDate = 0;
    private int ZKFlow = 1;
    private boolean isRemoveHistory;
    /**
     * Starts at 0, the same value as HOME_NON_VIP_3D_STAGE_INITIAL. Keep the two in step if the
     * constant changes.
     */
    private int nonVipThreeDStage = 0;
    private float lastKnownMapZoom = 1.0f;
    /**
     * Bound to the main looper, so the expiry runnable always runs on the UI thread, whichever
     * thread posts it.
     */
    private final Handler hdMapVipHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in one final field because Handler.removeCallbacks matches by identity. A new method
     * reference to the same method would be a different object and would not cancel a pending
     * post.
     */
    private final Runnable hdMapVipExpiryRunnable = this::syncZkHdOptimization;

    private boolean isCanClick,isDistance = true,isDistanceS = true,isDistanceT = true;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private String province,city,panorId;
    private View rootView;
    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment.
     * Construction on a thread without a looper throws.
     */
    private Handler handler = new Handler();
    private long mapZoom = 15;

    private double latitude_wgs,longitude_wgs;
    private WebView webView;
    private WebView compassModelWebView;
    private TextureView tv_compass_camera_preview;
    private TextView tv_compass_pose;
    private ProfessionalCompassView professionalCompassView;
    private WeakReference<Context> contextRef;
    private LocationManager locationManager;

    private SensorManager mSensorManager;
    private Sensor mRotationVectorSensor;
    /**
     * These arrays are final, so sensor results must be written into them in place rather than
     * replacing them.
     */
    private final float[] mRotationMatrix;
    private final float[] mAdjustedRotationMatrix;
    private final float[] mOrientationValues;
    private float mOrientation;

    private double longitude,latitude;

    private BroadcastHistoryAdapter broadcastHistoryAdapter;

    private List<VrData> listVrdata;
    private ProgressBar progressBar;


    private CityHistoryAdapter cityHistoryAdapter;
    private List<CityHistoryData> cityHistoryDataList;
    private RecyclerView recyclerView;
    private RecyclerView recyclerView_time;
    private RecyclerView recyclerView_city;
    private LinearLayout ll_fishing_button;
    private LinearLayout ll_city, ll_history, ll_choose, ll_panor, ll_vr_button,ll_layer_button,ll_discovery,ll_panor_center;
    private LinearLayout ll_topay,ll_luopan_button,ll_weather_button,ll_elevation_button,ll_bt_welfare, ll_globe, ll_hdmap, ll_overlay_button, ll_compass_button, ll_compass_style_container;
    private LinearLayout ll_compass_toolbar;
    private FrameLayout fl_compass_model_container;
    private View v_compass_horizontal, v_compass_vertical;
    private TextView tv_compass_24_mountain_entry, tv_compass_to, tv_compass_real_scene_top, tv_compass_real_scene, tv_compass_gesture_hint, tv_compass_gesture_mode_label, tv_compass_rotation_mode_label, tv_compass_tianxin_label;
    private View ll_compass_real_scene;
    private View v_compass_touch_proxy;
    private View ll_compass_gesture_mode_control;
    private View ll_compass_rotation_controls;
    private View ll_compass_rotation_mode_control;
    private View ll_compass_tianxin_control;
    private View ll_compass_reset_north;
    private View ll_compass_right_buttons;
    private ImageView iv_compass_gesture_mode_icon;
    private ImageView iv_compass_rotation_mode_icon;
    private ImageView iv_compass_tianxin_icon;
    private SeekBar compassZoomSeekBar;
    private TextView compassZoomValueView;
    private ImageButton iv_bt_welfare;
    private LinearLayout ll_capture_time,ll_cross_center,ll_time_history;
    private TextView tv_capture_time;
    private TextView tv_into_street;
    private CustomVideoView videoView;
    private ImageView iv_new, iv_new_vr, iv_new_history, iv_vr_button;
    private RelativeLayout rl_vr_button, rl_three_sixty, rl_threed, rl_compass_overlay;
    private ImageButton vr_button;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private TextView txt_bgm;
    private TextView history_bgm;
    private TextView panor_bgm;
    private LinearLayout ll_bgm_off_button;
    private ImageButton bgm_off_button;
    private TextView txt_vr;
    private TextView txt_address;
    private TextView txt_lat_lng;
    private TextView txt_elevation;
    private TextView txt_elevation_number;
    private ImageView iv_elevation_get;
    private ImageView iv_elevation_none;
    private ImageView iv_paly;
    private ImageView iv_hd;
    private View time_viewbottom;
    private ImageView iv_panor,iv_up_down,iv_threed, iv_compass_dial, iv_compass_needle, iv_compass_back, iv_three_sixty;
    private LinearLayout ll_up_down;
    private ImageView iv_new_panor, iv_topay, iv_topay_close, iv_prompt_close, iv_new_overlay;
    private LinearLayout ll_prompt, ll_prompt_click;
    private TextView txt_weather;

    private TextView txt_qualifications;
    private TextView txt_fishing,txt_air,txt_oxygen;

    private View ll_compass_needle_toggle;
    private TextView tv_needle_toggle_1;
    private TextView tv_needle_toggle_2;
    private View ll_compass_smart_read;
    private TextView tv_smart_read_1;
    private TextView tv_smart_read_2;

    private ImageButton globe_button, panor_button, image_layer_button, weather_button;
    private ImageButton elevation_button, fishing_button, history_button;
    private ImageView iv_cancel_vr;
    private ImageButton flyToCurrentLocationButton;
    private ImageButton flyToButton;

    private BottomSheetDialog smartReadDialog, compassStylePickerDialog;
    private View smartReadDialogView;

    private AlertDialog elevationDialog;

    private BroadcastLayoutManager layoutManager;

    private List<RiverData> riverDataList;

    private VrData vrData;

    private ImageView iv_back;

    private RelativeLayout ll_back;

    private LinearLayout et_search,ll_top_choose,ll_leftbottom_choose;
    private RelativeLayout rl_lefttop_choose;
    private List<CityData> cityDataList = new ArrayList<>();

    private OkHttpClient client;
    private SharedPreferencesManager spm;
    private MediaPlayer mediaPlayer;
    private List<VrData> listVrdata2;
    private double latitude_loc,longitude_loc;
    private SharedViewModel viewModel;

    /**
     * -1 means no item is selected.
     */
    private int selectedItem = -1; // 保存选中项的位置
    private String vrUrl,vrTitle;
    private Handler tHandler = new Handler();
    private final int AUTO_CLICK_INTERVAL;

    private Dialog cheapMemberDialog;

    private ActivityResultLauncher<String> requestPermissionLauncher;
    private ActivityResultLauncher<String> cameraPermissionLauncher;
    private ActivityResultLauncher<Intent> launcher;
    private boolean boolVrShow, boolVrClick;
    private Runnable autoPlayRunnable;
    private Runnable refreshAdRunnable;
    private List<VrData> processedMarkers;
    private boolean isAutoThreeSixtyEnabled;
    private boolean pendingStartAutoThreeSixtyAfterLocate;
    private boolean pendingSearchTerrainPreview;
    private boolean pendingOpenPanoramaAfterLocate;
    private int panoramaRequestGeneration;
    private int searchTerrainPreviewRequestId;
    /**
     * Uses the main looper, so the preview pay runnable runs on the UI thread.
     */
    private final Handler searchTerrainPreviewHandler = new Handler(Looper.getMainLooper());
    private Runnable searchTerrainPreviewPayRunnable;
    private Runnable startAutoThreeSixtyAfterLocateRunnable;
    private long lastLocateDispatchTimeMs;
    private double lastLocateDispatchLat;
    private double lastLocateDispatchLng;
    private long lastLocationSuccessElapsedMs;

    private double[] coordinates;
    /**
     * With 3 retries at 500 ms each, the waits add up to 1.5 s beyond the first attempt.
     */
    private static final int MAX_PAID_LAYER_TOKEN_RETRIES = 3;
    private static final long PAID_LAYER_RETRY_INTERVAL_MS = 500L;
    private int nextPaidLayerTokenRequestId;
    private int paidLayerTokenRequestId;
    private int paidLayerTokenRetryCount;
    private boolean paidLayerTokenRequestInFlight;
    private boolean internationalJilinTokenRequestInFlight;
    private int internationalJilinTokenRetryCount;
    private String currentJilin1haoToken;
    private String currentZhongkexingtuToken;
    private Jl1TileGate jl1TileGate;
    private Jl1TileGate internationalJl1TileGate;
    private Jl1TileGate zkVipJlTileGate;
    private ZkTileGate zkTileGate;
    private String lastValidatedZkToken;
    private String lastReportedDisabledJlToken;
    private String lastReportedDisabledZkToken;
    private boolean hasHandledHomeEntryFlow;
    private boolean isResolvingStreetViewLocation;
    private boolean isLocationRequestInFlight;
    /**
     * 0 equals COMPASS_ROTATION_AUTOMATIC, so a new fragment starts in automatic rotation.
     */
    private int compassRotationMode;
    private boolean isCompassTianxinLineEnabled;
    /**
     * 0 equals COMPASS_GESTURE_ROTATE_BOTH, so gestures rotate both the dial and the map until
     * changed.
     */
    private int compassManualGestureMode;
    private int compassManualGestureModeBeforeRealScene;
    private int compassGestureModeOnGestureStart;
    private boolean isCompassMode;
    private long lastCompassDialGestureAtMs;
    private boolean compassTemporarilyEnabledMapRotation;
    private float lastKnownMapBearing;
    private float compassDialManualRotation;
    private float compassGestureStartAngle;
    private float compassDialRotationOnGestureStart;
    private float compassGestureCurrentBearing;
    private float compassGestureStartDistance;
    private long compassDebugLastMoveLogAtMs;
    private int compassDialZoomProgressOnGestureStart;
    private boolean compassGestureInProgress;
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
    private OnBackPressedCallback compassBackPressedCallback;
    private CameraDevice compassCameraDevice;
    private CameraCaptureSession compassCameraCaptureSession;
    private CaptureRequest.Builder compassPreviewRequestBuilder;
    private HandlerThread compassCameraThread;
    private Handler compassCameraHandler;
    private Size compassPreviewSize;
    private String compassCameraId;
    private boolean webRendererRecoveryInProgress;
    private final SparseIntArray preservedHomeVis;
    private final SparseIntArray preservedActivityVis;
    private final TextureView.SurfaceTextureListener compassCameraSurfaceTextureListener;
    private final CameraDevice.StateCallback compassCameraStateCallback;


    /**
     * The gesture mode values 0 to 2 and the rotation values 0 to 1 are stored in plain int
     * fields. Any new value must not collide with these.
     */
    private static final int COMPASS_GESTURE_ROTATE_BOTH = 0;
    private static final int COMPASS_GESTURE_ROTATE_DIAL = 1;
    private static final int COMPASS_GESTURE_ROTATE_MAP = 2;
    private static final int COMPASS_ROTATION_AUTOMATIC = 0;
    private static final int COMPASS_ROTATION_MANUAL = 1;

    /**
     * Widths are in dp and must be scaled by display density before use as pixels. For example, 68
     * dp at density 3.0 is 204 px.
     */
    private static final int NON_VIP_VR_ENTRY_WIDTH_DP = 68;
    private static final int VIP_VR_ENTRY_WIDTH_DP = 40;

    private PopupWindow hintHDPopup, hintLocPopup;

    private int paidLayerTokenLayerType;

    private final int[] compassStyleDrawables;

    private final String[] compassStyleLabels;

    private final List<CustomCompassStyleRecord> customCompassStyleRecords;
    private final List<RemoteCompassStyleRecord> simpleCompassStyleRecords;
    private final List<RemoteCompassStyleRecord> professionalCompassStyleRecords;

    /**
     * A plain holder for a user-added compass style. Each field is null until assigned.
     */
    private static final class CustomCompassStyleRecord {
        String id;
        String label;
        String uriString;
    }

    /**
     * A plain holder for a compass style described by a remote record. The vip field defaults to
     * false.
     */
    private static final class RemoteCompassStyleRecord {
        String category;
        String id;
        String level;
        String name;
        String ringConfigJson;
        String sourceUrl;
        String themeJson;
        boolean vip;
    }

    /**
     * A disabled map token waiting in a delay queue until its deadline passes.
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
            // The deadline comes from System.nanoTime, so it is unaffected by wall-clock changes.
            // For example, a 2000 ms delay adds 2,000,000,000 ns. Only a delayMs above about 9.2 ×
            // 10^12 would overflow the multiplication.
            deadlineNs = System.nanoTime() + delayMs * 1000000L;
        }

        @Override
        public long getDelay(TimeUnit unit) {
            // The result is zero or negative once the deadline has passed, which is when
            // DelayQueue hands the item out.
            return unit.convert(deadlineNs - System.nanoTime(), TimeUnit.NANOSECONDS);
        }

        @Override
        public int compareTo(Delayed delayed) {
            // Items are ordered by remaining delay, earliest deadline first. Long.compare avoids
            // the overflow that subtracting two delays could cause.
            return Long.compare(getDelay(TimeUnit.NANOSECONDS), delayed.getDelay(TimeUnit.NANOSECONDS));
        }
    }

    private static final String PREF_KEY_COMPASS_SELECTED_STYLE = "compass_selected_style";
    private static final String PREF_KEY_COMPASS_CUSTOM_STYLES = "compass_custom_styles";
    private String selectedCompassStyleKey;
    private static final String REQUEST_FRAGMENT_CODE = "dialog_request";
    private static final int INTERNATIONAL_VIP_MEMBERSHIP_REQUEST_CODE = 1005;
    private ActivityResultLauncher<String[]> customCompassImagePickerLauncher;
    private OnDataPayListener dataPayListener;

    private CheapMemberOfferDialogView cheapMemberOfferDialogView;
    private Runnable cheapMemberDialogCountdownRunnable;
    private final Handler cheapMemberDialogHandler;

    private int imgLayer;
    private int zkCaptureTimeRequestVersion;
    private double zkCaptureTimeLongitude;
    private double zkCaptureTimeLatitude;
    private double zkCaptureTimeZoomLevel;
    private boolean zkCaptureTimeDisplayLocked;

    private int compassStylePickerMode;
    private String selectedSimpleCompassCategory;
    private String selectedProfessionalCompassCategory;

    private final Handler hintHandler;
    private Runnable hintHDAutoDismiss;
    private Runnable hintLocAutoDismiss;

    /**
     * Volatile so that a change made on one thread is seen by the worker thread without locking.
     */
    private volatile boolean disabledTokenWorkerRunning;
    private Thread disabledTokenWorkerThread;
    /**
     * A Set, so each key is present at most once at any time.
     */
    private final Set<String> disabledTokenPendingKeys;
    /**
     * take() on a DelayQueue blocks until the head item's delay reaches zero, so the worker only
     * receives expired items.
     */
    private final DelayQueue<DisabledTokenDelayItem> disabledTokenDelayQueue;
    private ExecutorService executorService;
}
