/*
 * Hosts a web map page in a WebView and drives a time-stepped weather layer from Java. When the
 * page finishes loading it fetches a map token and calls changeWeatherLayer, which gets the
 * layer's list of time frames from an in-memory LRU, from SharedPreferences, or from the network,
 * then hands them to applyFrames to build the legend, ruler ticks and bubble. setFrameIndex pushes
 * one frame's image URL into the page through evaluateJavascript, either from a ruler tap or from
 * a 900 ms loop on a main-looper Handler. The page calls back through the "Android" bridge for
 * point values: a worker thread downloads a value raster and its config, reverse-geocodes the
 * point, and posts a popup only if no newer request has started. Typhoon mode hides the timeline
 * and blocks queries, and most actions first pass ensureVipOrPay, which opens the membership
 * screen at most once per resume.
 */
package com.zenrera.hdearth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.WeatherData;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.NetworkUtils;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.SharedViewModel;
import com.zenrera.hdearth.utils.TdtTokens;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.utils.VariableWrapper;
import com.zenrera.hdearth.view.WeatherSwitchBottomSheet;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnBillboardClickListener only so the CesiumJavaScriptInterface bridge has a listener;
 * this screen ignores billboard clicks.
 */
public class WeatherEarthActivityOld extends BaseActivity implements CesiumJavaScriptInterface.OnBillboardClickListener {

    /**
     * Key in the "app_prefs" preferences that records that the play hint was seen;
     * showPlayHintIfNeeded reads it and markPlayHintShown sets it to true.
     */
    private static final String PREF_KEY_WEATHER_PLAY_HINT_SHOWN = "hasSeenHintWeatherPlay";
    /**
     * First-use hint placed beside the play button inside flTimeBubbleHost; it is hidden by any
     * tap on it, by pressing play, and in onDestroy.
     */
    private View playHintView;
    private WebView webView;
    private ProgressBar progressBar;
    private SharedViewModel viewModel;
    private SharedPreferencesManager spm;

    private TextView txt_weather_name;

    private TextView txt_typhoon;

    private TextView txt_qualifications;

    private LinearLayout ll_back;

    private LinearLayout ll_change;

    private LinearLayout ll_cross_center;

    private LinearLayout ll_typhoon_button;

    private ImageView typhoon_button;

    /**
     * One-shot gate for opening the membership screen: ensureVipOrPay and sendDistanceToAndroid
     * clear it when they launch that screen, and onResume sets it back so the next visit can
     * prompt again.
     */
    private boolean   isToPay = true;

    /**
     * When true, playback, ruler taps, the locate button and both point-query bridge methods
     * return early, and the timeline stays hidden even if frames arrive.
     */
    private boolean   isShowTyphoon = false;

    // 仅“显示台风”为 false 时显示时间轴播放器
    private CardView  cardWeatherTimeline;
    private ImageView ivPlayPause;
    private TextView  tvWeatherTime;
    private FrameLayout flTimeRuler;
    /**
     * Overlay holding the moving time bubble, its stem and the play hint; positions inside it are
     * derived from screen coordinates because the ruler lives in a different parent.
     */
    private FrameLayout flTimeBubbleHost;
    private LinearLayout llTimeTicks;
    /**
     * Bubble showing the selected frame's time; buildTimeTicks hides it when there are fewer than
     * two frames.
     */
    private LinearLayout llTimeBubble;

    /**
     * Vertical line from the bubble down to the ruler's bottom; its height is recomputed on every
     * frame change.
     */
    private android.view.View vTimeStem;
    private android.view.View viewWeatherLegend;
    private TextView tvWeatherUnit;
    private LinearLayout llWeatherLegendLabels;

    /**
     * Legend for the current layer; the bridge worker threads also read its unit to format point
     * values.
     */
    private WeatherLegend currentLegend;

    /**
     * Bound to the main looper so playbackRunnable can change views and call evaluateJavascript
     * directly.
     */
    private final Handler playbackHandler = new Handler(Looper.getMainLooper());
    private boolean       isPlaying = false;
    /**
     * Frames for the current layer, sorted by time string; applyFrames replaces the whole list,
     * and every reader checks for null or empty first.
     */
    private List<WeatherFrame> frames = new ArrayList<>();
    /**
     * Index into frames; setFrameIndex clamps it into range, but it is not reset when a new list
     * arrives, so getCurrentFrameTimeKey also guards against it being out of range.
     */
    private int           currentFrameIndex = 0;

    // 帧列表缓存过期时间（毫秒）
    private static final long FRAMES_CACHE_TTL_MS = 12 * 60 * 60 * 1000L; // 12小时
    // 帧列表内存缓存
    private final LruCache<String, CacheEntry> framesCache = new LruCache<>(40);
    // 数据点查询：拉取并缓存 SEVG 栅格（避免每点击都拉取一张图）
    private final Object valueRasterLock = new Object();
    /**
     * Holds a single raster: a query for a different element code or time replaces it, so
     * switching between two keys downloads again each time.
     */
    private ValueRaster cachedValueRaster;
    private ImageView ivWeatherLocate;                 // 工具按钮：定位当前位置
    // 弹窗请求序号：用于让旧的异步回调失效
    private int weatherPopupSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only one layout is inflated; the typhoon, timeline, legend and hint views are all looked
        // up from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);

        GlobalConstants.isInternalActivity = true;
        spm = new SharedPreferencesManager(this);

        progressBar = findViewById(R.id.progressBar);
        txt_weather_name = (TextView) findViewById(R.id.txt_weather_name);
        txt_qualifications = (TextView) findViewById(R.id.txt_qualifications);
        webView = (WebView) findViewById(R.id.webView);
        webView.setBackgroundColor(android.graphics.Color.BLACK);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_change = findViewById(R.id.ll_change);
        ll_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherSwitchBottomSheet bottomSheet = new WeatherSwitchBottomSheet();
                bottomSheet.show(getSupportFragmentManager(), "WeatherSwitchBottomSheet");
            }
        });

        ll_cross_center = findViewById(R.id.ll_cross_center);
        typhoon_button = findViewById(R.id.typhoon_button);

        txt_typhoon = (TextView) findViewById(R.id.txt_typhoon);
        ll_typhoon_button = findViewById(R.id.ll_typhoon_button);
        ll_typhoon_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-VIP users cannot toggle typhoon mode; their first attempt per resume opens
                // the membership screen instead.
                if (!ensureVipOrPay()) {
                    return;
                }
                isShowTyphoon = !isShowTyphoon;
                if (isShowTyphoon) {
                    typhoon_button.setImageResource(R.drawable.icon_typhoon_sel);
                    txt_typhoon.setTextColor(android.graphics.Color.parseColor("#2979ff"));
                    // The sign code from the stored token data is passed as the season id, quoted
                    // as a JS string by addTyphoonSeason.
                    addTyphoonSeason(spm.getZkTokenData().getSignCode());
                    // updateTyphoonUiState also stops playback and tells the page to disable point
                    // popups while typhoons are shown.
                    updateTyphoonUiState(true);
                } else {
                    typhoon_button.setImageResource(R.drawable.icon_typhoon);
                    txt_typhoon.setTextColor(android.graphics.Color.parseColor("#ffffff"));
                    removeTyphoonLayers();
                    // Turning typhoons off restores the timeline only if the current layer has
                    // frames.
                    updateTyphoonUiState(false);
                }
            }
        });

        // The page is requested before the timeline views below are looked up; WebViewClient
        // callbacks arrive later on the main thread, after onCreate has returned and those fields
        // are set.
        setupWebView();

        // 时间轴 UI 绑定
        cardWeatherTimeline = findViewById(R.id.card_weather_timeline);
        flTimeBubbleHost = findViewById(R.id.fl_time_bubble_host);
        llTimeBubble = findViewById(R.id.ll_time_bubble);
        ivPlayPause = findViewById(R.id.iv_play_pause);
        tvWeatherTime = findViewById(R.id.tv_weather_time);
        flTimeRuler = findViewById(R.id.fl_time_ruler);
        llTimeTicks = findViewById(R.id.ll_time_ticks);
        vTimeStem = findViewById(R.id.v_time_stem);

        // 图例：色带 + 单位 + 标签
        viewWeatherLegend = findViewById(R.id.view_weather_legend);
        tvWeatherUnit = findViewById(R.id.tv_weather_unit);
        llWeatherLegendLabels = findViewById(R.id.ll_weather_legend_labels);

        // 播放引导提示
        playHintView = findViewById(R.id.rl_play_hint);
        ivWeatherLocate = findViewById(R.id.iv_weather_locate);
        // The hint view is optional in the layout, so its listener is set only when it exists.
        if (playHintView != null) {
            playHintView.setOnClickListener(v -> dismissPlayHint());
        }

        // 气泡宿主置顶（避免被刻度/地图遮挡）
        if (flTimeBubbleHost != null) {
            // bringToFront alone only reorders siblings; the 100 dp translationZ also lifts the
            // host above elevated views such as the card.
            flTimeBubbleHost.bringToFront();
            flTimeBubbleHost.setTranslationZ(dpPx(100));
        }

        // The hint is dismissed and marked seen before togglePlay, so it goes away even when the
        // VIP check blocks playback.
        ivPlayPause.setOnClickListener(v -> {
            // 点击播放：立刻收起引导（无论是否会被 VIP 拦截）
            dismissPlayHint();
            // Once this runs, showPlayHintIfNeeded never shows the hint again on this install.
            markPlayHintShown();
            togglePlay();
        });

        // 定位按钮：定位到当前位置并弹出取值气泡（+图标）
        if (ivWeatherLocate != null) {
            // The page's locate routine is invoked only after the typhoon and VIP checks in
            // locateAndShowPopup.
            ivWeatherLocate.setOnClickListener(v -> locateAndShowPopup());
        }

        // 非 VIP 时拦截时间轴上的触摸
        if (cardWeatherTimeline != null) {
            // For touches that reach the card itself, a non-VIP result consumes the event; the
            // check runs on every event, moves included, but only the first one opens the
            // membership screen because of isToPay.
            cardWeatherTimeline.setOnTouchListener((v, event) -> !ensureVipOrPay());
        }

        // 刻度尺：可点击跳到任意帧（同样只在首次点击弹支付）
        if (flTimeRuler != null) {
            // Every event, including moves, picks a frame, so dragging across the ruler scrubs
            // through frames, and stopAfter=true halts any running playback.
            flTimeRuler.setOnTouchListener((v, event) -> {
                // 台风模式下不允许选择帧
                if (isShowTyphoon) return true;

                if (!ensureVipOrPay()) {
                    // 拦截本次事件（不允许选择帧）
                    return true;
                }
                // With no frames the event is not consumed, so the touch passes on to views
                // underneath.
                if (frames == null || frames.isEmpty()) return false;
                // See xToFrameIndex for how a touch x becomes an index: the ruler is split into
                // equal segments, one per frame.
                int idx = xToFrameIndex(event.getX());
                setFrameIndex(idx, true);
                return true;
            });
        }

        viewModel = new ViewModelProvider(this).get(SharedViewModel.class);
        // Values emitted on the shared model: 101 reloads the layer saved in preferences, 200 adds
        // the wind layer in the page, and 201 removes it; other values are ignored.
        viewModel.getSelectedItem().observe(this, item -> {
            if (item == 101) {
                WeatherData weatherLayerData = spm.getWeatherLayerData();
                // A missing saved layer leaves the current layer untouched.
                if (weatherLayerData != null) {
                    txt_weather_name.setText(weatherLayerData.getName());
                    changeWeatherLayer(weatherLayerData);
                }
            }else if(item == 200) {
                addWindLayer();
            }else if(item == 201) {
                removeWindLayer();
            }
        });



        // cross_keys 0 shows the center crosshair and 1 hides it; any other value keeps the
        // layout's default visibility.
        SharedPreferences prefsSettings = getSharedPreferences("app_prefs", MODE_PRIVATE);
        int cross_keys = prefsSettings.getInt("cross_keys", 0);
        if(cross_keys == 0){
            ll_cross_center.setVisibility(View.VISIBLE);
        }else if(cross_keys == 1){
            ll_cross_center.setVisibility(View.GONE);
        }

        txt_qualifications = (TextView) findViewById(R.id.txt_qualifications);
        // The attribution text depends on the build channel reported by ToolUtils.
        if(ToolUtils.getChannel(this).equals("huawei")){
            txt_qualifications.setText("©中科星图数字地球合肥有限公司-GS(2024)1491号-甲湾资字11111577");
        }else{
            txt_qualifications.setText("审图号：GS(2024)1491号");
        }
    }

    @Override
    protected void onDestroy() {
        // Playback callbacks are already removed in onPause, so only the hint and the WebView are
        // released here; errors while destroying the WebView are swallowed.
        dismissPlayHint();
        try {
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception ignored) {}
        super.onDestroy();
    }

    /**
     * Called from applyFrames whenever the timeline is shown. The preference is read again inside
     * the delayed task because the user may press play during the 220 ms wait, and showing the
     * hint then would be pointless.
     */
    private void showPlayHintIfNeeded() {
        try {
            if (ivPlayPause == null) return;
            boolean seen = getSharedPreferences("app_prefs", MODE_PRIVATE)
                    .getBoolean(PREF_KEY_WEATHER_PLAY_HINT_SHOWN, false);
            if (seen) return;

            // 延迟到布局稳定后计算 ivPlayPause 屏幕坐标并显示引导
            ivPlayPause.postDelayed(() -> {
                // The delayed task can outlive the activity, so it stops if the activity is
                // finishing or destroyed.
                if (isFinishing() || isDestroyed()) return;
                if (ivPlayPause == null) return;
                boolean alreadySeen = getSharedPreferences("app_prefs", MODE_PRIVATE)
                        .getBoolean(PREF_KEY_WEATHER_PLAY_HINT_SHOWN, false);
                if (alreadySeen) return;

                // 仅当控件当前可见且可定位时显示
                if (!ivPlayPause.isShown() || ivPlayPause.getWidth() <= 0 || ivPlayPause.getHeight() <= 0) return;
                // Reached only when the play button has a real size on screen, since the hint's
                // position is computed from it.
                showPlayHintView();
            }, 220);
        } catch (Exception ignored) {}
    }

    /**
     * apply() writes asynchronously; the in-memory preferences see the new value at once, so the
     * next read in this process is already true.
     */
    private void markPlayHintShown() {
        try {
            getSharedPreferences("app_prefs", MODE_PRIVATE)
                    .edit()
                    .putBoolean(PREF_KEY_WEATHER_PLAY_HINT_SHOWN, true)
                    .apply();
        } catch (Exception ignored) {}
    }

    private void showPlayHintView() {
        // Hides any hint already showing so repeated calls do not leave it at an old position.
        dismissPlayHint();
        try {
            if (ivPlayPause == null || flTimeBubbleHost == null || playHintView == null) return;
            // A zero width means layout has not run yet; the hint is then skipped rather than
            // placed at the origin.
            if (flTimeBubbleHost.getWidth() <= 0 || ivPlayPause.getWidth() <= 0) return;

            playHintView.setVisibility(View.VISIBLE);
            // The hint is made visible first and positioned in a post, so it is placed after the
            // layout pass that follows the visibility change.
            playHintView.bringToFront();

            // 放在 ivPlayPause 右侧，并对齐其垂直中心
            playHintView.post(() -> positionPlayHintView());
        } catch (Exception ignored) {}
    }

    private void dismissPlayHint() {
        try {
            if (playHintView == null) return;
            playHintView.setVisibility(View.GONE);
        } catch (Exception ignored) {}
    }

    /**
     * Places the hint just right of the play button and vertically centered on it, clamped inside
     * the host. Example at density 2: host at screen (0,1000), button at (40,1020) sized 48×48,
     * hint 300×60, host 1080 wide and 40 tall: playRight=88, centerY=44, targetX=88+4=92,
     * targetY=44−30=14, maxX=1080−300−8=772 so x stays 92, maxY=max(0,40−60)=0 so y becomes 0.
     */
    private void positionPlayHintView() {
        try {
            if (playHintView == null || flTimeBubbleHost == null || ivPlayPause == null) return;

            // measure 气泡大小（避免 0 尺寸导致定位偏移）
            playHintView.measure(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED
            );
            // The hint is measured with UNSPECIFIED specs so its natural size is known even before
            // layout has given it one.
            int bubbleW = playHintView.getMeasuredWidth();
            int bubbleH = playHintView.getMeasuredHeight();
            if (bubbleW <= 0 || bubbleH <= 0) return;

            int[] hostLoc = new int[2];
            int[] playLoc = new int[2];
            flTimeBubbleHost.getLocationOnScreen(hostLoc);
            ivPlayPause.getLocationOnScreen(playLoc);

            // ivPlayPause 在 host 坐标系下的右侧位置
            float playRight = (playLoc[0] - hostLoc[0]) + ivPlayPause.getWidth();
            // getHeight()/2 is integer division, so an odd height rounds the center down by half a
            // pixel.
            float playCenterY = (playLoc[1] - hostLoc[1]) + (ivPlayPause.getHeight() / 2);

            int marginPx = dpPxInt(4);
            // The 2 dp gap is added after rounding, so the gap is a whole number of pixels.
            float targetX = playRight + dpPxInt(2);   // 右侧贴近播放按钮
            // 让气泡大致上下居中对齐 playCenterY
            float targetY = playCenterY - (bubbleH / 2f);

            // 边界夹紧：避免超出 host 可见区域
            float minX = marginPx;
            // Math.max keeps maxX at least the margin when the hint is wider than the host, so the
            // hint then sits at the left margin.
            float maxX = Math.max(marginPx, flTimeBubbleHost.getWidth() - bubbleW - marginPx);
            if (targetX < minX) targetX = minX;
            if (targetX > maxX) targetX = maxX;

            float minY = 0;
            // When the host is shorter than the hint, maxY is 0 and the hint is pinned to the top
            // of the host.
            float maxY = Math.max(0, flTimeBubbleHost.getHeight() - bubbleH);
            if (targetY < minY) targetY = minY;
            if (targetY > maxY) targetY = maxY;

            playHintView.setX(targetX);
            playHintView.setY(targetY);
        } catch (Exception ignored) {}
    }

    private void setupWebView() {
        // The page is loaded over HTTPS and runs script; file: access is off for both the page and
        // file URLs, content: URLs remain allowed, and mixed HTTP/HTTPS content loads in
        // compatibility mode.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // 设置持久化存储路径
        webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", 0).getPath());

        // Two bridges are exposed to the page: "Android" for distance, VIP and point-query calls,
        // and "AndroidInterface" for billboard clicks, which this screen ignores.
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");

        // 添加新的 JavaScript 接口（支援气泡点击）
        webView.addJavascriptInterface(new CesiumJavaScriptInterface(this), "AndroidInterface");

        // The progress bar is shown at each page start and hidden in onPageFinished, even though
        // the frame list may still be loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                view.setBackgroundColor(android.graphics.Color.parseColor("#000000"));

                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // An interstitial ad is requested on every page finish, with the weather-page flag
                // and its preference key name passed to the ad manager.
                ShowAdManager.showInterstitialAD(spm,WeatherEarthActivityOld.this,WeatherEarthActivityOld.this,"WeatherPage",new VariableWrapper<>(GlobalConstants.isWeatherPageShowAD),"isWeatherPageShowAD");

                WeatherData weatherLayerData = spm.getWeatherLayerData();
                // The token request runs alongside the layer load; addGeovisLayer is called
                // whenever the API answers.
                loadToken();
                // With no saved layer, or one without a name, a temperature layer starting at the
                // current hour is built and saved, so the next visit goes straight to the else
                // branch.
                if (weatherLayerData == null || weatherLayerData.getName() == null) {
                    WeatherData data = weatherLayerData == null ? new WeatherData() : weatherLayerData;
                    Calendar calendar = Calendar.getInstance();
                    // The start time is ten digits, four for the year and two each for month, day
                    // and hour; addHours and formatDisplayTime only accept strings of exactly that
                    // length.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
                    String startTime = sdf.format(calendar.getTime());
                    data.setStarttime(startTime);
                    data.setName("温度");
                    // The sign code is appended right after "range" with no separator added here,
                    // and "&start=" follows it; ensureRangeUrl later appends "&end=".
                    data.setUrl("https://tiles.geovisearth.com/meteorology/v1/view/module/mfv/gfs/tmp/range"+spm.getZkTokenData().getSignCode()+"&start=" + startTime);
                    data.setImageId(R.drawable.weather_tem);
                    txt_weather_name.setText(data.getName());
                    changeWeatherLayer(data);
                    spm.saveWeatherLayerData(data);
                }else {
                    txt_weather_name.setText(weatherLayerData.getName());
                    changeWeatherLayer(weatherLayerData);
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // 授予地理位置权限
                callback.invoke(origin, true, false);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // 输出控制台消息
                Log.i("WebView", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId());
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 每次网页加载进度更新时调用
                view.getScale();
            }
        });

        // 加载 Cesium 地图页面
        webView.loadUrl("https://maps.example/map/Apps/MapWeatherEarth.html");
    }

    private void loadToken() {
        // GET to the backend path with no parameters; the token is read from
        // data.zhongkexingtu_token and sent to the page. Parse errors are printed and network
        // failures logged, and in both cases no token layer is added.
        Map<String,Object> params = new HashMap<>();
        ApiManager.makeApiCall(null, "/changeMap/getMapToken", "GET", params, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject response = new JSONObject(result);
                    JSONObject data = response.getJSONObject("data");
                    String token = data.getString("zhongkexingtu_token");
                    addGeovisLayer(token);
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

    private void postWeatherPopup(int seq, String title, String valueText, String address, double lng, double lat) {
        // Always hops to the UI thread because callers run on bridge worker threads and
        // evaluateJavascript needs the UI thread.
        runOnUiThread(() -> {
            try {
                // Drops stale replies: if a user taps twice, the first request gets seq 1 and the
                // second seq 2; when the first worker finishes, weatherPopupSeq is already 2, so
                // only the second result reaches the page.
                if (seq != weatherPopupSeq) return;
                JSONObject data = new JSONObject();
                data.put("title", title == null ? "" : title);
                data.put("value", valueText == null ? "" : valueText);
                data.put("address", address == null ? "" : address);
                data.put("lng", lng);
                data.put("lat", lat);

                // The JSON text is itself quoted as a JS string literal, so the page function
                // receives a string that it has to parse.
                String script = "updateWeatherPointPopup(" + JSONObject.quote(data.toString()) + ");";
                if (webView != null) {
                    webView.evaluateJavascript(script, null);
                }
            } catch (Exception ignored) {}
        });
    }

    private String getCurrentFrameTimeKey() {
        // Called from worker threads. It returns the first frame's time when the index is out of
        // range and "" when there are no frames; callers then show "--".
        try {
            if (frames == null || frames.isEmpty()) return "";
            if (currentFrameIndex < 0 || currentFrameIndex >= frames.size()) {
                return frames.get(0) == null ? "" : frames.get(0).time;
            }
            WeatherFrame f = frames.get(currentFrameIndex);
            return f == null || f.time == null ? "" : f.time;
        } catch (Exception e) {
            return "";
        }
    }

    private static String formatValueText(double value, String unit) {
        // Two decimals with a dot separator because of Locale.US; for example 23.456 with "℃"
        // gives "23.46℃", 55 with "%" gives "55.00%", and a blank unit gives "23.46".
        String u = unit == null ? "" : unit.trim();
        if (u.isEmpty()) {
            return String.format(Locale.US, "%.2f", value);
        }
        if (u.equals("%")) {
            return String.format(Locale.US, "%.2f%%", value);
        }
        return String.format(Locale.US, "%.2f%s", value, u);
    }

    /**
     * SEVG 数据点取值：
     * - 从 mfv 图块 URL 推导 sevg 数值数据接口
     * - 拉取 sevg 栅格与 config，利用 config 做坐标映射取像素值
     *
     * 约定：config 的 bbox 是经纬度（lonmin/latmin/lonmax/latmax）
     */
    private double queryPointValueFromSevg(String meteCode, String timeYmdh, double lng, double lat) throws Exception {
        // The cache key is code + "_" + time, for example "tmp_T". The lookup happens under the
        // lock but the download happens outside it, so two workers that miss at the same moment
        // both download and the later one's raster is kept.
        String key = meteCode + "_" + timeYmdh;
        ValueRaster raster;
        synchronized (valueRasterLock) {
            raster = cachedValueRaster;
            if (raster != null && raster.key != null && raster.key.equals(key)) {
                // 缓存命中
            } else {
                raster = null;
            }
        }

        if (raster == null) {
            // Network or parse failures throw from here up to the bridge method, which then shows
            // its failure popup; a null result becomes NaN below and is shown as "--".
            raster = loadValueRaster(meteCode, timeYmdh);
            synchronized (valueRasterLock) {
                cachedValueRaster = raster;
            }
        }
        if (raster == null || raster.bitmap == null || raster.config == null) {
            return Double.NaN;
        }
        return raster.config.sample(raster.bitmap, lng, lat);
    }

    private ValueRaster loadValueRaster(String meteCode, String timeYmdh) throws Exception {
        // Reads the layer field from a worker thread; the range URL is rebuilt from whatever layer
        // is current at this moment.
        WeatherData wd = currentWeatherData;
        if (wd == null || wd.getUrl() == null) return null;

        String rangeUrl = buildSevgRangeUrl(wd.getUrl(), meteCode, timeYmdh);
        String jsonStr = httpGetString(rangeUrl);
        // The expected reply is result.urls: an object keyed by time, where each value is an array
        // whose element 0 is the value image and element 1 is its config JSON.
        JSONObject root = new JSONObject(jsonStr);
        JSONObject result = root.optJSONObject("result");
        if (result == null) return null;
        JSONObject urls = result.optJSONObject("urls");
        if (urls == null) return null;
        JSONArray arr = urls.optJSONArray(timeYmdh);
        // If the requested time key is missing, the first key in the object is used, so the value
        // may come from a different hour than the one shown.
        if (arr == null) {
            // fallback：取第一个 key
            Iterator<String> it = urls.keys();
            if (it.hasNext()) {
                arr = urls.optJSONArray(it.next());
            }
        }
        if (arr == null || arr.length() < 2) return null;
        String imgUrl = arr.optString(0, "");
        String cfgUrl = arr.optString(1, "");
        if (imgUrl.isEmpty() || cfgUrl.isEmpty()) return null;

        // The config is fetched and validated before the image, so an invalid config skips the
        // image download.
        String cfgStr = httpGetString(cfgUrl);
        JSONObject cfgJson = new JSONObject(cfgStr);
        ValueConfig cfg = ValueConfig.fromJson(cfgJson);
        if (cfg == null) return null;

        Bitmap bmp = httpGetBitmap(imgUrl);
        if (bmp == null) return null;
        return new ValueRaster(meteCode + "_" + timeYmdh, bmp, cfg);
    }

    private static String buildSevgRangeUrl(String mfvRangeUrl, String meteCode, String timeYmdh) {
        // Rewrites a tile range URL into the numeric-data URL for one hour. Example with meteCode
        // "rh" and time T: ".../module/mfv/gfs/tmp/range?k=v&start=S&end=E" becomes
        // ".../module/sevg/gfs/rh/range?k=v" after the three steps, then gets "&start=T&end=T"
        // appended.
        String url = mfvRangeUrl;
        // 1) mfv -> sevg
        url = url.replace("/module/mfv/", "/module/sevg/");
        // 2) 替换要素编码
        String oldCode = WeatherLegend.extractMeteCode(url);
        if (oldCode != null && meteCode != null && !meteCode.isEmpty()) {
            // The replacement needs a slash after the old code; if the code is the last path
            // segment, the URL keeps the old code.
            url = url.replace("/gfs/" + oldCode + "/", "/gfs/" + meteCode + "/");
        }
        // 3) 去掉基础 url 自带的 start/end 参数
        int idx = url.indexOf("&start=");
        if (idx < 0) idx = url.indexOf("?start=");
        // Cutting at start also drops any end that follows it; end alone is cut only when there is
        // no start.
        if (idx > 0) {
            url = url.substring(0, idx);
        } else {
            // 若没有 start，则尽量用 end 截断
            int idxEnd = url.indexOf("&end=");
            if (idxEnd < 0) idxEnd = url.indexOf("?end=");
            if (idxEnd > 0) url = url.substring(0, idxEnd);
        }
        // "?" is added only when the trimmed URL has no query yet; otherwise the new parameters
        // are joined with "&".
        return url + (url.contains("?") ? "&" : "?")
                + "start=" + timeYmdh
                + "&end=" + timeYmdh;
    }

    private static String httpGetString(String urlStr) throws Exception {
        // Reads the whole body into memory as UTF-8 with 15 s connect and read timeouts.
        // HttpURLConnection throws from getInputStream for error statuses, so callers see an
        // exception rather than an error body.
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            URL u = new URL(urlStr);
            connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");
            connection.connect();
            is = connection.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) >= 0) {
                baos.write(buf, 0, n);
            }
            return new String(baos.toByteArray(), "UTF-8");
        } finally {
            // Each close is wrapped on its own so a failing stream close still lets the connection
            // be disconnected.
            if (is != null) try { is.close(); } catch (Exception ignored) {}
            if (connection != null) try { connection.disconnect(); } catch (Exception ignored) {}
        }
    }

    private static Bitmap httpGetBitmap(String urlStr) throws Exception {
        // No timeouts are set on this connection. BitmapFactory returns null for undecodable data,
        // and loadValueRaster then gives up.
        InputStream is = null;
        try {
            URL u = new URL(urlStr);
            URLConnection c = u.openConnection();
            is = c.getInputStream();
            return BitmapFactory.decodeStream(is);
        } finally {
            if (is != null) try { is.close(); } catch (Exception ignored) {}
        }
    }

    /**
     * 天地图逆地理编码
     */
    private String queryAddress(double lng, double lat) {
        // Reverse geocoding: the JSON {"lon","lat","ver":1} is URL-encoded into postStr with the
        // map token. formatted_address is preferred, then addressComponent.address; any error or
        // missing field yields "", so the popup simply shows no address.
        try {
            JSONObject postStrObj = new JSONObject();
            postStrObj.put("lon", lng);
            postStrObj.put("lat", lat);
            postStrObj.put("ver", 1);

            String postStr = postStrObj.toString();
            String url = "https://api.tianditu.gov.cn/geocoder?postStr=" +
                    URLEncoder.encode(postStr, "UTF-8") +
                    "&type=geocode&tk=" + TdtTokens.getTdtToken();

            String resp = httpGetStringTdt(url);
            JSONObject json = new JSONObject(resp);
            JSONObject result = json.optJSONObject("result");
            if (result == null) return "";
            String formatted = result.optString("formatted_address", "");
            if (formatted != null && !formatted.trim().isEmpty()) return formatted;
            JSONObject comp = result.optJSONObject("addressComponent");
            if (comp == null) return "";
            String addr = comp.optString("address", "");
            return addr == null ? "" : addr;
        } catch (Exception e) {
            return "";
        }
    }

    private static String httpGetStringTdt(String urlStr) throws Exception {
        // Same read loop as httpGetString, but it also sends a browser-style User-Agent and a
        // Referer naming the geocoding service's domain.
        HttpURLConnection connection = null;
        InputStream is = null;
        try {
            URL u = new URL(urlStr);
            connection = (HttpURLConnection) u.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setRequestProperty("Referer", "tianditu.gov.cn");
            connection.connect();
            is = connection.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) >= 0) {
                baos.write(buf, 0, n);
            }
            return new String(baos.toByteArray(), "UTF-8");
        } finally {
            if (is != null) try { is.close(); } catch (Exception ignored) {}
            if (connection != null) try { connection.disconnect(); } catch (Exception ignored) {}
        }
    }

    /**
     * The layer last passed to changeWeatherLayer. applyFrames compares against it by reference,
     * and bridge worker threads read it for the code, title and URL.
     */
    private WeatherData currentWeatherData;
    private void changeWeatherLayer(WeatherData weatherData) {
        // Set before any lookup so that results for an older layer, still in flight, are rejected
        // by applyFrames.
        currentWeatherData = weatherData;
        String startTime = weatherData.getStarttime();
        // The window is 24 hours from the layer's start; an unparsable start gives an empty end,
        // so the URL stays as it is and the cache key ends in "_".
        String endTime = addHours(startTime, 24);
        String rangeUrl = ensureRangeUrl(weatherData.getUrl(), startTime);

        // The key uses only the element code and the two times, so URLs with the same code and
        // times share one entry.
        String cacheKey = buildCacheKey(weatherData.getUrl(), startTime, endTime);
        // 1) 先查内存缓存（最快）
        CacheEntry memEntry = framesCache.get(cacheKey);
        if (memEntry != null && !memEntry.isExpired()) {
            // applyFrames is routed through runOnUiThread, which runs it at once when already on
            // the UI thread, as it is for page and model callbacks.
            runOnUiThread(() -> applyFrames(weatherData, memEntry.frames, startTime));
            return;
        }

        // 2) 再查磁盘缓存（避免进入页面后重复拉取）
        CacheEntry diskEntry = readFramesFromDisk(cacheKey);
        // Disk entries carry their original save time, so a hit keeps its age and expires at the
        // same moment as the original download.
        if (diskEntry != null && !diskEntry.isExpired()) {
            // 命中后回填内存缓存，后续同页面切换更快
            framesCache.put(cacheKey, diskEntry);
            runOnUiThread(() -> applyFrames(weatherData, diskEntry.frames, startTime));
            return;
        }

        // 3) 缓存未命中/过期：走网络
        System.out.println("Weather url : "+rangeUrl);
        // The reply needs result.urls; missing fields throw, which is printed and leaves the
        // frames already shown in place.
        NetworkUtils.getUrlContent(new NetworkUtils.UrlCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject resultObj = json.getJSONObject("result");
                    JSONObject urls = resultObj.getJSONObject("urls");
                    List<WeatherFrame> parsed = parseFrames(urls);

                    // Entries are stamped with the download time; writeFramesToDisk copies that
                    // stamp so disk and memory expire together.
                    CacheEntry entry = new CacheEntry(parsed, System.currentTimeMillis());
                    framesCache.put(cacheKey, entry);
                    // 写磁盘缓存
                    writeFramesToDisk(cacheKey, entry);

                    runOnUiThread(() -> applyFrames(weatherData, parsed, startTime));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // 失败时不影响当前地图显示
            }
        }, rangeUrl);
    }

    private void applyFrames(WeatherData weatherData, List<WeatherFrame> parsedFrames, String selectedTime) {
        // Frames for a layer that is no longer the current one are ignored.
        if (weatherData != currentWeatherData) return;
        // A null list is replaced with an empty one so the field is never null after this point.
        frames = parsedFrames == null ? new ArrayList<>() : parsedFrames;
        if (frames.isEmpty()) {
            // With no frames the timeline, bubble host and locate button are hidden and playback
            // stops, but the legend and the previously loaded page layer are left as they were.
            cardWeatherTimeline.setVisibility(View.GONE);
            flTimeBubbleHost.setVisibility(View.GONE);
            if (ivWeatherLocate != null) ivWeatherLocate.setVisibility(View.GONE);
            stopPlay();
            return;
        }
        // 仅当没有“显示台风”开关时，才显示时间控件
        if (!isShowTyphoon) {
            cardWeatherTimeline.setVisibility(View.VISIBLE);
            flTimeBubbleHost.setVisibility(View.VISIBLE);
            if (ivWeatherLocate != null) ivWeatherLocate.setVisibility(View.VISIBLE);
            // 确保提示覆盖层在时间轴之上
            flTimeBubbleHost.bringToFront();
            // The hint appears only while the timeline is visible, and only until it has been seen
            // once.
            showPlayHintIfNeeded();
        } else {
            // 台风开关开启时，不展示气象时间轴
            cardWeatherTimeline.setVisibility(View.GONE);
            flTimeBubbleHost.setVisibility(View.GONE);
            if (ivWeatherLocate != null) ivWeatherLocate.setVisibility(View.GONE);
        }
        // The legend is rebuilt even in typhoon mode, so it is ready when the timeline returns.
        setLegendForWeather(weatherData);
        buildTimeTicks(frames.size());

        // 选中时间优先，否则默认第一帧
        int initialIndex = findFrameIndex(frames, selectedTime);
        // stopAfter is false, so playback that is already running carries on over the new frames.
        setFrameIndex(initialIndex, false);
    }

    /**
     * Example: ".../gfs/tmp/range...", start S and end E give "tmp_S_E"; a URL without "/gfs/"
     * gives "unknown_S_E".
     */
    private static String buildCacheKey(String rangeUrl, String startYmdh, String endYmdh) {
        String code = WeatherLegend.extractMeteCode(rangeUrl);
        return (code == null ? "unknown" : code)
                + "_" + (startYmdh == null ? "" : startYmdh)
                + "_" + (endYmdh == null ? "" : endYmdh);
    }

    private CacheEntry readFramesFromDisk(String cacheKey) {
        // Frames live in the "weather_frames_cache" preferences as a JSON array under
        // "frames_<key>", with the save time under "frames_ts_<key>". A missing timestamp reads as
        // 0, which CacheEntry treats as expired. Items missing a time or URL are skipped, and
        // order is kept as written.
        try {
            String metaKey = "frames_" + cacheKey;
            String tsKey = "frames_ts_" + cacheKey;
            long savedAt = getSharedPreferences("weather_frames_cache", MODE_PRIVATE).getLong(tsKey, 0L);
            String jsonStr = getSharedPreferences("weather_frames_cache", MODE_PRIVATE).getString(metaKey, null);
            if (jsonStr == null || jsonStr.trim().isEmpty()) return null;
            JSONArray arr = new JSONArray(jsonStr);
            List<WeatherFrame> parsed = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) continue;
                String time = o.optString("t", "");
                String url = o.optString("u", "");
                if (!time.isEmpty() && !url.isEmpty()) {
                    parsed.add(new WeatherFrame(time, url));
                }
            }
            return new CacheEntry(parsed, savedAt);
        } catch (Exception e) {
            return null;
        }
    }

    private void writeFramesToDisk(String cacheKey, CacheEntry entry) {
        try {
            // Empty lists are not written, so a layer with no frames is fetched again next time
            // instead of being cached as empty.
            if (entry == null || entry.frames == null || entry.frames.isEmpty()) return;
            JSONArray arr = new JSONArray();
            for (WeatherFrame f : entry.frames) {
                if (f == null || f.time == null || f.imageUrl == null) continue;
                JSONObject o = new JSONObject();
                // The short keys "t" and "u" must match those read back in readFramesFromDisk.
                o.put("t", f.time);
                o.put("u", f.imageUrl);
                arr.put(o);
            }
            String metaKey = "frames_" + cacheKey;
            String tsKey = "frames_ts_" + cacheKey;
            // Old keys are never removed; a newer write under the same key overwrites both values.
            getSharedPreferences("weather_frames_cache", MODE_PRIVATE)
                    .edit()
                    .putString(metaKey, arr.toString())
                    .putLong(tsKey, entry.savedAt)
                    .apply();
        } catch (Exception ignored) {}
    }


    private void loadWeatherLayer(String addressUrl) {
        // Each of these helpers calls the page function of the same name; string arguments go
        // through JSONObject.quote, so quotes or backslashes in them cannot end the JS literal
        // early.
        String jsCode = String.format("loadWeatherLayer(%s);", JSONObject.quote(addressUrl));
        webView.evaluateJavascript(jsCode, null);
    }

    private void loadWeatherWithoutWind(String addressUrl) {
        // Picked instead of loadWeatherLayer when the "wind_keys" preference is anything but 0.
        String jsCode = String.format("loadWeatherWithoutWind(%s);", JSONObject.quote(addressUrl));
        webView.evaluateJavascript(jsCode, null);
    }

    private void addWindLayer() {
        String jsCode = String.format("addWindLayer();");
        webView.evaluateJavascript(jsCode, null);
    }

    private void addTyphoonSeason(String id) {
        String jsCode = String.format("addTyphoonSeason(%s);", JSONObject.quote(id));
        webView.evaluateJavascript(jsCode, null);
    }

    private void removeTyphoonLayers() {
        String jsCode = String.format("removeTyphoonLayers();");
        webView.evaluateJavascript(jsCode, null);
    }

    private void addGeovisLayer(String token) {
        String jsCode = String.format("addGeovisLayer(%s);", JSONObject.quote(token));
        webView.evaluateJavascript(jsCode, null);
    }
    private void removeWindLayer() {
        String jsCode = String.format("removeWindLayer();");
        webView.evaluateJavascript(jsCode, null);
    }

    private void removeWeatherLayer() {
        String jsCode = String.format("removeWeatherLayer();");
        webView.evaluateJavascript(jsCode, null);
    }

    /**
     * Used by sendDistanceToAndroid before it opens the membership screen.
     */
    private void setMapZoom() {
        String jsCode = String.format("setMapZoom();");
        webView.evaluateJavascript(jsCode, null);
    }

    /** 定位到当前位置并弹出“取值气泡” */
    private void locateAndShowPopup() {
        // 台风显示时不允许查询弹窗
        if (isShowTyphoon) return;
        // The locate path is blocked for non-VIP users the same way as tapping the timeline.
        if (!ensureVipOrPay()) return;
        if (webView == null) return;
        // 调用页面提供的定位方法
        webView.evaluateJavascript("locateCurrentAndShowPopup();", null);
    }

    /**
     * Called only from the typhoon button. Hiding stops playback so the Handler does not keep
     * changing the layer while the timeline is gone.
     */
    private void updateTyphoonUiState(boolean showTyphoon) {
        // 两者互斥：台风显示时隐藏时间轴与查询按钮；台风关闭时恢复（若无帧则保持隐藏）
        if (showTyphoon) {
            stopPlay();
            if (cardWeatherTimeline != null) cardWeatherTimeline.setVisibility(View.GONE);
            if (flTimeBubbleHost != null) flTimeBubbleHost.setVisibility(View.GONE);
            if (ivWeatherLocate != null) ivWeatherLocate.setVisibility(View.GONE);
            if (webView != null) {
                // 关闭气象查询弹窗功能
                webView.evaluateJavascript("setWeatherPopupEnabled(false);", null);
            }
        } else {
            // On restore, all three controls depend on whether the current layer has frames, which
            // matches what applyFrames would show.
            boolean hasFrames = (frames != null && !frames.isEmpty());
            if (cardWeatherTimeline != null) cardWeatherTimeline.setVisibility(hasFrames ? View.VISIBLE : View.GONE);
            if (flTimeBubbleHost != null) flTimeBubbleHost.setVisibility(hasFrames ? View.VISIBLE : View.GONE);
            if (ivWeatherLocate != null) ivWeatherLocate.setVisibility(hasFrames ? View.VISIBLE : View.GONE);
            if (hasFrames && flTimeBubbleHost != null) flTimeBubbleHost.bringToFront();
            if (webView != null) {
                // 台风关闭：恢复气象查询弹窗功能
                webView.evaluateJavascript("setWeatherPopupEnabled(true);", null);
            }
        }
    }

    private boolean ensureVipOrPay() {
        // Returns true only for a VIP user; any exception while reading user info counts as
        // non-VIP. Example: a non-VIP taps play twice: the first tap sees isToPay true, clears it,
        // opens the membership screen (showindex 4) and returns false; the second only returns
        // false; after coming back, onResume re-arms the prompt.
        try {
            if (spm != null && spm.getUserInfo() != null && spm.getUserInfo().isVip()) {
                return true;
            }
        } catch (Exception ignored) {
        }
        if (isToPay) {
            isToPay = false;
            try {
                Intent intent = new Intent(this, Membership2Activity.class);
                intent.putExtra("showindex", 4);
                startActivity(intent);
            } catch (Exception ignored) {}
        }
        return false;
    }

    @Override
    public void onResume() {
        // Re-arms the one-shot membership prompt each time the screen comes back to the
        // foreground.
        super.onResume();
        isToPay = true;
    }


    @Override
    protected void onPause() {
        // Stopping here keeps the loop from advancing frames and calling into the page while the
        // screen is in the background.
        super.onPause();
        stopPlay();
    }

    private void togglePlay() {
        // Typhoon mode and non-VIP users both leave the playback state unchanged.
        if (isShowTyphoon || !ensureVipOrPay()) return;

        if (isPlaying) {
            stopPlay();
        } else {
            startPlay();
        }
    }

    private void startPlay() {
        // With no frames nothing starts, and the icon stays on play.
        if (frames == null || frames.isEmpty()) return;
        isPlaying = true;
        ivPlayPause.setImageResource(R.drawable.ic_pause);
        // Pending callbacks are removed before posting so two loops can never run at once; the
        // first step runs almost at once, advancing one frame, and then every 900 ms.
        playbackHandler.removeCallbacks(playbackRunnable);
        playbackHandler.post(playbackRunnable);
    }

    private void stopPlay() {
        // Safe to call before the views are bound, since the icon is null-checked; the pending
        // step is removed so no late frame change follows.
        isPlaying = false;
        if (ivPlayPause != null) {
            ivPlayPause.setImageResource(R.drawable.ic_play);
        }
        playbackHandler.removeCallbacks(playbackRunnable);
    }

    /**
     * Advances one frame and wraps around: with 5 frames, index 4 goes to 0. It re-posts itself
     * only while isPlaying is true, so stopPlay ends the loop both by the flag and by removing
     * callbacks.
     */
    private final Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying || frames == null || frames.isEmpty()) return;
            int next = currentFrameIndex + 1;
            if (next >= frames.size()) next = 0;
            setFrameIndex(next, false);
            playbackHandler.postDelayed(this, 900);
        }
    };

    /** frameIndex：切换图层 + 更新气泡文字 + 移动气泡位置 */
    private void setFrameIndex(int index, boolean stopAfter) {
        // Clamps instead of rejecting: with 8 frames, index −2 becomes 0 and 10 becomes 7. This
        // then updates the label, moves the bubble, loads the layer in the page and preloads the
        // next frame.
        if (frames == null || frames.isEmpty()) return;
        if (index < 0) index = 0;
        if (index >= frames.size()) index = frames.size() - 1;
        currentFrameIndex = index;

        WeatherFrame frame = frames.get(currentFrameIndex);
        if (tvWeatherTime != null) {
            tvWeatherTime.setText(formatDisplayTime(frame.time));
        }
        updateTimeIndicatorPosition(currentFrameIndex);
        SharedPreferences settings = getSharedPreferences("app_prefs", MODE_PRIVATE);
        // The default of 1 means the layer is loaded without wind unless the preference is
        // explicitly 0.
        int wind_keys = settings.getInt("wind_keys", 1);
        if(wind_keys == 0){
            loadWeatherLayer(frame.imageUrl);
        }else{
            loadWeatherWithoutWind(frame.imageUrl);
        }

        // 预加载下一帧：降低切换抖动
        preloadNextFrame();

        // Ruler taps pass true so manual selection always ends playback; the playback loop itself
        // passes false.
        if (stopAfter) {
            stopPlay();
        }
    }

    /**
     * 预加载“下一帧”图片到 WebView 的图片缓存，减少动画/切换闪烁问题。
     * 说明：Image.src 会触发浏览器缓存，后续同 URL 显示更快更稳。
     */
    private void preloadNextFrame() {
        // Needs at least two frames; the next index wraps like playback, so from the last frame it
        // preloads the first.
        if (webView == null) return;
        if (frames == null || frames.size() < 2) return;

        int nextIndex = currentFrameIndex + 1;
        if (nextIndex >= frames.size()) nextIndex = 0;
        WeatherFrame next = frames.get(nextIndex);
        if (next == null || next.imageUrl == null || next.imageUrl.trim().isEmpty()) {
            return;
        }

        String safeUrlJs = JSONObject.quote(next.imageUrl);
        // Creating an Image with that src makes the page download the file ahead of time; errors
        // inside the page are caught there and ignored.
        String js = "(function(){try{var i=new Image();i.decoding='async';i.src=" + safeUrlJs + ";}catch(e){}})();";
        webView.evaluateJavascript(js, null);
    }

    private void buildTimeTicks(int count) {
        // Ticks are rebuilt from scratch for every new frame list.
        if (llTimeTicks == null) return;
        llTimeTicks.removeAllViews();

        // One frame or none needs no ruler indicator, so the bubble and stem are hidden; the empty
        // ticks row remains.
        if (count <= 1) {
            llTimeBubble.setVisibility(View.GONE);
            if (vTimeStem != null) vTimeStem.setVisibility(View.GONE);
            return;
        } else {
            llTimeBubble.setVisibility(View.VISIBLE);
            if (vTimeStem != null) vTimeStem.setVisibility(View.VISIBLE);
        }

        // Example with 24 frames: majorPeriod is 6, so ticks 0, 6, 12 and 18 are 14 dp tall and
        // the others 8 dp; with 12 or fewer frames every third tick is tall.
        int minorWidthPx = (int) dpPx(2);
        int minorHeightPx = (int) dpPx(8);
        int majorHeightPx = (int) dpPx(14);
        // 主刻度密度：短时序用“每 3 个标一个”保持可读；长时序用“每 6 个标一个”避免刻度过密
        int majorPeriod = (count <= 12) ? 3 : 6;

        for (int i = 0; i < count; i++) {
            FrameLayout cell = new FrameLayout(this);
            // Each cell has weight 1, so all cells have the same width; xToFrameIndex and
            // updateTimeIndicatorPosition assume that equal split.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            cell.setLayoutParams(lp);

            View tick = new View(this);
            FrameLayout.LayoutParams tickLp = new FrameLayout.LayoutParams(minorWidthPx, (i % majorPeriod == 0) ? majorHeightPx : minorHeightPx);
            tickLp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            tick.setLayoutParams(tickLp);
            tick.setBackgroundColor(Color.WHITE);
            cell.addView(tick);
            llTimeTicks.addView(cell);
        }

        // 让气泡能按当前布局尺寸移动
        flTimeRuler.post(() -> updateTimeIndicatorPosition(currentFrameIndex));
    }

    private int xToFrameIndex(float x) {
        // Splits the padded ruler width into equal segments. Example: width 1000, padding 20 on
        // each side, 10 frames: usable 960, segment 96; x=500 gives floor(480/96)=5, x=5 is
        // clamped to 20 and gives 0, x=990 is clamped to 980 and gives 10, which is then clamped
        // to 9.
        if (flTimeRuler == null || frames == null || frames.size() <= 1) return 0;
        int w = flTimeRuler.getWidth();
        int padL = flTimeRuler.getPaddingLeft();
        int padR = flTimeRuler.getPaddingRight();
        int count = frames.size();
        float clampedX = Math.max(padL, Math.min(x, w - padR));
        float usableW = Math.max(1f, (float) (w - padL - padR));
        float segW = usableW / Math.max(1, count);
        int idx = (int) Math.floor((clampedX - padL) / Math.max(1f, segW));
        if (idx < 0) idx = 0;
        if (idx >= count) idx = count - 1;
        return idx;
    }

    private void updateTimeIndicatorPosition(int index) {
        // Skipped when there are fewer than two frames, which matches buildTimeTicks hiding the
        // bubble in that case.
        if (flTimeRuler == null || frames == null || frames.size() <= 1) return;
        if (vTimeStem == null || llTimeBubble == null || flTimeBubbleHost == null || llTimeTicks == null) return;

        int rulerWidth = flTimeRuler.getWidth();
        int padL = flTimeRuler.getPaddingLeft();
        int padR = flTimeRuler.getPaddingRight();
        int count = frames.size();

        // Uses the same segment width as xToFrameIndex. Example: width 1000, padding 20, 10
        // frames, index 5: indicatorX = 20 + 96 × 5.46 = 544.16 px from the ruler's left.
        float usableW = Math.max(1f, (float) (rulerWidth - padL - padR));
        float segW = usableW / Math.max(1, count);
        // 0.5 为格子中心，这里取 0.46 稍微靠左一点
        float indicatorX = padL + segW * (index + 0.46f);

        // 用屏幕坐标把 indicatorX 映射到 host 坐标
        int[] rulerLoc = new int[2];
        // The bubble and the ruler have different parents, so the x position is converted via
        // screen coordinates: ruler screen x plus indicatorX, minus host screen x.
        int[] hostLoc = new int[2];
        int[] ticksLoc = new int[2];
        flTimeRuler.getLocationOnScreen(rulerLoc);
        flTimeBubbleHost.getLocationOnScreen(hostLoc);
        llTimeTicks.getLocationOnScreen(ticksLoc);
        float centerScreenX = rulerLoc[0] + indicatorX;

        // The bubble's own width centers it on the tick; before layout the width is 0 and its left
        // edge sits on the tick.
        float bubbleW = llTimeBubble.getWidth();
        float leftHost = centerScreenX - hostLoc[0] - (bubbleW / 2f);
        // 不钳制，允许气泡跟随刻度在 host 内左右滑动
        llTimeBubble.setTranslationX(leftHost);

        // 竖线：跟随刻度；长度延伸到刻度尺最底部（实时计算）
        float stemX = centerScreenX - hostLoc[0] - (vTimeStem.getWidth() / 2f);
        vTimeStem.setTranslationX(stemX);

        // The stem runs from 2 dp below the bubble to the bottom of the ticks row; this treats the
        // bubble as sitting at the top of the host.
        float ticksBottomScreenY = ticksLoc[1] + llTimeTicks.getHeight();
        float bubbleBottomHostY = (hostLoc[1] + llTimeBubble.getHeight()) + dpPx(2);
        float stemHeight = ticksBottomScreenY - bubbleBottomHostY;
        if (stemHeight < 0f) stemHeight = 0f;
        ViewGroup.LayoutParams lp = vTimeStem.getLayoutParams();
        // The layout params are set only when the height changes, so frames of the same layout do
        // not trigger a new layout pass.
        if (lp != null && lp.height != (int) stemHeight) {
            lp.height = (int) stemHeight;
            vTimeStem.setLayoutParams(lp);
        }
        // 竖线顶部放在气泡底部下方
        vTimeStem.setTranslationY(bubbleBottomHostY - hostLoc[1]);
    }

    private static int findFrameIndex(List<WeatherFrame> frames, String selectedTime) {
        // Exact string match on the time key; if nothing matches or no time is given, the first
        // frame is used.
        if (frames == null || frames.isEmpty() || selectedTime == null) return 0;
        for (int i = 0; i < frames.size(); i++) {
            if (selectedTime.equals(frames.get(i).time)) return i;
        }
        return 0;
    }

    private static List<WeatherFrame> parseFrames(JSONObject urls) {
        // Each key of urls is a time, and element 0 of its array is the frame image; empty arrays
        // and blank URLs are skipped.
        if (urls == null) return new ArrayList<>();
        List<WeatherFrame> list = new ArrayList<>();
        Iterator<String> it = urls.keys();
        while (it.hasNext()) {
            String time = it.next();
            JSONArray arr = urls.optJSONArray(time);
            if (arr == null || arr.length() == 0) continue;
            String u = arr.optString(0, "");
            if (u == null || u.trim().isEmpty()) continue;
            list.add(new WeatherFrame(time, u));
        }
        // 按时间排序：确保刻度尺、自动播放、切换逻辑稳定
        java.util.Collections.sort(list, new java.util.Comparator<WeatherFrame>() {
            @Override
            public int compare(WeatherFrame a, WeatherFrame b) {
                // Plain string order matches time order for fixed-width ten-digit keys; entries
                // with null times are pushed to the front.
                if (a == null || a.time == null) return -1;
                if (b == null || b.time == null) return 1;
                return a.time.compareTo(b.time);
            }
        });
        return list;
    }

    private static String ensureRangeUrl(String baseUrl, String startYmdh) {
        // Any URL that already has an end is used as it is; otherwise "&end=" is appended, which
        // expects the base to already have a query string.
        if (baseUrl == null) return "";
        // 已包含 end 的 range 接口，直接用
        if (baseUrl.contains("&end=") || baseUrl.contains("?end=")) return baseUrl;
        // 只给了 start（缺 end）时补一个 end，保证能返回多帧
        String endYmdh = addHours(startYmdh, 24);
        // An invalid start makes addHours return "", and the base URL is then used without an end.
        if (endYmdh == null || endYmdh.isEmpty()) return baseUrl;
        return baseUrl + "&end=" + endYmdh;
    }

    private static String addHours(String ymdh, int hoursToAdd) {
        // Accepts only ten-character keys; Calendar carries hours across days, months and years,
        // so hour 20 plus 24 gives hour 20 of the next day. Parsing and formatting both use the
        // default time zone.
        if (ymdh == null || ymdh.length() != 10) return "";
        try {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyyMMddHH", java.util.Locale.US);
            java.util.Date d = sdf.parse(ymdh);
            if (d == null) return "";
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTime(d);
            c.add(java.util.Calendar.HOUR_OF_DAY, hoursToAdd);
            return sdf.format(c.getTime());
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    private static String formatDisplayTime(String ymdh) {
        // Shows the month and day without leading zeros and a two-digit hour, with minutes fixed
        // at 00; invalid input shows an empty label.
        if (ymdh == null || ymdh.length() != 10) return "";
        try {
            java.text.SimpleDateFormat in = new java.text.SimpleDateFormat("yyyyMMddHH", java.util.Locale.US);
            java.util.Date d = in.parse(ymdh);
            if (d == null) return "";
            java.text.SimpleDateFormat out = new java.text.SimpleDateFormat("M月d日 HH:00", java.util.Locale.CHINA);
            return out.format(d);
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    private float dpPx(int dp) {
        // Converts dp to pixels without rounding; at density 2.75, 8 dp is 22.0 px, and callers
        // cast to int, which truncates.
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * 根据当前要素设置图例（单位 + 渐变色带 + 刻度文字）。
     */
    private void setLegendForWeather(WeatherData weatherData) {
        // Labels are laid out with equal weights, so they spread evenly under the bar whatever
        // values they show; the gradient colors are also spaced evenly.
        currentLegend = WeatherLegend.fromWeatherData(weatherData);
        if (currentLegend == null) {
            tvWeatherUnit.setText("");
            llWeatherLegendLabels.removeAllViews();
            viewWeatherLegend.setBackgroundColor(0);
            return;
        }

        tvWeatherUnit.setText(currentLegend.unit == null ? "" : currentLegend.unit);
        llWeatherLegendLabels.removeAllViews();
        for (String label : currentLegend.labels) {
            TextView tv = new TextView(this);
            tv.setText(label);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(12);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            tv.setLayoutParams(lp);
            tv.setSingleLine(true);
            llWeatherLegendLabels.addView(tv);
        }
        int[] colors = currentLegend.colors;
        // A gradient needs at least two colors; with fewer the bar is cleared instead.
        if (colors == null || colors.length < 2) {
            viewWeatherLegend.setBackgroundColor(0);
            return;
        }
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gd.setCornerRadius(dp(6));
        viewWeatherLegend.setBackground(gd);
    }

    private float dp(int dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * Rounds rather than truncates: at density 2.75, 4 dp gives 11 px and 2 dp gives 6 px (5.5
     * rounded up).
     */
    private int dpPxInt(int dp) {
        return Math.round(dpPx(dp));
    }


    /**
     * One timeline step: time is the ten-digit hour key used for sorting and lookup, and imageUrl
     * is what the page loads.
     */
    private static final class WeatherFrame {
        final String time;
        final String imageUrl;

        WeatherFrame(String time, String imageUrl) {
            this.time = time;
            this.imageUrl = imageUrl;
        }
    }

    /**
     * Frame list plus its save time in epoch milliseconds; the constructor turns a null list into
     * an empty one.
     */
    private static final class CacheEntry {
        private final List<WeatherFrame> frames;
        private final long savedAt;

        CacheEntry(List<WeatherFrame> frames, long savedAt) {
            this.frames = frames == null ? new ArrayList<>() : frames;
            this.savedAt = savedAt;
        }

        boolean isExpired() {
            // A zero or negative stamp (for example a missing disk timestamp) counts as expired;
            // otherwise an entry saved 13 hours ago is expired and one saved 11 hours ago is not.
            if (savedAt <= 0) return true;
            return (System.currentTimeMillis() - savedAt) > FRAMES_CACHE_TTL_MS;
        }
    }

    /**
     * SEVG 数据点取值缓存（同一 meteCode + 当前时间点共享一次拉取）
     */
    private static final class ValueRaster {
        /**
         * Key is code + "_" + time, matching the key built in queryPointValueFromSevg.
         */
        final String key;
        final Bitmap bitmap;
        final ValueConfig config;

        ValueRaster(String key, Bitmap bitmap, ValueConfig config) {
            this.key = key;
            this.bitmap = bitmap;
            this.config = config;
        }
    }

    /**
     * Value range and lon/lat bounding box read from the config JSON that comes with each value
     * image.
     */
    private static final class ValueConfig {
        final double min;
        final double max;
        final int width;
        final int height;
        final double lonmin;
        final double latmin;
        final double lonmax;
        final double latmax;

        private ValueConfig(double min, double max, int width, int height,
                           double lonmin, double latmin, double lonmax, double latmax) {
            this.min = min;
            this.max = max;
            this.width = width;
            this.height = height;
            this.lonmin = lonmin;
            this.latmin = latmin;
            this.lonmax = lonmax;
            this.latmax = latmax;
        }

        static ValueConfig fromJson(JSONObject cfg) {
            // Any missing or non-finite number, or a non-positive width or height, rejects the
            // whole config, and loadValueRaster then returns null.
            if (cfg == null) return null;
            double min = cfg.optDouble("min", Double.NaN);
            double max = cfg.optDouble("max", Double.NaN);
            int width = cfg.optInt("width", 0);
            int height = cfg.optInt("height", 0);
            double lonmin = cfg.optDouble("lonmin", Double.NaN);
            double lonmax = cfg.optDouble("lonmax", Double.NaN);
            double latmin = cfg.optDouble("latmin", Double.NaN);
            double latmax = cfg.optDouble("latmax", Double.NaN);
            if (!Double.isFinite(min) || !Double.isFinite(max) || width <= 0 || height <= 0
                    || !Double.isFinite(lonmin) || !Double.isFinite(lonmax)
                    || !Double.isFinite(latmin) || !Double.isFinite(latmax)) {
                return null;
            }
            return new ValueConfig(min, max, width, height, lonmin, latmin, lonmax, latmax);
        }

        double sample(Bitmap bmp, double lng, double lat) {
            // The pixel grid comes from the decoded bitmap's own size. Example: lon 70–140, lat
            // 0–60, point (105, 30), bitmap 1401×1201: u=0.5, v=0.5, x=700, y=600; a red value of
            // 128 gives t≈0.502, so with min −50 and max 50 the result is about 0.20. Points
            // outside the box take the nearest edge pixel.
            if (bmp == null) return Double.NaN;
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            if (w <= 1 || h <= 1) return Double.NaN;

            double u = (lng - lonmin) / (lonmax - lonmin);
            // 用经度(左)->右方向，纬度（北）->上方向，即 y 方向取 (north - lat)
            double v = (latmax - lat) / (latmax - latmin);

            int x = (int) Math.round(u * (w - 1));
            int y = (int) Math.round(v * (h - 1));
            if (x < 0) x = 0;
            if (x > w - 1) x = w - 1;
            if (y < 0) y = 0;
            if (y > h - 1) y = h - 1;

            int pixel = bmp.getPixel(x, y);
            int r = Color.red(pixel);
            // 用 R 通道值在 min~max 之间线性映射
            double t = r / 255.0;
            return min + t * (max - min);
        }
    }

    /**
     * Legend chosen from the element code in the layer URL. Tests are substring checks in a fixed
     * order and the first match wins, so a code containing "tmp" always gets the temperature
     * legend before any later test. All branches share one color array.
     */
    private static final class WeatherLegend {
        final String unit;
        final List<String> labels;
        final int[] colors; // 渐变色（按顺序均分）

        private WeatherLegend(String unit, List<String> labels, int[] colors) {
            this.unit = unit;
            this.labels = labels;
            this.colors = colors;
        }

        static WeatherLegend fromWeatherData(WeatherData data) {
            String url = data == null ? null : data.getUrl();
            String code = extractMeteCode(url);
            if (code == null) code = "";

            // 通用占位色
            int[] sixColors = new int[]{
                    Color.parseColor("#6A00FF"),
                    Color.parseColor("#B000FF"),
                    Color.parseColor("#00B0FF"),
                    Color.parseColor("#00FFB0"),
                    Color.parseColor("#B0FF00"),
                    Color.parseColor("#FFB000"),
                    Color.parseColor("#FF0000")
            };

            // Temperature labels are not evenly spaced in value, yet they are drawn in equal-width
            // slots along the bar.
            if (code.contains("tmp")) {
                return new WeatherLegend("℃",
                        labelsOf("-50", "-40", "-30", "-20", "-15", "-5", "0", "5", "15", "25", "35", "45", "50"),
                        sixColors);
            }
            if (code.contains("wind") || code.contains("gust")) {
                return new WeatherLegend("m/s",
                        labelsOf("0", "5", "10", "15", "20", "25", "30"),
                        sixColors);
            }
            if (code.contains("rh") || code.contains("tcdc") || code.contains("lcdc")
                    || code.contains("mcdc") || code.contains("hcdc")) {
                return new WeatherLegend("%",
                        labelsOf("0", "20", "40", "60", "80", "100"),
                        sixColors);
            }
            if (code.contains("cp") || code.contains("tp") || code.contains("snow")) {
                return new WeatherLegend("mm",
                        labelsOf("0", "5", "10", "20", "30", "40", "50"),
                        sixColors);
            }
            if (code.contains("pres") || code.contains("mslp")) {
                return new WeatherLegend("hPa",
                        labelsOf("900", "950", "1000", "1050", "1100"),
                        sixColors);
            }
            if (code.contains("vis")) {
                return new WeatherLegend("m",
                        labelsOf("0", "2000", "4000", "6000", "8000", "10000"),
                        sixColors);
            }
            if (code.contains("shww") || code.contains("swh") || code.contains("shts")) {
                return new WeatherLegend("m",
                        labelsOf("0", "1", "2", "3", "5", "7", "10"),
                        sixColors);
            }

            // 未识别要素：返回空单位与空刻度（仍显示通用色带）
            return new WeatherLegend("", labelsOf(), sixColors);
        }

        /**
         * Returns a new mutable list; no arguments gives an empty list, which leaves the label row
         * empty.
         */
        private static List<String> labelsOf(String... a) {
            List<String> list = new ArrayList<>();
            if (a == null) return list;
            Collections.addAll(list, a);
            return list;
        }

        private static String extractMeteCode(String url) {
            // Returns the path segment right after "/gfs/": ".../gfs/rh/range?..." gives "rh",
            // ".../gfs/rh" gives "rh", and a URL without "/gfs/" gives null.
            if (url == null) return null;
            // 取 "/gfs/" 之后的第一段路径，例如 .../gfs/tmp/range... 中的 tmp
            int idx = url.indexOf("/gfs/");
            if (idx < 0) return null;
            String tail = url.substring(idx + "/gfs/".length());
            int slash = tail.indexOf('/');
            if (slash < 0) return tail; // tail 就是 meteCode
            return tail.substring(0, slash);
        }
    }

    @Override
    public void onBillboardClick(String billboardId) {
        // 本页面不处理 billboard 点击
    }


    private class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void sendDistanceToAndroid(long distance) {

            // When the page reports a distance over 5 for a non-VIP user, it resets the zoom in
            // the page and opens the membership screen, once per resume because of isToPay.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (distance>5&&!spm.getUserInfo().isVip()) {
                        if (isToPay) {
                            isToPay = false;
                            //执行js代码
                            setMapZoom();
                            Intent intent = new Intent(WeatherEarthActivityOld.this, Membership2Activity.class);
                            intent.putExtra("showindex", 4);
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public boolean isVip() {
            // Lets the page check VIP status itself; any failure reading user info reports false.
            try {
                return spm != null && spm.getUserInfo() != null && spm.getUserInfo().isVip();
            } catch (Exception e) {
                return false;
            }
        }

        // 仅查询数值并回写到页面弹窗
        @JavascriptInterface
        public void requestWeatherPopupData(double lng, double lat, String meteCodeFromPage, String timeKeyFromPage) {
            // 台风模式下禁用查询
            if (isShowTyphoon) return;
            // The VIP check runs on the bridge thread before a worker is started. The sequence
            // number is taken before the worker starts, so a later request always supersedes this
            // one.
            if (!ensureVipOrPay()) return;
            final int seq = ++weatherPopupSeq;
            // The value query and the address lookup run one after the other on this thread; the
            // popup is posted only after both have finished.
            new Thread(() -> {
                try {
                    // The page's code and time are preferred; blank ones fall back to the current
                    // layer's URL and the selected frame.
                    String meteCode = (meteCodeFromPage != null && !meteCodeFromPage.trim().isEmpty())
                            ? meteCodeFromPage.trim()
                            : WeatherLegend.extractMeteCode(currentWeatherData == null ? null : currentWeatherData.getUrl());
                    String timeKey = (timeKeyFromPage != null && !timeKeyFromPage.trim().isEmpty())
                            ? timeKeyFromPage.trim()
                            : getCurrentFrameTimeKey();
                    if (meteCode == null || meteCode.isEmpty() || timeKey == null || timeKey.isEmpty()) {
                        postWeatherPopup(seq, "气象", "--", "", lng, lat);
                        return;
                    }

                    String title = (currentWeatherData != null && currentWeatherData.getName() != null && !currentWeatherData.getName().trim().isEmpty())
                            ? currentWeatherData.getName().trim()
                            : meteCode;
                    String unit = currentLegend == null || currentLegend.unit == null ? "" : currentLegend.unit;

                    double value = queryPointValueFromSevg(meteCode, timeKey, lng, lat);
                    String valueText = (Double.isNaN(value) || Double.isInfinite(value)) ? "--" : formatValueText(value, unit);
                    // 地址解析在 Java 侧完成
                    String address = queryAddress(lng, lat);

                    postWeatherPopup(seq, title, valueText, address, lng, lat);
                } catch (Exception e) {
                    // 回写失败提示
                    postWeatherPopup(seq, "气象", "数据获取失败", "请重试", lng, lat);
                }
            }).start();
        }

        // 先通知页面显示弹窗，再执行数值查询
        @JavascriptInterface
        public void requestShowWeatherPopup(double lng, double lat, String meteCodeFromPage, String timeKeyFromPage) {
            // 台风模式下禁用弹窗
            if (isShowTyphoon) return;
            if (!ensureVipOrPay()) return;
            final int seq = ++weatherPopupSeq;
            runOnUiThread(() -> {
                try {
                    // Coordinates are joined as Java double text, for example 116.4 becomes
                    // "116.4", so the page gets numeric arguments; the popup appears first and the
                    // data arrives later through postWeatherPopup.
                    String js = "showWeatherPopupAtNoRequest(" + lng + "," + lat + ");";
                    webView.evaluateJavascript(js, null);
                } catch (Exception ignored) {}
            });
            // Same lookup as requestWeatherPopupData, with its own sequence number so an earlier
            // pending query of either kind is dropped.
            new Thread(() -> {
                try {
                    String meteCode = (meteCodeFromPage != null && !meteCodeFromPage.trim().isEmpty())
                            ? meteCodeFromPage.trim()
                            : WeatherLegend.extractMeteCode(currentWeatherData == null ? null : currentWeatherData.getUrl());
                    String timeKey = (timeKeyFromPage != null && !timeKeyFromPage.trim().isEmpty())
                            ? timeKeyFromPage.trim()
                            : getCurrentFrameTimeKey();

                    if (meteCode == null || meteCode.isEmpty() || timeKey == null || timeKey.isEmpty()) {
                        postWeatherPopup(seq, "气象", "--", "", lng, lat);
                        return;
                    }

                    String title = (currentWeatherData != null && currentWeatherData.getName() != null && !currentWeatherData.getName().trim().isEmpty())
                            ? currentWeatherData.getName().trim()
                            : meteCode;
                    String unit = currentLegend == null || currentLegend.unit == null ? "" : currentLegend.unit;

                    double value = queryPointValueFromSevg(meteCode, timeKey, lng, lat);
                    String valueText = (Double.isNaN(value) || Double.isInfinite(value)) ? "--" : formatValueText(value, unit);
                    // 地址解析在 Java 侧完成
                    String address = queryAddress(lng, lat);

                    postWeatherPopup(seq, title, valueText, address, lng, lat);
                } catch (Exception e) {
                    postWeatherPopup(seq, "气象", "数据获取失败", "请重试", lng, lat);
                }
            }).start();
        }
    }
}
