package com.zenrera.hdearth.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.CompassActivity;
import com.zenrera.hdearth.activity.DiscoverActivity;
import com.zenrera.hdearth.activity.GlobeActivity;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.activity.SearchActivity;
import com.zenrera.hdearth.activity.TianyanActivity;
import com.zenrera.hdearth.adapter.RecordAdapter;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.LayerInfo;
import com.zenrera.hdearth.entity.RecordData;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.SharedViewModel;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.utils.VariableWrapper;
import com.zenrera.hdearth.view.MapSwitchBottomSheet;
import com.zenrera.hdearth.view.OverlayDataBottomSheet;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.zenrera.hdearth.view.ProfessionalCompassView;
import com.zenrera.hdearth.view.WeatherBottomSheet;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.tencent.smtt.sdk.WebView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;

public class HomeFragment extends Fragment implements CesiumJavaScriptInterface.OnBillboardClickListener,
        PermissionExplanationDialogFragment.PermissionExplanationListener, LocationListener, SensorEventListener {

    private ImageButton flyToCurrentLocationButton;
    private ImageButton flyToButton;
    private TextView txt_vr;
    private TextView txt_weather;
    private TextView txt_bgm;
    private ImageButton bgm_off_button;
    private LinearLayout ll_vr_button;
    private LinearLayout ll_bgm_off_button;
    private LinearLayout ll_weather_button;
    private LinearLayout ll_globe;
    private RelativeLayout rl_vr_button, ll_back;
    private RelativeLayout rl_three_sixty;
    private RelativeLayout rl_threed;
    private LinearLayout ll_panor, ll_panor_center, ll_history, ll_cross_center;
    private LinearLayout ll_luopan_button;
    private TextView history_bgm, panor_bgm;
    private TextView txt_elevation;
    private LinearLayout ll_overlay_button;
    private LinearLayout ll_discovery;
    private LinearLayout ll_hdmap;
    private ProgressBar progressBar;
    private OkHttpClient client;
    private WebView webView;
    private View rootView;
    private ImageView iv_paly, iv_new, iv_new_vr, iv_new_history, iv_new_panor;
    private ImageView iv_new_overlay;
    private ImageView iv_hd;
    private ImageView iv_three_sixty;
    private ImageView iv_threed;
    private ImageView iv_compass_dial;
    private ProfessionalCompassView professionalCompassView;
    private FrameLayout fl_compass_model_container;
    private ImageView iv_compass_needle;
    private ImageView iv_compass_back;
    private TextView tv_compass_24_mountain_entry;
    private TextView tv_compass_pose;
    private TextView tv_compass_to;
    private View ll_compass_rotation_controls;
    private View ll_compass_tianxin_control;
    private View ll_compass_rotation_mode_control;
    private View ll_compass_gesture_mode_control;
    private ImageView iv_compass_tianxin_icon;
    private ImageView iv_compass_rotation_mode_icon;
    private ImageView iv_compass_gesture_mode_icon;
    private TextView tv_compass_tianxin_label;
    private TextView tv_compass_rotation_mode_label;
    private TextView tv_compass_gesture_mode_label;
    private TextView tv_compass_gesture_hint;
    private View v_compass_horizontal;
    private ImageButton history_button;
    private ImageButton globe_button;
    private ImageView iv_vr_button, iv_cancel_vr, iv_topay;
    private TextView tv_into_street;
    private ImageView iv_panor, iv_back;
    private ImageView iv_up_down;
    private ImageButton elevation_button;
    private ImageButton image_layer_button;
    private ImageButton panor_button;
    private LinearLayout ll_compass_button, ll_fishing_button;
    private ImageButton fishing_button;
    private TextView txt_fishing;
    private RelativeLayout rl_lefttop_choose;
    private View time_viewbottom;
    private LinearLayout ll_choose, ll_top_choose, ll_leftbottom_choose;
    private RelativeLayout rl_compass_overlay;
    private LinearLayout ll_compass_toolbar;
    private LinearLayout ll_compass_style_container;
    private LinearLayout ll_up_down;
    private RecyclerView recyclerView;
    private RecyclerView recyclerView_city, recyclerView_time;
    private LinearLayout ll_city, ll_time_history;
    private LinearLayout ll_bt_welfare, ll_prompt, ll_prompt_click;
    private ImageButton iv_bt_welfare;
    private TextView tv_smart_read_1;
    private TextView tv_smart_read_2;
    private TextView tv_needle_toggle_1;
    private TextView tv_needle_toggle_2;
    private ImageView iv_prompt_close;
    private TextView tv_compass_real_scene_top;
    private TextView tv_compass_real_scene;
    private TextureView tv_compass_camera_preview;
    private SharedPreferencesManager spm;
    private boolean isShowVr = false;
    private boolean isShowThreeD = false;//开启倾斜视图
    private boolean isAutoThreeSixtyEnabled = false;
    private boolean isShowPanorCenter = false;
    private double latitude_wgs;
    private double longitude_wgs;
    private LinearLayout ll_layer_button;
    private WeakReference<Context> contextRef;
    private Sensor mRotationVectorSensor;
    private SensorManager mSensorManager;
    private LinearLayout ll_elevation_button;
    private TextView txt_qualifications;
    private LinearLayout ll_topay;
    private LinearLayout et_search;
    private boolean boolVrShow = false;
    private boolean isShowFishing = false;
    private boolean isCanClick;//是否可以点击历史影像
    private View ll_compass_smart_read,ll_compass_needle_toggle;
    private View ll_compass_right_buttons;
    private View ll_compass_real_scene;
    private View ll_compass_reset_north;
    private LinearLayout ll_capture_time;
    private TextView tv_capture_time;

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
            viewModel.getSelectedItem().observe(getActivity(), integer -> {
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
            viewModel.getViewVisibility().observe(getActivity(), isVisible -> {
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

}
