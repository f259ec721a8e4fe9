package com.zenrera.hdearth.fragment;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.activity.WebViewActivity;
import com.zenrera.hdearth.entity.VrData;
import com.zenrera.hdearth.utils.BaiduMapNavigationUtils;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.ElevationAtmosphereCalculator;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.NavigationUtils;
import com.zenrera.hdearth.utils.NetworkUtils;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.TdtTokens;
import com.zenrera.hdearth.view.CustomVideoView;
import com.zenrera.hdearth.view.DanMuView;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import com.zenrera.hdearth.view.SignInDialogFragment;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements CesiumJavaScriptInterface.OnBillboardClickListener, PermissionExplanationDialogFragment.PermissionExplanationListener, LocationListener, SensorEventListener {

    private WebView webView;
    private CustomVideoView videoView;


    private TextView txt_lat_lng;
    private TextView txt_elevation_number;
    private TextView txt_address;

    private TextView txt_oxygen;
    private TextView txt_air;

    private ImageView iv_elevation_get;
    private ImageView iv_elevation_none;

    /**
     * The WGS-84 point of the current selection. It is converted to GCJ-02 or BD-09 only when
     * navigation starts.
     */
    private double longitude_wgs;
    private double latitude_wgs;

    private SharedPreferencesManager spm;
    private List<VrData> listVrdata2;

    private int todaySign = 0;
    private int continuousDate = 0;
    private boolean isCompassMode;
    private RelativeLayout rl_compass_overlay;
    private OnBackPressedCallback compassBackPressedCallback;
    private int compassRotationMode;
    private float mOrientation;
    private boolean compassTemporarilyEnabledMapRotation;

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
        String js = String.format("gps84_To_gcj02(%f, %f);", lng, lat);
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
        String js = String.format("gps84_To_bd09(%f, %f);", lng, lat);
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

}
