/*
 * Shows a web-based real-time bus page in a WebView and seeds it with the device position.
 * onCreateView configures the WebView and loads a URL built from the current coordinates. Page
 * hooks inject scripts that hide elements whose class starts with "homeBack" and pick the located
 * city. onResume drives location: with permission on the first resume it takes the last known
 * network position, or else waits for one single update, and then rebuilds the URL and reloads.
 * Without permission it shows a custom dialog once, whose callback launches the system request; a
 * denial leads to a dialog offering the app's settings screen.
 */
package com.zenrera.hdearth.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.SharedViewModel;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.CustomPermissionDialogFragment;

import java.util.List;

public class BusFragment extends Fragment implements LocationListener{
    /**
     * Passed to CustomPermissionDialogFragment together with the fine-location permission name;
     * the system request itself goes through requestPermissionLauncher.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private View rootView;    //界面的根布局
    private WebView webView;
    private TextView titleTextView;
    private SharedPreferencesManager spm;
    private String title;    //标题栏文字
    private String url;    //公交页面的url地址
    private Context fContent;
    private SharedViewModel viewModel;

    private ActivityResultLauncher<String> requestPermissionLauncher;
    private LocationManager locationManager;
    /**
     * Set when the custom dialog is shown, so later onResume calls (for example after the system
     * prompt closes) do not show it again; cleared when the first resume with permission starts
     * locating.
     */
    private boolean hasRequestedLocationPermission; // 标记是否进行了自定义弹窗和系统权限申请请求
    private boolean bool_gpscity=false;
    /**
     * Both coordinates start at a default position used by the first URL; applyLocatedPosition
     * overwrites them, and every URL rebuild reads the current values.
     */
    private double longitude_wgs = 116.39115672895484; //WGS84 默认位置的经度
    private double latitude_wgs = 39.90746692235956; //WGS84 默认位置的纬度
    /**
     * Stays true until the first onResume that finds permission, so that onResume locates and
     * reloads only once; the permission callback reads it to decide whether it must locate itself.
     */
    private boolean isStartLocation = true; // 是否为首次定位
    /**
     * The listener of the pending single update, kept so that a newer request or onDestroy can
     * unregister it.
     */
    private LocationListener singleLocationListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_bus, container, false);
        // Cleared when the first resume with permission starts locating.
        spm = new SharedPreferencesManager(getContext());
        title = "实时公交";
        // The query carries lat and lng from the coordinate fields plus the current time in
        // milliseconds as a bare parameter, so each built URL differs; the fragment after "#!"
        // opens the page's city-switch route.
        url = "https://web.chelaile.net.cn/ch5/index.html?src=webapp_meizu_map&hideFooter=1&gpstype=gcj&supportSubway=0&cityVersion=0&lat=" + latitude_wgs + "&lng=" + longitude_wgs + "&" + System.currentTimeMillis() + "#!/switchcity";
        webView = rootView.findViewById(R.id.webView);
        titleTextView = rootView.findViewById(R.id.titleTextView);
        titleTextView.setText(title);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on, because hidenClassView and processGpsCity run scripts inside the
        // page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true); //确保启用DOM存储
        webSettings.setLoadWithOverviewMode(true); //适应WebView显示大小
        webSettings.setUseWideViewPort(true); //适应WebView窗口大小
        webSettings.setBuiltInZoomControls(true);	//是否显示缩放按钮
        webSettings.setDisplayZoomControls(false);	//隐藏缩放控件,设置为false只隐藏缩放按钮，不影响手势缩放
        webSettings.setSupportZoom(true); //支持屏幕缩放
        webSettings.setDefaultTextEncodingName("utf-8");
        // Compatibility mode lets the secure page still load some plain-http subresources instead
        // of blocking all of them.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.setWebViewClient(new WebViewClient() {
            // Cancelling stops the load, so a page with a certificate error stays blank rather
            // than being shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时取消加载
                handler.cancel();
            }
            // WebView calls this on a background thread for every resource request, so the hide
            // script is posted to the main looper, where WebView methods must run; it is injected
            // again as each new resource loads. Returning null lets the WebView load the request
            // itself.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // 在请求发生时隐藏特定元素
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hidenClassView(view,"homeBack*");
                    }
                });

                // 不拦截任何请求
                return null;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Elements added before the finish are hidden once more, and the city-selection poll
            // starts only after the page has loaded.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // WebView加载完成时再次尝试隐藏
                hidenClassView(view,"homeBack*");
                processGpsCity(view);
            }


        });
        // This first load uses the default coordinates; startLocationUpdates(true) reloads later
        // with the located ones.
        webView.loadUrl(url);

        // The ViewModel is scoped to the activity, so values posted by other screens of the same
        // activity reach this observer; getActivity() must be non-null here.
        viewModel = new ViewModelProvider(getActivity()).get(SharedViewModel.class);
        viewModel.getSelectedItem().observe(getViewLifecycleOwner(), selectedValue -> {
            // 20 sets the bottom margin to 60dp plus GlobalConstants.TabLayoutHeight, and -20 sets
            // it to the tab height alone; any other value leaves the layout unchanged. Example: at
            // density 3.0, 60dp gives 180px, so the margin becomes 180 plus the tab height.
            if(selectedValue==20){
                // 获取 WebView 的 LayoutParams
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                // 设置底部边距
                params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()) + GlobalConstants.TabLayoutHeight;
                // 应用修改后的 LayoutParams
                webView.setLayoutParams(params);
            }else if(selectedValue==-20){
                // 获取 WebView 的 LayoutParams
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
                // 设置底部边距
                params.bottomMargin = GlobalConstants.TabLayoutHeight;
                // 应用修改后的 LayoutParams
                webView.setLayoutParams(params);
            }
        });

        return rootView;
    }

    private void hidenClassView(WebView view,String classname) {
        // 隐藏 class 名以指定前缀开头的元素
        String javascript = "javascript:function hideAdsElements() {"
                + "    var adClassRegex = /^" + classname + "/i;"
                + "    var allElements = document.getElementsByTagName('*');"
                + "    for (var i = 0; i < allElements.length; i++) {"
                + "        var element = allElements[i];"
                + "        var classNames = [];"
                + "        if (element.classList && element.classList.length) {"
                + "            classNames = Array.from(element.classList);"
                + "        } else if (typeof element.className === 'string') {"
                + "            classNames = element.className.split(/\\s+/);"
                + "        }"
                + "        for (var j = 0; j < classNames.length; j++) {"
                + "            if (adClassRegex.test(classNames[j])) {"
                + "                element.style.display = 'none';"  // 设置为隐藏，而不是移除
                + "                break;"
                + "            }"
                + "        }"
                + "    }"
                + "}";
        // The first load defines hideAdsElements in the page's global scope, and the second calls
        // it, so the two must run in this order.
        view.loadUrl(javascript);
        view.loadUrl("javascript:hideAdsElements();");
    }

    /**
     * The injected script checks every 100 ms for window.angular and stops polling only once it
     * exists. It then evaluates chose(gpsCity) on the scope of the first li.table-item; if no such
     * element exists, no city is chosen.
     */
    private void processGpsCity(WebView view) {
        // 等待 angular 加载完成后自动选择定位城市
        String interval = "(function() {" +
                "   var interval = setInterval(function() {" +
                "       if (window.angular) {" +
                "           clearInterval(interval);" +
                "           var element = document.querySelector('li.table-item');" +
                "           if (element) {" +
                "               angular.element(element).scope().$eval('chose(gpsCity)');" +
                "           }" +
                "       }" +
                "   }, 100);" +
                "})();";
        // The script's result is not needed, so no callback is given.
        view.evaluateJavascript(interval, null);
    }

    /**
     * The URL is rebuilt with the current coordinates and a fresh timestamp, so the page receives
     * the located position.
     */
    private void webViewReload() {
        url = "https://web.chelaile.net.cn/ch5/index.html?src=webapp_meizu_map&hideFooter=1&gpstype=gcj&supportSubway=0&cityVersion=0&lat=" + latitude_wgs + "&lng=" + longitude_wgs + "&" + System.currentTimeMillis() + "#!/switchcity";
        webView.loadUrl(url);
    }

    /**
     * Either fine or coarse location counts here, as in hasLocationPermission.
     */
    private boolean checkLocationPermission() {
        return hasLocationPermission();
    }

    /**
     * The dialog itself does not request anything; its callback calls requestLocationPermission,
     * which launches the system prompt through the launcher registered in onAttach.
     */
    private void showPermissionDialog() {
        CustomPermissionDialogFragment dialog = CustomPermissionDialogFragment.newInstance(
                android.Manifest.permission.ACCESS_FINE_LOCATION, LOCATION_PERMISSION_REQUEST_CODE);
        dialog.show(getChildFragmentManager(), "CustomPermissionDialog");
        dialog.setPermissionRequestCallback(this::requestLocationPermission);
    }

    private void requestLocationPermission() {
        requestPermissionLauncher.launch(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Finds the dialog by the same tag used in showPermissionDialog; the instanceof check also
     * covers the case where none is attached, since the lookup then gives null.
     */
    private void dismissCustomDialog() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("CustomPermissionDialog");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismiss();
        }
    }

    /**
     * The cached position is used first; only when none exists does it wait for one single network
     * fix. isReload decides whether the WebView is reloaded with the new coordinates. Any
     * exception shows a centred toast.
     */
    private void startLocationUpdates(boolean isReload) {
        try {
            if (!hasLocationPermission()) {
                return;
            }

            Location lastKnownLocation = getBestLastKnownLocation();
            // applyLocatedPosition returns false only when it throws, so in practice the single
            // update is requested only when no last known location exists.
            if (lastKnownLocation != null && applyLocatedPosition(lastKnownLocation, isReload)) {
                return;
            }

            requestSingleLocation(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    applyLocatedPosition(location, isReload);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToolUtils.showTipInCenter(getContext(), "定位失败，请检查是否开启GPS");
        }
    }

    private boolean hasLocationPermission() {
        // Before onAttach sets fContent, this reports no permission.
        if (fContent == null) {
            return false;
        }
        boolean hasFine = ActivityCompat.checkSelfPermission(fContent, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Either fine or coarse location is enough to count as granted.
        return hasFine || ActivityCompat.checkSelfPermission(fContent, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only NETWORK_PROVIDER is queried. The result is null without permission, before onAttach has
     * set locationManager, or when a SecurityException is thrown.
     */
    private Location getBestLastKnownLocation() {
        if (!hasLocationPermission() || locationManager == null) {
            return null;
        }
        try {
            return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException ignored) {
            return null;
        }
    }

    /**
     * Any earlier pending listener is removed first, so at most one single update is tracked at a
     * time. The callback runs on the main looper, which lets it reload the WebView directly.
     */
    private void requestSingleLocation(LocationListener listener) {
        if (!hasLocationPermission() || locationManager == null) {
            return;
        }
        try {
            if (singleLocationListener != null) {
                locationManager.removeUpdates(singleLocationListener);
            }
            singleLocationListener = listener;
            locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, Looper.getMainLooper());
        } catch (SecurityException ignored) {
            // 忽略安全异常
        }
    }

    /**
     * The position is written both to the fields used by the URL and to the shared GlobalConstants
     * values.
     */
    private boolean applyLocatedPosition(Location location, boolean isReload) {
        try {
            longitude_wgs = location.getLongitude();
            latitude_wgs = location.getLatitude();
            GlobalConstants.LONGITUDE_WGS = longitude_wgs;
            GlobalConstants.LATITUDE_WGS = latitude_wgs;
            if (isReload) {
                webViewReload();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Shown after a denial; it is not cancelable, so only its two buttons close it.
     */
    private void showPrivacyPolicyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.RoundedAlertDialog);

        // 弹框加载自定义弹窗布局
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_privacy_policy, null);
        builder.setView(dialogView);

        // 创建和显示弹框
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);

        TextView titleTextView = dialogView.findViewById(R.id.title);
        titleTextView.setText("温馨提示");
        // 设置隐私内容的TextView
        TextView contentTextView = dialogView.findViewById(R.id.content);
        // The dialog shows its message in txtContent, so this content view is hidden.
        contentTextView.setVisibility(View.GONE);

        // 设置按钮文字
        Button agreeTextView = dialogView.findViewById(R.id.agreeButton);
        agreeTextView.setText("前往授权");
        TextView cancelTextView = dialogView.findViewById(R.id.cancelButton);
        cancelTextView.setText("拒绝授权");

        TextView text_content = dialogView.findViewById(R.id.txtContent);
        text_content.setText("您正在使用定位功能，该功能需要您授权允许使用设备的定位权限，以获取您当前的位置信息并显示在地图上，是否前往开启授权？");

        // 设置按钮点击事件
        agreeTextView.setOnClickListener(v -> {
            // 同意按钮点击事件
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A "package" URI with this app's package name makes the intent open this app's
            // details page in system settings.
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            dialog.dismiss();
        });

        cancelTextView.setOnClickListener(v -> {
            // 取消按钮点击事件
            dialog.dismiss();
        });

        dialog.show();

        // 获取屏幕宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The width is read after show(). Example: a 1080 px wide screen gives a dialog 918 px
        // wide (1080 × 0.85).
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // 计算弹框宽度（屏幕宽度的85%）
        int dialogWidth = (int) (screenWidth * 0.85);

        // 设置弹框宽度
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.fContent = context;
        try{
            // The launcher is registered here because registerForActivityResult must be called
            // before the fragment is created, and onAttach runs before onCreate.
            locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            requestPermissionLauncher = registerForActivityResult(
                    new ActivityResultContracts.RequestPermission(),
                    isGranted -> {
                        // hasLocationPermission also accepts a coarse grant, so a prompt that
                        // refuses fine location but leaves coarse granted still counts as success.
                        if (isGranted || hasLocationPermission()) {
                            // On the first grant, the following onResume locates and reloads.
                            if (!isStartLocation) {
                                startLocationUpdates(true);
                            }
                        } else {
                            showPrivacyPolicyDialog();
                        }
                        // The custom dialog is closed whatever the outcome of the system prompt.
                        dismissCustomDialog();
                    }
            );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {

    }

    /**
     * The default implementation hands each location in the list to onLocationChanged(Location);
     * the try block keeps any exception from escaping.
     */
    @Override
    public void onLocationChanged(@NonNull List<Location> locations) {
        try{
            LocationListener.super.onLocationChanged(locations);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFlushComplete(int requestCode) {
        try{
            LocationListener.super.onFlushComplete(requestCode);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        try{
            LocationListener.super.onStatusChanged(provider, status, extras);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the fragment.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // The first resume with permission locates and reloads. A resume without permission shows
        // the custom dialog only if it has not been shown before; later resumes with permission do
        // nothing more.
        boolean hasLocation = checkLocationPermission();
        if (hasLocation) {
            if (isStartLocation) {
                isStartLocation = false;
                hasRequestedLocationPermission = false;
                startLocationUpdates(true);  // 只有已有权限且是首次打开时才定位并重新加载WebView
            }
        } else if (!hasRequestedLocationPermission) {
            hasRequestedLocationPermission = true;
            showPermissionDialog();  // 显示自定义权限对话框
        }
    }

    @Override
    public void onDestroy() {
        // The pending single-update listener is unregistered first, so a late fix cannot reload a
        // destroyed WebView.
        if (locationManager != null && singleLocationListener != null) {
            locationManager.removeUpdates(singleLocationListener);
            singleLocationListener = null;
        }
        webView.destroy();
        super.onDestroy();
    }
}
