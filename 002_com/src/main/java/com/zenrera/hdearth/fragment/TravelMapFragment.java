/*
 * Shows a four-tab ViewPager2 of travel categories with an entry to MapCountryActivity, and tries
 * to obtain the device position. onAttach saves the context, gets the LocationManager and
 * registers the permission launcher. onResume then either shows the explanation dialog, whose
 * callback launches the request, or, if permission is already held, starts locating. Locating
 * reads the last known network position and, if there is none, asks for one single network update;
 * either result is written to the instance fields and to GlobalConstants. A refused request leads
 * to a dialog that points to the app's system settings, and onDestroy cancels any pending single
 * update.
 */
package com.zenrera.hdearth.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.MapCountryActivity;
import com.zenrera.hdearth.adapter.TableLayoutAdapter;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.CustomPermissionDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

public class TravelMapFragment extends Fragment implements LocationListener {
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private LinearLayout ll_city_map;
    private LocationManager locationManager;
    /**
     * Context saved in onAttach and read by every permission check, so all checks return false
     * before the fragment is attached.
     */
    private Context fContent;
    private ActivityResultLauncher<String> requestPermissionLauncher;
    private double longitude_wgs = 116.39115672895484; // 经度，默认到北京
    private double latitude_wgs = 39.90746692235956; //纬度，默认到北京
    /**
     * Cleared by the first onResume that finds permission, so that path starts locating only once
     * per instance; the permission-result path starts locating without consulting it.
     */
    private boolean isStartLocation = true;
    /**
     * Listener of the pending single update, kept so a later request can replace it and onDestroy
     * can remove it.
     */
    private LocationListener singleLocationListener;
    private boolean hasRequestedLocationPermission; // 是否申请过定位权限

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_travelmap, container, false);

        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        ll_city_map = view.findViewById(R.id.ll_city_map);
        // The whole city-map row is the tap target that opens MapCountryActivity.
        ll_city_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), MapCountryActivity.class));
            }
        });

        TableLayoutAdapter adapter = new TableLayoutAdapter(this);

        viewPager.setAdapter(adapter);//用于设置ViewPager2的适配器

        // 注册页面更改回调
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });

        // Page 0 is selected without animation before the mediator attaches, and the mediator
        // selects the tab matching the current item, so the first tab starts selected.
        viewPager.setCurrentItem(0, false);

// 创建一个TabLayoutMediator，用于将TabLayout和ViewPager2同步
        new TabLayoutMediator(tabLayout, viewPager, true, false, (tab, position) -> {
            switch (position) {
                case 0:
                    tab.setText("发现");
                    break;
                case 1:
                    tab.setText("乐园古镇");
                    break;
                case 2:
                    tab.setText("美食购物");
                    break;
                case 3:
                    tab.setText("爬山赶海");
                    break;
            }
        }).attach();


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * 检测定位权限，返回true有权限，返回false没有权限
     */
    private boolean checkLocationPermission() {
        // Either the fine or the coarse permission counts here; a null context yields false.
        return hasLocationPermission();
    }

    /**
     * 显示自定义权限弹窗
     */
    private void showPermissionDialog() {
        CustomPermissionDialogFragment customPermissionDialogFragment = CustomPermissionDialogFragment.newInstance(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_PERMISSION_REQUEST_CODE);
        customPermissionDialogFragment.show(getChildFragmentManager(), "CustomPermissionDialog");

        // When the dialog invokes this callback, requestLocationPermission launches the launcher
        // registered in onAttach, whose result handler later closes this dialog by its tag.
        customPermissionDialogFragment.setPermissionRequestCallback(this::requestLocationPermission);
    }

    /**
     * 请求权限
     */
    private void requestLocationPermission() {
        // 申请定位权限
        requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * 关闭权限弹窗
     */
    private void dismissCustomDialog() {
        // The tag matches the one used in showPermissionDialog; the instanceof check also covers a
        // null lookup when the dialog is no longer present.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("CustomPermissionDialog");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }
    }

    // 开始定位
    private void startLocationUpdates() {
        try {
            if (!hasLocationPermission()) {
                return; // 确保在执行定位之前，再次检查权限是否仍然存在
            }

            Location lastKnownLocation = getBestLastKnownLocation();
            // Short-circuit: a missing cached position, or one that applyLocatedPosition rejects,
            // falls back to a fresh single network fix delivered through the anonymous listener.
            if (lastKnownLocation == null || !applyLocatedPosition(lastKnownLocation)) {
                requestSingleLocation(new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        applyLocatedPosition(location);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure here, including a missing location service, is logged and reported to
            // the user as a centered tip.
            e.printStackTrace();
            ToolUtils.showTipInCenter(getContext(), "定位失败，请检查是否开启GPS");
        }
    }

    /**
     * 是否有精确或粗略定位权限
     */
    private boolean hasLocationPermission() {
        if (fContent == null) {
            return false;
        }
        return ActivityCompat.checkSelfPermission(fContent, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(fContent, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取网络定位最后已知的位置
     */
    private Location getBestLastKnownLocation() {
        if (!hasLocationPermission() || locationManager == null) {
            return null; // 如果没有权限或locationManager未初始化，则直接返回null
        }

        // Only the network provider is queried, so this returns null whenever that provider has no
        // cached fix, even if another provider has one.
        try {
            // 尝试获取网络的最后已知位置
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            // 捕获安全异常，尽管前面的权限检查应该能阻止这种情况
            return null;
        }
    }

    /**
     * 定位一次
     */
    private void requestSingleLocation(LocationListener listener) {
        if (!hasLocationPermission() || locationManager == null) {
            return; // 如果没有权限或locationManager未初始化，则直接返回
        }
        try {
            // The earlier pending request is cancelled first, so at most one single-update
            // listener is registered and tracked at a time.
            if (singleLocationListener != null) {
                locationManager.removeUpdates(singleLocationListener);
            }
            singleLocationListener = listener;
            // Passing the main Looper makes the callback run on the UI thread.
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            // 捕获安全异常，尽管前面的权限检查应该能阻止这种情况
        }
    }

    /**
     * 定位成功，应用坐标
     */
    private boolean applyLocatedPosition(Location location) {
        // A null location throws on the first getter inside the try, so the method returns false
        // and both fields keep their previous values.
        try {
            longitude_wgs = location.getLongitude();
            latitude_wgs = location.getLatitude();

            // 保存
            GlobalConstants.LONGITUDE_WGS = longitude_wgs;
            GlobalConstants.LATITUDE_WGS = latitude_wgs;
            return true;

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 定位权限被拒绝时，弹窗提示前往设置授权
     */
    private void showPrivacyPolicyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.RoundedAlertDialog);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_privacy_policy, null);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // With cancel disabled, Back or a tap outside does not close it; only the two buttons do.
        dialog.setCancelable(false);

        // 设置标题
        TextView txtTitle = dialogView.findViewById(R.id.title);
        txtTitle.setText("温馨提示");

        // 隐藏正文
        TextView txtContent = dialogView.findViewById(R.id.content);
        // The layout's main body text is hidden, and the message is placed in txtContent instead.
        txtContent.setVisibility(View.GONE);

        // 设置确定按钮
        Button agreeButton = dialogView.findViewById(R.id.agreeButton);
        agreeButton.setText("前往授权");

        // 设置取消按钮
        TextView cancelButton = dialogView.findViewById(R.id.cancelButton);
        cancelButton.setText("拒绝授权");

        // 设置内容
        TextView txtContentExtra = dialogView.findViewById(R.id.txtContent);
        txtContentExtra.setText("您正在使用定位功能，该功能需要您授权允许使用设备的定位权限，以获取您当前的位置信息并显示在地图上，是否前往开启授权？");

        // 设置确定按钮点击事件
        agreeButton.setOnClickListener(v -> {
            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package:<this app's package>" URI makes the settings intent open this app's
            // details page.
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            settingsIntent.setData(uri);
            startActivity(settingsIntent);
            dialog.dismiss();
        });

        // 设置取消按钮点击事件
        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
        });

        // 展示弹窗
        dialog.show();

        // 设置弹窗宽度为屏幕的85%
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a 1080-pixel-wide screen gives a dialog 918 pixels wide, with the height
        // wrapping its content.
        int screenWidth = displayMetrics.widthPixels;
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout((int) (screenWidth * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        fContent = context;
        // Runs after super.onAttach so getContext() returns the host. The launcher is registered
        // here, before the fragment is created, as registerForActivityResult requires.
        try {
            //用于检测用户当前的位置变化
            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

            // 注册ActivityResultLauncher
            requestPermissionLauncher = registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(), isGranted -> {
                        // The second check also starts locating when the fine request is refused
                        // but a location permission, such as coarse, is already held.
                        if (isGranted || hasLocationPermission()) {
                            //开始定位
                            startLocationUpdates();
                        } else {
                            //申请失败，则弹窗提示
                            showPrivacyPolicyDialog();
                        }

                        //有任何授权结果返回，则关闭自定义的弹窗
                        dismissCustomDialog();
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(List<Location> locations) {
        try {
            // The default forwards each location to onLocationChanged(Location), which is empty
            // here; this fragment is not itself handed to LocationManager anywhere in this class.
            LocationListener.super.onLocationChanged(locations);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFlushComplete(int requestCode) {
        try {
            LocationListener.super.onFlushComplete(requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        try {
            LocationListener.super.onStatusChanged(provider, status, extras);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without permission, the explanation dialog appears only on the first resume; later
        // resumes do nothing until permission exists.
        if (!checkLocationPermission()) {
            if (!hasRequestedLocationPermission) { //只展示一次权限申请弹窗
                // 来标记是否已经申请过权限
                hasRequestedLocationPermission = true;
                // 显示给用户解释为什么需要这个权限的对话框
                showPermissionDialog();
                return;
            }
        } else {
            // The flag is reset so that, if permission is later revoked, the next resume shows the
            // explanation dialog again.
            hasRequestedLocationPermission = false;

            if (isStartLocation) {
                isStartLocation = false;
                // 开始定位
                startLocationUpdates();
            }
        }
    }

    @Override
    public void onDestroy() {
        // A pending single update is removed here so its listener cannot fire after the fragment
        // is destroyed.
        if (locationManager != null && singleLocationListener != null) {
            locationManager.removeUpdates(singleLocationListener);
            singleLocationListener = null;
        }
        super.onDestroy();
    }

    /**
     * Kept empty because positions arrive through the anonymous listener created in
     * startLocationUpdates.
     */
    @Override
    public void onLocationChanged(@NonNull Location location) {
    }
}
