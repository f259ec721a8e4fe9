package com.zenrera.hdearth.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.entity.AdConfigData;
import com.zenrera.hdearth.entity.MembershipData;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.EventUploadManager;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.view.CheapMemberOfferDialogView;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.zenrera.hdearth.view.ProfessionalCompassView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.smtt.sdk.WebView;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home map page. It receives billboard clicks from the map script, permission-explanation results,
 * location updates and rotation-vector sensor events.
 */
public class HomeFragment extends Fragment implements CesiumJavaScriptInterface.OnBillboardClickListener, PermissionExplanationDialogFragment.PermissionExplanationListener, LocationListener, SensorEventListener {

    private WebView webView;
    private WebView compassModelWebView;
    private Handler handler = new Handler();
    /**
     * Bound to the main looper so the expiry runnable always runs on the UI thread.
     */
    private final Handler hdMapVipHandler = new Handler(Looper.getMainLooper());
    private final Runnable hdMapVipExpiryRunnable = this::syncZkHdOptimization;
    private boolean isShowThreeD;
    private MediaPlayer mediaPlayer;
    private Runnable refreshAdRunnable;
    private FrameLayout fl_compass_model_container;
    private TextureView tv_compass_camera_preview;
    private AlertDialog elevationDialog;
    private ProfessionalCompassView professionalCompassView;
    private ImageView iv_compass_dial;
    private LinearLayout ll_compass_style_container;
    private SeekBar compassZoomSeekBar;
    private TextView compassZoomValueView;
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
    private View ll_compass_real_scene;
    private ImageView iv_compass_needle;
    private View v_compass_vertical;
    private View v_compass_horizontal;

    private BottomSheetDialog compassStylePickerDialog;
    private TextView tv_compass_real_scene_top;
    private TextView tv_compass_real_scene;
    private boolean isCompassCameraEnabled;

    private boolean compassModelPageLoaded;
    private CheapMemberOfferDialogView cheapMemberOfferDialogView;
    private Dialog cheapMemberDialog;
    private Runnable cheapMemberDialogCountdownRunnable;
    private OnDataPayListener dataPayListener;
    private ImageButton elevation_button;
    private ImageView iv_elevation_get;
    private ImageView iv_elevation_none;
    private Sensor mRotationVectorSensor;
    private SensorManager mSensorManager;
    private View rootView;
    private SharedPreferencesManager spm;
    private TextView txt_address;
    private TextView txt_air;
    private TextView txt_elevation;
    private TextView txt_elevation_number;
    private TextView txt_lat_lng;
    private TextView txt_oxygen;
    private boolean isAudioSelected = false;
    private boolean isElevationSelected = false;
    private double longitude_loc;
    private double latitude_loc;
    private boolean isCompassMode;
    private final Handler cheapMemberDialogHandler;
    private int imgLayer;
    /**
     * Counter for zk capture-time requests. It is incremented when the view is destroyed.
     */
    private int zkCaptureTimeRequestVersion;
    private ExecutorService executorService;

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
        String cheapMemberEvent = adConfigData.getCheapMemberEvent();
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

}
