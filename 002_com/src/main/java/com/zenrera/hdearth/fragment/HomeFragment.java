package com.zenrera.hdearth.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.AbroadStreetViewActivity;
import com.zenrera.hdearth.activity.Compass24MountainActivity;
import com.zenrera.hdearth.activity.CompassActivity;
import com.zenrera.hdearth.activity.DiscoverActivity;
import com.zenrera.hdearth.activity.GlobeActivity;
import com.zenrera.hdearth.activity.HistoryImageActivity;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.activity.PanoramaActivity;
import com.zenrera.hdearth.activity.SearchActivity;
import com.zenrera.hdearth.activity.TianyanActivity;
import com.zenrera.hdearth.activity.WebViewActivity;
import com.zenrera.hdearth.adapter.BroadcastHistoryAdapter;
import com.zenrera.hdearth.adapter.CityHistoryAdapter;
import com.zenrera.hdearth.adapter.RecordAdapter;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.AdConfigData;
import com.zenrera.hdearth.entity.CityData;
import com.zenrera.hdearth.entity.CityHistoryData;
import com.zenrera.hdearth.entity.LayerInfo;
import com.zenrera.hdearth.entity.MembershipData;
import com.zenrera.hdearth.entity.RecordData;
import com.zenrera.hdearth.entity.RiverData;
import com.zenrera.hdearth.entity.SignData;
import com.zenrera.hdearth.entity.TokenData;
import com.zenrera.hdearth.entity.UserData;
import com.zenrera.hdearth.entity.VrData;
import com.zenrera.hdearth.entity.ZkTokenData;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.BaiduMapNavigationUtils;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.ChinaBoundaryUtils;
import com.zenrera.hdearth.utils.CompassLogicUtility;
import com.zenrera.hdearth.utils.DpUtil;
import com.zenrera.hdearth.utils.ElevationAtmosphereCalculator;
import com.zenrera.hdearth.utils.EventUploadManager;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.Jl1TileGate;
import com.zenrera.hdearth.utils.NavigationUtils;
import com.zenrera.hdearth.utils.NetworkUtils;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.SharedViewModel;
import com.zenrera.hdearth.utils.TdtTokens;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.utils.VariableWrapper;
import com.zenrera.hdearth.utils.ZkTileGate;
import com.zenrera.hdearth.utils.ZkTileRateLimiter;
import com.zenrera.hdearth.view.BroadcastLayoutManager;
import com.zenrera.hdearth.view.CheapMemberOfferDialogView;
import com.zenrera.hdearth.view.CustomPermissionDialogFragment;
import com.zenrera.hdearth.view.CustomVideoView;
import com.zenrera.hdearth.view.DanMuView;
import com.zenrera.hdearth.view.InfoCardDialogFragment;
import com.zenrera.hdearth.view.MapSwitchBottomSheet;
import com.zenrera.hdearth.view.OverlayDataBottomSheet;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.zenrera.hdearth.view.ProfessionalCompassView;
import com.zenrera.hdearth.view.SignInDialogFragment;
import com.zenrera.hdearth.view.WeatherBottomSheet;
import com.zenrera.hdearth.view.WorldNaturalHeritageDialogFragment;
import com.bumptech.glide.Glide;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
    //是否显示街景预览
    private boolean isShowPanorCenter;
    //时序开启时判断用户经纬度 判断是否离开时序区域
    private boolean isShowHistory;
    //是否首次进入展示VR
    private boolean isShowVr;
    //是否已获取WGS84地图中心
    private boolean hasWgsMapCenter;
    private boolean hdMapEnabled;
    private boolean isShowFishing;
    private boolean isShowImageLayer;
    //开启倾斜视图
    private boolean isShowThreeD;
    private boolean isFirstEntryThreeDTrialActive;
    private int showSignIn = 0;
    private int todaySign = 0;
    private int continuousDate = 0;
    private int ZKFlow = 1;
    //是否正在删除退出历史影像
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

    //是否可以点击历史影像
    private boolean isCanClick,isDistance = true,isDistanceS = true,isDistanceT = true;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private String province,city,panorId;
    private View rootView;
    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment.
     * Construction on a thread without a looper throws.
     */
    private Handler handler = new Handler();
    //地图放大倍数
    /**
     * Starts at 15, so until something lowers it, loadCityData takes the zoom-8-or-above branches.
     */
    private long mapZoom = 15;

    //WGS84坐标经纬度
    /**
     * The WGS-84 point of the current selection. It is converted to GCJ-02 or BD-09 only when
     * navigation starts.
     */
    private double latitude_wgs,longitude_wgs;
    private WebView webView;
    private WebView compassModelWebView;
    private TextureView tv_compass_camera_preview;
    private TextView tv_compass_pose;
    private ProfessionalCompassView professionalCompassView;
    private WeakReference<Context> contextRef;
    private LocationManager locationManager;
    private LocationListener singleLocationListener;

    private SensorManager mSensorManager;
    private Sensor mRotationVectorSensor;
    // 方向传感器
    /**
     * These arrays are final, so sensor results must be written into them in place rather than
     * replacing them.
     */
    private final float[] mRotationMatrix;
    private final float[] mAdjustedRotationMatrix;
    // [Azimuth, Pitch, Roll]
    private final float[] mOrientationValues;
    // 方向角
    private float mOrientation;

    //百度街景查询使用的经纬度
    private double longitude,latitude;

    //列表适配器
    private BroadcastHistoryAdapter broadcastHistoryAdapter;

    //VR标识数据
    private List<VrData> listVrdata;
    private ProgressBar progressBar;


    private CityHistoryAdapter cityHistoryAdapter;
    //历史时序数据
    private List<CityHistoryData> cityHistoryDataList;
    private RecyclerView recyclerView;
    //历史时序列表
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
    //时序滑动条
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
    //播放按钮、街景预览图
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

    //布局管理
    private BroadcastLayoutManager layoutManager;

    private List<RiverData> riverDataList;

    private VrData vrData;

    private ImageView iv_back;

    private RelativeLayout ll_back;

    private LinearLayout et_search,ll_top_choose,ll_leftbottom_choose;
    private RelativeLayout rl_lefttop_choose;
    /**
     * Filled lazily by loadCityData or loadCityData2, whichever runs first, and reused on every
     * later call. Entry order matters because the first name match wins.
     */
    private List<CityData> cityDataList = new ArrayList<>();

    private OkHttpClient client;
    private SharedPreferencesManager spm;
    private MediaPlayer mediaPlayer;
    private List<VrData> listVrdata2;
    // 当前经纬度
    /**
     * The _loc pair feeds the fresh-location shortcut. The _wgs pair also feeds geocoding and the
     * history fallback, and is the only pair the fixed fallback overwrites.
     */
    private double latitude_loc,longitude_loc;
    private SharedViewModel viewModel;

    //播放时选中项
    /**
     * -1 means no item is selected. A grid click resets it to this value.
     */
    private int selectedItem = -1; // 保存选中项的位置
    //VR页面地址
    //VR页面标题
    private String vrUrl,vrTitle;
    //定时器，用于自动切换
    private Handler tHandler = new Handler();
    private final int AUTO_CLICK_INTERVAL;

    private Dialog cheapMemberDialog;

    private ActivityResultLauncher<String> requestPermissionLauncher;
    private ActivityResultLauncher<String> cameraPermissionLauncher;
    private ActivityResultLauncher<Intent> launcher;
    //是否点击了VR标识
    private boolean boolVrShow, boolVrClick;
    //自动切换项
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

    //历史时序数据, 包含一个区域范围信息
    private double[] coordinates;
    /**
     * With 3 retries at 500 ms each, the waits add up to 1.5 s beyond the first attempt.
     */
    private static final int MAX_PAID_LAYER_TOKEN_RETRIES = 3;
    private static final long PAID_LAYER_RETRY_INTERVAL_MS = 500L;
    /**
     * Only ever increases; paidLayerTokenRequestId holds the value handed to the newest request.
     */
    private int nextPaidLayerTokenRequestId;
    private int paidLayerTokenRequestId;
    private int paidLayerTokenRetryCount;
    private boolean paidLayerTokenRequestInFlight;
    private boolean internationalJilinTokenRequestInFlight;
    private int internationalJilinTokenRetryCount;
    private String currentJilin1haoToken;
    private String currentZhongkexingtuToken;
    private Jl1TileGate jl1TileGate;
    // 国际版 吉林1号授权门闸
    private Jl1TileGate internationalJl1TileGate;
    private Jl1TileGate zkVipJlTileGate;
    private ZkTileGate zkTileGate;
    private String lastValidatedZkToken;
    private String lastReportedDisabledJlToken;
    private String lastReportedDisabledZkToken;
    private boolean hasHandledHomeEntryFlow;
    private boolean isResolvingStreetViewLocation;
    /**
     * This flag prevents overlapping system location requests; every exit path of
     * startLocationUpdates clears it.
     */
    private boolean isLocationRequestInFlight;
    /**
     * 0 equals COMPASS_ROTATION_AUTOMATIC, so a new fragment starts in automatic rotation.
     *
     * 0 is automatic rotation from the sensor and 1 is manual rotation.
     *
     * 0 means automatic rotation; any other value lets model gestures drive the dial bearing.
     */
    private int compassRotationMode;
    private boolean isCompassTianxinLineEnabled;
    /**
     * 0 equals COMPASS_GESTURE_ROTATE_BOTH, so gestures rotate both the dial and the map until
     * changed.
     *
     * Indexes the three gesture labels and hints, so it must be 0, 1 or 2.
     */
    private int compassManualGestureMode;
    private int compassManualGestureModeBeforeRealScene;
    private int compassGestureModeOnGestureStart;
    // 标记当前是否处于指南针模式
    private boolean isCompassMode;
    private long lastCompassDialGestureAtMs;
    private boolean compassTemporarilyEnabledMapRotation;
    private float lastKnownMapBearing;
    /**
     * Degrees shared by the image dial and the professional view. Values set from the sensor are
     * in [0, 360).
     */
    private float compassDialManualRotation;
    private float compassGestureStartAngle;
    private float compassDialRotationOnGestureStart;
    private float compassGestureCurrentBearing;
    private float compassGestureStartDistance;
    private long compassDebugLastMoveLogAtMs;
    private int compassDialZoomProgressOnGestureStart;
    private boolean compassGestureInProgress;
    // 指南针模式下相机是否开启
    private boolean isCompassCameraEnabled;
    private float compassModelPitch;
    private float compassModelScale;
    private float compassModelScaleOnGestureStart;
    private boolean compassModelPageLoaded;
    private boolean isCompassNeedleEnabled;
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
    private OnBackPressedCallback compassBackPressedCallback;
    private CameraDevice compassCameraDevice;
    private CameraCaptureSession compassCameraCaptureSession;
    private CaptureRequest.Builder compassPreviewRequestBuilder;
    private HandlerThread compassCameraThread;
    private Handler compassCameraHandler;
    private Size compassPreviewSize;
    private String compassCameraId;
    private boolean webRendererRecoveryInProgress;
    /**
     * Visibility of home views, keyed by view id, saved when compass mode hides them. It is
     * cleared after they are restored.
     */
    private final SparseIntArray preservedHomeVis;
    /**
     * Same as preservedHomeVis, but for views owned by the hosting activity.
     */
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

    /**
     * Index 0 is the fallback dial image everywhere, so this array must not be empty.
     */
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

    // 当前影像图层key
    private int imgLayer;
    /**
     * Counter for zk capture-time requests. It is incremented when the view is destroyed.
     */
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        spm = new SharedPreferencesManager(getContext());

        loadThreeDTrialState();
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // 如果旋转向量传感器不可用，尝试使用TYPE_GEOMAGNETIC_ROTATION_VECTOR
        if (mRotationVectorSensor == null) {
            mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
        }

        client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS) // 设置连接超时时间为 30 秒
                .readTimeout(30, TimeUnit.SECONDS) // 设置读取超时时间为 30 秒
                .writeTimeout(30, TimeUnit.SECONDS) // 设置写入超时时间为 30 秒
                .build();

        loadZKSginCode();
        loadZKFreeSginCode();

        webView = rootView.findViewById(R.id.webView);
        webView.setBackgroundColor(Color.BLACK);

        progressBar = rootView.findViewById(R.id.progressBar);

        time_viewbottom = rootView.findViewById(R.id.time_viewbottom);

        iv_bt_welfare = rootView.findViewById(R.id.iv_bt_welfare);
        ll_bt_welfare = rootView.findViewById(R.id.ll_bt_welfare);
        ll_prompt = rootView.findViewById(R.id.ll_prompt);
        ll_prompt_click = rootView.findViewById(R.id.ll_prompt_click);

        globe_button = rootView.findViewById(R.id.globe_button);
        iv_prompt_close = rootView.findViewById(R.id.iv_prompt_close);
        iv_new = rootView.findViewById(R.id.iv_new);
        iv_new_vr = rootView.findViewById(R.id.iv_new_vr);
        ll_choose = rootView.findViewById(R.id.ll_choose);
        ll_topay = rootView.findViewById(R.id.ll_topay);
        ll_globe = rootView.findViewById(R.id.ll_globe);

        ll_fishing_button = rootView.findViewById(R.id.ll_fishing_button);
        fishing_button = rootView.findViewById(R.id.fishing_button);
        txt_fishing = rootView.findViewById(R.id.txt_fishing);

        iv_hd = rootView.findViewById(R.id.iv_hd);
        ll_capture_time = rootView.findViewById(R.id.ll_capture_time);
        tv_capture_time = rootView.findViewById(R.id.tv_capture_time);
        ll_capture_time.setOnClickListener(v -> onZkCaptureTimeClick());
        tv_into_street = rootView.findViewById(R.id.tv_into_street);

        ll_layer_button = rootView.findViewById(R.id.ll_layer_button);

        ll_vr_button = rootView.findViewById(R.id.ll_vr_button);

        ll_hdmap = rootView.findViewById(R.id.ll_hdmap);
        updateHdMapEntryVisibility();

        ll_bgm_off_button = rootView.findViewById(R.id.ll_bgm_off_button);
        ll_elevation_button = rootView.findViewById(R.id.ll_elevation_button);
        ll_weather_button = rootView.findViewById(R.id.ll_weather_button);

        rootView.findViewById(R.id.ll_tianyan).setOnClickListener(v -> {
            dismissTransientHints(true);
            startActivity(new Intent(requireContext(), TianyanActivity.class));
        });
        ll_compass_button = rootView.findViewById(R.id.ll_compass_button);

        rl_lefttop_choose = rootView.findViewById(R.id.rl_lefttop_choose);
        ll_leftbottom_choose = rootView.findViewById(R.id.ll_leftbottom_choose);
        ll_overlay_button = rootView.findViewById(R.id.ll_overlay_button);

        ll_top_choose = rootView.findViewById(R.id.ll_top_choose);
        ll_discovery = rootView.findViewById(R.id.ll_discovery);
        ll_discovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DiscoverActivity.class);
                startActivity(intent);
            }
        });
        ll_hdmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Membership2Activity.class);
                startActivity(intent);
            }
        });
        ll_panor = rootView.findViewById(R.id.ll_panor);
        ll_panor_center = rootView.findViewById(R.id.ll_panor_center);

        iv_panor = rootView.findViewById(R.id.iv_panor);
        panor_button = rootView.findViewById(R.id.panor_button);
        iv_new_panor = rootView.findViewById(R.id.iv_new_panor);
        panor_bgm = rootView.findViewById(R.id.panor_bgm);
        rl_three_sixty = rootView.findViewById(R.id.rl_three_sixty);
        iv_three_sixty = rootView.findViewById(R.id.iv_three_sixty);
        updateThreeSixtyButtonState();

        ll_back = rootView.findViewById(R.id.ll_back);
        ll_up_down = rootView.findViewById(R.id.ll_up_down);
        iv_back = rootView.findViewById(R.id.iv_back);
        iv_up_down = rootView.findViewById(R.id.iv_up_down);
        iv_paly = rootView.findViewById(R.id.iv_paly);
        history_button = rootView.findViewById(R.id.history_button);
        iv_new_history = rootView.findViewById(R.id.iv_new_history);
        iv_new_overlay = rootView.findViewById(R.id.iv_new_overlay);
        history_bgm = rootView.findViewById(R.id.history_bgm);
        ll_history = rootView.findViewById(R.id.ll_history);
        ll_time_history = rootView.findViewById(R.id.ll_time_history);
        ll_city = rootView.findViewById(R.id.ll_city);

        recyclerView_city = rootView.findViewById(R.id.recyclerView_city);
        recyclerView_time = rootView.findViewById(R.id.recyclerView_time);
        iv_vr_button = rootView.findViewById(R.id.iv_vr_button);
        rl_vr_button = rootView.findViewById(R.id.rl_vr_button);
        iv_cancel_vr = rootView.findViewById(R.id.iv_cancel_vr);
        updateVrEntryIcon();
        ll_luopan_button = rootView.findViewById(R.id.ll_luopan_button);
        ll_luopan_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTransientHints(true);
                toggleCompassMode();
            }
        });
        rl_compass_overlay = rootView.findViewById(R.id.rl_compass_overlay);
        ll_compass_toolbar = rootView.findViewById(R.id.ll_compass_toolbar);
        ll_compass_style_container = rootView.findViewById(R.id.ll_compass_style_container);
        iv_compass_dial = rootView.findViewById(R.id.iv_compass_dial);
        professionalCompassView = rootView.findViewById(R.id.v_compass_professional_dial);
        iv_compass_needle = rootView.findViewById(R.id.iv_compass_needle);
        iv_compass_back = rootView.findViewById(R.id.iv_compass_back);
        tv_compass_24_mountain_entry = rootView.findViewById(R.id.tv_compass_24_mountain_entry);
        tv_compass_pose = rootView.findViewById(R.id.tv_compass_pose);
        tv_compass_to = rootView.findViewById(R.id.tv_compass_to);
        ll_compass_rotation_controls = rootView.findViewById(R.id.ll_compass_rotation_controls);
        ll_compass_tianxin_control = rootView.findViewById(R.id.ll_compass_tianxin_control);
        ll_compass_rotation_mode_control = rootView.findViewById(R.id.ll_compass_rotation_mode_control);
        ll_compass_gesture_mode_control = rootView.findViewById(R.id.ll_compass_gesture_mode_control);
        iv_compass_tianxin_icon = rootView.findViewById(R.id.iv_compass_tianxin_icon);
        iv_compass_rotation_mode_icon = rootView.findViewById(R.id.iv_compass_rotation_mode_icon);
        iv_compass_gesture_mode_icon = rootView.findViewById(R.id.iv_compass_gesture_mode_icon);
        tv_compass_tianxin_label = rootView.findViewById(R.id.tv_compass_tianxin_label);
        tv_compass_rotation_mode_label = rootView.findViewById(R.id.tv_compass_rotation_mode_label);
        tv_compass_gesture_mode_label = rootView.findViewById(R.id.tv_compass_gesture_mode_label);
        tv_compass_gesture_hint = rootView.findViewById(R.id.tv_compass_gesture_hint);
        v_compass_vertical = rootView.findViewById(R.id.v_compass_vertical);
        v_compass_horizontal = rootView.findViewById(R.id.v_compass_horizontal);
        ll_compass_smart_read = rootView.findViewById(R.id.ll_compass_smart_read);
        ll_compass_needle_toggle = rootView.findViewById(R.id.ll_compass_needle_toggle);
        ll_compass_right_buttons = rootView.findViewById(R.id.ll_compass_right_buttons);
        ll_compass_real_scene = rootView.findViewById(R.id.ll_compass_real_scene);
        ll_compass_reset_north = rootView.findViewById(R.id.ll_compass_reset_north);
        v_compass_touch_proxy = rootView.findViewById(R.id.v_compass_touch_proxy);
        tv_compass_camera_preview = rootView.findViewById(R.id.tv_compass_camera_preview);
        fl_compass_model_container = rootView.findViewById(R.id.fl_compass_model_container);
        tv_smart_read_1 = rootView.findViewById(R.id.tv_smart_read_1);
        tv_smart_read_2 = rootView.findViewById(R.id.tv_smart_read_2);
        tv_needle_toggle_1 = rootView.findViewById(R.id.tv_needle_toggle_1);
        tv_needle_toggle_2 = rootView.findViewById(R.id.tv_needle_toggle_2);
        tv_compass_real_scene_top = rootView.findViewById(R.id.tv_compass_real_scene_top);
        tv_compass_real_scene = rootView.findViewById(R.id.tv_compass_real_scene);

        tv_smart_read_1.setTextColor(Color.parseColor("#333333"));
        tv_smart_read_2.setTextColor(Color.parseColor("#333333"));
        tv_needle_toggle_1.setTextColor(Color.parseColor("#2487FF"));
        tv_needle_toggle_2.setTextColor(Color.parseColor("#2487FF"));

        bindCompassRotationControls();
        bindCompassGestureProxy();
        iv_compass_back.setOnClickListener(v -> {
            if (!isCompassMode) {
                return;
            }
            toggleCompassMode();
        });
        if (tv_compass_24_mountain_entry != null) {
            tv_compass_24_mountain_entry.setOnClickListener(v -> {
                if (spm.getUserInfo().isVip()) {
                    openCompass24MountainPage();
                } else {
                    startActivity(new Intent(getContext(), Membership2Activity.class));
                }
            });

        }
        ll_compass_needle_toggle.setOnClickListener(v -> {
            if (iv_compass_needle == null) {
                return;
            }
            boolean hideNeedle = iv_compass_needle.getVisibility() == View.VISIBLE;
            isCompassNeedleEnabled = !hideNeedle;
            syncCompassNeedlePresentation();

            int needleToggleColor = Color.parseColor(hideNeedle ? "#333333" : "#2487FF");
            tv_needle_toggle_1.setTextColor(needleToggleColor);
            tv_needle_toggle_2.setTextColor(needleToggleColor);
        });
        if (iv_compass_needle != null) {
            isCompassNeedleEnabled = iv_compass_needle.getVisibility() == View.VISIBLE;
            syncCompassNeedlePresentation();
        }
        if (tv_compass_camera_preview != null) {
            tv_compass_camera_preview.setSurfaceTextureListener(compassCameraSurfaceTextureListener);
        }
        ensureCompassModelWebView();
        if (ll_compass_real_scene != null) {
            ll_compass_real_scene.setOnClickListener(v -> {
                if (spm.getUserInfo().isVip()) {
                    toggleCompassCameraPreview();
                } else {
                    startActivity(new Intent(getContext(), Membership2Activity.class));
                }
            });
        }
        if (ll_compass_reset_north != null) {
            ll_compass_reset_north.setOnClickListener(v -> resetCompassAndMapNorth());
        }
        updateCompassRealSceneButtonState();
        ll_compass_smart_read.setOnClickListener(v -> {
            showSmartReadDialog();
            tv_smart_read_1.setTextColor(Color.parseColor("#2487FF"));
            tv_smart_read_2.setTextColor(Color.parseColor("#2487FF"));
        });
        bindCompassToolbar(rootView);
        ll_compass_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTransientHints(true);

                Intent intent = new Intent(getContext(), CompassActivity.class);
                intent.putExtra("lng",longitude_loc);
                intent.putExtra("lat",latitude_loc);
                startActivity(intent);
            }
        });

        ll_overlay_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismissTransientHints(true);
                    iv_new_overlay.setVisibility(View.GONE);
                    // 创建BottomSheetFragment实例
                    OverlayDataBottomSheet bottomSheetFragment = new OverlayDataBottomSheet();
                    // 显示BottomSheetFragment
                    bottomSheetFragment.show(requireActivity().getSupportFragmentManager(), "overlayDataBottomSheet");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ll_fishing_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTransientHints(true);
                isShowFishing = !isShowFishing;
                if (isShowFishing) {
                    ShowAdManager.showInterstitialAD(spm, getContext(), getActivity(), "Fishing", new VariableWrapper(GlobalConstants.isFishingShowAD), "isFishingShowAD");
                    fishing_button.setImageResource(R.drawable.icon_fishing_sel);
                    txt_fishing.setTextColor(Color.parseColor("#2979ff"));
                    getRiverJsonData(longitude_loc, latitude_loc);
                    flyToMapZoom(12, latitude_loc, longitude_loc);
                } else {
                    fishing_button.setImageResource(R.drawable.icon_fishing_un);
                    txt_fishing.setTextColor(Color.parseColor("#ffffff"));
                    clearRiverMarkers();
                }
            }
        });

        ll_history.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeHintHD();
                if(!isCanClick){
                    return;
                }
                clearVr();//关闭VR模式
                closeElevationDialog();//关闭高程
                if (spm.getUserInfo().isVip() == false){
                    if (GlobalConstants.isShowPayDialog){
                        GlobalConstants.isShowPayDialog = false;
                        PayDialogFragment fragment = PayDialogFragment.newInstance();
                        fragment.show(getActivity().getSupportFragmentManager(), "pay_dialog");
                    }else {
                        Intent intent = new Intent(getContext(), Membership2Activity.class);
                        intent.putExtra("showindex", 3);
                        startActivity(intent);
                    }
                    return;
                }
                openHistoryImageAtMapCenter();
            }
        });

        rl_threed = rootView.findViewById(R.id.rl_threed);
        iv_threed = rootView.findViewById(R.id.iv_threed);
        rl_threed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTransientHints(true);
                handleThreeDButtonClick();
            }
        });
        rl_three_sixty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTransientHints(true);
                boolean shouldEnable = !isAutoThreeSixtyEnabled;
                setAutoThreeSixtyEnabled(shouldEnable);
                if (!shouldEnable) {
                    resetMapOrientation();
                }
            }
        });
        ll_panor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissTransientHints(true);
                iv_new_panor.setVisibility(View.GONE);
                if (!isShowPanorCenter) {
                    ShowAdManager.showInterstitialAD(spm, getContext(), getActivity(), "Panorama", new VariableWrapper(GlobalConstants.isPanoramaShowAd), "isPanoramaShowAd");
                    openPanoramaInternal();
                } else {
                    clearPanrama();
                }
            }
        });
        ll_panor_center.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Context context = getContext();
                SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("hasIntoStreet", true).apply();
                tv_into_street.setVisibility(View.GONE);
                if (!spm.getUserInfo().isVip()) {
                    Intent intent = new Intent(getContext(), Membership2Activity.class);
                    intent.putExtra("showindex", 1);
                    startActivity(intent);
                    return;
                }
                openStreetViewAtCurrentLocation();
            }
        });

        txt_qualifications = rootView.findViewById(R.id.txt_qualifications);
        String currentChannel = ToolUtils.getChannel(getContext());
        if (currentChannel.equals("huawei") && GlobalConstants.EXAMINE_STATUS){
            txt_qualifications.setText("©华为软件技术有限公司-GS(2025)2036号");
        }else {
            txt_qualifications.setText("©中科星图数字地球合肥有限公司-GS(2024)1491号-甲湾资字34100640");
        }

        loadMineData();
        loadVrData();
        loadZKFlow();
        loadSigninData();
        setupWebView();

        ll_globe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTransientHints(true);
                startActivity(new Intent(getContext(), GlobeActivity.class));
            }
        });

        ll_bt_welfare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMissionDialog();
            }
        });

        iv_prompt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_prompt.setVisibility(View.GONE);
            }
        });

        ll_prompt_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPermissionDialog();
            }
        });

        flyToCurrentLocationButton = rootView.findViewById(R.id.flyToCurrentLocationButton);
        flyToCurrentLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissTransientHints(true);
                clearVr();
                flyToPosition(v);
                mapZoom = 0;
            }
        });
        zoomOutButton = rootView.findViewById(R.id.zoomOutButton);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                zoomOut(v);
            }
        });
        zoomInButton = rootView.findViewById(R.id.zoomInButton);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                zoomIn(v);
            }
        });
        flyToButton = rootView.findViewById(R.id.flyToButton);
        flyToButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeHintLoc();
                if (checkLocationPermission()) {
                    startLocationUpdates(true);
                } else {
                    showPermissionDialog();
                }
            }
        });
        image_layer_button = rootView.findViewById(R.id.image_layer_button);
        ll_layer_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissTransientHints(true);
                // 显示插屏广告
                ShowAdManager.showInterstitialAD(spm, getContext(), getActivity(), "SelectLayer", new VariableWrapper(GlobalConstants.isSelectLayerShowAD), "isSelectLayerShowAD");
                // 显示地图切换面板
                MapSwitchBottomSheet bottomSheetFragment = new MapSwitchBottomSheet();
                bottomSheetFragment.show(requireActivity().getSupportFragmentManager(), "MapSwitchBottomSheet");

            }
        });

        txt_vr = rootView.findViewById(R.id.vr_txt);
        txt_bgm = rootView.findViewById(R.id.vr_bgm);
        vr_button = rootView.findViewById(R.id.vr_button);
        ll_vr_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vr_id;
                if (isVrSelected) {
                    clearVr();
                } else {
                    vr_id = spm.getAdConfig().getVr_id();
                    System.out.println("vr_id : " + vr_id);
                    iv_new_vr.setVisibility(View.GONE);
                    clearPanrama();
                    vr_button.setImageResource(R.drawable.ic_vr_on);
                    txt_vr.setTextColor(Color.parseColor("#3477FB"));
                    isVrSelected = true;
                    if (vr_id == 0) {
                        flyToMapZoom(4, latitude_wgs, longitude_wgs);
                        loadGeoJsonData();
                    } else if (vr_id == 1) {
                        progressBar.setVisibility(View.VISIBLE);
                        SharedPreferences preferences = getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                        boolean shown = preferences.getBoolean("vr_tip_shown", false);
                        if (!shown) {
                            showVrTipDialog();
                        }
                        boolVrShow = true;
                        flyToMapZoom(4, latitude_wgs, longitude_wgs);
                        initVrMarkers();
                    }
                }
            }
        });

        rl_vr_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int vr_id;
                if (isVrSelected) {
                    clearVr();
                } else {
                    isShowVr = true;
                    vr_id = spm.getAdConfig().getVr_id();
                    System.out.println("vr_id : " + vr_id);
                    iv_cancel_vr.setVisibility(View.VISIBLE);
                    clearPanrama();
                    vr_button.setImageResource(R.drawable.ic_vr_on);
                    txt_vr.setTextColor(Color.parseColor("#3477FB"));
                    isVrSelected = true;
                    if (vr_id == 0) {
                        flyToMapZoom(4, latitude_wgs, longitude_wgs);
                        loadGeoJsonData();
                    } else if (vr_id == 1) {
                        progressBar.setVisibility(View.VISIBLE);
                        if (spm.getUserInfo().isVip()){
                            SharedPreferences preferences = getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
                            boolean shown = preferences.getBoolean("vr_tip_shown", false);
                            if (!shown) {
                                showVrTipDialog();
                            }
                        }

                        boolVrShow = true;
                        flyToMapZoom(4, latitude_wgs, longitude_wgs);
                        initVrMarkers();
                    }
                }
            }
        });

        bgm_off_button = rootView.findViewById(R.id.bgm_off_button);
        ll_bgm_off_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAudioSelected) {
                    bgm_off_button.setImageResource(R.drawable.ic_bgm_off);
                    txt_bgm.setTextColor(Color.parseColor("#ffffff"));
                    stopMusic();
                    isAudioSelected = false;
                } else {
                    bgm_off_button.setImageResource(R.drawable.ic_bgm_on);
                    txt_bgm.setTextColor(Color.parseColor("#3477FB"));
                    playMusic();
                    isAudioSelected = true;
                }
            }
        });

        ll_cross_center = rootView.findViewById(R.id.ll_cross_center);
        txt_elevation = rootView.findViewById(R.id.txt_elevation);
        elevation_button = rootView.findViewById(R.id.elevation_button);
        ll_elevation_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isElevationSelected) {
                    closeElevationDialog();
                } else {
                    ShowAdManager.showInterstitialAD(spm, getContext(), getActivity(), "Elevation", new VariableWrapper(GlobalConstants.isElevationShowAD), "isElevationShowAD");
                    elevation_button.setImageResource(R.drawable.ic_elevation_on);
                    txt_elevation.setTextColor(Color.parseColor("#3477FB"));
                    showElevationDialog();
                    isElevationSelected = true;
                }
            }
        });
        weather_button = rootView.findViewById(R.id.weather_button);
        txt_weather = rootView.findViewById(R.id.txt_weather);
        ll_weather_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTransientHints(true);
                ShowAdManager.showInterstitialAD(spm, getContext(), getActivity(), "WeatherReport", new VariableWrapper(GlobalConstants.isWeatherReportShowAD), "isWeatherReportShowAD");
                loadZKSginCode();
                try {
                    // 创建BottomSheetFragment实例
                    WeatherBottomSheet bottomSheetFragment = new WeatherBottomSheet(getContext(), longitude_wgs, latitude_wgs);
                    // 显示BottomSheetFragment
                    bottomSheetFragment.show(requireActivity().getSupportFragmentManager(), "weatherBottomSheet");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        iv_topay = rootView.findViewById(R.id.iv_topay);
        iv_topay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 首先检查是否登录和VIP状态
                if (spm != null && spm.getUserInfo() != null && spm.getUserInfo().isVip()) {
                    // 已登录且为VIP，隐藏按钮
                    updateTopayVisibility();
                } else {
                    // 未登录或非VIP，处理登录/购买流程
                    processMethod();
                }
            }

        });
        et_search = rootView.findViewById(R.id.et_search);
        et_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                startActivityForResult(intent, 1);
            }
        });


        recyclerView = rootView.findViewById(R.id.recyclerView);
        // 设置布局管理器
        // 使用 FlexboxLayoutManager
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        layoutManager.setFlexDirection(FlexDirection.ROW); // 内容从左到右排列
        layoutManager.setFlexWrap(FlexWrap.WRAP); // 当空间不足时换行
        layoutManager.setAlignItems(AlignItems.STRETCH); // 拉伸填充
        layoutManager.setJustifyContent(JustifyContent.FLEX_START); // 左对齐
        recyclerView.setLayoutManager(layoutManager);

        List<RecordData> dataList = new ArrayList<>();
        RecordData map1 = new RecordData();
        map1.setKeyword("安徽黄山");
        map1.setLatitude(30.3);
        map1.setLongitude(118.13);
        dataList.add(map1);

        RecordData map2 = new RecordData();
        map2.setKeyword("北京故宫");
        map2.setLatitude(39.91419683726704);
        map2.setLongitude(116.39082531964289);
        dataList.add(map2);

        RecordData map3 = new RecordData();
        map3.setKeyword("东方明珠");
        map3.setLatitude(31.24178257130589);
        map3.setLongitude(121.49520672916184);
        dataList.add(map3);

        RecordAdapter adapter = new RecordAdapter(dataList, 1);
        adapter.setOnItemClickListener(new RecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecordData data) {
                ShowAdManager.showInterstitialAD(spm, getContext(), getActivity(), "TopScenic", new VariableWrapper(GlobalConstants.isTopScenicShowAD), "isTopScenicShowAD");
                if (isShowThreeD) {
                    flyToCurrentLocationForThree(data.getLatitude(), data.getLongitude());
                } else {
                    flyToCurrentLocation(data.getLatitude(), data.getLongitude());
                }

            }
        });
        recyclerView.setAdapter(adapter);


        try {
            // 初始化ViewModel
            viewModel = new ViewModelProvider(getActivity()).get(SharedViewModel.class);
            // 观察LiveData变化
            viewModel.getSelectedItem().observe(getViewLifecycleOwner(), integer -> {
                if (integer >= 0 && integer <= 10) {
                    ShowAdManager.showInterstitialAD(spm, getContext(), getActivity(), "ChangeLayer", new VariableWrapper(GlobalConstants.isChangeLayerShowAD), "isChangeLayerShowAD");

                    imgLayer = integer;
                    updateZkCaptureTimeEntry();
                    loadToken(integer);
                    syncZkHdOptimization();
                    updateHdIndicatorVisibility();
                    updateThreeDEntryVisibility(integer);
                } else if (integer == -1) {
                    loadSignBackData();
                } else if (integer == -2) {
                    LayerInfo layerInfo = spm.getLayerData();

                    if (layerInfo == null || layerInfo.getName() == null) {
                        restoreAllMapTag(imageLayerType);
                    } else {
                        restoreAllMapTag(0);
                    }

                } else if (integer == -3) {
                    delAllMapTag();
                } else if (integer == -4) {
                    openMapRotate();
                } else if (integer == -5) {
                    closeMapRotate();
                } else if (integer == -6) {
                    ll_cross_center.setVisibility(View.VISIBLE);
                } else if (integer == -7) {
                    ll_cross_center.setVisibility(View.GONE);
                } else if (integer == -8){
                    syncZkHdOptimization();
                } else if (integer == -9){
                    closeZkHdMap();
                }else if (integer == 100) {
                    //自定义图层
                    LayerInfo layerInfo = spm.getLayerData();
                    imgLayer = 100;
                    updateZkCaptureTimeEntry();
                    loadCustomLayer(layerInfo.getUrl(), layerInfo.getScheme());
                    syncZkHdOptimization();
                    updateHdIndicatorVisibility();
                    updateThreeDEntryVisibility(100);
                } else if (integer == 20) {
                    Context context = contextRef.get();
                    if (context != null && isAdded()) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ll_topay.getLayoutParams();
                        float pixels = 60;
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, metrics);
                        ll_topay.setLayoutParams(params);
                    }
                } else if (integer == -20) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ll_topay.getLayoutParams();
                    params.bottomMargin = 0;
                    ll_topay.setLayoutParams(params);
                } else if (integer == -30) {
                    openWorldNaturalHeritage();
                } else if (integer == -31) {
                    closeWorldNaturalHeritage();
                } else if (integer == -32) {
                    openGeologicalRelics();
                } else if (integer == -33) {
                    closeGeologicalRelics();
                } else if (integer == -34) {
                    openFossilSites();
                } else if (integer == -35) {
                    closeFossilSites();
                } else if (integer == -36) {
                    openPrehistoricLife();
                } else if (integer == -37) {
                    closePrehistoricLife();
                }else if (integer == -50) {
                    getRiverJsonData(longitude_loc, latitude_loc);
                    flyToMapZoom(12, latitude_loc, longitude_loc);
                }else if (integer == -51) {
                    clearRiverMarkers();
                }else if (integer == -52) {
                    openPopulationAgeStructure();
                }else if (integer == -53) {
                    closePopulationAgeStructure();
                }else if (integer == -54) {
                    openHigherEducationInstitutions();
                }else if (integer == -55) {
                    closeHigherEducationInstitutions();
                }else if (integer == -56) {
                    openComprehensiveHospitals();
                }else if (integer == -57) {
                    closeComprehensiveHospitals();
                }else if (integer == -58) {
                    openXuanzangRoute();
                }else if (integer == -59) {
                    closeXuanzangRoute();
                }else if (integer == -60) {
                    openSilkRoad();
                }else if (integer == -61) {
                    closeSilkRoad();
                }
            });
            viewModel.getViewVisibility().observe(getViewLifecycleOwner(), isVisible -> {
                if (!isVisible) {
                    time_viewbottom.setVisibility(View.GONE);
                } else {
                    time_viewbottom.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        getParentFragmentManager().setFragmentResultListener("dialog_request", getActivity(), new FragmentResultListener() {
            @Override
            public void onFragmentResult(String requestKey, Bundle bundle) {
                processMethod();
            }
        });

        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.02f, 1f, 1.02f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000); // 动画持续时间
        scaleAnimation.setRepeatCount(Animation.INFINITE); // 无限循环
        scaleAnimation.setRepeatMode(Animation.REVERSE); // 反向循环
        iv_topay.startAnimation(scaleAnimation);
        // 返回视图
        return rootView;
    }

    private void loadZKSginCode(){
        ZkTokenData zkTokenData = spm.getZkTokenData();
        // A cached sign code is reused only while it is non-empty and its age, now minus its saved
        // time, is below ZKTOKEN_FLUSH_TIME. A null record, an empty code or an old record
        // triggers a new request.
        if (zkTokenData != null && zkTokenData.getSignCode() != null && zkTokenData.getSignCode().length() > 0 && System.currentTimeMillis() - zkTokenData.getTime() < GlobalConstants.ZKTOKEN_FLUSH_TIME) {
            return;
        }

        JSONObject jsonBody = new JSONObject();
        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(JSON, jsonBody.toString());


        ApiManager.makeApiCall(spm.getStringToken(),"/changeMap/createToken", "POST", null, body, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseData) {
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // getString throws if "data" is absent. The catch then saves nothing, so the
                    // next call requests again.
                    String zkTokenSign = jsonObject.getString("data");
                    ZkTokenData zkTokenData = new ZkTokenData();
                    // The receipt time is stored with the code because the freshness check above
                    // measures age from it.
                    zkTokenData.setTime(System.currentTimeMillis());
                    zkTokenData.setSignCode(zkTokenSign);
                    spm.saveZkTokenData(zkTokenData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("API", "Error: " + throwable.getMessage());
            }
        });
    }

    private void loadZKFreeSginCode(){
        ZkTokenData zkTokenData = spm.getZkFreeTokenData();
        // This has the same freshness rule as loadZKSginCode, but it reads and writes the separate
        // free-token record.
        if (zkTokenData != null && zkTokenData.getSignCode() != null && zkTokenData.getSignCode().length() > 0 && System.currentTimeMillis() - zkTokenData.getTime() < GlobalConstants.ZKTOKEN_FLUSH_TIME) {
            return;
        }

        JSONObject jsonBody = new JSONObject();
        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(JSON, jsonBody.toString());


        ApiManager.makeApiCall(spm.getStringToken(), "/changeMap/createFreeToken", "POST", null, body, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseData) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        String zkTokenSign = jsonObject.getString("data");
                        ZkTokenData zkTokenData = new ZkTokenData();
                        zkTokenData.setTime(System.currentTimeMillis());
                        zkTokenData.setSignCode(zkTokenSign);
                        spm.saveZkFreeTokenData(zkTokenData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("API", "Error: " + throwable.getMessage());
            }
        });
    }

    /**
     * The host activity is expected to implement this. onAttach assigns it only when the context
     * is an instance of it.
     */
    public interface OnDataPayListener {
        void onDataPay(int ydx, int bdx);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback starts enabled only if compass mode is already on. Registering it with the
        // view lifecycle owner removes it when the view is destroyed.
        compassBackPressedCallback = new OnBackPressedCallback(isCompassMode) {
            @Override
            public void handleOnBackPressed() {
                closeCompassForBackPress();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), compassBackPressedCallback);

    }

    /**
     * Each open/close pair calls the same-named function in the page loaded into the WebView. The
     * result is ignored.
     */
    private void openWorldNaturalHeritage() {
        webView.evaluateJavascript("openWorldNaturalHeritage();", null);
    }

    private void closeWorldNaturalHeritage() {
        webView.evaluateJavascript("closeWorldNaturalHeritage();", null);
    }

    private void openGeologicalRelics() {
        webView.evaluateJavascript("openGeologicalRelics();", null);
    }

    private void closeGeologicalRelics() {
        webView.evaluateJavascript("closeGeologicalRelics();", null);
    }

    private void openFossilSites() {
        webView.evaluateJavascript("openFossilSites();", null);
    }

    private void closeFossilSites() {
        webView.evaluateJavascript("closeFossilSites();", null);
    }

    private void openPrehistoricLife() {
        webView.evaluateJavascript("openPrehistoricLife();", null);
    }

    private void closePrehistoricLife() {
        webView.evaluateJavascript("closePrehistoricLife();", null);
    }

    private void openPopulationAgeStructure() {
        webView.evaluateJavascript("openPopulationAgeStructure();", null);
    }

    private void closePopulationAgeStructure() {
        webView.evaluateJavascript("closePopulationAgeStructure();", null);
    }

    private void openHigherEducationInstitutions() {
        webView.evaluateJavascript("openHigherEducationInstitutions();", null);
    }

    private void closeHigherEducationInstitutions() {
        webView.evaluateJavascript("closeHigherEducationInstitutions();", null);
    }

    private void openComprehensiveHospitals() {
        webView.evaluateJavascript("openComprehensiveHospitals();", null);
    }

    private void closeComprehensiveHospitals() {
        webView.evaluateJavascript("closeComprehensiveHospitals();", null);
    }

    private void openXuanzangRoute() {
        webView.evaluateJavascript("openXuanzangRoute();", null);
    }

    private void closeXuanzangRoute() {
        webView.evaluateJavascript("closeXuanzangRoute();", null);
    }

    private void openSilkRoad() {
        webView.evaluateJavascript("openSilkRoad();", null);
    }

    private void closeSilkRoad() {
        webView.evaluateJavascript("closeSilkRoad();", null);
    }
    
    private void clearVr() {
        iv_cancel_vr.setVisibility(View.GONE);
        // vr_id from the ad config selects which layer is cleared. Any value other than 0 or 1
        // only resets the button, label and selection flag.
        int vr_id = spm.getAdConfig().getVr_id();
        vr_button.setImageResource(R.drawable.ic_vr);
        txt_vr.setTextColor(Color.parseColor("#ffffff"));
        isVrSelected = false;

        if(vr_id == 0){
            clearClusters(null);
        }else if(vr_id == 1){
            boolVrShow = false;
            clearMarkers();
            clearMarkers2();
        }

    }

    // Resolves off the main thread whether the current position is in mainland China,
    // then opens the domestic panorama or the abroad street view.
    private void openStreetViewAtCurrentLocation() {
        Context context = getContext();
        if (context == null || isResolvingStreetViewLocation) {
            return;
        }
        // Position and panorama id are copied into finals before the thread starts, so later
        // location updates cannot change which place is resolved or opened.
        final double streetViewLatitude = latitude_wgs;
        final double streetViewLongitude = longitude_wgs;
        final String streetViewPanoId = panorId;
        // The flag is set before the worker thread starts, so repeated taps while a check is
        // running return early. Both the success and the failure path clear it on the main thread.
        isResolvingStreetViewLocation = true;
        new Thread(() -> {
            try {
                // Taiwan is tested first. Because && short-circuits, isInsideChina only runs when
                // the point is outside Taiwan, and either call may throw the IOException or
                // JSONException caught below.
                final boolean insideChinaMainland = !ChinaBoundaryUtils.isInsideTaiwan(context, streetViewLatitude, streetViewLongitude)
                        && ChinaBoundaryUtils.isInsideChina(context, streetViewLatitude, streetViewLongitude);
                new Handler(Looper.getMainLooper()).post(() -> {
                    // The flag is cleared before the isAdded check, so a fragment that detached
                    // during the check is not left blocking later requests.
                    isResolvingStreetViewLocation = false;
                    if (!isAdded() || getContext() == null) {
                        return;
                    }
                    if (insideChinaMainland) {
                        // A point inside the mainland with a null or empty panorama id opens
                        // nothing.
                        if (streetViewPanoId != null && !streetViewPanoId.isEmpty()) {
                            Intent intent = new Intent(getContext(), PanoramaActivity.class);
                            intent.putExtra("url", "https://map.baidu.com/mobile/webapp/index/streetview/pid=" + streetViewPanoId + "&from=indexMap");
                            startActivity(intent);
                        }
                    } else {
                        openAbroadStreetView(streetViewLatitude, streetViewLongitude);
                    }
                });
            } catch (IOException | JSONException e) {
                Log.e("HomeFragment", "Unable to load China boundary data", e);
                new Handler(Looper.getMainLooper()).post(() -> {
                    isResolvingStreetViewLocation = false;
                    if (isAdded() && getContext() != null) {
                        Toast.makeText(getContext(), "\u8857\u666f\u533a\u57df\u6570\u636e\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, "street-view-region-check").start();
    }

    private void openAbroadStreetView(double latitude, double longitude) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, AbroadStreetViewActivity.class);
        // Only longitude goes through normalizeLongitude. Latitude is passed unchanged.
        intent.putExtra("street_view_longitude", ChinaBoundaryUtils.normalizeLongitude(longitude));
        intent.putExtra("street_view_latitude", latitude);
        startActivity(intent);
    }

    private void openPanoramaInternal() {
        // clearVr runs first, so the VR layer is removed before the panorama layer is added.
        isShowPanorCenter = true;
        clearVr();
        addBdsl(null);
        getPanorama();
        ll_panor_center.setVisibility(View.VISIBLE);
        ll_cross_center.setVisibility(View.GONE);
        panor_button.setImageResource(R.drawable.ic_street_sel);
        panor_bgm.setTextColor(Color.parseColor("#2979FF"));

        // The street-view hint stays visible on each open until "hasIntoStreet" is true in
        // "app_prefs".
        if(!getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("hasIntoStreet", false))
            tv_into_street.setVisibility(View.VISIBLE);
    }

    /**
     * This toggles the panorama mode on and off, based on isShowPanorCenter.
     */
    private void showPanor() {
        if(isShowPanorCenter){
            clearPanrama();
        }else {
            openPanoramaInternal();
        }
    }

    private void clearPanrama() {
        delBdsl(null);
        ll_cross_center.setVisibility(View.VISIBLE);
        ll_panor_center.setVisibility(View.GONE);
        panor_button.setImageResource(R.drawable.ic_street_un);
        panor_bgm.setTextColor(Color.parseColor("#ffffff"));
        isShowPanorCenter = false;
    }


    private void loadAd(){
        try {
            ShowAdManager.preloadFullScreenAd(getContext());

            // Set up a new ad refresh task
            refreshAdRunnable = new Runnable() {
                @Override
                public void run() {
                    reloadAd();
                }
            };
            handler.postDelayed(refreshAdRunnable, 1200000L); // 20 minutes
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void reloadAd() {
        Log.i("HomeFragment", "Advertisements may become ineffective , reload Ad");
        // The pending refresh is removed before loadAd posts a new one, so reloading keeps a
        // single scheduled refresh. Each direct call to loadAd adds one more.
        handler.removeCallbacks(refreshAdRunnable);
        loadAd();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            contextRef = new WeakReference<>(context);
            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // The launchers are registered in onAttach because registerForActivityResult must be
            // called before the fragment is created.
            requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted || hasLocationPermission()) {
                    // On the "vivo" channel, startLocationUpdates runs only when EXAMINE_STATUS is
                    // false and attribution is set. Otherwise autoLocationUpdates runs. The custom
                    // dialog is dismissed whether permission is granted or denied.
                    if (ToolUtils.getChannel(getContext()).equals("vivo")) {
                        if (!GlobalConstants.EXAMINE_STATUS && spm.getIsAttribution()) {
                            startLocationUpdates();
                        } else {
                            autoLocationUpdates();
                        }
                    } else {
                        startLocationUpdates();
                    }
                } else {
                    showPrivacyPolicyDialog();
                }
                dismissCustomDialog();
            });
            cameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    // The preview is enabled only if compass mode is still on when the permission
                    // result arrives.
                    if (isCompassMode) {
                        enableCompassCameraPreview();
                    }
                } else if (getContext() != null) {
                    Toast.makeText(getContext(), "请先开启相机权限", Toast.LENGTH_SHORT).show();
                }
            });
            customCompassImagePickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
                if (uri != null) {
                    addCustomCompassStyle(uri);
                }
            });
            if (context instanceof OnDataPayListener) {
                dataPayListener = (OnDataPayListener) context;
            } else {
                throw new RuntimeException(context.toString() + " must implement OnDataPayListener");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        contextRef.clear();
    }

    /**
     * The UI counts as usable only while the fragment is added and the activity, root view and
     * WebView all exist.
     */
    private boolean isHomeUiAlive() {
        return isAdded() && getActivity() != null && rootView != null && webView != null;
    }

    /**
     * The state is checked once before posting and again inside the posted task, because the
     * fragment can detach or lose its views between the post and the run. A null action is
     * ignored.
     */
    private void runOnHomeUiThreadSafely(Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity == null || rootView == null || webView == null || !isAdded() || action == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (!isHomeUiAlive()) {
                return;
            }
            action.run();
        });
    }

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

    /*
     * Home screen fragment that holds the city picker grid and the page-view toggles. It also receives
     * billboard clicks, permission-dialog results, location fixes and sensor events.
     */
    /**
     * Matches the current city or province against the list and loads that entry's series. If
     * nothing matches, the outcome depends on mapZoom: below 8 it goes to location updates or a
     * fixed default, otherwise it shows a tip and opens the city panel.
     */
    private void loadCityData() {
        // The fragment must be attached, because getActivity() is dereferenced directly. All view
        // changes below go through the UI thread. If this is called from it already, the Runnable
        // runs at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("loadCityData");
                // The list is seeded only when empty, so repeated calls never append a second
                // copy. The seed holds 35 entries.
                if(cityDataList.size() == 0){
                    CityData cityData = new CityData();
                    cityData.setName("北京");
                    cityData.setEname("beijing");
                    cityDataList.add(cityData);
                    CityData cityData1 = new CityData();
                    cityData1.setName("上海");
                    cityData1.setEname("shanghai");
                    cityDataList.add(cityData1);
                    CityData cityData2 = new CityData();
                    cityData2.setName("天津");
                    cityData2.setEname("tianjin");
                    cityDataList.add(cityData2);
                    CityData cityData3 = new CityData();
                    cityData3.setName("重庆");
                    cityData3.setEname("chongqing");
                    cityDataList.add(cityData3);
                    CityData cityData4 = new CityData();
                    cityData4.setName("石家庄");
                    cityData4.setEname("shijiazhuang");
                    cityDataList.add(cityData4);
                    CityData cityData5 = new CityData();
                    cityData5.setName("太原");
                    cityData5.setEname("taiyuan");
                    cityDataList.add(cityData5);
                    CityData cityData6 = new CityData();
                    cityData6.setName("沈阳");
                    cityData6.setEname("shenyang");
                    cityDataList.add(cityData6);
                    CityData cityData7 = new CityData();
                    cityData7.setName("长春");
                    cityData7.setEname("changchun");
                    cityDataList.add(cityData7);
                    CityData cityData8 = new CityData();
                    cityData8.setName("哈尔滨");
                    cityData8.setEname("haerbin");
                    cityDataList.add(cityData8);
                    CityData cityData9 = new CityData();
                    cityData9.setName("南京");
                    cityData9.setEname("nanjing");
                    cityDataList.add(cityData9);
                    CityData cityData10 = new CityData();
                    cityData10.setName("杭州");
                    cityData10.setEname("hangzhou");
                    cityDataList.add(cityData10);
                    CityData cityData11 = new CityData();
                    cityData11.setName("合肥");
                    cityData11.setEname("hefei");
                    cityDataList.add(cityData11);
                    CityData cityData12 = new CityData();
                    cityData12.setName("福州");
                    cityData12.setEname("fuzhou");
                    cityDataList.add(cityData12);
                    CityData cityData13 = new CityData();
                    cityData13.setName("南昌");
                    cityData13.setEname("nanchang");
                    cityDataList.add(cityData13);
                    CityData cityData14 = new CityData();
                    cityData14.setName("济南");
                    cityData14.setEname("jinan");
                    cityDataList.add(cityData14);
                    CityData cityData15 = new CityData();
                    cityData15.setName("郑州");
                    cityData15.setEname("zhengzhou");
                    cityDataList.add(cityData15);
                    CityData cityData16 = new CityData();
                    cityData16.setName("杭州");
                    cityData16.setEname("hangzhou");
                    cityDataList.add(cityData16);
                    CityData cityData17 = new CityData();
                    cityData17.setName("武汉");
                    cityData17.setEname("wuhan");
                    cityDataList.add(cityData17);
                    CityData cityData18 = new CityData();
                    cityData18.setName("长沙");
                    cityData18.setEname("changsha");
                    cityDataList.add(cityData18);
                    CityData cityData19 = new CityData();
                    cityData19.setName("广州");
                    cityData19.setEname("guangzhou");
                    cityDataList.add(cityData19);
                    CityData cityData20 = new CityData();
                    cityData20.setName("海口");
                    cityData20.setEname("haikou");
                    cityDataList.add(cityData20);
                    CityData cityData21 = new CityData();
                    cityData21.setName("成都");
                    cityData21.setEname("chengdu");
                    cityDataList.add(cityData21);
                    CityData cityData22 = new CityData();
                    cityData22.setName("贵阳");
                    cityData22.setEname("guiyang");
                    cityDataList.add(cityData22);
                    CityData cityData23 = new CityData();
                    cityData23.setName("昆明");
                    cityData23.setEname("kunming");
                    cityDataList.add(cityData23);
                    CityData cityData24 = new CityData();
                    cityData24.setName("西安");
                    cityData24.setEname("xian");
                    cityDataList.add(cityData24);
                    CityData cityData25 = new CityData();
                    cityData25.setName("兰州");
                    cityData25.setEname("lanzhou");
                    cityDataList.add(cityData25);
                    CityData cityData26 = new CityData();
                    cityData26.setName("西宁");
                    cityData26.setEname("xining");
                    cityDataList.add(cityData26);
                    CityData cityData27 = new CityData();
                    cityData27.setName("台北");
                    cityData27.setEname("taibei");
                    cityDataList.add(cityData27);
                    CityData cityData28 = new CityData();
                    cityData28.setName("呼和浩特");
                    cityData28.setEname("huhehaote");
                    cityDataList.add(cityData28);
                    CityData cityData29 = new CityData();
                    cityData29.setName("南宁");
                    cityData29.setEname("nanning");
                    cityDataList.add(cityData29);
                    CityData cityData30 = new CityData();
                    cityData30.setName("拉萨");
                    cityData30.setEname("lasa");
                    cityDataList.add(cityData30);
                    CityData cityData31 = new CityData();
                    cityData31.setName("银川");
                    cityData31.setEname("yinchuan");
                    cityDataList.add(cityData31);
                    CityData cityData32 = new CityData();
                    cityData32.setName("乌鲁木齐");
                    cityData32.setEname("wulumuqi");
                    cityDataList.add(cityData32);
                    CityData cityData33 = new CityData();
                    cityData33.setName("香港");
                    cityData33.setEname("xianggang");
                    cityDataList.add(cityData33);
                    CityData cityData34 = new CityData();
                    cityData34.setName("澳门");
                    cityData34.setEname("aomen");
                    cityDataList.add(cityData34);
                }
                // The adapter and its click listener are created only once per fragment instance.
                // Later calls skip this block and keep showing the same list.
                if (cityHistoryAdapter == null) {
                    // Four columns: the 35 seeded entries fill 8 full rows plus a last row of 3,
                    // so 9 rows.
                    recyclerView_city.setLayoutManager(new GridLayoutManager(getContext(), 4));
                    cityHistoryAdapter = new CityHistoryAdapter(getContext(), cityDataList);
                    recyclerView_city.setAdapter(cityHistoryAdapter);
                    // 设置点击事件监听器
                    cityHistoryAdapter.setOnItemClickListener(new CityHistoryAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(CityData data) {
                            // This toggles the panel instead of closing it, so the result depends
                            // on isShowCity at click time. The grid is normally clicked while the
                            // panel is open, and then the click closes it.
                            isShowCity = !isShowCity;
                            if(isShowCity){
                                iv_up_down.setImageResource(R.drawable.ic_down);
                                ll_city.setVisibility(View.VISIBLE);
                            }else{
                                iv_up_down.setImageResource(R.drawable.ic_up);
                                ll_city.setVisibility(View.GONE);
                            }
                            // Any previous selection is cleared and stopAutoClick runs before the
                            // new request, so the chosen city's load is issued last.
                            selectedItem = -1;
                            stopAutoClick();
                            // A city picked by hand always uses 0 as the second argument, whatever
                            // mapZoom is.
                            getTimeSeriesData(data.getEname(), 0);
                        }
                    });
                }
                
                // Both names must be non-null and non-empty. If either is missing, matching is
                // skipped entirely and control falls through to the zoom-based fallback below.
                if(city != null && !city.isEmpty() && province != null && !province.isEmpty()) {
                    for(CityData cityData : cityDataList) {
                        // This is a substring test on either name. For example, a city of "北京市"
                        // contains "北京" and matches the first entry. The loop stops at the first
                        // hit, so earlier entries take precedence.
                        if(city.contains(cityData.getName()) || province.contains(cityData.getName())){
                            // The second argument is 0 below zoom 8 and 1 at zoom 8 or above. The
                            // fallback paths further down use the same threshold.
                            if(mapZoom < 8) {
                                getTimeSeriesData(cityData.getEname(), 0);
                            } else {
                                getTimeSeriesData(cityData.getEname(), 1);
                            }
                            // Returning here skips both the location fallback and the no-imagery
                            // tip.
                            return;
                        }
                    }
                }

                // No city matched. At low zoom this tries the device location; at higher zoom it
                // only tells the user.
                if(mapZoom < 8){
                    // This is set before the permission check, so it holds on both the location
                    // path and the default path.
                    isShowImageLayer = true;
                    //检查定位权限
                    if (checkLocationPermission()) {
                        startLocationUpdates();
                    } else {
                        // Marks that the fixed default was used. The tip branches in both loaders
                        // check this flag and stay silent once it is true.
                        isShowDefault = true;
                        // Fixed WGS coordinates that go together with the "beijing" request on the
                        // next lines. They overwrite any previous position.
                        longitude_wgs = 116.39082531964289;
                        latitude_wgs = 39.91419683726704;
                        getTimeSeriesData("beijing",0);
                    }
                } else {
                    // The tip and the auto-opened panel appear only while no default has been
                    // shown. After the low-zoom, no-permission path has run once, an unmatched
                    // city at higher zoom shows nothing.
                    if(!isShowDefault) {
                        ToolUtils.showTipInCenter(getContext(),"当前城市没有历史影像，您可以在热门城市中选择前往查看！");
                        // This sets the panel state directly instead of toggling it. isShowCity,
                        // the arrow icon and the panel visibility must stay in step, because the
                        // other handlers toggle from isShowCity.
                        isShowCity = true;
                        iv_up_down.setImageResource(R.drawable.ic_down);
                        ll_city.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Same seeding, adapter setup and matching as loadCityData, but with no zoom-below-8 location
     * or default path. An unmatched city goes straight to the tip, unless the default has already
     * been shown.
     */
    private void loadCityData2() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("loadCityData2");
                // The seed data must stay in step with loadCityData. Whichever loader runs first
                // fills the shared list, and the other one reuses it as is.
                if(cityDataList.size() == 0){
                    CityData cityData = new CityData();
                    cityData.setName("北京");
                    cityData.setEname("beijing");
                    cityDataList.add(cityData);
                    CityData cityData1 = new CityData();
                    cityData1.setName("上海");
                    cityData1.setEname("shanghai");
                    cityDataList.add(cityData1);
                    CityData cityData2 = new CityData();
                    cityData2.setName("天津");
                    cityData2.setEname("tianjin");
                    cityDataList.add(cityData2);
                    CityData cityData3 = new CityData();
                    cityData3.setName("重庆");
                    cityData3.setEname("chongqing");
                    cityDataList.add(cityData3);
                    CityData cityData4 = new CityData();
                    cityData4.setName("石家庄");
                    cityData4.setEname("shijiazhuang");
                    cityDataList.add(cityData4);
                    CityData cityData5 = new CityData();
                    cityData5.setName("太原");
                    cityData5.setEname("taiyuan");
                    cityDataList.add(cityData5);
                    CityData cityData6 = new CityData();
                    cityData6.setName("沈阳");
                    cityData6.setEname("shenyang");
                    cityDataList.add(cityData6);
                    CityData cityData7 = new CityData();
                    cityData7.setName("长春");
                    cityData7.setEname("changchun");
                    cityDataList.add(cityData7);
                    CityData cityData8 = new CityData();
                    cityData8.setName("哈尔滨");
                    cityData8.setEname("haerbin");
                    cityDataList.add(cityData8);
                    CityData cityData9 = new CityData();
                    cityData9.setName("南京");
                    cityData9.setEname("nanjing");
                    cityDataList.add(cityData9);
                    CityData cityData10 = new CityData();
                    cityData10.setName("杭州");
                    cityData10.setEname("hangzhou");
                    cityDataList.add(cityData10);
                    CityData cityData11 = new CityData();
                    cityData11.setName("合肥");
                    cityData11.setEname("hefei");
                    cityDataList.add(cityData11);
                    CityData cityData12 = new CityData();
                    cityData12.setName("福州");
                    cityData12.setEname("fuzhou");
                    cityDataList.add(cityData12);
                    CityData cityData13 = new CityData();
                    cityData13.setName("南昌");
                    cityData13.setEname("nanchang");
                    cityDataList.add(cityData13);
                    CityData cityData14 = new CityData();
                    cityData14.setName("济南");
                    cityData14.setEname("jinan");
                    cityDataList.add(cityData14);
                    CityData cityData15 = new CityData();
                    cityData15.setName("郑州");
                    cityData15.setEname("zhengzhou");
                    cityDataList.add(cityData15);
                    CityData cityData16 = new CityData();
                    cityData16.setName("杭州");
                    cityData16.setEname("hangzhou");
                    cityDataList.add(cityData16);
                    CityData cityData17 = new CityData();
                    cityData17.setName("武汉");
                    cityData17.setEname("wuhan");
                    cityDataList.add(cityData17);
                    CityData cityData18 = new CityData();
                    cityData18.setName("长沙");
                    cityData18.setEname("changsha");
                    cityDataList.add(cityData18);
                    CityData cityData19 = new CityData();
                    cityData19.setName("广州");
                    cityData19.setEname("guangzhou");
                    cityDataList.add(cityData19);
                    CityData cityData20 = new CityData();
                    cityData20.setName("海口");
                    cityData20.setEname("haikou");
                    cityDataList.add(cityData20);
                    CityData cityData21 = new CityData();
                    cityData21.setName("成都");
                    cityData21.setEname("chengdu");
                    cityDataList.add(cityData21);
                    CityData cityData22 = new CityData();
                    cityData22.setName("贵阳");
                    cityData22.setEname("guiyang");
                    cityDataList.add(cityData22);
                    CityData cityData23 = new CityData();
                    cityData23.setName("昆明");
                    cityData23.setEname("kunming");
                    cityDataList.add(cityData23);
                    CityData cityData24 = new CityData();
                    cityData24.setName("西安");
                    cityData24.setEname("xian");
                    cityDataList.add(cityData24);
                    CityData cityData25 = new CityData();
                    cityData25.setName("兰州");
                    cityData25.setEname("lanzhou");
                    cityDataList.add(cityData25);
                    CityData cityData26 = new CityData();
                    cityData26.setName("西宁");
                    cityData26.setEname("xining");
                    cityDataList.add(cityData26);
                    CityData cityData27 = new CityData();
                    cityData27.setName("台北");
                    cityData27.setEname("taibei");
                    cityDataList.add(cityData27);
                    CityData cityData28 = new CityData();
                    cityData28.setName("呼和浩特");
                    cityData28.setEname("huhehaote");
                    cityDataList.add(cityData28);
                    CityData cityData29 = new CityData();
                    cityData29.setName("南宁");
                    cityData29.setEname("nanning");
                    cityDataList.add(cityData29);
                    CityData cityData30 = new CityData();
                    cityData30.setName("拉萨");
                    cityData30.setEname("lasa");
                    cityDataList.add(cityData30);
                    CityData cityData31 = new CityData();
                    cityData31.setName("银川");
                    cityData31.setEname("yinchuan");
                    cityDataList.add(cityData31);
                    CityData cityData32 = new CityData();
                    cityData32.setName("乌鲁木齐");
                    cityData32.setEname("wulumuqi");
                    cityDataList.add(cityData32);
                    CityData cityData33 = new CityData();
                    cityData33.setName("香港");
                    cityData33.setEname("xianggang");
                    cityDataList.add(cityData33);
                    CityData cityData34 = new CityData();
                    cityData34.setName("澳门");
                    cityData34.setEname("aomen");
                    cityDataList.add(cityData34);
                }
                // Shared with loadCityData: whichever loader runs first creates the adapter, and
                // its listener is the one that stays.
                if (cityHistoryAdapter == null) {
                    recyclerView_city.setLayoutManager(new GridLayoutManager(getContext(), 4));
                    cityHistoryAdapter = new CityHistoryAdapter(getContext(), cityDataList);
                    recyclerView_city.setAdapter(cityHistoryAdapter);
                    // 设置点击事件监听器
                    cityHistoryAdapter.setOnItemClickListener(new CityHistoryAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(CityData data) {
                            isShowCity = !isShowCity;
                            if(isShowCity){
                                iv_up_down.setImageResource(R.drawable.ic_down);
                                ll_city.setVisibility(View.VISIBLE);
                            }else{
                                iv_up_down.setImageResource(R.drawable.ic_up);
                                ll_city.setVisibility(View.GONE);
                            }
                            selectedItem = -1;
                            stopAutoClick();
                            getTimeSeriesData(data.getEname(), 0);
                        }
                    });
                }
                
                // The same rules as in loadCityData apply: both names must be non-empty, and the
                // first substring match wins and returns.
                if(city != null && !city.isEmpty() && province != null && !province.isEmpty()) {
                    for(CityData cityData : cityDataList) {
                        if(city.contains(cityData.getName()) || province.contains(cityData.getName())){
                            if(mapZoom < 8) {
                                getTimeSeriesData(cityData.getEname(), 0);
                            } else {
                                getTimeSeriesData(cityData.getEname(), 1);
                            }
                            return;
                        }
                    }
                }

                // Unlike loadCityData, this applies at any zoom level.
                if(!isShowDefault) {
                    ToolUtils.showTipInCenter(getContext(),"当前城市没有历史影像，您可以在热门城市中选择前往查看！");
                    isShowCity = true;
                    iv_up_down.setImageResource(R.drawable.ic_down);
                    ll_city.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides the normal page controls and shows only the centre cross and the back bar. The two
     * listeners are set again on each call and replace the previous ones, so repeated calls do not
     * stack handlers.
     */
    private void hidePageView() {
        ll_capture_time.setVisibility(View.GONE);
        ll_top_choose.setVisibility(View.GONE);
        et_search.setVisibility(View.GONE);
        rl_lefttop_choose.setVisibility(View.GONE);
        ll_leftbottom_choose.setVisibility(View.GONE);
        ll_prompt.setVisibility(View.GONE);
        ll_choose.setVisibility(View.GONE);
        ll_topay.setVisibility(View.GONE);
        rl_threed.setVisibility(View.GONE);
        ll_history.setVisibility(View.GONE);
        ll_panor.setVisibility(View.GONE);
        ll_panor_center.setVisibility(View.GONE);
        // The centre cross is the one element this method turns on besides the back bar. Other
        // code relies on it being visible in this mode.
        ll_cross_center.setVisibility(View.VISIBLE);
        rl_vr_button.setVisibility(View.GONE);
        ll_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click handling is re-enabled before showPageView runs, so anything that method
                // triggers already sees isCanClick as true.
                isCanClick = true;
                showPageView();
            }
        });
        ll_up_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the same toggle as the grid click handler. Keep the icon, the panel
                // visibility and isShowCity changing together, or the next toggle will show the
                // wrong state.
                isShowCity = !isShowCity;
                if(isShowCity){
                    iv_up_down.setImageResource(R.drawable.ic_down);
                    ll_city.setVisibility(View.VISIBLE);
                }else{
                    iv_up_down.setImageResource(R.drawable.ic_up);
                    ll_city.setVisibility(View.GONE);
                }
            }
        });
    }

    /*
     * This fragment hosts the map WebView and handles location, city lookup, the pay entry and the
     * history image page.
     */
    private static final long MIN_LOCATE_DISPATCH_INTERVAL_MS = 3000L;
    private static final float MIN_LOCATE_DISPATCH_DISTANCE_METERS = 8f;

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
        return hasLocationPermission();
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
     * Fine or coarse permission is accepted. A detached fragment counts as no permission.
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
            if (singleLocationListener != null) {
                locationManager.removeUpdates(singleLocationListener);
            }
            singleLocationListener = listener;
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
        String jsCode = String.format(Locale.US, "flyToLocation(%f, %f,%d);", latitude, longitude, imageLayerType);
        webView.evaluateJavascript(jsCode, null);
    }

    private void flyToCurrentLocationForThree(double latitude, double longitude) {
        String jsCode = String.format(Locale.US, "flyToLocationForThree(%f, %f,%d);", latitude, longitude, imageLayerType);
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
        String jsCode = String.format(Locale.US, "flyToMapPitch(%d,%f, %f);", 70, latitude_wgs, longitude_wgs);
        webView.evaluateJavascript(jsCode, null);
    }

    private void flyToMapZoom(int zoom, double longitude_wgs, double latitude_wgs) {
        // Latitude is passed before longitude, the reverse of the parameter order.
        String jsCode = String.format(Locale.US, "flyToMapZoom(%d,%f, %f);", zoom, latitude_wgs, longitude_wgs);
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
        String jsCode = String.format(Locale.US, "historyImageLayer(%f, %f, '%s', '%s', '%s');", longitude, latitude, tiandi_id, source, spm.getZkTokenData().getSignCode());
        webView.evaluateJavascript(jsCode, null);
    }

    private static final int NON_VIP_THREE_D_STAGE_FIRST_ENTRY_USED = 1;
    private static final int NON_VIP_THREE_D_STAGE_MANUAL_USED = 2;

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
                openZkHdMap(spm.getZkTokenData().getSignCode());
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
        String jsCode = String.format(Locale.US, "flyToMapPitchAndNotify(%d,%f, %f);", pitchOption, lon, lat);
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
        String jsCode = String.format(Locale.US, "restoreAllMapTag(%d);", type);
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
            String jsCode = String.format(Locale.US, "changeImageLayer(%d,%d,%d);", type_image_layer, isVip, showLabel);
            webView.evaluateJavascript(jsCode, null);
            return;
        }

        if (type_image_layer == 7) {
            // Type 7 always goes through jl1TileGate whatever the VIP state, so that gate must be
            // non-null here.
            jl1TileGate.checkAndLoad("https://api.jl1mall.com/getMap/{z}/{x}/{y}?mk=YOUR_JL1_MK_KEY&tk="+tk, type_image_layer, isVip, showLabel);
        } else {
            String jsCode = String.format(Locale.US, "changeImageLayer(%d,%d,%d);", type_image_layer, isVip, showLabel);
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
            InputStream inputStream = url.openConnection().getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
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

    private void showVrTipDialog() {
        // 创建普通AlertDialog构造器
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.TransparentAlertDialog);

        // 加载布局
        View view = getLayoutInflater().inflate(R.layout.dialog_vr_tip, null);
        builder.setView(view);

        // 创建对话框实例
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false); // 禁用默认返回键行为

        // 初始化按钮
        Button agreeButton = view.findViewById(R.id.agreeButton);
        Button cancelButton = view.findViewById(R.id.cancelButton);

        // 点击同意按钮后关闭弹窗
        agreeButton.setOnClickListener(v -> dialog.dismiss());

        // 点击取消按钮后保存标记并关闭弹窗
        cancelButton.setOnClickListener(v -> {
            SharedPreferences sharedPrefs = getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
            // Only "cancel" stores the flag. "Agree" just closes the dialog, so the tip can appear
            // again.
            sharedPrefs.edit().putBoolean("vr_tip_shown", true).apply();
            dialog.dismiss();
        });

        // 显示对话框并设置宽度为70%
        dialog.show();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        Window window = dialog.getWindow();
        if (window != null) {
            // The size is applied after show(). At 70%, a 1080 px screen gives 756 px.
            window.setLayout((int) (screenWidth * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void showPrivacyPolicyDialog() {
        // 创建自定义对话框构造器
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.RoundedAlertDialog);

        // 加载布局并设置文本
        View view = getLayoutInflater().inflate(R.layout.dialog_privacy_policy, null);
        builder.setView(view);

        // 创建对话框实例
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false); // 禁用返回键


        // 初始化控件
        TextView title = view.findViewById(R.id.title);
        TextView content = view.findViewById(R.id.content);
        Button agreeButton = view.findViewById(R.id.agreeButton);
        TextView cancelButton = view.findViewById(R.id.cancelButton);
        TextView txtContent = view.findViewById(R.id.txtContent);

        // 设置文本内容
        title.setText("温馨提示");
        content.setVisibility(View.GONE);
        agreeButton.setText("前往授权");
        cancelButton.setText("拒绝授权");
        txtContent.setText("您正在使用定位功能，该功能需要您授权允许使用设备的定位权限，以获取您当前的位置信息并显示在地图上，是否前往开启授权？");

        // 点击同意按钮 - 跳转至系统设置页面
        agreeButton.setOnClickListener(v -> {
            // 创建打开APP详情页面的Intent
            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The settings intent opens this app's own details page, where the location permission
            // can be granted.
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            settingsIntent.setData(uri);
            startActivity(settingsIntent);
            dialog.dismiss();
        });

        // 点击拒绝按钮 - 关闭弹窗
        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // 显示对话框并设置宽度为85%
        dialog.show();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        Window window = dialog.getWindow();
        if (window != null) {
            // At 85%, a 1080 px screen gives 918 px.
            window.setLayout((int) (screenWidth * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void playMusic() {
        if (mediaPlayer == null) {
            // The player is created once, set to loop, and reused by later calls until onDestroy
            // releases it.
            mediaPlayer = MediaPlayer.create(getContext(), R.raw.bgm);
            mediaPlayer.setLooping(true);
        }
        mediaPlayer.start();
    }

    private void stopMusic() {
        if (mediaPlayer != null) {
            // Rewinding to 0 makes the next playMusic start from the beginning. pauseMusic keeps
            // the position instead.
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    public void pauseMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // The selection flag is cleared only when something was actually playing.
            isAudioSelected = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopMusic();
    }

    @Override
    public void onDestroy() {
        cancelSearchTerrainPreview();
        stopCheapMemberDialogCountdown();
        // The dialog is dismissed before super.onDestroy(). Its dismiss listener still reads and
        // clears these fields.
        if (cheapMemberDialog != null) {
            cheapMemberDialog.dismiss();
            cheapMemberDialog = null;
            cheapMemberOfferDialogView = null;
        }
        super.onDestroy();
        if (executorService != null) {
            executorService.shutdown();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (handler != null && refreshAdRunnable != null) {
            handler.removeCallbacks(refreshAdRunnable);
        }
        // Stop auto click when fragment is destroyed
        stopAutoClick();
        stopDisabledTokenWorker();
        if (locationManager != null && singleLocationListener != null) {
            locationManager.removeUpdates(singleLocationListener);
            singleLocationListener = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1005 reloads account data whatever the result code is.
        if (requestCode == 1005) {
            loadMineData();
            return;
        }
        // Missing lat/lng extras fall back to 0.0.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            double lat = data.getDoubleExtra("lat", 0.0);
            double lng = data.getDoubleExtra("lng", 0.0);
            boolean open3dTerrain = data.getBooleanExtra("open_3d_terrain", false);
            latitude_loc = lat;
            longitude_loc = lng;
            if (open3dTerrain) {
                startSearchTerrainPreview(lat, lng);
            } else {
                // Without a terrain preview, any pending preview and the automatic 360 spin are
                // stopped before flying to the searched point.
                cancelSearchTerrainPreview();
                setAutoThreeSixtyEnabled(false);
                flyToSearchLocation(lat, lng, isShowThreeD);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissTransientHints(true);
        if (webView != null) {
            // The typeof guard avoids a script error if the page has not yet defined
            // pauseMapForBackground.
            webView.evaluateJavascript("if (typeof pauseMapForBackground === 'function') { pauseMapForBackground(); }", null);
            webView.onPause();
        }
        if (compassModelWebView != null) {
            compassModelWebView.onPause();
        }
        // This is paired with the registration in onResume, so rotation updates only arrive while
        // the fragment is resumed.
        if (mRotationVectorSensor != null) {
            mSensorManager.unregisterListener(this, mRotationVectorSensor);
        }
        closeCompassCameraResources();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        if (mRotationVectorSensor != null) {
            mSensorManager.registerListener(this, mRotationVectorSensor,
                    SensorManager.SENSOR_DELAY_UI);
        }
        if (compassModelWebView != null) {
            compassModelWebView.onResume();
        }
        // The camera preview is reopened only if the user left it enabled in compass mode. onPause
        // always closes it.
        if (isCompassMode && isCompassCameraEnabled) {
            syncCompassRealScenePresentation();
            openCompassCameraIfReady();
        }
        updateVrEntryIcon();
        updateHdMapEntryVisibility();
        syncZkHdOptimization();
        syncInternationalVipLayer();
        // This is a one-shot flag set elsewhere. It is cleared first so the token reload runs
        // once, and only for layer 0.
        if (GlobalConstants.isShowChangeHDLayer){
            GlobalConstants.isShowChangeHDLayer = false;
            if (imgLayer == 0){
                loadToken(0);
            }
        }

        // A failure in these checks only gets logged. The cheap-member offer below still runs.
        try {
            if (!GlobalConstants.EXAMINE_STATUS){
                if (GlobalConstants.fragmentPagePosition == 0 && !spm.getUserInfo().isVip() && GlobalConstants.isShowDialog) {
                    GlobalConstants.isShowDialog = false;
                    PayTipDialogFragment dialogFragment = new PayTipDialogFragment();
                    dialogFragment.show(getParentFragmentManager(), "paytip_dialog");
                }
            }

            // In both review states, a sign-in value of 1 loads sign-in data once and moves the
            // value to 2.
            if (!GlobalConstants.EXAMINE_STATUS){
                if (GlobalConstants.ISHOW_SIGNIN == 1){
                    GlobalConstants.ISHOW_SIGNIN = 2;
                    loadSigninData();
                }
            }else {
                if (GlobalConstants.ISHOW_SIGNIN == 1){
                    GlobalConstants.ISHOW_SIGNIN = 2;
                    loadSigninData();
                }
            }

            updateTopayVisibility();
        }catch (Exception e){
            e.printStackTrace();
        }

        tryShowCheapMemberDialog();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            dismissTransientHints(true);
        } else {
            updateTopayVisibility();
        }
    }

    @Override
    public void onDestroyView() {
        // The expiry runnable is posted on the main looper and calls back into this fragment, so
        // it is removed before the views go away.
        hdMapVipHandler.removeCallbacks(hdMapVipExpiryRunnable);
        // The version is bumped so it no longer matches values captured while this view existed.
        zkCaptureTimeRequestVersion++;
        dismissTransientHints(false);
        stopCheapMemberDialogCountdown();
        if (cheapMemberDialog != null) {
            cheapMemberDialog.dismiss();
            cheapMemberDialog = null;
            cheapMemberOfferDialogView = null;
        }
        if (compassStylePickerDialog != null) {
            compassStylePickerDialog.dismiss();
            compassStylePickerDialog = null;
        }
        disableCompassCameraPreview();
        compassModelPageLoaded = false;
        if (compassModelWebView != null) {
            // The page is cleared before destroy() so the compass model's script stops before the
            // WebView is released.
            compassModelWebView.loadUrl("about:blank");
            compassModelWebView.destroy();
            compassModelWebView = null;
        }
        fl_compass_model_container = null;
        tv_compass_camera_preview = null;
        professionalCompassView = null;
        iv_compass_dial = null;
        iv_compass_needle = null;
        compassZoomSeekBar = null;
        compassZoomValueView = null;
        ll_compass_rotation_controls = null;
        ll_compass_tianxin_control = null;
        ll_compass_rotation_mode_control = null;
        ll_compass_gesture_mode_control = null;
        iv_compass_tianxin_icon = null;
        iv_compass_rotation_mode_icon = null;
        iv_compass_gesture_mode_icon = null;
        tv_compass_tianxin_label = null;
        tv_compass_rotation_mode_label = null;
        tv_compass_gesture_mode_label = null;
        tv_compass_gesture_hint = null;
        v_compass_vertical = null;
        v_compass_horizontal = null;
        ll_compass_real_scene = null;
        ll_compass_style_container = null;
        tv_compass_real_scene_top = null;
        tv_compass_real_scene = null;
        // Compass mode is reset here, while rootView is still set. rootView is only cleared after
        // this.
        if (isCompassMode) {
            applyCompassUiMode(false);
            isCompassMode = false;
        }
        // View references are dropped so a fragment that outlives its view does not keep the view
        // tree alive.
        rootView = null;
        super.onDestroyView();
    }

    private void tryShowCheapMemberDialog() {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        // A dialog that is still showing only has its countdown restarted, so returning to this
        // page never stacks a second offer dialog.
        if (cheapMemberDialog != null && cheapMemberDialog.isShowing()) {
            startCheapMemberDialogCountdown(cheapMemberOfferDialogView);
            return;
        }
        AdConfigData adConfigData = spm.getAdConfig();
        if (adConfigData.getCheapMember() != 1) {
            return;
        }
        int cheapMemberEvent = adConfigData.getCheapMemberEvent();
        if (!EventUploadManager.getInstance().shouldShowCheapMemberDialog(cheapMemberEvent)) {
            return;
        }

        CheapMemberOfferDialogView dialogView = new CheapMemberOfferDialogView(requireContext());
        Dialog dialog = new Dialog(requireContext(), R.style.TransparentAlertDialog);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(d -> {
            // This runs on every dismissal: close, subscribe, touching outside, countdown expiry
            // and teardown in onDestroy or onDestroyView.
            EventUploadManager.getInstance().markCheapMemberDialogShown();
            stopCheapMemberDialogCountdown();
            // The identity check keeps the dismissal of an older dialog from clearing the fields
            // of a newer one.
            if (cheapMemberDialog == dialog) {
                cheapMemberDialog = null;
                cheapMemberOfferDialogView = null;
            }
        });
        dialogView.setSubscribeClickListener(() -> {
            Intent intent = new Intent(requireContext(), Membership2Activity.class);
            startActivity(intent);
            dialog.dismiss();
        });
        dialogView.setCloseClickListener(dialog::dismiss);
        cheapMemberDialog = dialog;
        cheapMemberOfferDialogView = dialogView;
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.46f;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The width is 550/750 of the screen. For example, 1080 px gives 792 px.
            int dialogWidth = Math.round(getResources().getDisplayMetrics().widthPixels * 550f / 750f);
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        startCheapMemberDialogCountdown(dialogView);
    }

    private void startCheapMemberDialogCountdown(CheapMemberOfferDialogView dialogView) {
        if (dialogView == null) {
            return;
        }
        // Any earlier tick chain is removed first, so only one runnable keeps reposting itself,
        // even when this is called again on resume for a dialog that is already showing.
        stopCheapMemberDialogCountdown();
        cheapMemberDialogCountdownRunnable = new Runnable() {
            @Override
            public void run() {
                if (cheapMemberDialog == null || !cheapMemberDialog.isShowing()) {
                    stopCheapMemberDialogCountdown();
                    return;
                }

                long endTime = EventUploadManager.getInstance().getCheapMemberWindowEndTime();
                long remainMillis = endTime - System.currentTimeMillis();
                // Expiry is handled by dismissing the dialog. Its dismiss listener then marks the
                // offer as shown, stops the countdown and clears the fields.
                if (remainMillis <= 0L) {
                    cheapMemberDialog.dismiss();
                    return;
                }

                dialogView.setCountdownText(formatCheapMemberCountdown(remainMillis));
                // Each tick reposts itself after one second. The chain ends only through
                // stopCheapMemberDialogCountdown or the checks above.
                cheapMemberDialogHandler.postDelayed(this, 1000L);
            }
        };
        cheapMemberDialogHandler.post(cheapMemberDialogCountdownRunnable);
    }

    private String formatCheapMemberCountdown(long remainMillis) {
        // Rounds up to whole seconds, so 1 ms still shows 00:00:01 and 3,661,000 ms shows
        // 01:01:01. Hours are not wrapped at 24, so 100 hours prints as 100:00:00.
        long totalSeconds = Math.max(0L, (remainMillis + 999L) / 1000L);
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    private void stopCheapMemberDialogCountdown() {
        if (cheapMemberDialogCountdownRunnable != null) {
            cheapMemberDialogHandler.removeCallbacks(cheapMemberDialogCountdownRunnable);
            cheapMemberDialogCountdownRunnable = null;
        }
    }

    public void processMethod() {
        try {
            Intent intent = new Intent(getContext(), Membership2Activity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(getContext(), Membership2Activity.class);
            startActivity(intent);
        }
    }

    /**
     * 加载支付数据
     */
    private void loadMembershipData() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("payId", 1003);
        ApiManager.makeApiCall(null, "/payConfig/query", "GET", params, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    // An empty "data" array throws here, and the catch below swallows it.
                    JSONObject data1 = dataArray.getJSONObject(0);

                    MembershipData data = new MembershipData();
                    data.setId(data1.getString("id"));
                    data.setDescribe(data1.getString("describe"));
                    data.setPay_id(data1.getString("payId"));
                    data.setVip_type(data1.getString("vipType"));
                    data.setMark(data1.getString("mark"));
                    data.setO_price(data1.getString("originalPrice"));
                    data.setPrice(data1.getString("price"));
                    data.setIsShowAli(data1.getString("isShowAli"));
                    data.setIsShowWx(data1.getString("isShowWx"));

                    int vipShowId = 0;
                    // Only "1" selects value 1. Any other string leaves vipShowId at 0.
                    if (data.getIsShowWx().equals("1")){
                        vipShowId =1;
                    }else if (data.getIsShowWx().equals("0")) {
                        vipShowId =0;
                    }

                    // The id must parse as an int, otherwise the exception is caught below.
                    dataPayListener.onDataPay(Integer.parseInt(data.getId()), vipShowId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Log.e("API", "Error: " + error.getMessage());
            }
        });
    }

    /*
    海拔显示窗口
     */
    private void showElevationDialog() {
        // The globe spin is stopped while the elevation sheet is open. closeElevationDialog turns
        // it back on.
        closeSpinGlobe();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style. HalfRoundedAlertDialog2);
        View view = getLayoutInflater().inflate(R.layout.dialog_elevation, null);
        builder.setView(view);

        ImageView iv_close = view.findViewById(R.id.iv_close);
        txt_lat_lng = view.findViewById(R.id.txt_lat_lng);
        txt_address = view.findViewById(R.id.txt_address);
        txt_elevation_number = view.findViewById(R.id.txt_elevation_number);
        txt_oxygen = view.findViewById(R.id.txt_oxygen);
        txt_air = view.findViewById(R.id.txt_air);
        iv_elevation_none = view.findViewById(R.id.iv_elevation_none);
        iv_elevation_get = view.findViewById(R.id.iv_elevation_get);

        // The text views are bound above before this call, so showElevationData can fill them.
        showElevationData();

        elevationDialog = builder.create();
        elevationDialog.setCanceledOnTouchOutside(false); // 点击对话框外部不消失

        elevationDialog.show();

        // 设置对话框底部弹出
        Window window = elevationDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning the flags replaces every existing window flag. FLAG_NOT_FOCUSABLE also
            // makes the window non-touch-modal, so touches outside the sheet reach the map behind
            // it.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.setAttributes(layoutParams);
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeElevationDialog();
            }
        });

    }

    private void closeElevationDialog() {
        openSpinGlobe();
        elevation_button.setImageResource(R.drawable.ic_elevation_off);
        txt_elevation.setTextColor(Color.parseColor("#ffffff"));
        if (elevationDialog != null) {
            elevationDialog.dismiss();
            elevationDialog = null;
        }
        // The button icon, label colour and this flag are reset together, so the elevation toggle
        // reads as off.
        isElevationSelected = false;
    }

    /**
     * Fills the elevation dialog for the current WGS-84 point. The address is always looked up.
     * Elevation, oxygen and air pressure are fetched only for VIP users. Other users see "解锁查看"
     * placeholders that open the membership screen.
     */
    private void showElevationData() {

        // Up to five decimals, trailing zeros dropped, longitude first. For example, (116.3971280,
        // 39.9165) gives "116.39713,39.9165".
        DecimalFormat decimalFormat = new DecimalFormat("#.#####");
        txt_lat_lng.setText(decimalFormat.format(longitude_wgs) + "," + decimalFormat.format(latitude_wgs));
        getTdtLnglatToAddress(longitude_wgs, latitude_wgs);
        if (spm.getUserInfo().isVip()) {
            iv_elevation_none.setVisibility(View.GONE);
            txt_elevation_number.setVisibility(View.VISIBLE);
            iv_elevation_get.setImageResource(R.drawable.elevation_num);

            getElevationData(longitude_wgs, latitude_wgs);

        } else {
            iv_elevation_none.setVisibility(View.VISIBLE);
            txt_elevation_number.setVisibility(View.GONE);
            iv_elevation_get.setImageResource(R.drawable.elevation_get);
            // The icon and both placeholder texts all lead to the same membership screen and close
            // the elevation dialog.
            iv_elevation_get.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), Membership2Activity.class);
                            startActivity(intent);
                            closeElevationDialog();
                        }
                    }
            );
            txt_oxygen.setText("解锁查看");
            txt_oxygen.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), Membership2Activity.class);
                            startActivity(intent);
                            closeElevationDialog();
                        }
                    }
            );
            txt_air.setText("解锁查看");
            txt_air.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getContext(), Membership2Activity.class);
                            startActivity(intent);
                            closeElevationDialog();
                        }
                    }
            );
        }

    }

    private void getLnglatToAddress(double lng, double lat) {
        txt_address.setText("地址获取中...");
        String url =
                "https://apis.map.qq.com/ws/geocoder/v1?location=" + lat + "," + lng +
                        "&key=YOUR_QQ_MAP_KEY&get_poi=1";

        // The QQ geocoder expects "lat,lng" order, and the address comes from result.address.
        NetworkUtils.getUrlContent(new NetworkUtils.UrlCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject resultObject = jsonObject.getJSONObject("result");
                    String address = resultObject.getString("address");
                    txt_address.setText(address);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                txt_address.setText("地址获取失败");
            }
        }, url);
    }

    private void getTdtLnglatToAddress(double lng, double lat) {
        try {
            txt_address.setText("地址获取中...");
            // 先构建JSON对象
            JSONObject postStrObject = new JSONObject();
            postStrObject.put("lon", lng); // 经度
            postStrObject.put("lat", lat);  // 纬度
            postStrObject.put("ver", 1);

            // 将JSON对象转换为字符串，并进行URL编码
            String postStr = postStrObject.toString();
            // The JSON body goes in the query string as postStr, so it must be URL-encoded. Its
            // braces, quotes and commas are not valid unescaped there.
            String encodedPostStr = URLEncoder.encode(postStr, "UTF-8");

            // 构建完整的URL
            String url = "https://api.tianditu.gov.cn/geocoder?postStr="
                    + encodedPostStr + "&type=geocode&tk="
                    + TdtTokens.getTdtToken();


            NetworkUtils.getUrlContentTdt(new NetworkUtils.UrlCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        String address = resultObject.getString("formatted_address");
                        JSONObject addressComponent = resultObject.getJSONObject("addressComponent");
                        String address2 = addressComponent.getString("address");
                        // When formatted_address is empty, addressComponent.address is shown
                        // instead. A missing key throws and is printed, which leaves "地址获取中..." on
                        // screen.
                        if ((address == null) || (address.isEmpty())) {
                            txt_address.setText(address2);

                        } else {
                            txt_address.setText(address);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    txt_address.setText("地址获取失败");
                }
            }, url);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getElevationData(double lng, double lat) {
        txt_elevation_number.setText("获取中...");

        // 构建 open-elevation 请求URL
        String url = "https://api.open-elevation.com/api/v1/lookup?locations=" + lat + "," + lng;

        NetworkUtils.getUrlContent(new NetworkUtils.UrlCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    JSONObject jsonObject2 = jsonArray.getJSONObject(0);
                    double elevation = jsonObject2.getDouble("elevation");
                    // 海拔取整显示
                    DecimalFormat df = new DecimalFormat("#");
                    txt_elevation_number.setText(df.format(elevation) + "m");
                    double oxygenPercentage = calculateOxygenPercentage(elevation);
                    // Up to two decimals, with trailing zeros dropped. For example, 20.9 gives
                    // "20.9%".
                    DecimalFormat df2 = new DecimalFormat("#.##");
                    txt_oxygen.setText(df2.format(oxygenPercentage) + "%");

                    double airPressure = calculateAtmosphericPressure(elevation);
                    DecimalFormat df3 = new DecimalFormat("#.###");
                    txt_air.setText(df3.format(airPressure) + "kpa");


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only a request failure falls back to Mapbox. A response that arrives but cannot be
            // parsed is printed and leaves "获取中..." on screen.
            @Override
            public void onFailure(String error) {
                // 失败时改用 Mapbox 查询
                getMapboxElevationData(longitude_wgs, latitude_wgs);
            }
        }, url);
    }

    private void getMapboxElevationData(double lng, double lat) {
        txt_elevation_number.setText("获取中...");

        // 构建 Mapbox 等高线查询URL
        String url = "https://api.mapbox.com/v4/mapbox.mapbox-terrain-v2/tilequery/" + lng + "," + lat + ".json?layers=contour&limit=50&access_token=" + GlobalConstants.MAPBOX_TOKEN;

        NetworkUtils.getUrlContent(new NetworkUtils.UrlCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray features = jsonObject.getJSONArray("features");

                    // 获取所有 feature 的 ele 值
                    List<Integer> elevations = new ArrayList<>();
                    for (int i = 0; i < features.length(); i++) {
                        JSONObject feature = features.getJSONObject(i);
                        JSONObject properties = feature.getJSONObject("properties");
                        String eleStr = properties.getString("ele");
                        // Mapbox gives "ele" as a string, so it is parsed. A non-integer value
                        // throws, and the catch below prints it.
                        int ele = Integer.parseInt(eleStr);
                        elevations.add(ele);
                    }

                    // 找出最大值
                    if (elevations.size() > 0) {
                        int maxElevation = Collections.max(elevations);
                        txt_elevation_number.setText(maxElevation + "m");

                        // Equals (double) maxElevation. For example, 140 becomes 140.0.
                        double oxygenPercentage = calculateOxygenPercentage(Double.parseDouble(maxElevation + ""));
                        DecimalFormat df2 = new DecimalFormat("#.##");
                        txt_oxygen.setText(df2.format(oxygenPercentage) + "%");

                        double airPressure = calculateAtmosphericPressure(Double.parseDouble(maxElevation + ""));
                        DecimalFormat df3 = new DecimalFormat("#.###");
                        txt_air.setText(df3.format(airPressure) + "kpa");


                    } else {
                        txt_elevation_number.setText("获取失败");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // 回调失败
                txt_elevation_number.setText("获取失败");
            }
        }, url);
    }

    /**
     * Both figures are derived only from elevation in metres and are delegated to
     * ElevationAtmosphereCalculator.
     */
    public double calculateOxygenPercentage(double height) {
        return ElevationAtmosphereCalculator.calculateEquivalentOxygenPercentage(height);
    }

    public double calculateAtmosphericPressure(double height) {
        return ElevationAtmosphereCalculator.calculateAtmosphericPressureKpa(height);
    }

    private void showMissionDialog() {
        // 创建 AlertDialog 构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.TransparentAlertDialog);

        // 加载自定义布局
        View dialogView = getLayoutInflater().inflate(R.layout.custom_mission_dialog, null);

        // 获取布局中的按钮和关闭按钮
        RelativeLayout rl_sign = dialogView.findViewById(R.id.rl_sign);
        RelativeLayout rl_question = dialogView.findViewById(R.id.rl_question);
        ImageButton closeButton = dialogView.findViewById(R.id.closeButton);
        // VIP users do not see the sign-in entry.
        if (spm.getUserInfo().isVip()) {
            rl_sign.setVisibility(View.GONE);
        }


        // 设置对话框的视图
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        // 显示对话框
        dialog.show();

        // 设置按钮点击事件
        rl_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes today's sign-in state and the consecutive-day count that this fragment
                // holds.
                SignInDialogFragment.newInstance(todaySign, continuousDate).show(
                        getActivity().getSupportFragmentManager(),
                        "signin"
                );
                // 关闭对话框
                dialog.dismiss();
            }
        });
        rl_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 跳转到另一个 Activity
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", "自定义图层");
                intent.putExtra("url", "https://app.example/prod/map1_add_doc.html");
                startActivity(intent);
                // 关闭对话框
                dialog.dismiss();
            }
        });
        // 设置关闭按钮的点击事件
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭对话框
                dialog.dismiss();
            }
        });
        //获取屏幕的宽度
        DisplayMetrics metrics = new DisplayMetrics();
        // The dialog is 85% of the screen width. For example, 1080 px gives 918 px.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        //设置 AlertDialog 的宽度为屏幕的85%
        Window window = dialog.getWindow();
        // Called after show(), once the dialog has a window. getWindow() may return null, so it is
        // checked.
        if (window != null) {
            window.setLayout((int) (width * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void showVRDialog() {
        // 创建 AlertDialog 构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.TransparentAlertDialog);

        // 加载自定义布局
        View dialogView = getLayoutInflater().inflate(R.layout.custom_vr_dialog, null);

        // 获取布局中的按钮和关闭按钮
        RelativeLayout rl_random = dialogView.findViewById(R.id.rl_random);
        RelativeLayout rl_vip = dialogView.findViewById(R.id.rl_vip);
        ImageButton closeButton = dialogView.findViewById(R.id.closeButton);

        // The looping preview video is stored in a field rather than a local.
        videoView = dialogView.findViewById(R.id.videoView);
        String videoPath = "android.resource://" + requireContext().getPackageName() + "/raw/vr_video";
        videoView.setVideoURI(Uri.parse(videoPath));

        // Looping is set once the player is prepared, and playback starts only then.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                videoView.start();
            }
        });

        DanMuView danMuView = dialogView.findViewById(R.id.danMuView);
        List<String> models = new ArrayList<>();
        models.add("真能看到我家啊");
        models.add("怎么做到这么清楚的");
        models.add("这个全景真不错，看到我村里的家家户户了");
        models.add("没想到外地还可以这样看到老家");
        models.add("既然看到我家院子里的三轮车");
        models.add("全景看家乡，画质感人，这咋拍那么清楚");
        models.add("可以看到全世界的高清画质，真狠");
        models.add("学校门口的超市竟然没有了");
        models.add("哇，连我的楼顶都看得见");
        models.add("惊呆，这不是卫星图吧，真清楚怎么做到的");
        models.add("没想到几年没回家变化这么大");
        models.add("这应该是最新2025年拍的吧");
        models.add("连农村都看得到，星云地球真牛");
        models.add("我看到大榕树了，树边就是我家");
        models.add("怎么做到全国这么多地方都拍这么清楚");
        models.add("不服不行，我们莆田这里新更新的吧");
        // Three rows of scrolling comments built from the fixed list above.
        danMuView.setRow(3);
        danMuView.setModels(models,false);

        // 设置缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 1.1f, // 从1.0到1.1
                1.0f, 1.1f, // 从1.0到1.1
                Animation.RELATIVE_TO_SELF, 0.5f, // X轴中心点
                Animation.RELATIVE_TO_SELF, 0.5f // Y轴中心点
        );

        // Scales 1.0 to 1.1 around the centre for 1 s, then back, without end. This makes the VIP
        // button pulse.
        scaleAnimation.setDuration(1000);  // 1秒来完成缩放效果
        scaleAnimation.setRepeatCount(Animation.INFINITE);  // 无限重复
        scaleAnimation.setRepeatMode(Animation.REVERSE);  // 反向动画
        rl_vip.startAnimation(scaleAnimation);  // 启动动画效果


        // 设置对话框的视图
        builder.setView(dialogView);
        // Back and outside taps do not close the dialog. Only the three buttons below do, and each
        // calls clearVr() before dismissing.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        // 显示对话框
        dialog.show();

        // 设置按钮点击事件
        rl_random.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // nextInt needs listVrdata2 to hold at least one entry. A size of 0 throws.
                int randomPosition = new Random().nextInt(listVrdata2.size());
                VrData vrData = listVrdata2.get(randomPosition);
                // Opens the chosen VR entry with the first argument 0 and its title, link and
                // coordinates.
                VrUrlToAndroid(0, vrData.getTitle(), vrData.getVrLink(), vrData.getLongitude(), vrData.getLatitude());
                clearVr();
                // 关闭对话框
                dialog.dismiss();
            }
        });
        rl_vip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getContext(), Membership2Activity.class));
                clearVr();
                // 关闭对话框
                dialog.dismiss();
            }
        });
        // 设置关闭按钮的点击事件
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearVr();
                // 关闭对话框
                dialog.dismiss();
            }
        });
        //获取屏幕的宽度
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        //设置 AlertDialog 的宽度为屏幕的85%
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout((int) (width * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Bottom sheet that lets the user pick which map app to navigate with. The map buttons do not
     * dismiss it, so it stays open after the other app is launched.
     */
    private void showNaviDialog(double lng, double lat, String address) {
        // 创建 AlertDialog 构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.HalfRoundedAlertDialog);

        // 加载自定义布局
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_navi, null);
        //设置自定义布局到 AlertDialog
        builder.setView(dialogView);
        //获取布局中的 close_button 并设置点击事件
        ImageView iv_close = dialogView.findViewById(R.id.iv_close);
        LinearLayout ll_gdmap = dialogView.findViewById(R.id.ll_gdmap);
        LinearLayout ll_bdmap = dialogView.findViewById(R.id.ll_bdmap);

        // 显示对话框
        final AlertDialog dialog = builder.create();
        dialog.show();
        //设置对话框的位置和宽度，让它显示在屏幕底部并充满屏幕宽度

        Window window = dialog.getWindow();
        if (window != null) {
            // Pinned to the bottom and stretched to full width. Set after show() so it applies to
            // the created window.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll_gdmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map apps take their own coordinate systems, so the WGS-84 point is converted
                // first.
                gps84_To_gcj02(lng, lat, address);
            }
        });
        ll_bdmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gps84_To_bd09(lng, lat, address);
            }
        });
    }

    /**
     * Converts WGS-84 to GCJ-02 through a function in the page loaded in webView, then starts AMap
     * navigation from the current location. The conversion lives in the page, so the page must be
     * loaded before this runs.
     */
    public void gps84_To_gcj02(double lng, double lat, String address) {
        //先转成高德坐标，再导航
        String js = String.format(Locale.US, "gps84_To_gcj02(%f, %f);", lng, lat);
        // evaluateJavascript delivers the result as a JSON string. The function must return an
        // object with lng and lat, or parsing throws and nothing is launched.
        webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                try {
                    System.out.println("value : " + value);

                    JSONObject jsonObject = new JSONObject(value);
                    // These shadow the method's parameters and hold the converted coordinates.
                    double lng = jsonObject.getDouble("lng");
                    double lat = jsonObject.getDouble("lat");

                    //跳转到高德地图导航页面
                    NavigationUtils.startAMapNavigation(
                            getContext(),
                            null,
                            null,
                            "我的位置",
                            lat,
                            lng,
                            address,
                            "myApp",
                            0
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as gps84_To_gcj02, but converts to BD-09 and starts Baidu Maps driving navigation.
     */
    public void gps84_To_bd09(double lng, double lat, String address) {
        //先转成百度坐标，再导航
        String js = String.format(Locale.US, "gps84_To_bd09(%f, %f);", lng, lat);
        webView.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                try {
                    System.out.println("value : " + value);

                    JSONObject jsonObject = new JSONObject(value);
                    double lng = jsonObject.getDouble("lng");
                    double lat = jsonObject.getDouble("lat");

                    //跳转到百度地图导航页面
                    BaiduMapNavigationUtils.navigateToBaiduMap(
                            getContext(),
                            null,
                            null,
                            null,
                            lat,
                            lng,
                            address,
                            "driving"
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Flips compass mode on or off. The back-press callback is enabled only while compass mode is
     * on, so Back leaves compass mode before it does anything else.
     */
    private void toggleCompassMode() {
        isCompassMode = !isCompassMode;
        if (compassBackPressedCallback != null) {
            compassBackPressedCallback.setEnabled(isCompassMode);
        }
        if (isCompassMode) {
            compassRotationMode = 0;
            syncCompassRotationControls();
            // 地图旋转原本关闭时，罗盘模式下临时开启
            compassTemporarilyEnabledMapRotation = requireContext()
                    .getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    .getInt("rotate_keys", 1) == 1;
            if (compassTemporarilyEnabledMapRotation) {
                openMapRotate();
                // The saved setting is changed along with the map, so both read 0 (rotation on)
                // while the compass is shown.
                requireContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("rotate_keys", 0)
                        .apply();
            }
            applyCompassUiMode(true);
            rl_compass_overlay.setVisibility(View.VISIBLE);
            syncCompassRealScenePresentation();
            syncCompassDialWithMapBearing();
            syncCompassZoomWithMap();
            updateCompassOverlay(mOrientation);
        } else {
            // The camera preview is stopped before the overlay is hidden and the real-scene
            // presentation is re-synced.
            disableCompassCameraPreview();
            // Rotation is switched back off only if entering compass mode switched it on.
            if (compassTemporarilyEnabledMapRotation) {
                closeMapRotate();
                requireContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("rotate_keys", 1)
                        .apply();
            }
            // Cleared so a later exit cannot restore a rotation change that this session did not
            // make.
            compassTemporarilyEnabledMapRotation = false;
            rl_compass_overlay.setVisibility(View.GONE);
            syncCompassRealScenePresentation();
            applyCompassUiMode(false);
        }
        // Runs in both directions because the HD map entry depends on compass mode.
        updateHdMapEntryVisibility();
    }

    /*
     * Fragment that hosts the home screen and a compass mode. In compass mode the home overlays and
     * some activity views are hidden, and their earlier visibility is restored on exit.
     */
    /**
     * Returns true when the back press was used to leave compass mode, so the caller should not
     * handle it further.
     */
    public boolean closeCompassForBackPress() {
        if (isCompassMode) {
            toggleCompassMode();
            return true;
        }
        return false;
    }

    /**
     * Hides (enabled) or restores (disabled) the home and activity overlays. Views that are not
     * found are skipped. Disabling without a prior enable changes nothing, because nothing was
     * saved.
     */
    private void applyCompassUiMode(boolean enabled) {
        if (rootView == null) {
            return;
        }

        final int[] homeIds = new int[] {
                R.id.et_search,
                R.id.ll_top_choose, R.id.ll_prompt,
                R.id.ll_leftbottom_choose, R.id.ll_panor_center, R.id.ll_choose, R.id.recyclerView,
                R.id.rl_lefttop_choose, R.id.ll_topay, R.id.rl_rightbottom_choose, R.id.ll_capture_time,
                R.id.progressBar
        };

        for (int id : homeIds) {
            View v = rootView.findViewById(id);
            if (v == null) {
                continue;
            }
            if (enabled) {
                // Only the first enable saves a view's visibility. A second enable would otherwise
                // record GONE and lose the real state.
                if (preservedHomeVis.indexOfKey(id) < 0) {
                    preservedHomeVis.put(id, v.getVisibility());
                }
                v.setVisibility(View.GONE);
            } else {
                if (preservedHomeVis.indexOfKey(id) >= 0) {
                    v.setVisibility(preservedHomeVis.get(id));
                }
            }
        }
        // Cleared only after every view has been restored, so the next enable starts fresh.
        if (!enabled) {
            preservedHomeVis.clear();
        }

        if (getActivity() != null) {
            // Parallel to activityIds: entry i of both arrays must refer to the same view, so keep
            // their order in step.
            View[] activityViews = new View[] {
                    getActivity().findViewById(R.id.tabLayout_main),
                    getActivity().findViewById(R.id.fl_banner_container),
                    findActivityQualificationsView()
            };
            int[] activityIds = new int[] {
                    R.id.tabLayout_main,
                    R.id.fl_banner_container,
                    R.id.txt_qualifications
            };
            for (int i = 0; i < activityViews.length; i++) {
                View v = activityViews[i];
                int id = activityIds[i];
                if (v == null) {
                    continue;
                }
                if (enabled) {
                    if (preservedActivityVis.indexOfKey(id) < 0) {
                        preservedActivityVis.put(id, v.getVisibility());
                    }
                    v.setVisibility(View.GONE);
                } else {
                    if (preservedActivityVis.indexOfKey(id) >= 0) {
                        v.setVisibility(preservedActivityVis.get(id));
                    }
                }
            }
        }
        if (!enabled) {
            preservedActivityVis.clear();
        }
    }

    /**
     * Finds the activity's txt_qualifications view. The home layout can hold a view with the same
     * id, so that one is avoided when a sibling of the tab layout is found.
     */
    private View findActivityQualificationsView() {
        if (getActivity() == null) {
            return null;
        }
        View tabLayout = getActivity().findViewById(R.id.tabLayout_main);
        if (tabLayout != null && tabLayout.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) tabLayout.getParent();
            View inParent = parent.findViewById(R.id.txt_qualifications);
            View inHome = rootView != null ? rootView.findViewById(R.id.txt_qualifications) : null;
            // A plain findViewById may return the fragment's own copy. Only a different view is
            // taken directly.
            if (inParent != null && inParent != inHome) {
                return inParent;
            }
            // Otherwise look among the direct children of the tab layout's parent for the id.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (child.getId() == R.id.txt_qualifications) {
                    return child;
                }
            }
            // Falls back to the first match, which may be the fragment's own view or null.
            return inParent;
        }
        // With no tab layout, or a parent that is not a ViewGroup, the whole activity is searched.
        return getActivity().findViewById(R.id.txt_qualifications);
    }

    /**
     * The order matters: styles are loaded before the saved key is read, and the toolbar is
     * rendered before the selected style is applied.
     */
    private void bindCompassToolbar(View view) {
        loadCustomCompassStyles();
        loadCompassRemoteStyles();
        selectedCompassStyleKey = loadSelectedCompassStyleKey();
        renderCompassStyleToolbar();
        applySelectedCompassStyle(selectedCompassStyleKey, false);

        ViewGroup tabSwitch = view.findViewById(R.id.ll_compass_tab_switch);
        ViewGroup tabDirection = view.findViewById(R.id.ll_compass_tab_direction);
        ViewGroup tabZoom = view.findViewById(R.id.ll_compass_tab_zoom);
        ViewGroup tabAlpha = view.findViewById(R.id.ll_compass_tab_alpha);
        ViewGroup tabLines = view.findViewById(R.id.ll_compass_tab_lines);
        HorizontalScrollView hsvStyles = view.findViewById(R.id.hsv_compass_styles);
        LinearLayout llZoom = view.findViewById(R.id.ll_compass_zoom);
        LinearLayout llAlpha = view.findViewById(R.id.ll_compass_alpha);
        View vSwitch = view.findViewById(R.id.v_compass_tab_switch);
        View vDirection = view.findViewById(R.id.v_compass_tab_direction);
        View vZoom = view.findViewById(R.id.v_compass_tab_zoom);
        View vAlpha = view.findViewById(R.id.v_compass_tab_alpha);
        View vLines = view.findViewById(R.id.v_compass_tab_lines);
        TextView tvSwitch = view.findViewById(R.id.tv_compass_tab_switch);
        TextView tvDirection = view.findViewById(R.id.tv_compass_tab_direction);
        TextView tvZoom = view.findViewById(R.id.tv_compass_tab_zoom);
        TextView tvAlpha = view.findViewById(R.id.tv_compass_tab_alpha);
        TextView tvLines = view.findViewById(R.id.tv_compass_tab_lines);
        SeekBar sbZoom = view.findViewById(R.id.sb_compass_zoom);
        TextView tvZoomValue = view.findViewById(R.id.tv_compass_zoom_value);
        compassZoomSeekBar = sbZoom;
        compassZoomValueView = tvZoomValue;
        SeekBar sbAlpha = view.findViewById(R.id.sb_compass_alpha);
        TextView tvAlphaValue = view.findViewById(R.id.tv_compass_alpha_value);

        // Each tab shows exactly one panel and highlights only itself. The switch, direction and
        // lines tabs all share the style strip.
        tabSwitch.setOnClickListener(v -> {
            hsvStyles.setVisibility(View.VISIBLE);
            llZoom.setVisibility(View.GONE);
            llAlpha.setVisibility(View.GONE);
            updateTabStyle(vSwitch, tvSwitch, true);
            updateTabStyle(vDirection, tvDirection, false);
            updateTabStyle(vZoom, tvZoom, false);
            updateTabStyle(vAlpha, tvAlpha, false);
            updateTabStyle(vLines, tvLines, false);
        });

        tabDirection.setOnClickListener(v -> {
            hsvStyles.setVisibility(View.VISIBLE);
            llZoom.setVisibility(View.GONE);
            llAlpha.setVisibility(View.GONE);
            updateTabStyle(vSwitch, tvSwitch, false);
            updateTabStyle(vDirection, tvDirection, true);
            updateTabStyle(vZoom, tvZoom, false);
            updateTabStyle(vAlpha, tvAlpha, false);
            updateTabStyle(vLines, tvLines, false);
        });

        tabZoom.setOnClickListener(v -> {
            hsvStyles.setVisibility(View.GONE);
            llZoom.setVisibility(View.VISIBLE);
            llAlpha.setVisibility(View.GONE);
            updateTabStyle(vSwitch, tvSwitch, false);
            updateTabStyle(vDirection, tvDirection, false);
            updateTabStyle(vZoom, tvZoom, true);
            updateTabStyle(vAlpha, tvAlpha, false);
            updateTabStyle(vLines, tvLines, false);
        });

        tabAlpha.setOnClickListener(v -> {
            hsvStyles.setVisibility(View.GONE);
            llZoom.setVisibility(View.GONE);
            llAlpha.setVisibility(View.VISIBLE);
            updateTabStyle(vSwitch, tvSwitch, false);
            updateTabStyle(vDirection, tvDirection, false);
            updateTabStyle(vZoom, tvZoom, false);
            updateTabStyle(vAlpha, tvAlpha, true);
            updateTabStyle(vLines, tvLines, false);
        });

        tabLines.setOnClickListener(v -> {
            hsvStyles.setVisibility(View.VISIBLE);
            llZoom.setVisibility(View.GONE);
            llAlpha.setVisibility(View.GONE);
            updateTabStyle(vSwitch, tvSwitch, false);
            updateTabStyle(vDirection, tvDirection, false);
            updateTabStyle(vZoom, tvZoom, false);
            updateTabStyle(vAlpha, tvAlpha, false);
            updateTabStyle(vLines, tvLines, true);
        });

        sbZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvZoomValue.setText(progress + "%");
                applyCompassZoom(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvAlphaValue.setText(progress + "%");
                applyCompassAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Selected tabs show their underline in blue; the others hide it and use dark grey text.
     */
    private void updateTabStyle(View line, TextView text, boolean selected) {
        if (selected) {
            line.setVisibility(View.VISIBLE);
            text.setTextColor(0xFF2487FF);
        } else {
            line.setVisibility(View.GONE);
            text.setTextColor(0xFF2F2F2F);
        }
    }

    /**
     * Maps progress 0..100 to scale 1.0..2.0 on the dial, the drawn compass and the needle. For
     * example, 50 gives 1.5, and out-of-range input is clamped first, so 150 gives 2.0.
     */
    private void applyCompassZoom(int progress) {
        int safeProgress = Math.max(0, Math.min(100, progress));
        float scale = 1.0f + safeProgress / 100f;
        if (iv_compass_dial != null) {
            iv_compass_dial.setScaleX(scale);
            iv_compass_dial.setScaleY(scale);
        }
        if (professionalCompassView != null) {
            professionalCompassView.setScaleX(scale);
            professionalCompassView.setScaleY(scale);
        }
        if (iv_compass_needle != null) {
            iv_compass_needle.setScaleX(scale);
            iv_compass_needle.setScaleY(scale);
        }
        if (compassZoomValueView != null) {
            compassZoomValueView.setText(safeProgress + "%");
        }
        // Only writes back when the value differs. This stops the seek bar listener from calling
        // in again with the same value.
        if (compassZoomSeekBar != null && compassZoomSeekBar.getProgress() != safeProgress) {
            compassZoomSeekBar.setProgress(safeProgress);
        }
    }

    /**
     * Sends the current stored location to the 24-mountain page. Nothing starts when the fragment
     * is detached.
     */
    private void openCompass24MountainPage() {
        if (getContext() == null) {
            return;
        }
        Intent intent = new Intent(getContext(), Compass24MountainActivity.class);
        intent.putExtra("lng", longitude_loc);
        intent.putExtra("lat", latitude_loc);
        startActivity(intent);
    }

    /**
     * 展示风水全知晓列表（BottomSheetDialog + 静态数据 + 实时计算）
     */
    private void showSmartReadDialog() {
        // 初始化BottomSheetDialog
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetDialog_NoBackground);
        // Inflated with a null parent; the sheet window's size is set below instead.
        View contentView = getLayoutInflater().inflate(R.layout.dialog_smart_read, null);
        dialog.setContentView(contentView);

        // 对话框宽度铺满，高度自适应内容
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(
                    android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.WRAP_CONTENT
            );
        }

        // 直接展开并禁止拖拽对话框
        View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            // Skipping the collapsed state and disabling drag keeps the sheet fully open. It can
            // only be closed through the close button or a dismiss.
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            behavior.setDraggable(false); // 禁止拖拽对话框
        }

        contentView.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dialog.dismiss();
            // Both the close button and the dismiss listener clear the stored dialog and reset the
            // text colours. The dismiss here also fires that listener.
            smartReadDialog = null;
            smartReadDialogView = null;

            // 空值检查
            if (tv_smart_read_1 != null) {
                tv_smart_read_1.setTextColor(Color.parseColor("#333333"));
            }
            if (tv_smart_read_2 != null) {
                tv_smart_read_2.setTextColor(Color.parseColor("#333333"));
            }
        });

        View blurMask = contentView.findViewById(R.id.view_blur_mask);
        View unlockContainer = contentView.findViewById(R.id.rl_unlock_container);
        TextView btnUnlock = contentView.findViewById(R.id.btn_unlock);
        LinearLayout llListContainer = contentView.findViewById(R.id.ll_list_container);

        // 判断是否为VIP
        boolean isVip = spm.getUserInfo().isVip();

        if (!isVip) {
            // 非VIP状态：显示模糊蒙层和解锁按钮
            blurMask.setVisibility(View.VISIBLE);
            unlockContainer.setVisibility(View.VISIBLE);

            // 应用毛玻璃效果 (Android 12+ 使用高斯模糊)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                llListContainer.setRenderEffect(RenderEffect.createBlurEffect(15f, 15f, Shader.TileMode.CLAMP));
            } else {
                // 低版本使用遮罩图片
                blurMask.setBackgroundResource(R.drawable.ic_mask_bg);
            }

            // 按钮缩放动效
            ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(Animation.INFINITE);
            scaleAnim.setRepeatMode(Animation.REVERSE);
            btnUnlock.startAnimation(scaleAnim);

            // 解锁按钮点击事件
            btnUnlock.setOnClickListener(v -> {
                // 跳转订阅页面
                 Intent intent = new Intent(getContext(), Membership2Activity.class);
                 intent.putExtra("type","vip");
                 intent.putExtra("showindex",2);
                 startActivity(intent);
                dialog.dismiss();
            });
        } else {
            // VIP状态：隐藏模糊
            blurMask.setVisibility(View.GONE);
            unlockContainer.setVisibility(View.GONE);
            // Clears any blur left on the list when the user is a VIP.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                llListContainer.setRenderEffect(null);
            }
        }

        // Runs on every dismiss path, so the stored dialog and view references never outlive the
        // sheet.
        dialog.setOnDismissListener(dialogInterface -> {
            smartReadDialog = null;
            smartReadDialogView = null; // 清空视图引用

            // 关闭弹窗时恢复文字颜色
            if (tv_smart_read_1 != null) {
                tv_smart_read_1.setTextColor(Color.parseColor("#333333"));
            }

            if (tv_smart_read_2 != null) {
                tv_smart_read_2.setTextColor(Color.parseColor("#333333"));
            }

        });

        smartReadDialog = dialog;
        smartReadDialogView = contentView; // 保存视图引用


        // Normalises the manual rotation into 0..360, including negative values. For example, -30
        // gives 330 and 400 gives 40.
        float facing = (compassDialManualRotation % 360 + 360) % 360;
        // For example, facing 330 gives sitting 150, and facing 90 gives 270.
        float sitting = (facing + 180) % 360; // 坐向 = 朝向 + 180°


        // 动态添加列表项
        LinearLayout llListContainer1 = contentView.findViewById(R.id.ll_list_container);
        // Each title must match a case label below exactly. A title without a match shows "**".
        String[] titles = {
                "先天八卦_卦位",
                "后天八卦_卦位",
                "先天八卦洛书数",
                "地盘正针二十四山",
                "穿山七十二龙",
                "地盘正针百二十分金",
                "透地平分六十龙",
                "人盘中针二十四山",
                "天盘缝针二十四山",
                "先天圆图六十四卦外卦",
                "先天方图六十四卦内卦",
                "六十甲配六十四卦五行",
                "天盘缝针百二十分金",
                "正兼向度数指标"
        };

        for (String title : titles) {
            View itemView = getLayoutInflater().inflate(R.layout.item_smart_read, llListContainer1, false);
            TextView tvTitle = itemView.findViewById(R.id.tv_item_title);
            TextView tvFacing = itemView.findViewById(R.id.tv_item_facing);
            TextView tvSitting = itemView.findViewById(R.id.tv_item_sitting);
            tvTitle.setText(title);

            // 实时计算当前朝向/坐向的数据
            String facingValue = "**";
            String sittingValue = "**";
            switch (title) {
                case "先天八卦_卦位":
                    facingValue = CompassLogicUtility.getXianTianBaGua(facing);
                    sittingValue = CompassLogicUtility.getXianTianBaGua(sitting);
                    break;
                case "先天八卦洛书数":
                    facingValue = CompassLogicUtility.getXianTianLuoShu(facing);
                    sittingValue = CompassLogicUtility.getXianTianLuoShu(sitting);
                    break;
                case "后天八卦_卦位":
                    facingValue = CompassLogicUtility.getHouTianBaGua(facing);
                    sittingValue = CompassLogicUtility.getHouTianBaGua(sitting);
                    break;
                case "地盘正针二十四山":
                    facingValue = CompassLogicUtility.getBase24Mountain(facing);
                    sittingValue = CompassLogicUtility.getBase24Mountain(sitting);
                    break;
                case "穿山七十二龙":
                    facingValue = CompassLogicUtility.get72Dragon(facing);
                    sittingValue = CompassLogicUtility.get72Dragon(sitting);
                    break;
                case "地盘正针百二十分金":
                // Both 120-fen-jin rows use the same calculation.
                case "天盘缝针百二十分金":
                    facingValue = CompassLogicUtility.get120FenJin(facing);
                    sittingValue = CompassLogicUtility.get120FenJin(sitting);
                    break;
                case "透地平分六十龙":
                    facingValue = CompassLogicUtility.get60Dragon(facing);
                    sittingValue = CompassLogicUtility.get60Dragon(sitting);
                    break;
                case "人盘中针二十四山":
                    facingValue = CompassLogicUtility.getHuman24Mountain(facing);
                    sittingValue = CompassLogicUtility.getHuman24Mountain(sitting);
                    break;
                case "天盘缝针二十四山":
                    facingValue = CompassLogicUtility.getHeaven24Mountain(facing);
                    sittingValue = CompassLogicUtility.getHeaven24Mountain(sitting);
                    break;
                case "先天圆图六十四卦外卦":
                // Both 64-gua rows show the same get64Gua result.
                case "先天方图六十四卦内卦":
                    facingValue = CompassLogicUtility. get64Gua(facing);
                    sittingValue = CompassLogicUtility. get64Gua(sitting);
                    break;
                case "六十甲配六十四卦五行"://六十甲子的五行
                    facingValue = CompassLogicUtility.get60JiaZiElement(facing);
                    sittingValue = CompassLogicUtility.get60JiaZiElement(sitting);
                    break;
                case "正兼向度数指标":
                    facingValue = CompassLogicUtility.getZhengJianIndicator(facing);
                    sittingValue = CompassLogicUtility.getZhengJianIndicator(sitting);
                    break;
            }
            tvFacing.setText(facingValue);
            tvSitting.setText(sittingValue);

            itemView.setOnClickListener(v -> {
                // 跳转到WebViewActivity，加载对应的介绍HTML
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("title", title);
                // The title is also the asset file name, so renaming a title requires renaming its
                // HTML file.
                intent.putExtra("url", "file:///android_asset/compassIntroduce/" + title + ".html");
                startActivity(intent);
            });

            llListContainer1.addView(itemView);
        }

        // The sheet is shown, then refreshed with the same rotation that was used to build the
        // rows.
        dialog.show();
        updateSmartReadDialogData(compassDialManualRotation);
    }

    /**
     * Progress maps straight to view alpha with no clamping. For example, 40 gives 0.4, and 0
     * makes the compass invisible.
     */
    private void applyCompassAlpha(int progress) {
        float alpha = progress / 100f;
        if (iv_compass_dial != null) {
            iv_compass_dial.setAlpha(alpha);
        }
        if (professionalCompassView != null) {
            professionalCompassView.setAlpha(alpha);
        }
        if (iv_compass_needle != null) {
            iv_compass_needle.setAlpha(alpha);
        }
    }

    /**
     * Applies a built-in style by index, passing true where the initial bind passes false.
     */
    private void setCompassStyle(int styleIndex) {
        applySelectedCompassStyle(buildSystemCompassStyleKey(styleIndex), true);
    }

    private static final int COMPASS_PICKER_MODE_CUSTOM = 0;
    private static final int COMPASS_PICKER_MODE_SIMPLE = 1;
    private static final int COMPASS_PICKER_MODE_PROFESSIONAL = 2;


    /**
     * The toolbar shows the add button, then system styles, then uploads, and no catalog styles.
     * It does nothing before the view or context exists.
     */
    private void renderCompassStyleToolbar() {
        if (ll_compass_style_container == null || getContext() == null) return;
        ll_compass_style_container.removeAllViews();
        addCompassStyleItemView(ll_compass_style_container, null, false, false, true);
        for (int index = 0; index < compassStyleDrawables.length; index++) {
            addCompassStyleItemView(ll_compass_style_container, buildSystemCompassStyleOption(index), false, false, false);
        }
        for (CustomCompassStyleRecord record : customCompassStyleRecords) {
            addCompassStyleItemView(ll_compass_style_container, buildCustomCompassStyleOption(record), false, false, false);
        }
    }

    private void addCompassStyleItemView(ViewGroup container, @Nullable CompassStyleOption option, boolean inDialog, boolean allowDelete, boolean isAddButton) {
        View itemView = getLayoutInflater().inflate(R.layout.item_compass_style_option, container, false);
        FrameLayout previewContainer = itemView.findViewById(R.id.fl_compass_style_preview);
        ImageView imageView = itemView.findViewById(R.id.iv_compass_style_preview);
        imageView.setBackground(buildCompassStylePreviewImageBackground());
        // This clips the image to the outline of its background, so the preview follows that
        // background's rounded shape.
        imageView.setClipToOutline(true);
        TextView tvAdd = itemView.findViewById(R.id.tv_compass_style_add);
        TextView tvLabel = itemView.findViewById(R.id.tv_compass_style_label);
        ImageView ivDelete = itemView.findViewById(R.id.iv_compass_style_delete);
        ViewGroup.LayoutParams baseParams = itemView.getLayoutParams();
        if (baseParams == null) {
            baseParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Only the linear toolbar branch uses this width. Grid cards size to their column.
        int cardWidth = dpToPx(inDialog ? 76f : 90f);
        if (container instanceof GridLayout) {
            // Four columns across the screen width
            int gridHorizontalPadding = dpToPx(32f);
            int gap = dpToPx(6f);
            // Worked example: a 1080px screen at density 3 has 96px of padding and 18px gaps. That
            // leaves 1080 - 96 - 54 = 930px, so each of four columns is 232px.
            int availableWidth = getResources().getDisplayMetrics().widthPixels - gridHorizontalPadding - gap * 3;
            // Columns never shrink below 68dp. On a very narrow screen the four columns plus gaps
            // can then exceed the width.
            int columnWidth = Math.max(dpToPx(68f), availableWidth / 4);
            // The count is read before this item is added, so it is this item's own position.
            // Every fourth item (column index 3) ends a row and gets no right margin, which lets
            // four columns and three gaps fit the width.
            int columnIndex = container.getChildCount() % 4;
            // The inflated params are reused when they are already grid params. Otherwise new ones
            // are created.
            GridLayout.LayoutParams gridParams = baseParams instanceof GridLayout.LayoutParams
                    ? (GridLayout.LayoutParams) baseParams
                    : new GridLayout.LayoutParams();
            gridParams.width = columnWidth;
            gridParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            gridParams.setMargins(0, 0, columnIndex == 3 ? 0 : gap, dpToPx(12f));
            itemView.setLayoutParams(gridParams);
        } else {
            LinearLayout.LayoutParams linearParams = baseParams instanceof LinearLayout.LayoutParams
                    ? (LinearLayout.LayoutParams) baseParams
                    : new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams.width = cardWidth;
            linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            linearParams.rightMargin = dpToPx(2f);
            itemView.setLayoutParams(linearParams);
        }
        // Dialog labels are fixed at two lines so cards in a grid row line up. Toolbar labels use
        // one line and are cut off with an ellipsis.
        tvLabel.setMaxLines(inDialog ? 2 : 1);
        tvLabel.setMinLines(inDialog ? 2 : 1);
        tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, inDialog ? 10f : 11f);
        tvLabel.setEllipsize(inDialog ? null : TextUtils.TruncateAt.END);
        tvLabel.setTextColor(Color.parseColor(inDialog ? "#FFFFFF" : "#404040"));

        // The add button never counts as selected because its option is null.
        boolean isSelected = option != null && TextUtils.equals(option.key, selectedCompassStyleKey);
        if (isAddButton) {
            imageView.setVisibility(View.GONE);
            tvAdd.setVisibility(View.VISIBLE);
            tvAdd.setBackground(buildCompassStylePreviewBackground(false));
            tvLabel.setText(inDialog ? "自定义" : "更多");
            tvLabel.setTextColor(Color.parseColor(inDialog ? "#FFFFFF" : "#404040"));
            tvLabel.setTypeface(null, android.graphics.Typeface.BOLD);
            ivDelete.setVisibility(View.GONE);
            itemView.setOnClickListener(v -> {
                // Both add buttons require VIP. The toolbar's add button opens the picker dialog,
                // while the dialog's add button opens the image picker. Other users are sent to
                // the membership screen.
                if (spm.getUserInfo().isVip()) {
                    if (inDialog) launchCustomCompassPicker();
                    else showCompassStylePickerDialog();
                } else {
                    startActivity(new Intent(getContext(), Membership2Activity.class));
                }
            });
            container.addView(itemView);
            return;
        }

        // A non-add card with no option adds nothing to the container.
        if (option == null) return;

        imageView.setVisibility(View.VISIBLE);
        tvAdd.setVisibility(View.GONE);
        tvLabel.setText(option.label);
        tvLabel.setTextColor(isSelected ? Color.parseColor("#2487FF") : Color.parseColor(inDialog ? "#FFFFFF" : "#404040"));
        tvLabel.setTypeface(null, isSelected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        // A selected card gets a 2dp ring from its padding, compared with 1dp otherwise.
        int previewPadding = dpToPx(isSelected ? 2f : 1f);
        previewContainer.setPadding(previewPadding, previewPadding, previewPadding, previewPadding);
        previewContainer.setBackground(buildCompassStylePreviewBackground(isSelected));
        // System and catalog cards in the dialog also pass allowDelete. Even so, only
        // user-uploaded styles show the delete icon.
        ivDelete.setVisibility(allowDelete && option.isCustomUpload() ? View.VISIBLE : View.GONE);

        // Any pending Glide request on this view is cancelled first, so a late load cannot replace
        // the image set below.
        Glide.with(HomeFragment.this).clear(imageView);
        if (option.isSystem) {
            imageView.setImageResource(option.drawableResId);
        } else if (!TextUtils.isEmpty(option.uriString)) {
            Glide.with(HomeFragment.this)
                    .load(Uri.parse(option.uriString))
                    .error(compassStyleDrawables[0])
                    .into(imageView);
        } else {
            imageView.setImageResource(compassStyleDrawables[0]);
        }

        itemView.setOnClickListener(v -> {
            applySelectedCompassStyle(option.key, true);
            // In the dialog, allowDelete is true for every card except the add button, so any
            // selection there closes the sheet. Toolbar cards pass false and leave the dialog
            // alone.
            if (allowDelete && compassStylePickerDialog != null) {
                compassStylePickerDialog.dismiss();
            }
        });
        ivDelete.setOnClickListener(v -> confirmDeleteCustomCompassStyle(option));
        container.addView(itemView);
    }

    private void showCompassStylePickerDialog() {
        if (!isAdded()) return;
        // A dialog that is already open is re-rendered in place, so a second sheet is never
        // stacked on top of it.
        if (compassStylePickerDialog != null && compassStylePickerDialog.isShowing()) {
            refreshCompassStylePickerDialog();
            return;
        }
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetDialog_NoBackground);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_compass_style_picker, null);
        dialog.setContentView(contentView);
        // This must be assigned before the refresh, because the refresh looks up every view
        // through this field. If the field is still null, the refresh returns without rendering
        // anything.
        compassStylePickerDialog = dialog;
        refreshCompassStylePickerDialog();
        dialog.setOnDismissListener(d -> {
            // The identity check stops a dismissed older dialog from clearing the field while a
            // newer dialog is showing.
            if (compassStylePickerDialog == dialog) {
                compassStylePickerDialog = null;
            }
        });
        dialog.setOnShowListener(d -> {
            View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                // Skipping the collapsed state means a downward drag dismisses the sheet instead
                // of leaving it half-open.
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
        });
        dialog.show();
    }

    /**
     * This rebuilds the whole dialog body. Tab and chip clicks change state and call it again
     * rather than updating views in place.
     */
    private void refreshCompassStylePickerDialog() {
        if (compassStylePickerDialog == null) return;
        View customTab = compassStylePickerDialog.findViewById(R.id.tv_compass_picker_mode_custom);
        View simpleTab = compassStylePickerDialog.findViewById(R.id.tv_compass_picker_mode_simple);
        View professionalTab = compassStylePickerDialog.findViewById(R.id.tv_compass_picker_mode_professional);
        View modesBar = compassStylePickerDialog.findViewById(R.id.ll_compass_picker_modes);
        HorizontalScrollView categoryScroll = compassStylePickerDialog.findViewById(R.id.hsv_compass_picker_categories);
        ViewGroup categoryContainer = compassStylePickerDialog.findViewById(R.id.ll_compass_picker_categories);
        ViewGroup previewContainer = compassStylePickerDialog.findViewById(R.id.ll_compass_style_dialog_container);
        // The preview and category containers are required. The mode bar and tabs are optional and
        // skipped when absent.
        if (previewContainer == null || categoryScroll == null || categoryContainer == null) return;

        GradientDrawable modeBarBg = new GradientDrawable();
        modeBarBg.setColor(Color.parseColor("#22FFFFFF"));
        modeBarBg.setCornerRadius(dpToPx(11f));
        if (modesBar != null) {
            modesBar.setBackground(modeBarBg);
        }
        setCompassPickerModeButton(customTab, compassStylePickerMode == COMPASS_PICKER_MODE_CUSTOM);
        setCompassPickerModeButton(simpleTab, compassStylePickerMode == COMPASS_PICKER_MODE_SIMPLE);
        setCompassPickerModeButton(professionalTab, compassStylePickerMode == COMPASS_PICKER_MODE_PROFESSIONAL);

        // Listeners are set again on each refresh, replacing the previous ones.
        if (customTab != null) {
            customTab.setOnClickListener(v -> {
                compassStylePickerMode = COMPASS_PICKER_MODE_CUSTOM;
                refreshCompassStylePickerDialog();
            });
        }
        if (simpleTab != null) {
            simpleTab.setOnClickListener(v -> {
                compassStylePickerMode = COMPASS_PICKER_MODE_SIMPLE;
                refreshCompassStylePickerDialog();
            });
        }
        if (professionalTab != null) {
            professionalTab.setOnClickListener(v -> {
                compassStylePickerMode = COMPASS_PICKER_MODE_PROFESSIONAL;
                refreshCompassStylePickerDialog();
            });
        }

        previewContainer.removeAllViews();
        categoryContainer.removeAllViews();
        if (compassStylePickerMode == COMPASS_PICKER_MODE_CUSTOM) {
            categoryScroll.setVisibility(View.GONE);
            // The custom tab lists the add button first, then system styles, then uploads,
            // matching the toolbar order.
            addCompassStyleItemView(previewContainer, null, true, false, true);
            for (int i = 0; i < compassStyleDrawables.length; i++) {
                addCompassStyleItemView(previewContainer, buildSystemCompassStyleOption(i), true, true, false);
            }
            for (CustomCompassStyleRecord record : customCompassStyleRecords) {
                addCompassStyleItemView(previewContainer, buildCustomCompassStyleOption(record), true, true, false);
            }
            return;
        }

        categoryScroll.setVisibility(View.VISIBLE);
        // Any mode other than simple reads the professional list.
        List<RemoteCompassStyleRecord> sourceRecords = compassStylePickerMode == COMPASS_PICKER_MODE_SIMPLE
                ? simpleCompassStyleRecords
                : professionalCompassStyleRecords;
        String selectedCategory = compassStylePickerMode == COMPASS_PICKER_MODE_SIMPLE
                ? selectedSimpleCompassCategory
                : selectedProfessionalCompassCategory;
        List<String> categories = getRemoteCompassCategories(sourceRecords);
        if (compassStylePickerMode == COMPASS_PICKER_MODE_PROFESSIONAL) {
            categories = orderProfessionalCompassCategories(categories);
        }
        // If the stored category is missing from the current list (for example, still unset), the
        // first category is used and stored for this mode. Each mode keeps its own choice, so
        // switching tabs restores it. With no categories, nothing is selected and no cards render.
        if (!categories.contains(selectedCategory) && !categories.isEmpty()) {
            selectedCategory = categories.get(0);
            if (compassStylePickerMode == COMPASS_PICKER_MODE_SIMPLE) {
                selectedSimpleCompassCategory = selectedCategory;
            } else {
                selectedProfessionalCompassCategory = selectedCategory;
            }
        }
        renderCompassPickerCategories(categoryContainer, categories, selectedCategory);
        // Cards keep catalog order within the selected category.
        for (RemoteCompassStyleRecord record : sourceRecords) {
            if (TextUtils.equals(record.category, selectedCategory)) {
                addCompassStyleItemView(previewContainer, buildRemoteCompassStyleOption(record), true, true, false);
            }
        }
    }

    private void setCompassPickerModeButton(@Nullable View view, boolean selected) {
        if (!(view instanceof TextView)) return;
        TextView tv = (TextView) view;
        if (selected) {
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dpToPx(7f));
            bg.setColor(Color.parseColor("#FFFFFFFF"));
            tv.setBackground(bg);
        } else {
            tv.setBackgroundColor(Color.TRANSPARENT);
        }
        tv.setTextColor(Color.parseColor(selected ? "#2487FF" : "#CCFFFFFF"));
        tv.setTypeface(null, selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
    }

    private void renderCompassPickerCategories(ViewGroup container, List<String> categories, String selectedCategory) {
        for (String category : categories) {
            // requireContext throws once the fragment is detached. This method runs only from a
            // dialog refresh.
            TextView chip = new TextView(requireContext());
            chip.setText(category);
            chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(dpToPx(12f), dpToPx(7f), dpToPx(12f), dpToPx(7f));
            boolean selected = TextUtils.equals(category, selectedCategory);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dpToPx(14f));
            bg.setColor(Color.parseColor(selected ? "#FFFFFFFF" : "#33FFFFFF"));
            chip.setBackground(bg);
            chip.setTextColor(Color.parseColor(selected ? "#2487FF" : "#FFFFFF"));
            chip.setTypeface(null, selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.rightMargin = dpToPx(8f);
            chip.setLayoutParams(params);
            chip.setOnClickListener(v -> {
                if (compassStylePickerMode == COMPASS_PICKER_MODE_SIMPLE) {
                    selectedSimpleCompassCategory = category;
                } else {
                    selectedProfessionalCompassCategory = category;
                }
                refreshCompassStylePickerDialog();
            });
            container.addView(chip);
        }
    }

    /**
     * Categories are deduplicated in first-seen order. Records with an empty category get no chip,
     * and they only appear if the selected category also equals the empty string.
     */
    private List<String> getRemoteCompassCategories(List<RemoteCompassStyleRecord> records) {
        List<String> categories = new ArrayList<>();
        for (RemoteCompassStyleRecord record : records) {
            if (!TextUtils.isEmpty(record.category) && !categories.contains(record.category)) {
                categories.add(record.category);
            }
        }
        return categories;
    }

    private List<String> orderProfessionalCompassCategories(List<String> categories) {
        // Known categories first in this order, the rest keep their catalog order
        String[] order = new String[]{"排山掌诀", "九星系列", "三合系列", "水法盘", "辅星水法", "其他"};
        List<String> ordered = new ArrayList<>();
        for (String category : order) {
            if (categories.contains(category)) {
                ordered.add(category);
            }
        }
        for (String category : categories) {
            if (!ordered.contains(category)) {
                ordered.add(category);
            }
        }
        return ordered;
    }

    /**
     * Both lists are cleared first so a reload cannot duplicate entries. If the asset cannot be
     * read or parsed, the lists stay empty and the failure is only logged.
     */
    private void loadCompassRemoteStyles() {
        simpleCompassStyleRecords.clear();
        professionalCompassStyleRecords.clear();
        try (InputStream inputStream = requireContext().getAssets().open("compass_catalog.json");
             java.io.ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            // The bytes are decoded explicitly as UTF-8 rather than with the platform default
            // charset.
            JSONObject root = new JSONObject(outputStream.toString("UTF-8"));
            // A missing "simple" or "professional" array yields null and is skipped.
            parseRemoteCompassStyles(root.optJSONArray("simple"), "简易罗盘", simpleCompassStyleRecords);
            parseRemoteCompassStyles(root.optJSONArray("professional"), "专业罗盘", professionalCompassStyleRecords);
        } catch (Exception e) {
            Log.w("HomeFragment", "Failed to load compass catalog", e);
        }
    }

    private void parseRemoteCompassStyles(@Nullable JSONArray categories, String level, List<RemoteCompassStyleRecord> target) {
        if (categories == null) return;
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.optJSONObject(i);
            if (category == null) continue;
            String categoryName = category.optString("name");
            JSONArray items = category.optJSONArray("items");
            if (items == null) continue;
            for (int j = 0; j < items.length(); j++) {
                JSONObject item = items.optJSONObject(j);
                if (item == null) continue;
                String sourceUrl = item.optString("sourceUrl");
                String id = item.optString("id");
                String name = item.optString("name");
                // An item is dropped unless it has an id, a name and an http(s) source URL.
                // optString returns "" for missing keys, so an absent URL fails the prefix test.
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)
                        || !(sourceUrl.startsWith("https://") || sourceUrl.startsWith("http://"))) {
                    continue;
                }
                RemoteCompassStyleRecord record = new RemoteCompassStyleRecord();
                record.level = level;
                record.id = id;
                record.category = categoryName;
                record.name = name;
                record.sourceUrl = sourceUrl;
                JSONArray ringConfig = item.optJSONArray("ringConfig");
                JSONObject theme = item.optJSONObject("theme");
                // An absent ring config or theme is stored as an empty string, never null.
                record.ringConfigJson = ringConfig == null ? "" : ringConfig.toString();
                record.themeJson = theme == null ? "" : theme.toString();
                // vip defaults to false when the key is missing.
                record.vip = item.optBoolean("vip", false);
                target.add(record);
            }
        }
    }

    private void launchCustomCompassPicker() {
        // If the launcher is null, the call does nothing and gives no feedback.
        if (customCompassImagePickerLauncher != null) {
            customCompassImagePickerLauncher.launch(new String[]{"image/*"});
        }
    }

    private static final String PREFS_NAME = "app_prefs";
    private static final String COMPASS_CUSTOM_STYLES_KEY = "compass_custom_styles";
    private static final String COMPASS_SELECTED_STYLE_KEY = "compass_selected_style";
    private static final String COMPASS_SYSTEM_STYLE_PREFIX = "system:";
    private static final String COMPASS_CUSTOM_STYLE_PREFIX = "custom:";
    private static final String COMPASS_SIMPLE_STYLE_PREFIX = "simple:";
    private static final String COMPASS_PROFESSIONAL_STYLE_PREFIX = "professional:";
    private static final String COMPASS_LEVEL_PROFESSIONAL = "专业罗盘";
    private static final String COMPASS_TIANXIN_ON_COLOR = "#FFC107";
    private static final String COMPASS_TIANXIN_OFF_COLOR = "#D0D0D0";

    /**
     * Keys take the form "system:N", "custom:id", "simple:id" or "professional:id". systemIndex is
     * -1 for every option that is not a system style.
     */
    private static final class CompassStyleOption {
        final String key;
        final String label;
        final int drawableResId;
        final String uriString;
        final boolean isSystem;
        final int systemIndex;
        final CustomCompassStyleRecord customRecord;

        CompassStyleOption(String key, String label, int drawableResId, String uriString, boolean isSystem, int systemIndex, CustomCompassStyleRecord customRecord) {
            this.key = key;
            this.label = label;
            this.drawableResId = drawableResId;
            this.uriString = uriString;
            this.isSystem = isSystem;
            this.systemIndex = systemIndex;
            this.customRecord = customRecord;
        }

        /**
         * Remote options also carry a URI, but they have no customRecord, so only user uploads
         * count here and only they can be deleted.
         */
        boolean isCustomUpload() {
            return !isSystem && customRecord != null && !android.text.TextUtils.isEmpty(uriString);
        }
    }

    /**
     * takePersistableUriPermission throws SecurityException when the URI was not granted as
     * persistable. The style is still added and selected, so its image may stop loading after a
     * restart.
     */
    private void addCustomCompassStyle(Uri uri) {
        if (getContext() == null) {
            return;
        }
        try {
            requireContext().getContentResolver().takePersistableUriPermission(uri, android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException ignored) {
        }

        CustomCompassStyleRecord record = new CustomCompassStyleRecord();
        // The id is the current time in milliseconds, and the selected key is built from it with
        // the custom prefix.
        record.id = String.valueOf(System.currentTimeMillis());
        record.label = buildNextCustomCompassLabel();
        record.uriString = uri.toString();
        customCompassStyleRecords.add(record);
        saveCustomCompassStyles();
        applySelectedCompassStyle(buildCustomCompassStyleKey(record.id), true);
        Toast.makeText(getContext(), "自定义罗盘已添加", Toast.LENGTH_SHORT).show();
    }

    private void confirmDeleteCustomCompassStyle(CompassStyleOption option) {
        if (!option.isCustomUpload() || option.customRecord == null || getContext() == null) {
            return;
        }
        new AlertDialog.Builder(requireContext())
                .setMessage("删除这张自定义罗盘？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (dialog, which) -> deleteCustomCompassStyle(option.customRecord))
                .show();
    }

    /**
     * A failure to release the URI permission is ignored so that the record is still removed. If
     * the deleted style was selected, applying style 0 re-renders the toolbar and picker;
     * otherwise they are refreshed here.
     */
    private void deleteCustomCompassStyle(CustomCompassStyleRecord record) {
        if (getContext() == null) {
            return;
        }
        try {
            requireContext().getContentResolver().releasePersistableUriPermission(Uri.parse(record.uriString), android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception ignored) {
        }
        customCompassStyleRecords.remove(record);
        saveCustomCompassStyles();

        if (TextUtils.equals(selectedCompassStyleKey, buildCustomCompassStyleKey(record.id))) {
            applySelectedCompassStyle(buildSystemCompassStyleKey(0), true);
        } else {
            renderCompassStyleToolbar();
            refreshCompassStylePickerDialog();
        }
        Toast.makeText(getContext(), "已删除自定义罗盘", Toast.LENGTH_SHORT).show();
    }

    private void applySelectedCompassStyle(String compassStyleKey, boolean persistSelection) {
        CompassStyleOption option = findCompassStyleOption(compassStyleKey);
        if (option == null) {
            option = buildSystemCompassStyleOption(0);
        }
        if (option == null || iv_compass_dial == null) {
            return;
        }

        RemoteCompassStyleRecord remoteStyleRecord = findRemoteCompassStyle(compassStyleKey);
        // The VIP check uses the requested key, not option.key. When persistSelection is true (a
        // user choice), open the membership screen and return, leaving the current style
        // unchanged. When it is false (restoring a saved choice), quietly fall back to system
        // style 0.
        if (remoteStyleRecord != null && remoteStyleRecord.vip && !spm.getUserInfo().isVip()) {
            if (persistSelection) {
                Intent intent = new Intent(getContext(), Membership2Activity.class);
                intent.putExtra("type", "vip");
                startActivity(intent);
                return;
            }
            option = buildSystemCompassStyleOption(0);
            if (option == null) {
                return;
            }
        }
        // Only system index 0 is free. Any higher system index needs VIP and follows the same
        // open-membership-or-fall-back rule as remote VIP styles.
        if (option.isSystem && option.systemIndex > 0 && !spm.getUserInfo().isVip()) {
            if (persistSelection) {
                Intent intent = new Intent(getContext(), Membership2Activity.class);
                intent.putExtra("type", "vip");
                startActivity(intent);
                return;
            }
            option = buildSystemCompassStyleOption(0);
            if (option == null) {
                return;
            }
        }
        selectedCompassStyleKey = option.key;
        if (persistSelection && getContext() != null) {
            getContext().getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
                    .edit()
                    .putString(COMPASS_SELECTED_STYLE_KEY, selectedCompassStyleKey)
                    .apply();
        }

        // The style actually applied may have fallen back to the default one
        RemoteCompassStyleRecord selectedRemoteRecord = findRemoteCompassStyle(option.key);
        // The professional view is used only for keys with the professional prefix that still
        // resolve to a loaded record. A simple remote style is drawn as an image in
        // iv_compass_dial instead.
        boolean useProfessionalCompass = selectedRemoteRecord != null && option.key.startsWith(COMPASS_PROFESSIONAL_STYLE_PREFIX);
        if (professionalCompassView != null) {
            if (useProfessionalCompass) {
                professionalCompassView.setTemplate(
                        selectedRemoteRecord.id,
                        selectedRemoteRecord.name,
                        selectedRemoteRecord.category,
                        selectedRemoteRecord.ringConfigJson,
                        selectedRemoteRecord.themeJson
                );
                // Keep the professional view in step with the dial's bearing, rotation, scale and
                // alpha so that swapping between them does not visibly jump.
                professionalCompassView.setBearingDegrees(compassDialManualRotation);
                professionalCompassView.setRotation(-compassDialManualRotation);
                professionalCompassView.setScaleX(iv_compass_dial.getScaleX());
                professionalCompassView.setScaleY(iv_compass_dial.getScaleY());
                professionalCompassView.setAlpha(iv_compass_dial.getAlpha());
            }
            // In compass mode with the camera on, both the professional view and the image dial
            // are hidden. The two visibility expressions must stay complementary for every other
            // case.
            professionalCompassView.setVisibility(useProfessionalCompass && (!isCompassMode || !isCompassCameraEnabled) ? View.VISIBLE : View.GONE);
        }
        iv_compass_dial.setVisibility(useProfessionalCompass || (isCompassMode && isCompassCameraEnabled) ? View.GONE : View.VISIBLE);
        // Cancel any pending Glide load into the dial first. Otherwise an earlier URI load could
        // finish later and overwrite the resource set below.
        Glide.with(this).clear(iv_compass_dial);

        if (useProfessionalCompass) {
            iv_compass_dial.setImageResource(compassStyleDrawables[0]);
        } else if (option.isSystem) {
            iv_compass_dial.setImageResource(option.drawableResId);
        } else if (!TextUtils.isEmpty(option.uriString)) {
            Glide.with(this)
                    .load(Uri.parse(option.uriString))
                    .error(compassStyleDrawables[0])
                    .into(iv_compass_dial);
        } else {
            iv_compass_dial.setImageResource(compassStyleDrawables[0]);
        }

        setCompassDialBearing(compassDialManualRotation);
        renderCompassStyleToolbar();
        refreshCompassStylePickerDialog();
    }

    /**
     * An empty key or an unparsable system index gives system style 0. An out-of-range index or an
     * unknown custom or remote id gives null, and applySelectedCompassStyle then falls back to
     * style 0.
     */
    private CompassStyleOption findCompassStyleOption(String compassStyleKey) {
        if (TextUtils.isEmpty(compassStyleKey)) {
            return buildSystemCompassStyleOption(0);
        }
        if (compassStyleKey.startsWith(COMPASS_SYSTEM_STYLE_PREFIX)) {
            try {
                int index = Integer.parseInt(compassStyleKey.substring(COMPASS_SYSTEM_STYLE_PREFIX.length()));
                return buildSystemCompassStyleOption(index);
            } catch (NumberFormatException ignored) {
                return buildSystemCompassStyleOption(0);
            }
        }
        if (compassStyleKey.startsWith(COMPASS_CUSTOM_STYLE_PREFIX)) {
            String id = compassStyleKey.substring(COMPASS_CUSTOM_STYLE_PREFIX.length());
            for (CustomCompassStyleRecord record : customCompassStyleRecords) {
                if (TextUtils.equals(record.id, id)) {
                    return buildCustomCompassStyleOption(record);
                }
            }
        }
        RemoteCompassStyleRecord remoteRecord = findRemoteCompassStyle(compassStyleKey);
        if (remoteRecord != null) {
            return buildRemoteCompassStyleOption(remoteRecord);
        }
        return null;
    }

    private RemoteCompassStyleRecord findRemoteCompassStyle(String compassStyleKey) {
        if (TextUtils.isEmpty(compassStyleKey)) {
            return null;
        }
        List<RemoteCompassStyleRecord> targetList;
        if (compassStyleKey.startsWith(COMPASS_SIMPLE_STYLE_PREFIX)) {
            targetList = simpleCompassStyleRecords;
        } else if (compassStyleKey.startsWith(COMPASS_PROFESSIONAL_STYLE_PREFIX)) {
            targetList = professionalCompassStyleRecords;
        } else {
            return null;
        }
        // The id is everything after the first colon. For example, "professional:a:b" gives "a:b".
        String id = compassStyleKey.substring(compassStyleKey.indexOf(':') + 1);
        for (RemoteCompassStyleRecord record : targetList) {
            if (TextUtils.equals(record.id, id)) {
                return record;
            }
        }
        return null;
    }

    /**
     * The index must be valid for both the drawable and the label arrays. Otherwise this returns
     * null rather than throwing.
     */
    private CompassStyleOption buildSystemCompassStyleOption(int index) {
        if (index < 0 || index >= compassStyleDrawables.length || index >= compassStyleLabels.length) {
            return null;
        }
        return new CompassStyleOption(
                buildSystemCompassStyleKey(index),
                compassStyleLabels[index],
                compassStyleDrawables[index],
                null,
                true,
                index,
                null
        );
    }

    private CompassStyleOption buildCustomCompassStyleOption(CustomCompassStyleRecord record) {
        return new CompassStyleOption(
                buildCustomCompassStyleKey(record.id),
                record.label,
                0,
                record.uriString,
                false,
                -1,
                record
        );
    }

    private CompassStyleOption buildRemoteCompassStyleOption(RemoteCompassStyleRecord record) {
        // The prefix comes from level, not from the list that holds the record.
        // findRemoteCompassStyle looks only in the list matching the prefix, so a record is found
        // again only if its level agrees with its list.
        String prefix = COMPASS_LEVEL_PROFESSIONAL.equals(record.level)
                ? COMPASS_PROFESSIONAL_STYLE_PREFIX
                : COMPASS_SIMPLE_STYLE_PREFIX;
        return new CompassStyleOption(
                prefix + record.id,
                record.name,
                0,
                record.sourceUrl,
                false,
                -1,
                null
        );
    }

    /**
     * Clear the list first so that a reload never duplicates entries. Entries without an id or uri
     * are skipped. A missing label is numbered from the count of records already kept, so the
     * third kept entry gets index 2, shown as 3. Unparsable JSON leaves the list empty.
     */
    private void loadCustomCompassStyles() {
        customCompassStyleRecords.clear();
        if (getContext() == null) {
            return;
        }
        String serialized = getContext()
                .getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
                .getString(COMPASS_CUSTOM_STYLES_KEY, "");
        if (TextUtils.isEmpty(serialized)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(serialized);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                String id = item.optString("id");
                String label = item.optString("label");
                String uri = item.optString("uri");
                if (TextUtils.isEmpty(id) || TextUtils.isEmpty(uri)) {
                    continue;
                }
                CustomCompassStyleRecord record = new CustomCompassStyleRecord();
                record.id = id;
                record.label = TextUtils.isEmpty(label) ? buildFallbackCustomCompassLabel(customCompassStyleRecords.size()) : label;
                record.uriString = uri;
                customCompassStyleRecords.add(record);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Rewrite the whole list every time. apply() commits in the background, and deleted records
     * are dropped simply by being left out.
     */
    private void saveCustomCompassStyles() {
        if (getContext() == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (CustomCompassStyleRecord record : customCompassStyleRecords) {
            JSONObject item = new JSONObject();
            try {
                item.put("id", record.id);
                item.put("label", record.label);
                item.put("uri", record.uriString);
                array.put(item);
            } catch (JSONException ignored) {
            }
        }
        getContext()
                .getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
                .edit()
                .putString(COMPASS_CUSTOM_STYLES_KEY, array.toString())
                .apply();
    }

    /**
     * Without a context or a stored value, system style 0 is the default.
     */
    private String loadSelectedCompassStyleKey() {
        if (getContext() == null) {
            return buildSystemCompassStyleKey(0);
        }
        return getContext()
                .getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
                .getString(COMPASS_SELECTED_STYLE_KEY, buildSystemCompassStyleKey(0));
    }

    /**
     * Return the lowest-numbered fallback label that is not in use. With labels 1 and 3 taken,
     * this gives 2. The loop ends because the list is finite.
     */
    private String buildNextCustomCompassLabel() {
        int nextIndex = 1;
        while (true) {
            String candidate = buildFallbackCustomCompassLabel(nextIndex - 1);
            boolean exists = false;
            for (CustomCompassStyleRecord record : customCompassStyleRecords) {
                if (TextUtils.equals(record.label, candidate)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                return candidate;
            }
            nextIndex++;
        }
    }

    private String buildFallbackCustomCompassLabel(int sourceIndex) {
        return "自定义" + (sourceIndex + 1);
    }

    private String buildSystemCompassStyleKey(int index) {
        return COMPASS_SYSTEM_STYLE_PREFIX + index;
    }

    private String buildCustomCompassStyleKey(String id) {
        return COMPASS_CUSTOM_STYLE_PREFIX + id;
    }

    private android.graphics.drawable.GradientDrawable buildCompassStylePreviewBackground(boolean selected) {
        android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable();
        background.setColor(Color.parseColor("#FFFFFF"));
        background.setCornerRadius(dpToPx(10));
        background.setStroke(dpToPx(selected ? 2 : 1), Color.parseColor(selected ? "#2487FF" : "#E3E6EB"));
        return background;
    }

    private android.graphics.drawable.GradientDrawable buildCompassStylePreviewImageBackground() {
        android.graphics.drawable.GradientDrawable background = new android.graphics.drawable.GradientDrawable();
        background.setColor(Color.parseColor("#FFFFFF"));
        background.setCornerRadius(dpToPx(8));
        return background;
    }

    /**
     * Round to whole pixels. For example, 10 dp at density 2.75 gives 27.5, which rounds to 28.
     * Without resources, dp is used as px.
     */
    private int dpToPx(float dp) {
        if (getResources() == null) {
            return Math.round(dp);
        }
        return Math.round(android.util.TypedValue.applyDimension(
                android.util.TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getResources().getDisplayMetrics()
        ));
    }
    // 根据方位角更新罗盘指针和表盘的方向
    private void updateCompassOverlay(float azimuthInDegrees) {
        if (!isCompassMode || iv_compass_dial == null) return;

        // Java % keeps the sign of the dividend, so add 360 before taking the modulo again. For
        // example, -30 becomes 330 and 725 becomes 5, so the result is always in [0, 360).
        float normalizedAzimuth = (azimuthInDegrees % 360 + 360) % 360;
        if (iv_compass_needle != null) {
            iv_compass_needle.setRotation(-normalizedAzimuth);
        }
        updateCompassModelNeedle(normalizedAzimuth);
        // Only automatic mode (0) lets the sensor drive the dial. In manual mode the dial keeps
        // the user's rotation, but the needle, pose and read-out still update on every call.
        if (compassRotationMode == 0) {
            compassDialManualRotation = normalizedAzimuth;
            setCompassDialBearing(compassDialManualRotation);
            updateCompassModelTransform();
        }
        updateCompassPoseAndFacing(compassDialManualRotation);
        updateSmartReadDialogData(compassDialManualRotation);
    }

    private void bindCompassRotationControls() {
        if (ll_compass_tianxin_control != null) {
            ll_compass_tianxin_control.setOnClickListener(v -> {
                isCompassTianxinLineEnabled = !isCompassTianxinLineEnabled;
                syncCompassRotationControls();
            });
        }
        if (ll_compass_rotation_mode_control != null) {
            ll_compass_rotation_mode_control.setOnClickListener(v -> {
                // Toggle between automatic (0) and manual (1). With the camera on, manual mode
                // forces gesture mode 1. Switching back to automatic re-applies the last sensor
                // azimuth at once instead of waiting for the next reading.
                compassRotationMode = compassRotationMode == 1 ? 0 : 1;
                if (isCompassCameraEnabled && compassRotationMode == 1) {
                    compassManualGestureMode = 1;
                }
                syncCompassRotationControls();
                if (compassRotationMode == 0) {
                    updateCompassOverlay(mOrientation);
                }
            });
        }
        if (ll_compass_gesture_mode_control != null) {
            ll_compass_gesture_mode_control.setOnClickListener(v -> {
                // In automatic mode the first tap only switches to manual rotation. With the
                // camera on, the gesture mode stays at 1. Otherwise each tap moves to the next
                // gesture mode.
                if (compassRotationMode == 0) {
                    compassRotationMode = 1;
                    if (isCompassCameraEnabled) {
                        compassManualGestureMode = 1;
                    }
                } else if (isCompassCameraEnabled) {
                    compassManualGestureMode = 1;
                } else {
                    compassManualGestureMode = getNextCompassGestureMode(compassManualGestureMode);
                }
                syncCompassRotationControls();
            });
        }
        syncCompassRotationControls();
    }

    private void syncCompassRotationControls() {
        boolean manualRotation = compassRotationMode == 1;
        if (v_compass_vertical != null) {
            v_compass_vertical.setVisibility(isCompassTianxinLineEnabled ? View.VISIBLE : View.GONE);
        }
        if (v_compass_horizontal != null) {
            v_compass_horizontal.setVisibility(isCompassTianxinLineEnabled ? View.VISIBLE : View.GONE);
        }
        int tianxinColor = Color.parseColor(isCompassTianxinLineEnabled ? COMPASS_TIANXIN_ON_COLOR : COMPASS_TIANXIN_OFF_COLOR);
        int modeColor = Color.parseColor(manualRotation ? "#35C125" : COMPASS_TIANXIN_ON_COLOR);
        int gestureColor = Color.parseColor(manualRotation ? COMPASS_TIANXIN_ON_COLOR : "#A6A6A6");
        if (iv_compass_tianxin_icon != null) {
            iv_compass_tianxin_icon.setColorFilter(tianxinColor);
        }
        if (tv_compass_tianxin_label != null) {
            tv_compass_tianxin_label.setTextColor(tianxinColor);
        }
        if (iv_compass_rotation_mode_icon != null) {
            iv_compass_rotation_mode_icon.setImageResource(manualRotation ? R.drawable.hand_icon : R.drawable.ic_compass_auto_rotation);
            iv_compass_rotation_mode_icon.setColorFilter(modeColor);
        }
        if (tv_compass_rotation_mode_label != null) {
            tv_compass_rotation_mode_label.setText(manualRotation ? "手动" : "自动");
            tv_compass_rotation_mode_label.setTextColor(modeColor);
        }
        String[] gestureLabels = new String[]{"单指同拨", "单指拨盘", "单指拨图"};
        String[] gestureHints = new String[]{"单指可同时旋转罗盘和地图", "单指可旋转罗盘", "单指可旋转地图"};
        // With the camera on, index 1 is always shown. compassManualGestureMode must stay in 0..2
        // to index the three-entry arrays.
        int gestureIndex = isCompassCameraEnabled ? 1 : compassManualGestureMode;
        if (iv_compass_gesture_mode_icon != null) {
            iv_compass_gesture_mode_icon.setColorFilter(gestureColor);
            iv_compass_gesture_mode_icon.setAlpha(manualRotation ? 255 : 150);
        }
        if (tv_compass_gesture_mode_label != null) {
            tv_compass_gesture_mode_label.setText(gestureLabels[gestureIndex]);
            tv_compass_gesture_mode_label.setTextColor(gestureColor);
        }
        if (tv_compass_gesture_hint != null) {
            tv_compass_gesture_hint.setText(manualRotation ? gestureHints[gestureIndex] : "罗盘随设备方向自动旋转");
            // The hint appears only in compass mode without the camera, even though its text is
            // updated in every state.
            tv_compass_gesture_hint.setVisibility(isCompassMode && !isCompassCameraEnabled ? View.VISIBLE : View.GONE);
        }
        if (ll_compass_tianxin_control != null) {
            ll_compass_tianxin_control.setContentDescription(isCompassTianxinLineEnabled ? "关闭天心线" : "开启天心线");
        }
        if (ll_compass_rotation_mode_control != null) {
            ll_compass_rotation_mode_control.setContentDescription(manualRotation ? "切换为自动旋转" : "切换为手动旋转");
        }
        if (ll_compass_gesture_mode_control != null) {
            ll_compass_gesture_mode_control.setContentDescription(manualRotation
                    ? (isCompassCameraEnabled ? gestureLabels[gestureIndex] : "切换单指拨动方式，当前" + gestureLabels[gestureIndex])
                    : "切换为手动旋转");
            // The gesture control is disabled only in manual mode with the camera on, because the
            // gesture mode is then fixed.
            ll_compass_gesture_mode_control.setClickable(!manualRotation || !isCompassCameraEnabled);
            ll_compass_gesture_mode_control.setEnabled(!manualRotation || !isCompassCameraEnabled);
        }
        syncCompassModelInteractionMode();
    }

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

    // Compass mode: the embedded 3D compass model web view, the compass camera preview,
    // and the needle and dial synchronisation.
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

    private void stopCompassCameraThread() {
        if (compassCameraThread == null) {
            compassCameraHandler = null;
            return;
        }
        // quitSafely lets messages already due finish, then stops the looper. join waits for the
        // thread to exit.
        compassCameraThread.quitSafely();
        try {
            compassCameraThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, since the exception cleared it.
            Thread.currentThread().interrupt();
        }
        compassCameraThread = null;
        // Cleared so nothing posts to a handler whose looper has quit.
        compassCameraHandler = null;
    }

    private float getTouchAngleDegrees(MotionEvent event) {
        // NaN with fewer than two pointers, so callers must check before using the value.
        if (event == null || event.getPointerCount() < 2) {
            return Float.NaN;
        }
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        // Angle from pointer 0 to pointer 1 in -180..180 degrees. Screen y grows downward, so
        // positive is clockwise. Example: dx=10, dy=10 gives 45.
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    private float getTouchDistance(MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return Float.NaN;
        }
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        // Example: dx=3, dy=4 gives 5.
        return (float) Math.hypot(dx, dy);
    }

    private float clampCompassZoom(float zoom) {
        // Keeps the zoom within 0.6..23.4; NaN input passes through as NaN.
        return Math.max(0.6f, Math.min(23.4f, zoom));
    }

    private void updateSmartReadDialogData(float dialGeographicAngle) {
        // Does nothing unless the dialog is showing with its view inflated.
        if (smartReadDialog == null || !smartReadDialog.isShowing() || smartReadDialogView == null) return;

        // 朝向角归一化到 0-360，坐向为其反方向
        float normalizedDialAngle = (dialGeographicAngle % 360 + 360) % 360;
        float sittingAngle = (180 + normalizedDialAngle) % 360;
        // 更新头部物理角度
        ((TextView) smartReadDialogView.findViewById(R.id.tv_facing_summary)).setText(String.format(Locale.getDefault(), "向%s %.1f°", CompassLogicUtility.getDirectionCN(normalizedDialAngle), normalizedDialAngle));
        ((TextView) smartReadDialogView.findViewById(R.id.tv_sitting_summary)).setText(String.format(Locale.getDefault(), "坐%s %.1f°", CompassLogicUtility.getDirectionCN(sittingAngle), sittingAngle));
        ((TextView) smartReadDialogView.findViewById(R.id.tv_house_type)).setText(CompassLogicUtility.getHouseType(normalizedDialAngle));
        ((TextView) smartReadDialogView.findViewById(R.id.tv_mountain_direction)).setText(String.format("坐%s山向%s山", CompassLogicUtility.getBase24Mountain(sittingAngle), CompassLogicUtility.getBase24Mountain(normalizedDialAngle)));

        // 叠加逻辑：传入真实角度
        LinearLayout llContainer = smartReadDialogView.findViewById(R.id.ll_list_container);
        if (llContainer != null) {
            for (int i = 0; i < llContainer.getChildCount(); i++) {
                View row = llContainer.getChildAt(i);
                TextView tvTitle = row.findViewById(R.id.tv_item_title);
                if (tvTitle == null) continue;

                // Rows whose title matches no case keep "**" in both columns.
                String facingRes = "**", sittingRes = "**";
                String title = tvTitle.getText().toString();

                // Rows are matched by exact title text, so renaming a title in the layout breaks
                // its mapping.
                switch (title) {
                    case "正兼向度数指标":
                        facingRes = CompassLogicUtility.getZhengJianIndicator(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.getZhengJianIndicator(sittingAngle);
                        break;
                    case "地盘正针二十四山":
                        facingRes = CompassLogicUtility.getBase24Mountain(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.getBase24Mountain(sittingAngle);
                        break;
                    case "天盘缝针二十四山":
                        facingRes = CompassLogicUtility.getHeaven24Mountain(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.getHeaven24Mountain(sittingAngle);
                        break;
                    case "人盘中针二十四山":
                        facingRes = CompassLogicUtility.getHuman24Mountain(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.getHuman24Mountain(sittingAngle);
                        break;
                    // Both 120-fenjin titles use the same calculation, as do the two 64-gua titles
                    // below.
                    case "地盘正针百二十分金":
                    case "天盘缝针百二十分金":
                        facingRes = CompassLogicUtility.get120FenJin(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.get120FenJin(sittingAngle);
                        break;
                    case "穿山七十二龙":
                        facingRes = CompassLogicUtility.get72Dragon(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.get72Dragon(sittingAngle);
                        break;
                    case "透地平分六十龙":
                        facingRes = CompassLogicUtility.get60Dragon(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.get60Dragon(sittingAngle);
                        break;
                    case "六十甲配六十四卦五行":
                        facingRes = CompassLogicUtility.get60JiaZiElement(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.get60JiaZiElement(sittingAngle);
                        break;
                    case "先天八卦_卦位":
                        facingRes = CompassLogicUtility.getXianTianBaGua(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.getXianTianBaGua(sittingAngle);
                        break;
                    case "后天八卦_卦位":
                        facingRes = CompassLogicUtility.getHouTianBaGua(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.getHouTianBaGua(sittingAngle);
                        break;
                    case "先天八卦洛书数":
                        facingRes = CompassLogicUtility.getXianTianLuoShu(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.getXianTianLuoShu(sittingAngle);
                        break;
                    case "先天圆图六十四卦外卦":
                    case "先天方图六十四卦内卦":
                        facingRes = CompassLogicUtility.get64Gua(normalizedDialAngle);
                        sittingRes = CompassLogicUtility.get64Gua(sittingAngle);
                        break;
                }
                ((TextView) row.findViewById(R.id.tv_item_facing)).setText(facingRes);
                ((TextView) row.findViewById(R.id.tv_item_sitting)).setText(sittingRes);
            }
        }
    }

    private void showInitialHints() {
        if (!isAdded() || getContext() == null) return;
        SharedPreferences sp = getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        boolean hdSeen = sp.getBoolean("hasSeenHintHD", false);
        // The two defaults differ. A missing hasSeenHintHD counts as unseen, but a missing
        // hasSeenHintLoc counts as seen, so the location hint shows only when that key is stored
        // as false.
        boolean locSeen = sp.getBoolean("hasSeenHintLoc", true);
        if (hdSeen && locSeen) return;

        if (!locSeen) {
            // The location hint goes first and the HD hint follows when it is dismissed. If the
            // location hint cannot be shown, the HD hint is shown directly.
            if (!showLocHintThen(() -> {
                if (!isAdded() || getContext() == null) return;
                // Re-read at dismissal time because the HD hint may have been marked seen while
                // the location hint was up.
                boolean hdSeenNow = getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("hasSeenHintHD", false);
                if (!hdSeenNow) showHDHint();
            })) {
                if (!hdSeen) showHDHint();
            }
        } else if (!hdSeen) {
            showHDHint();
        }
    }

    private void dismissTransientHints(boolean markSeen) {
        if (!isAdded() || getContext() == null) return;
        // With markSeen the hints are persisted as seen. Without it they are only hidden and can
        // appear again on a later call.
        if (markSeen) {
            closeHintHD();
            closeHintLoc();
            return;
        }
        if (hintHDAutoDismiss != null) {
            hintHandler.removeCallbacks(hintHDAutoDismiss);
            hintHDAutoDismiss = null;
        }
        if (hintLocAutoDismiss != null) {
            hintHandler.removeCallbacks(hintLocAutoDismiss);
            hintLocAutoDismiss = null;
        }
        if (hintHDPopup != null && hintHDPopup.isShowing()) hintHDPopup.dismiss();
        // Dismissing the location popup still runs its dismiss listener, which posts the
        // after-dismiss callback and may then show the HD hint.
        if (hintLocPopup != null && hintLocPopup.isShowing()) hintLocPopup.dismiss();
    }

    private void closeHintHD() {
        if (!isAdded() || getContext() == null) return;
        if (hintHDAutoDismiss != null) {
            hintHandler.removeCallbacks(hintHDAutoDismiss);
            hintHDAutoDismiss = null;
        }
        if (hintHDPopup != null && hintHDPopup.isShowing()) hintHDPopup.dismiss();
        getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("hasSeenHintHD", true).apply();
    }

    private void closeHintLoc() {
        if (!isAdded() || getContext() == null) return;
        if (hintLocAutoDismiss != null) {
            hintHandler.removeCallbacks(hintLocAutoDismiss);
            hintLocAutoDismiss = null;
        }
        if (hintLocPopup != null && hintLocPopup.isShowing()) hintLocPopup.dismiss();
        getContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("hasSeenHintLoc", true).apply();
    }

    private boolean showLocHintThen(Runnable afterDismiss) {
        // Returns false without showing anything when the anchor button is not on screen, so the
        // caller can fall back.
        if (!isAdded() || getContext() == null || flyToButton == null || !flyToButton.isShown()) return false;
        View contentView = getLayoutInflater().inflate(R.layout.hint_bubble_layout, null);
        makeHintBubblePointLeft(contentView);
        TextView tv = contentView.findViewById(R.id.tv_hint_content);
        tv.setText("点这里，可以查看\n当前位置卫星地图");

        hintLocPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintLocPopup.setOutsideTouchable(false);
        hintLocPopup.setFocusable(false);
        // Any way the popup closes (tap, timeout, external dismiss) cancels the pending timeout
        // and runs afterDismiss. It is posted so it runs after the dismissal has finished.
        hintLocPopup.setOnDismissListener(() -> {
            if (hintLocAutoDismiss != null) {
                hintHandler.removeCallbacks(hintLocAutoDismiss);
                hintLocAutoDismiss = null;
            }
            if (afterDismiss != null) hintHandler.post(afterDismiss);
        });
        contentView.setOnClickListener(v -> closeHintLoc());

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int h = contentView.getMeasuredHeight();
        // Puts the bubble just right of the button: 8dp matches the bubble's left margin, and 9dp
        // offsets the arrow translation set in makeHintBubblePointLeft.
        int offsetX = flyToButton.getWidth() + DpUtil.dp2px(getContext(), 8) - DpUtil.dp2px(getContext(), 9);
        // showAsDropDown anchors below the button, so moving up by half of both heights centres
        // the bubble on it. Example: h=60, button height 40 gives -50.
        int offsetY = -(h / 2 + flyToButton.getHeight() / 2);
        hintLocPopup.showAsDropDown(flyToButton, offsetX, offsetY, Gravity.NO_GRAVITY);
        hintLocAutoDismiss = this::closeHintLoc;
        // 5 * 10000000 = 50,000,000 ms.
        hintHandler.postDelayed(hintLocAutoDismiss, 5 * 10000000);
        return true;
    }

    private void makeHintBubblePointLeft(View contentView) {
        if (!isAdded() || getContext() == null || contentView == null) return;
        View bubbleMain = contentView.findViewById(R.id.ll_bubble_main);
        View arrow = contentView.findViewById(R.id.iv_bubble_arrow);
        if (bubbleMain == null || arrow == null) return;
        // Only RelativeLayout params carry the rules changed below; any other layout is left as
        // inflated.
        if (!(bubbleMain.getLayoutParams() instanceof RelativeLayout.LayoutParams) || !(arrow.getLayoutParams() instanceof RelativeLayout.LayoutParams)) return;

        RelativeLayout.LayoutParams mainLp = (RelativeLayout.LayoutParams) bubbleMain.getLayoutParams();
        RelativeLayout.LayoutParams arrowLp = (RelativeLayout.LayoutParams) arrow.getLayoutParams();
        if (mainLp == null || arrowLp == null) return;

        // Both horizontal rules are removed before new ones are added so no leftover rule
        // conflicts with the new placement.
        arrowLp.removeRule(RelativeLayout.RIGHT_OF);
        arrowLp.removeRule(RelativeLayout.LEFT_OF);
        arrowLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        arrowLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        arrowLp.leftMargin = 0;
        arrowLp.rightMargin = 0;

        mainLp.removeRule(RelativeLayout.RIGHT_OF);
        mainLp.removeRule(RelativeLayout.LEFT_OF);
        mainLp.addRule(RelativeLayout.RIGHT_OF, arrow.getId());
        mainLp.leftMargin = DpUtil.dp2px(getContext(), 8);
        mainLp.rightMargin = 0;

        // Mirrors the arrow so it points left; the 9dp shift pairs with the offset in
        // showLocHintThen.
        arrow.setScaleX(-1f);
        arrow.setTranslationX(DpUtil.dp2px(getContext(), 9));
        // Setting the params back makes the rule changes take effect on layout.
        arrow.setLayoutParams(arrowLp);
        bubbleMain.setLayoutParams(mainLp);
    }

    private boolean showHDHint() {
        if (!isAdded() || getContext() == null || ll_history == null || !ll_history.isShown()) return false;
        View contentView = getLayoutInflater().inflate(R.layout.hint_bubble_layout, null);
        TextView tv = contentView.findViewById(R.id.tv_hint_content);
        tv.setText("历史影像\n跨越历史长河，感受家乡变迁");

        hintHDPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintHDPopup.setOutsideTouchable(false);
        hintHDPopup.setFocusable(false);
        hintHDPopup.setOnDismissListener(() -> {
            if (hintHDAutoDismiss != null) {
                hintHandler.removeCallbacks(hintHDAutoDismiss);
                hintHDAutoDismiss = null;
            }
        });
        contentView.setOnClickListener(v -> closeHintHD());

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = contentView.getMeasuredWidth();
        int h = contentView.getMeasuredHeight();
        // Places the bubble to the left of ll_history with an 8dp gap. Example: w=200 px and
        // 8dp=24 px gives -224.
        int offsetX = -(w + DpUtil.dp2px(getContext(), 8));
        // Centres the bubble vertically on ll_history, as in showLocHintThen.
        int offsetY = -(h / 2 + ll_history.getHeight() / 2);
        hintHDPopup.showAsDropDown(ll_history, offsetX, offsetY, Gravity.NO_GRAVITY);
        hintHDAutoDismiss = this::closeHintHD;
        hintHandler.postDelayed(hintHDAutoDismiss, 5 * 10000000);
        return true;
    }


    private TokenData loadToken(int type) {
        return loadToken(type, false);
    }

    private TokenData loadToken(int type, boolean retryRequest) {
        int requestId = beginPaidLayerTokenRequest(type, retryRequest);
        TokenData tokenData = new TokenData();
        // The type is not sent to the server; it is only used with requestId to decide whether the
        // reply is still wanted.
        ApiManager.makeApiCall(null, "/changeMap/getMapToken", "GET", new HashMap<>(), null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.getJSONObject("data");
                    String jl_token = data.getString("jilin1hao_token");
                    String zk_token = data.getString("zhongkexingtu_token");
                    tokenData.setJl_token(jl_token);
                    tokenData.setZk_token(zk_token);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Both tokens are replaced together, so a partial parse never mixes a server
                    // token with a fallback one.
                    tokenData.setZk_token(TdtTokens.getZkToken());
                    tokenData.setJl_token(TdtTokens.getJlToken());
                } finally {
                    runOnHomeUiThreadSafely(() -> applyMapLayerTokenResponse(type, requestId, tokenData));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("API", "Error: " + t.getMessage());
                tokenData.setZk_token(TdtTokens.getZkToken());
                tokenData.setJl_token(TdtTokens.getJlToken());
                runOnHomeUiThreadSafely(() -> applyMapLayerTokenResponse(type, requestId, tokenData));
            }
        });
        // Returned before the call completes, so its tokens are normally unset here; the filled
        // object reaches applyMapLayerTokenResponse instead.
        return tokenData;
    }

    private void validateZkToken(int type, String zkToken) {
        // Only layer 0 is validated, and only for a non-empty token that differs from the last one
        // recorded.
        if (type != 0 || zkTileGate == null || TextUtils.isEmpty(zkToken) || TextUtils.equals(zkToken, lastValidatedZkToken)) {
            return;
        }
        // Recorded before any check, so the same token is not submitted again on later responses.
        lastValidatedZkToken = zkToken;
        String mapUrl = "https://tiles.geovisearth.com/base/v1/img/{z}/{x}/{y}?format=webp&tmsIds=w&token=" + zkToken;
    }

    private void applyMapLayerTokenResponse(int type, int requestId, TokenData tokenData) {
        // A response is applied only if it belongs to the newest request and the shown layer is
        // still the requested type. Anything older or for a layer the user has since left is
        // dropped, so a slow reply cannot overwrite a newer choice.
        if (requestId != paidLayerTokenRequestId || imgLayer != type) {
            Log.d("PaidLayer", "ignore token response type=" + type + ", requestId=" + requestId
                    + ", currentRequestId=" + paidLayerTokenRequestId + ", imgLayer=" + imgLayer);
            return;
        }
        Log.d("PaidLayer", "apply token response type=" + type + ", requestId=" + requestId
                + ", retryCount=" + paidLayerTokenRetryCount);
        updateCurrentMapTokens(tokenData.getZk_token(), tokenData.getJl_token());
        getZkJlToen(tokenData.getZk_token(), tokenData.getJl_token());
        changeImageLayer(type, tokenData.getJl_token(), requestId);
        // Clears the in-flight flag only after the layer change has been issued for this request.
        finishPaidLayerTokenRequest(type, requestId);
        validateZkToken(type, tokenData.getZk_token());
    }

    private int beginPaidLayerTokenRequest(int type, boolean retryRequest) {
        // Every call, retry or not, takes a fresh id, so any reply still pending from an earlier
        // call becomes stale at this point.
        paidLayerTokenRequestId = ++nextPaidLayerTokenRequestId;
        // Starting a new request for layer 0 cancels whatever zkTileGate validation is still
        // pending for the previous token.
        if (type == 0 && zkTileGate != null) {
            zkTileGate.invalidatePendingValidation();
        }
        if (!isPaidLayerType(type)) {
            // On a retry for a non-paid layer the paid-layer state is left as it was; only a fresh
            // request resets it.
            if (!retryRequest) {
                paidLayerTokenLayerType = type;
                paidLayerTokenRetryCount = 0;
                paidLayerTokenRequestInFlight = false;
            }
            return paidLayerTokenRequestId;
        }
        // The retry count carries over only when this is a retry of the same layer type; a new
        // request or a type change starts again at 0.
        if (!retryRequest || paidLayerTokenLayerType != type) {
            paidLayerTokenRetryCount = 0;
        }
        paidLayerTokenLayerType = type;
        paidLayerTokenRequestInFlight = true;
        Log.d("PaidLayer", "begin request type=" + type + ", requestId=" + paidLayerTokenRequestId
                + ", isRetry=" + retryRequest + ", retryCount=" + paidLayerTokenRetryCount);
        return paidLayerTokenRequestId;
    }

    private void finishPaidLayerTokenRequest(int type, int requestId) {
        // A finish for a superseded request or another layer type leaves the current in-flight
        // state untouched.
        if (paidLayerTokenRequestId != requestId || paidLayerTokenLayerType != type) {
            return;
        }
        paidLayerTokenRequestInFlight = false;
        Log.d("PaidLayer", "finish request type=" + type + ", requestId=" + requestId
                + ", retryCount=" + paidLayerTokenRetryCount);
    }

    private static final int MAX_TOKEN_RETRY_COUNT_3 = 3;
    private static final String PAID_LAYER_LOG_TAG = "PaidLayer";
    private static final String DISABLED_TOKEN_LOG_TAG = "HomeFragment";
    private static final long ZK_TOKEN_REPEAT_CHECK_DELAY_MS = 2000L;

    /**
     * The retry count resets only when the loaded source matches the shown layer, the tracked
     * layer type and the latest request id. Loads from older requests leave the count alone.
     */
    private void confirmPaidLayerTokenLoad(final int layerType, final int requestId) {
        final boolean matched = isPaidLayerType(layerType) && imgLayer == layerType
                && paidLayerTokenLayerType == layerType
                && paidLayerTokenRequestId == requestId;
        Log.d(PAID_LAYER_LOG_TAG, "map source loaded type=" + layerType
                + ", requestId=" + requestId
                + ", currentRequestId=" + paidLayerTokenRequestId
                + ", retryCount=" + paidLayerTokenRetryCount
                + ", requestInFlight=" + paidLayerTokenRequestInFlight
                + ", matched=" + matched);
        if (matched) {
            paidLayerTokenRetryCount = 0;
            Log.d(PAID_LAYER_LOG_TAG, "reset retryCount=0 after successful map source load, type="
                    + layerType + ", requestId=" + requestId);
        }
    }

    private void retryPaidLayerToken(final int layerType) {
        retryPaidLayerToken(layerType, null, 0, -1);
    }

    private void retryPaidLayerToken(final int layerType, final String dictCode) {
        retryPaidLayerToken(layerType, dictCode, 0, -1);
    }

    private void retryPaidLayerToken(final int layerType, final String dictCode,
            final int statusCode, final int requestId) {
        final int currentRequestId = requestId;
        // Ignores retries for non-paid layers, for a layer that is no longer shown, while a token
        // request is in flight, or for an outdated request id. The shorter overloads pass -1, so
        // they only get past this check when the current request id is also -1.
        if (!isPaidLayerType(layerType) || imgLayer != layerType || paidLayerTokenRequestInFlight
                || currentRequestId != paidLayerTokenRequestId) {
            Log.d(PAID_LAYER_LOG_TAG, "ignore retry type=" + layerType
                    + ", requestId=" + currentRequestId
                    + ", currentRequestId=" + paidLayerTokenRequestId
                    + ", retryCount=" + paidLayerTokenRetryCount
                    + ", imgLayer=" + imgLayer
                    + ", requestInFlight=" + paidLayerTokenRequestInFlight);
            return;
        }
        // A different paid layer type starts its own retry budget from zero.
        if (paidLayerTokenLayerType != layerType) {
            paidLayerTokenLayerType = layerType;
            paidLayerTokenRetryCount = 0;
        }
        // Reports the failing token before deciding between retry and fallback, so the fallback
        // path reports it too.
        reportDisabledTokenByDictCode(dictCode, statusCode);
        // Allows at most 3 retries. Calls that see counts 0, 1 and 2 raise the count to 1, 2 and
        // 3. The fourth call sees 3 and switches to the Arc layer. The count stays at 3, so later
        // failures keep falling back until confirmPaidLayerTokenLoad resets it.
        if (paidLayerTokenRetryCount >= MAX_TOKEN_RETRY_COUNT_3) {
            Log.w(PAID_LAYER_LOG_TAG, "Switch paid layer to Arc after token retries: type=" + layerType
                    + ", requestId=" + currentRequestId
                    + ", retryCount=" + paidLayerTokenRetryCount);
            webView.evaluateJavascript("loadZkLayerArc();", null);
            return;
        }
        paidLayerTokenRetryCount++;
        Log.w(PAID_LAYER_LOG_TAG, "retry paid layer type=" + layerType
                + ", requestId=" + currentRequestId
                + ", retryCount=" + paidLayerTokenRetryCount
                + "/" + MAX_TOKEN_RETRY_COUNT_3
                + ", statusCode=" + statusCode
                + ", dictCode=" + dictCode);
        loadToken(layerType, true);
    }

    private void syncInternationalVipLayer() {
        if (webView == null || spm == null || spm.getUserInfo() == null) {
            return;
        }
        // The VIP state is passed to JavaScript as 1 or 0.
        final int isVip = spm.getUserInfo().isVip() ? 1 : 0;
        webView.evaluateJavascript("setInternationalVipState(" + isVip + ");", null);
    }

    private void retryInternationalJilinToken() {
        retryInternationalJilinToken(null);
    }

    private void retryInternationalJilinToken(final String dictCode) {
        if (internationalJilinTokenRequestInFlight) {
            Log.d(PAID_LAYER_LOG_TAG, "ignore international Jilin retry: request in flight, retryCount="
                    + internationalJilinTokenRetryCount);
            return;
        }
        reportDisabledTokenByDictCode(dictCode, 0);
        // Same budget as paid layers: three refreshes, then the fallback on the fourth failure.
        if (internationalJilinTokenRetryCount >= MAX_TOKEN_RETRY_COUNT_3) {
            Log.w(PAID_LAYER_LOG_TAG, "switch international Jilin to fallback after retries: retryCount="
                    + internationalJilinTokenRetryCount);
            webView.evaluateJavascript("loadInternationalVipFallback();", null);
            return;
        }
        internationalJilinTokenRetryCount++;
        Log.w(PAID_LAYER_LOG_TAG, "retry international Jilin token: retryCount="
                + internationalJilinTokenRetryCount + "/" + MAX_TOKEN_RETRY_COUNT_3);
        // Blocks further retries until applyInternationalJilinToken runs.
        internationalJilinTokenRequestInFlight = true;
        refreshInternationalJilinToken();
    }

    private void refreshInternationalJilinToken() {
        ApiManager.makeApiCall(null, "/changeMap/getMapToken", "GET", new HashMap<>(), null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    final JSONObject data = new JSONObject(response).getJSONObject("data");
                    final String zkToken = data.getString("zhongkexingtu_token");
                    final String jlToken = data.getString("jilin1hao_token");
                    applyInternationalJilinToken(zkToken, jlToken);
                } catch (Exception e) {
                    Log.e("API", "Unable to refresh international Jilin token", e);
                    // Both the error path and the failure path still apply the TdtTokens values,
                    // so the in-flight flag is always cleared.
                    applyInternationalJilinToken(TdtTokens.getZkToken(), TdtTokens.getJlToken());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("API", "International Jilin token refresh failed", t);
                applyInternationalJilinToken(TdtTokens.getZkToken(), TdtTokens.getJlToken());
            }
        });
    }

    private void applyInternationalJilinToken(String zkToken, String jlToken) {
        runOnHomeUiThreadSafely(() -> {
            // Stores the new tokens first, so later disabled-token reports and stale checks
            // compare against them.
            updateCurrentMapTokens(zkToken, jlToken);
            getZkJlToen(zkToken, jlToken);
            // The in-flight flag set before the request is cleared only here, which allows the
            // next retry.
            internationalJilinTokenRequestInFlight = false;
            webView.evaluateJavascript("refreshInternationalVipLayer();", null);
        });
    }

    private void loadTerrainsToken(){
        ApiManager.makeApiCall(null, "/changeMap/getMapToken", "GET", new HashMap<>(), null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    JSONObject data = jsonResponse.getJSONObject("data");
                    String jlToken = data.getString("jilin1hao_token");
                    String zkToken = data.getString("zhongkexingtu_token");
                    getZkSginUrl(zkToken);
                    addTerrains();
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

    private void updateCurrentMapTokens(final String zkToken, final String jlToken) {
        currentZhongkexingtuToken = zkToken;
        currentJilin1haoToken = jlToken;
    }

    private void reportDisabledTokenByDictCode(final String dictCode, final int statusCode) {
        // Only the two known dict codes are reported. Null or any other code is ignored.
        if ("zhongkexingtu_token".equals(dictCode)) {
            reportDisabledToken("zhongkexingtu_token", currentZhongkexingtuToken, statusCode);
        } else if ("jilin1hao_token".equals(dictCode)) {
            reportDisabledToken("jilin1hao_token", currentJilin1haoToken, statusCode);
        }
    }

    /**
     * JL tokens count as disabled for any status. ZK tokens count only for 429, 401 or 502.
     */
    private boolean isDisabledTokenReportableStatusCode(final String dictCode, final int statusCode) {
        if ("jilin1hao_token".equals(dictCode)) {
            return true;
        }
        return statusCode == 429 || statusCode == 401 || statusCode == 502;
    }

    private static String disabledTokenPendingKey(final String dictCode, final String token) {
        return dictCode + "|" + token;
    }

    private void startDisabledTokenWorker() {
        // Starts at most one worker. Because stop clears both the flag and the thread reference, a
        // later report can start a new worker.
        if (disabledTokenWorkerRunning || disabledTokenWorkerThread != null) {
            return;
        }
        disabledTokenWorkerRunning = true;
        disabledTokenWorkerThread = new Thread(() -> {
            while (disabledTokenWorkerRunning && !Thread.interrupted()) {
                final DisabledTokenDelayItem item;
                try {
                    // The 1 s timeout makes the loop recheck disabledTokenWorkerRunning even when
                    // the queue stays empty.
                    item = disabledTokenDelayQueue.poll(1, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and ends the worker loop.
                    Thread.currentThread().interrupt();
                    break;
                }
                if (item == null) {
                    continue;
                }
                final String dictCode = item.dictCode;
                final String token = item.token;
                final int statusCode = item.statusCode;
                // The pending key is removed before the item is processed, so the same token can
                // be queued again while its check or report is still running. The duplicate guard
                // only covers items still waiting in the queue.
                disabledTokenPendingKeys.remove(disabledTokenPendingKey(dictCode, token));
                try {
                    processDisabledTokenItem(dictCode, token, statusCode);
                } catch (Throwable t) {
                    Log.e(DISABLED_TOKEN_LOG_TAG, "processDisabledTokenItem error for " + dictCode, t);
                }
            }
        }, "DisabledTokenWorker");
        // As a daemon, the worker does not keep the process alive.
        disabledTokenWorkerThread.setDaemon(true);
        disabledTokenWorkerThread.start();
    }

    /**
     * Clears the running flag and interrupts the worker. Queued and pending reports are dropped,
     * but an item the worker already took may still be processed.
     */
    private void stopDisabledTokenWorker() {
        disabledTokenWorkerRunning = false;
        if (disabledTokenWorkerThread != null) {
            disabledTokenWorkerThread.interrupt();
            disabledTokenWorkerThread = null;
        }
        clearPendingDisabledTokenReports();
    }

    private void clearPendingDisabledTokenReports() {
        disabledTokenPendingKeys.clear();
        disabledTokenDelayQueue.clear();
    }

    private void processDisabledTokenItem(final String dictCode, final String token, final int statusCode) {
        if ("zhongkexingtu_token".equals(dictCode)) {
            if (TextUtils.equals(lastReportedDisabledZkToken, token)) {
                return;
            }
            // A token that no longer matches the current one is skipped only after something has
            // already been reported for this dict code. Before that, it still goes through.
            if (!TextUtils.equals(token, currentZhongkexingtuToken) && lastReportedDisabledZkToken != null) {
                Log.w(DISABLED_TOKEN_LOG_TAG, "Skip stale ZK token report (token already swapped): "
                        + token.substring(0, Math.min(8, token.length())) + "...");
                return;
            }
        } else if ("jilin1hao_token".equals(dictCode)) {
            if (TextUtils.equals(lastReportedDisabledJlToken, token)) {
                return;
            }
            if (!TextUtils.equals(token, currentJilin1haoToken) && lastReportedDisabledJlToken != null) {
                Log.w(DISABLED_TOKEN_LOG_TAG, "Skip stale JL token report (token already swapped): "
                        + token.substring(0, Math.min(8, token.length())) + "...");
                return;
            }
            if (!isDisabledTokenReportableStatusCode(dictCode, statusCode)) {
                Log.w(DISABLED_TOKEN_LOG_TAG, "Skip disabled token report for " + dictCode + " (statusCode=" + statusCode + ")");
                return;
            }
        } else {
            return;
        }

        final String tokenForCheck = token;

        Boolean hit;
        if ("zhongkexingtu_token".equals(dictCode)) {
            // Validate the token with a HEAD request for a sample tile
            int code = 0;
            final String testUrl = "https://tiles3.geovisearth.com/base/v1/img/3/7/2?format=webp&tmsIds=w&token=" + tokenForCheck;
            // Falls back to a new client when none is set.
            final OkHttpClient httpClient = client != null ? client : new OkHttpClient();
            final Request request = new Request.Builder().url(testUrl).head().build();
            // The ZK token is checked again with a HEAD request about 2 s after it failed. Only
            // 429, 401 or 502 confirm it; any other code or a network error drops the report
            // without marking the token.
            try (Response response = httpClient.newCall(request).execute()) {
                code = response.code();
                hit = code == 429
                        || code == 401
                        || code == 502;
                System.out.println("Reported (worker) : code " + code + " , hit " + hit + " for token=" + tokenForCheck.substring(0, Math.min(8, tokenForCheck.length())) + "...");
                // Only report if the test confirms the token is disabled
                if (!hit) {
                    Log.w(DISABLED_TOKEN_LOG_TAG, "Token validation skipped for " + dictCode + " (original=" + statusCode + ", delayed=" + code + ")");
                    return;
                }
            } catch (IOException e) {
                Log.w(DISABLED_TOKEN_LOG_TAG, "Validate disabled token network failed for " + dictCode, e);
                return;
            }
        } else {
            hit = isDisabledTokenReportableStatusCode(dictCode, statusCode);
        }

        if (!Boolean.TRUE.equals(hit)) {
            return;
        }

        // The token is marked as reported before the POST, so new early-exit checks skip it while
        // the request runs. resetReportedDisabledToken clears the mark on failure so the token can
        // be reported again.
        if ("zhongkexingtu_token".equals(dictCode)) {
            lastReportedDisabledZkToken = token;
        } else {
            lastReportedDisabledJlToken = token;
        }

        final OkHttpClient httpClient = client != null ? client : new OkHttpClient();
        final FormBody body = new FormBody.Builder()
                .add("dictCode", dictCode)
                .add("token", token)
                .build();

        final Request request = new Request.Builder()
                .url("https://api.hdearth.example/changeMap/reportDisabledToken")
                .post(body)
                .build();

        try (Response response = httpClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                resetReportedDisabledToken(dictCode, token);
                Log.e(DISABLED_TOKEN_LOG_TAG, "Disabled token report returned code " + response.code() + " for " + dictCode);
                return;
            }
            System.out.println("Reported disabled " + "token for " + dictCode + " , "
                    + token.substring(0, Math.min(8, token.length())) + "...");
        } catch (IOException e) {
            resetReportedDisabledToken(dictCode, token);
            Log.e(DISABLED_TOKEN_LOG_TAG, "Failed to report disabled token for " + dictCode, e);
        }
    }

    private void reportDisabledToken(final String dictCode, final String token, final int statusCode) {
        // Empty or null tokens are never queued, including a current token that has not been set
        // yet.
        if (TextUtils.isEmpty(dictCode) || TextUtils.isEmpty(token)) {
            return;
        }
        if (!("zhongkexingtu_token".equals(dictCode) || "jilin1hao_token".equals(dictCode))) {
            return;
        }
        // Early exit: check if this token has already been reported
        if ("zhongkexingtu_token".equals(dictCode)) {
            if (TextUtils.equals(token, lastReportedDisabledZkToken)) {
                return;
            }
        } else if ("jilin1hao_token".equals(dictCode)) {
            if (TextUtils.equals(token, lastReportedDisabledJlToken)) {
                return;
            }
            // JL tokens pass this check for every status code.
            if (!isDisabledTokenReportableStatusCode(dictCode, statusCode)) {
                Log.w(DISABLED_TOKEN_LOG_TAG, "Skip disabled token report for " + dictCode + " (statusCode=" + statusCode + ")");
                return;
            }
        }

        // Skip a token that is already queued
        final String pendingKey = disabledTokenPendingKey(dictCode, token);
        // Set.add returns false when the key is present, so a token already waiting in the queue
        // is not queued twice.
        if (!disabledTokenPendingKeys.add(pendingKey)) {
            return; // already queued, skip duplicate
        }

        // Queue the report for the worker thread
        final long delayMs;
        // ZK reports wait 2000 ms so the token can be checked again before reporting. JL reports
        // become available at once.
        if ("zhongkexingtu_token".equals(dictCode)) {
            delayMs = ZK_TOKEN_REPEAT_CHECK_DELAY_MS;
        } else {
            // JL tokens are reported without delay
            delayMs = 0L;
        }
        disabledTokenDelayQueue.offer(new DisabledTokenDelayItem(dictCode, token, statusCode, delayMs));
        System.out.println("Queued disabled token report for " + dictCode + " (statusCode=" + statusCode + ", delayMs=" + delayMs + ")");
        startDisabledTokenWorker();
    }

    private void resetReportedDisabledToken(final String dictCode, final String token) {
        // Clears the mark only if it still holds this token, so a newer token marked in the
        // meantime stays marked.
        if ("zhongkexingtu_token".equals(dictCode) && TextUtils.equals(token, lastReportedDisabledZkToken)) {
            lastReportedDisabledZkToken = null;
        } else if ("jilin1hao_token".equals(dictCode) && TextUtils.equals(token, lastReportedDisabledJlToken)) {
            lastReportedDisabledJlToken = null;
        }
    }

    private boolean isPaidLayerType(final int layerType) {
        // Only layer types 0 and 7 count as paid.
        return layerType == 0 || layerType == 7;
    }

    /**
     * Cycles 0 to 1 to 2 and back to 0. Any other value restarts at 0.
     */
    private int getNextCompassGestureMode(final int gestureMode) {
        switch (gestureMode) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    private float normalizeCompassAngle(float angle) {
        // `%` keeps the sign of the angle, and one shift brings the result into [-180, 180]. For
        // example, 370 becomes 10, -190 becomes 170, and 540 becomes 180.
        float normalized = angle % 360f;
        if (normalized < -180f) {
            normalized += 360f;
        } else if (normalized > 180f) {
            normalized -= 360f;
        }
        return normalized;
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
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
}
