/*
 * Hosts a web globe page in a WebView and drives its weather overlays from native controls: a
 * layer picker, typhoon and wind toggles, a frame timeline with play/pause, and a tap-for-value
 * popup. After the page loads, the saved layer is normalized, its frame list is fetched from
 * memory, disk or network, trimmed to start near now, and sent to the page frame by frame through
 * evaluateJavascript. A generation counter drops stale frame re-sends, and a sequence number drops
 * stale popups. Point values come from Open-Meteo and addresses from the Tianditu geocoder, both
 * on background threads.
 */
package com.zenrera.hdearth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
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
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the billboard click callback of CesiumJavaScriptInterface, which setupWebView
 * registers with the page under the name AndroidInterface.
 */
public class WeatherEarthActivity  extends BaseActivity implements CesiumJavaScriptInterface.OnBillboardClickListener{
    private WebView webView;
    private SharedPreferencesManager spm;
    private ProgressBar progressBar;

    private TextView txt_weather_name;
    private LinearLayout ll_back;
    /**
     * ll_cross_center is the crosshair overlay whose visibility onCreate sets from the cross_keys
     * preference.
     */
    private LinearLayout ll_change,ll_typhoon_button,ll_cross_center;
    private ImageView typhoon_button;
    private TextView txt_qualifications;
private  TextView txt_typhoon;
private SharedViewModel viewModel;
    private CardView cardWeatherTimeline;
// 气象图例（与当前气象图层一致）
    private LinearLayout llTimeBubble;
    private ImageView ivPlayPause;
    private TextView tvWeatherTime;
    private FrameLayout flTimeBubbleHost;
    private FrameLayout flTimeRuler;
    private LinearLayout llTimeTicks;
    private android.view.View vTimeStem;
    private android.view.View viewWeatherLegend;
    private TextView tvWeatherUnit;
    private LinearLayout llWeatherLegendLabels;

    /** 首次使用播放区时显示的提示 */
    private android.view.View playHintView;
    /**
     * Key in app_prefs that, once true, stops the play-button hint from appearing;
     * markPlayHintShown writes it when the play button is tapped.
     */
    private static final String PREF_KEY_WEATHER_PLAY_HINT_SHOWN = "hasSeenHintWeatherPlay";
    /**
     * Delay between automatic frame advances during playback: 2500 ms, so a 9-frame list loops in
     * 22.5 s.
     */
    private static final long WEATHER_PLAYBACK_INTERVAL_MS = 2500L;
    /**
     * Prefix of per-frame tile URL templates; buildTileFrameUrl appends
     * layer/run/lead/{z}/{x}/{y}.png, and isTileWeatherTileUrl tests URLs against it.
     */
    private static final String WEATHER_TILES_BASE_URL = "https://api.weather-tiles.example/tiles/";
    /**
     * Endpoint listing the current model run; buildRunsUrl appends ?layer=<layerKey>, and
     * extractMeteCode reads that layer parameter back out.
     */
    private static final String WEATHER_RUNS_CURRENT_URL = "https://api.weather-tiles.example/v1/runs/current";
    /**
     * Lifetime of a cached frame list, 43,200,000 ms = 12 hours, checked by CacheEntry.isExpired
     * for both memory and disk entries.
     */
    private static final long FRAMES_CACHE_TTL_MS = 43200000L;
    /**
     * Delays, each measured from the same call, after which a non-user frame change is re-sent to
     * the page if no newer frame change happened meanwhile.
     */
    private static final long[] INITIAL_WEATHER_RETRY_DELAYS_MS = new long[]{800L, 1800L, 3200L};
    /**
     * One-shot gate for opening the membership screen: cleared when it is launched and reset in
     * onResume, so a non-VIP user sees it at most once per visit to this screen.
     */
    private boolean isToPay = true;
    /**
     * While true, the timeline, locate button, playback and point popups are all disabled.
     */
    private boolean isShowTyphoon  = false;

    /**
     * Main-looper handler used both for the playback loop and for the delayed frame re-sends, so
     * all of them run on the UI thread.
     */
    private final android.os.Handler playbackHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * Read by playbackRunnable on each run; once false the loop stops rescheduling itself.
     */
    private boolean isPlaying = false;
private android.widget.ImageView ivWeatherLocate;
    /**
     * Frames of the current layer, sorted by time and trimmed to start at the latest frame not
     * after now; applyFrames replaces the whole list.
     */
    private java.util.List<WeatherFrame> frames = new java.util.ArrayList<>();
    /**
     * Index into frames of the frame on screen; setFrameIndex clamps it into range before storing.
     */
    private int currentFrameIndex = 0;
    /**
     * Incremented on every setFrameIndex; delayed re-sends capture it and give up when it has
     * changed.
     */
    private int weatherLoadGeneration = 0;

    /**
     * Keyed by buildCacheKey; holds up to 40 entries, since LruCache counts each entry as size 1
     * unless sizeOf is overridden.
     */
    private final LruCache<String, CacheEntry> framesCache = new LruCache<>(40);

    /**
     * Incremented per popup request; postWeatherPopup discards a result whose seq no longer
     * matches, so only the newest tap's answer is shown.
     */
    private int weatherPopupSeq = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        GlobalConstants.isInternalActivity = true;
        spm = new SharedPreferencesManager(this);
        progressBar = findViewById(R.id.progressBar);
        txt_weather_name = findViewById(R.id.txt_weather_name);  // 绑定 TextView
        txt_qualifications = findViewById(R.id.txt_qualifications);  // 资质
        webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.BLACK);
        ll_back = findViewById(R.id.ll_back);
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
                WeatherSwitchBottomSheet sheet = new WeatherSwitchBottomSheet();
                sheet.show(getSupportFragmentManager(), "WeatherSwitchBottomSheet");
            }
        });

        ll_cross_center = findViewById(R.id.ll_cross_center);
        typhoon_button = findViewById(R.id.typhoon_button);
        txt_typhoon = findViewById(R.id.txt_typhoon);
        ll_typhoon_button = findViewById(R.id.ll_typhoon_button);
        ll_typhoon_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 台风功能需 VIP（插件），非 VIP 直接拉起 VIP 页
                if(!ensureVipOrPay()) return;
                // The toggle flips only after the VIP check passes, so a non-VIP tap leaves the
                // typhoon state untouched.
                isShowTyphoon = !isShowTyphoon;
                if (isShowTyphoon) {
                    typhoon_button.setImageResource(R.drawable.icon_typhoon_sel);
                    txt_typhoon.setTextColor(Color.parseColor("#2979ff"));
                    // The sign code from the stored token data is passed into the page's typhoon
                    // layer as a quoted JS string.
                    addTyphoonSeason(spm.getZkTokenData().getSignCode());
                    updateTyphoonUiState(true);
                } else {
                    typhoon_button.setImageResource(R.drawable.icon_typhoon);
                    txt_typhoon.setTextColor(Color.parseColor("#ffffff"));
                    removeTyphoonLayers();
                    updateTyphoonUiState(false);
                }
            }
        });

        setupWebView();



        // 气象图例（与当前气象服务的选中项一致）
        cardWeatherTimeline = findViewById(R.id.card_weather_timeline);
        flTimeBubbleHost = findViewById(R.id.fl_time_bubble_host);
        llTimeBubble = findViewById(R.id.ll_time_bubble);
        ivPlayPause = findViewById(R.id.iv_play_pause);
        tvWeatherTime = findViewById(R.id.tv_weather_time);
        flTimeRuler = findViewById(R.id.fl_time_ruler);
        llTimeTicks = findViewById(R.id.ll_time_ticks);
        vTimeStem = findViewById(R.id.v_time_stem);
        viewWeatherLegend = findViewById(R.id.view_weather_legend);
        tvWeatherUnit = findViewById(R.id.tv_weather_unit);
        llWeatherLegendLabels = findViewById(R.id.ll_weather_legend_labels);
        playHintView = findViewById(R.id.rl_play_hint);
ivWeatherLocate = findViewById(R.id.iv_weather_locate);
        if (playHintView != null) {
            // Tapping the hint only hides it without marking it seen, so it can come back the next
            // time applyFrames shows the timeline.
            playHintView.setOnClickListener(v -> dismissPlayHint());
        }
        if (flTimeBubbleHost != null) {
            // Raised and given a 100 dp translationZ so the time bubble draws above the elevated
            // timeline card instead of under it.
            flTimeBubbleHost.bringToFront();
            flTimeBubbleHost.setTranslationZ(dpPx(100));
        }
ivPlayPause.setOnClickListener(v -> {
        // Hides the hint and persists the seen flag before toggling, so the hint never returns
        // even when the VIP gate rejects playback.
        dismissPlayHint();
            markPlayHintShown();
            togglePlay();
        });
        
        if (ivWeatherLocate != null) {
            ivWeatherLocate.setOnClickListener(v -> locateAndShowPopup());
        }
// 非VIP：点击时间轴直接拉起会员页
        if (cardWeatherTimeline != null) {
            // Returning true consumes the touch: for non-VIP users ensureVipOrPay returns false,
            // so the card swallows every touch and opens the membership screen once; for VIP users
            // the touch passes on to the ruler.
            cardWeatherTimeline.setOnTouchListener((v, event) -> !ensureVipOrPay());
        }

// 播放时可拖动时间条/卡片切换时间点
// 仅交互触发，不依赖播放状态
        if (flTimeRuler != null) {
            // Every touch event, including moves, maps x to a frame and jumps there with fromUser
            // true, which also stops playback; while typhoon mode is on, touches are consumed and
            // ignored.
            flTimeRuler.setOnTouchListener((v, event) -> {
                if (isShowTyphoon) return true;
                if(!ensureVipOrPay()) return true;
                if(frames != null && !frames.isEmpty()){
                    setFrameIndex(xToFrameIndex(event.getX()), true);
                    return true;
                }
                // With no frames loaded the touch is left unconsumed.
                return false;
            });
        }



        // Scoped to this activity, so any fragment that obtains SharedViewModel through the
        // activity shares this instance and its LiveData.
        viewModel = new ViewModelProvider(this).get(SharedViewModel.class);
        // 观测气象图层切换状态
        viewModel.getSelectedItem().observe(this, selectedItem -> {
            // Code 101 means the stored layer changed; the layer is read back from preferences
            // rather than carried by the LiveData value.
            if (selectedItem == 101) {
                WeatherData data = normalizeWeatherData(spm.getWeatherLayerData());
                if (data == null) {
                    return;
                }
                // Saves the normalized form so later reads get the tile-run URL and a start time
                // for the current hour slot.
                spm.saveWeatherLayerData(data);
                txt_weather_name.setText(data.getName());

                changeWeatherLayer(data);
            } else if (selectedItem == 200) {
                //添加风图层
                addWindLayer();
            } else if (selectedItem == 201) {
                //删除风图层
                removeWindLayer();
            }
        });


        // 读取配置
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        // 获取 keys 值，默认值为 0
        int keys = prefs.getInt("cross_keys", 0);
        // 根据 keys 设置控件显示与隐藏


        if (keys == 0) {
            // cross_keys 0, the default, shows the crosshair and 1 hides it; any other value
            // leaves the layout's own visibility.
            ll_cross_center.setVisibility(View.VISIBLE);  // 显示
        } else if (keys == 1) {
            ll_cross_center.setVisibility(View.GONE);  // 隐藏
        }

        txt_qualifications = findViewById(R.id.txt_qualifications);  // 资质
        // The approval text shown depends on the distribution channel returned by
        // ToolUtils.getChannel.
        if(ToolUtils.getChannel(this).equals("huawei")){
            txt_qualifications.setText("©中科星图数字地球合肥有限公司-GS(2024)1491号-甲湾资字11111577");
        }else{
            txt_qualifications.setText("审图号：GS(2024)1491号");
        }
    }

    @Override
    protected void onDestroy() {
        dismissPlayHint();
        try {
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    /**
     * 首次进入气象且有选中图层时，在播放区显示一次性提示
     */
    private void showPlayHintIfNeeded() {
        try {
            if (ivPlayPause == null) return;
            if (getSharedPreferences("app_prefs", MODE_PRIVATE).getBoolean(PREF_KEY_WEATHER_PLAY_HINT_SHOWN, false)) {
                return;
            }
            ivPlayPause.postDelayed(() -> {
                // The activity may have finished while the post was pending.
                if (isFinishing() || isDestroyed() || ivPlayPause == null) return;
                if (getSharedPreferences("app_prefs", MODE_PRIVATE).getBoolean(PREF_KEY_WEATHER_PLAY_HINT_SHOWN, false)) return;
                // Skips when the button is hidden or not yet laid out, such as while typhoon mode
                // hides the host.
                if (!ivPlayPause.isShown() || ivPlayPause.getWidth() <= 0 || ivPlayPause.getHeight() <= 0) return;
                showPlayHintView();
            }, 220L);
        } catch (Exception ignored) {
        }
    }

    private void markPlayHintShown() {
        try {
            // apply writes to disk asynchronously, but the in-memory value updates at once, so the
            // delayed check in showPlayHintIfNeeded already sees true.
            getSharedPreferences("app_prefs", MODE_PRIVATE).edit().putBoolean(PREF_KEY_WEATHER_PLAY_HINT_SHOWN, true).apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Positioning is posted so it runs after the hint's visibility change has been laid out.
     */
    private void showPlayHintView() {
        dismissPlayHint();
        try {
            if (ivPlayPause == null || flTimeBubbleHost == null || playHintView == null) return;
            // Positioning divides host and button sizes, so both must already be laid out.
            if (flTimeBubbleHost.getWidth() <= 0 || ivPlayPause.getWidth() <= 0) return;
            playHintView.setVisibility(View.VISIBLE);
            playHintView.bringToFront();
            playHintView.post(this::positionPlayHintView);
        } catch (Exception ignored) {
        }
    }

    private void dismissPlayHint() {
        try {
            if (playHintView != null) playHintView.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * 将播放提示放在播放按钮右侧，垂直方向与按钮居中对齐，并限制在宿主范围内
     */
    private void positionPlayHintView() {
        try {
            if (playHintView == null || flTimeBubbleHost == null || ivPlayPause == null) return;
            // measure(0, 0) passes UNSPECIFIED specs, giving the hint's wrap-content size even
            // before it has been laid out.
            playHintView.measure(0, 0);
            int hintW = playHintView.getMeasuredWidth();
            int hintH = playHintView.getMeasuredHeight();
            if (hintW <= 0 || hintH <= 0) return;

            int[] hostLoc = new int[2];
            int[] playLoc = new int[2];
            flTimeBubbleHost.getLocationOnScreen(hostLoc);
            ivPlayPause.getLocationOnScreen(playLoc);
            // 按钮本体右边缘
            int btnRight = playLoc[0] - hostLoc[0] + ivPlayPause.getWidth();
            int btnCenterY = playLoc[1] - hostLoc[1] + ivPlayPause.getHeight() / 2;
            int gap = dpPxInt(4);

            // Places the hint 2 dp right of the button, centred on it vertically.
            float x = btnRight + dpPxInt(2);
            float y = btnCenterY - hintH / 2f;
            // Keeps a 4 dp gap from both host edges; if the hint is wider than the host, maxX
            // falls back to the gap. At density 2, with a 300 px host and a 120 px hint, maxX =
            // 172, so a button edge at 200 (x = 204) is pulled back to 172.
            float maxX = Math.max(gap, flTimeBubbleHost.getWidth() - hintW - gap);
            if (x < gap) x = gap;
            if (x > maxX) x = maxX;
            // Vertical clamp keeps the whole hint inside the host's height.
            float maxY = Math.max(0, flTimeBubbleHost.getHeight() - hintH);
            if (y < 0) y = 0;
            if (y > maxY) y = maxY;
            playHintView.setX(x);
            playHintView.setY(y);
        } catch (Exception ignored) {
        }
    }



    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);  // 允许 JavaScript 执行
        webSettings.setGeolocationEnabled(true);  // 允许定位服务
        webSettings.setDomStorageEnabled(true);  // 启用 DOM 存储
        webSettings.setAllowFileAccessFromFileURLs(false);  // 禁止 file:// 页面读取其他文件
        webSettings.setAllowUniversalAccessFromFileURLs(false);  // 禁止 file:// 页面跨源访问
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMixedContentMode(2);  // 兼容模式：仅允许图片等被动混合内容

        // 设置地理位置数据库路径
        webSettings.setGeolocationDatabasePath(getApplicationContext().getDir("database", MODE_PRIVATE).getPath());

        // 添加 JavaScript 接口
        webView.addJavascriptInterface(new WebAppInterface(this), "Android");
        webView.addJavascriptInterface(new CesiumJavaScriptInterface(this), "AndroidInterface");

        // 设置 WebViewClient 和 WebChromeClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                view.setBackgroundColor(Color.parseColor("#000000"));
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 显示插屏广告
                ShowAdManager.showInterstitialAD(spm, WeatherEarthActivity.this, WeatherEarthActivity.this, "WeatherPage", new VariableWrapper<>(GlobalConstants.isWeatherPageShowAD), "isWeatherPageShowAD");

                // 读取已保存的气象图层
                WeatherData saved = normalizeWeatherData(spm.getWeatherLayerData());
                
                // Starts the two chained token requests that end in addGeovisLayer; they run
                // alongside the layer load below.
                loadHdToken();
                // normalizeWeatherData returns null only when nothing was saved, and otherwise
                // always gives a name, so in practice this branch covers a first visit.
                if (saved == null || saved.getName() == null) {
                    // 默认显示气象：温度
                    WeatherData defaultData = buildWeatherDataForName("温度");
                    txt_weather_name.setText(defaultData.getName());
                    changeWeatherLayer(defaultData);
                    spm.saveWeatherLayerData(defaultData);
                }else{
                    spm.saveWeatherLayerData(saved);
                    txt_weather_name.setText(saved.getName());
                    changeWeatherLayer(saved);
                }



                // 更新进度条（加载完成时）
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                super.onScaleChanged(view, oldScale, newScale);
            }
        });

        // 设置 WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Grants location access to the requesting origin for this request without
                // remembering the choice.
                callback.invoke(origin, true, false); // 允许地理位置访问
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Forwards page console output to logcat under the tag WebView; returning true
                // marks the message as handled.
                Log.i("WebView", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // 获取 WebView 当前缩放比例
                view.getScale();
            }
        });

        // 清除缓存
        webView.clearCache(true);  // 清除缓存数据

        // 加载气象地球页面
        webView.loadUrl("https://map.weather-tiles.example/map/Apps/MapWeatherEarth.html");


    }
    /**
     * Token from the first of two chained requests, held until the second completes so both can be
     * passed to addGeovisLayer together.
     */
    private String HdToken = "";
    /**
     * Chains two token requests: this one fills HdToken and, on success, calls loadToken, whose
     * result is then added with HdToken. A failure or missing field in either step only logs, and
     * the map layer is then not added.
     */
    private void loadHdToken() {

        // 调用 API 获取地图 token
        ApiManager.makeApiCall(
                null, // 上下文（传入 null，如果不需要显示对话框）
                "/map3/changeMap/getMapToken", // 接口路径
                "GET", // 请求方法
                new java.util.HashMap<>(), // 请求参数
                null, // RequestBody
                new ApiManager.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // 解析响应数据
                            JSONObject jsonResponse = new JSONObject(response);
                            JSONObject data = jsonResponse.getJSONObject("data");
                                // getString throws when the token field is missing; the exception
                                // is caught below, so loadToken is never called.
                                HdToken = data.getString("zhongkexingtu_token");
                                loadToken(); // 执行操作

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
 * Second request of the chain; it relies on HdToken already being set by loadHdToken.
 */
private void loadToken(){
    // 调用 API 获取地图 token
    ApiManager.makeApiCall(
            null, // 上下文（传入 null，如果不需要显示对话框）
            "/changeMap/getMapToken", // 接口路径
            "GET", // 请求方法
            new java.util.HashMap<>(), // 请求参数
            null, // RequestBody
            new ApiManager.ApiCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        // 解析响应数据
                        JSONObject jsonResponse = new JSONObject(response);
                        JSONObject data = jsonResponse.getJSONObject("data");
                        String dm = data.getString("zhongkexingtu_token");
                        // Passes this call's token first and HdToken second.
                        addGeovisLayer(dm ,HdToken);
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
     * Maps any stored layer onto the tile-service form: a known name or URL layer code gives fresh
     * data with the runs URL, a start time floored to the frame step, and an icon; anything else
     * falls back to temperature via buildWeatherDataForName. A saved name of " 湿度 " with an old
     * URL becomes name "湿度" and URL ...?layer=humidity. The start time is recomputed on every
     * call.
     */
    private WeatherData normalizeWeatherData(WeatherData weatherData) {
        if (weatherData == null) {
            return null;
        }
        WeatherTileLayerConfig tileLayerConfig = WeatherTileLayerConfig.fromWeatherData(weatherData);
        if (tileLayerConfig == null) {
            return buildWeatherDataForName(weatherData.getName());
        }
        WeatherData normalized = createTileWeatherData(tileLayerConfig);
        // Keeps the trimmed saved name in place of the config's display name when one was saved.
        if (normalized != null && weatherData.getName() != null && !weatherData.getName().trim().isEmpty()) {
            normalized.setName(weatherData.getName().trim());
        }
        return normalized;
    }

    /**
     * A null or unknown name yields the temperature layer, so this never returns null.
     */
    private WeatherData buildWeatherDataForName(String name) {
        WeatherData data = new WeatherData();
        data.setName(name);
        WeatherTileLayerConfig tileLayerConfig = WeatherTileLayerConfig.fromWeatherData(data);
        if (tileLayerConfig == null) {
            return createTileWeatherData(WeatherTileLayerConfig.temperature());
        }
        return createTileWeatherData(tileLayerConfig);
    }

    private WeatherData createTileWeatherData(WeatherTileLayerConfig tileLayerConfig) {
        if (tileLayerConfig == null) {
            return null;
        }
        WeatherData weatherData = new WeatherData();
        weatherData.setName(tileLayerConfig.displayName);
        weatherData.setUrl(tileLayerConfig.buildRunsUrl());
        // Start time is the current UTC hour floored to a multiple of the frame step.
        weatherData.setStarttime(buildWeatherStartTime(tileLayerConfig.frameStepHours));
        weatherData.setImageId(tileLayerConfig.imageId);
        return weatherData;
    }

    /**
     * Ties a layer's display name to the key used in service URLs and point queries, its hours
     * between frames, and its icon resource.
     */
    private static final class WeatherTileLayerConfig {
        final String displayName;
        final String layerKey;
        final int frameStepHours;
        final int imageId;

        private WeatherTileLayerConfig(String displayName, String layerKey, int frameStepHours, int imageId) {
            this.displayName = displayName;
            this.layerKey = layerKey;
            this.frameStepHours = frameStepHours;
            this.imageId = imageId;
        }

        static WeatherTileLayerConfig temperature() {
            return new WeatherTileLayerConfig("温度", "temperature", 3, R.drawable.weather_tem);
        }

        /**
         * Matches the trimmed name first and the URL's layer code second, so a known name wins
         * over a conflicting URL; both switches cover the same 14 layers.
         */
        static WeatherTileLayerConfig fromWeatherData(WeatherData weatherData) {
            String name = weatherData == null ? null : weatherData.getName();
            if (name != null) {
                switch (name.trim()) {
                    case "温度":
                        return temperature();
                    case "气压":
                        return new WeatherTileLayerConfig("气压", "pressure", 3, R.drawable.weather_pres);
                    case "风":
                        return new WeatherTileLayerConfig("风", "wind", 3, R.drawable.weather_wind);
                    case "降雪量":
                        return new WeatherTileLayerConfig("降雪量", "snowfall", 3, R.drawable.weather_snow_fall);
                    case "风浪":
                        return new WeatherTileLayerConfig("风浪", "wind_wave", 3, R.drawable.weather_shww);
                    case "总降水量":
                        return new WeatherTileLayerConfig("总降水量", "precipitation", 3, R.drawable.weather_tp);
                    case "能见度":
                        return new WeatherTileLayerConfig("能见度", "visibility", 3, R.drawable.weather_vis);
                    case "总云量":
                        return new WeatherTileLayerConfig("总云量", "cloud_cover", 3, R.drawable.weather_tcdc);
                    case "阵风":
                        return new WeatherTileLayerConfig("阵风", "gust", 3, R.drawable.weather_gust);
                    case "海浪":
                        return new WeatherTileLayerConfig("海浪", "wave", 3, R.drawable.weather_swh);
                    case "涌浪":
                        return new WeatherTileLayerConfig("涌浪", "swell", 3, R.drawable.weather_shts);
                    case "积雪深度":
                        return new WeatherTileLayerConfig("积雪深度", "snow_depth", 3, R.drawable.weather_snow_dpt);
                    case "湿度":
                        return new WeatherTileLayerConfig("湿度", "humidity", 3, R.drawable.weather_rh);
                    case "对流性降水":
                        return new WeatherTileLayerConfig("对流性降水", "convective_precipitation", 3, R.drawable.weather_cp);
                    default:
                        break;
                }
            }
            // Reached when the name is null or not one of the names above; extractMeteCode accepts
            // run URLs, tile URLs and /gfs/<code>/ paths, and codes outside this list give null.
            String meteCode = WeatherLegend.extractMeteCode(weatherData == null ? null : weatherData.getUrl());
            if (meteCode == null || meteCode.trim().isEmpty()) {
                return null;
            }
            switch (meteCode) {
                case "temperature":
                    return temperature();
                case "pressure":
                    return new WeatherTileLayerConfig("气压", "pressure", 3, R.drawable.weather_pres);
                case "wind":
                    return new WeatherTileLayerConfig("风", "wind", 3, R.drawable.weather_wind);
                case "snowfall":
                    return new WeatherTileLayerConfig("降雪量", "snowfall", 3, R.drawable.weather_snow_fall);
                case "wind_wave":
                    return new WeatherTileLayerConfig("风浪", "wind_wave", 3, R.drawable.weather_shww);
                case "precipitation":
                    return new WeatherTileLayerConfig("总降水量", "precipitation", 3, R.drawable.weather_tp);
                case "visibility":
                    return new WeatherTileLayerConfig("能见度", "visibility", 3, R.drawable.weather_vis);
                case "cloud_cover":
                    return new WeatherTileLayerConfig("总云量", "cloud_cover", 3, R.drawable.weather_tcdc);
                case "gust":
                    return new WeatherTileLayerConfig("阵风", "gust", 3, R.drawable.weather_gust);
                case "wave":
                    return new WeatherTileLayerConfig("海浪", "wave", 3, R.drawable.weather_swh);
                case "swell":
                    return new WeatherTileLayerConfig("涌浪", "swell", 3, R.drawable.weather_shts);
                case "snow_depth":
                    return new WeatherTileLayerConfig("积雪深度", "snow_depth", 3, R.drawable.weather_snow_dpt);
                case "humidity":
                    return new WeatherTileLayerConfig("湿度", "humidity", 3, R.drawable.weather_rh);
                case "convective_precipitation":
                    return new WeatherTileLayerConfig("对流性降水", "convective_precipitation", 3, R.drawable.weather_cp);
                default:
                    return null;
            }
        }

        String buildRunsUrl() {
            // For layerKey "wind" this gives WEATHER_RUNS_CURRENT_URL + "?layer=wind".
            return WEATHER_RUNS_CURRENT_URL + "?layer=" + layerKey;
        }
    }


    /**
     * 将点位气象值与地址回填到 JS 弹窗；seq 不是最新请求时丢弃。
     */
    private void postWeatherPopup(int seq,
                                  String title,
                                  String value,
                                  String address,
                                  double lng,
                                  double lat) {
        // The seq check runs on the UI thread, where weatherPopupSeq is compared against its
        // latest value.
        runOnUiThread(() -> {
            if (seq != weatherPopupSeq) return;
            try {
                JSONObject data = new JSONObject();
                data.put("title", title == null ? "" : title);
                data.put("value", value == null ? "" : value);
                data.put("address", address == null ? "" : address);
                data.put("lng", lng);
                data.put("lat", lat);
                // The payload is serialized as JSON and then quoted again as a JS string literal,
                // so the page's function receives a JSON string to parse.
                String js = "updateWeatherPointPopup(" + JSONObject.quote(data.toString()) + ");";
                webView.evaluateJavascript(js, null);
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Returns the current frame's time, the first frame's time when the index is out of range, and
     * "" when there are no frames or anything fails.
     */
    private String getCurrentFrameTimeKey() {
        try {
            if (frames == null || frames.isEmpty()) return "";
            if (currentFrameIndex < 0 || currentFrameIndex >= frames.size()) {
                return frames.get(0).time;
            }
            WeatherFrame f = frames.get(currentFrameIndex);
            return (f == null || f.time == null) ? "" : f.time;
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Two decimals in US locale, so the separator is always a dot: 23.456 with "℃" gives "23.46℃",
     * and 55 with "%" gives "55.00%", where %% escapes the sign in the format string.
     */
    private static String formatValueText(double v, String unit) {
        String u = unit == null ? "" : unit.trim();
        if (u.isEmpty()) {
            return String.format(java.util.Locale.US, "%.2f", v);
        }
        if (u.equals("%")) {
            return String.format(java.util.Locale.US, "%.2f%%", v);
        }
        return String.format(java.util.Locale.US, "%.2f%s", v, u);
    }

    /**
     * Holds the Open-Meteo endpoint, the hourly variable requested, the variable read back, a
     * factor converting the value into the legend's unit, and extra query parameters.
     */
    private static final class OpenMeteoPointQueryConfig {
        final String endpoint;
        final String queryVariable;
        final String valueVariable;
        final double valueFactor;
        final Map<String, String> extraParams;

        private OpenMeteoPointQueryConfig(String endpoint,
                                          String queryVariable,
                                          String valueVariable,
                                          double valueFactor,
                                          Map<String, String> extraParams) {
            this.endpoint = endpoint;
            this.queryVariable = queryVariable;
            this.valueVariable = valueVariable;
            this.valueFactor = valueFactor;
            // A null map becomes empty so the query loop needs no null check.
            this.extraParams = extraParams == null ? new HashMap<>() : extraParams;
        }

        /**
         * Asks for wind speeds in m/s to match the m/s wind legend.
         */
        private static Map<String, String> windParams() {
            Map<String, String> params = new HashMap<>();
            params.put("wind_speed_unit", "ms");
            return params;
        }

        /**
         * Takes the layer key from meteCode, or from the current layer's config when meteCode is
         * blank; accepts both the tile layer keys and Open-Meteo variable names, and returns null
         * for anything else, which the caller turns into NaN.
         */
        static OpenMeteoPointQueryConfig from(WeatherData data, String meteCode) {
            String layerKey = meteCode == null ? "" : meteCode.trim();
            if (layerKey.isEmpty()) {
                WeatherTileLayerConfig tileLayerConfig = WeatherTileLayerConfig.fromWeatherData(data);
                layerKey = tileLayerConfig == null ? "" : tileLayerConfig.layerKey;
            }
            String marineEndpoint = "https://marine-api.open-meteo.com/v1/marine";
            String forecastEndpoint = "https://api.open-meteo.com/v1/forecast";
            switch (layerKey) {
                case "temperature":
                case "temperature_2m":
                    return new OpenMeteoPointQueryConfig(forecastEndpoint, "temperature_2m", "temperature_2m", 1.0d, null);
                case "wind":
                case "wind_speed_10m":
                    return new OpenMeteoPointQueryConfig(forecastEndpoint, "wind_speed_10m", "wind_speed_10m", 1.0d, windParams());
                case "gust":
                case "wind_gusts_10m":
                    return new OpenMeteoPointQueryConfig(forecastEndpoint, "wind_gusts_10m", "wind_gusts_10m", 1.0d, windParams());
                case "pressure":
                case "pressure_msl":
                    return new OpenMeteoPointQueryConfig(forecastEndpoint, "pressure_msl", "pressure_msl", 1.0d, null);
                case "humidity":
                case "relative_humidity_2m":
                    return new OpenMeteoPointQueryConfig(forecastEndpoint, "relative_humidity_2m", "relative_humidity_2m", 1.0d, null);
                case "cloud_cover":
                    return new OpenMeteoPointQueryConfig(forecastEndpoint, "cloud_cover", "cloud_cover", 1.0d, null);
                case "visibility":
                    // Scales by 1/1000 so a value in metres shows in the legend's km: 24140
                    // becomes 24.14.
                    return new OpenMeteoPointQueryConfig(forecastEndpoint, "visibility", "visibility", 1.0d / 1000.0d, null);
                case "snowfall":
                case "snowfall_water_equivalent":
                    return new OpenMeteoPointQueryConfig(forecastEndpoint, "snowfall", "snowfall", 1.0d, null);
                case "convective_precipitation":
                case "showers":
                    return new OpenMeteoPointQueryConfig(forecastEndpoint, "showers", "showers", 1.0d, null);
                case "precipitation":
                    return new OpenMeteoPointQueryConfig(forecastEndpoint, "precipitation", "precipitation", 1.0d, null);
                case "snow_depth":
                    // Scales by 100 so a value in metres shows in the legend's cm: 0.35 becomes
                    // 35.
                    return new OpenMeteoPointQueryConfig(forecastEndpoint, "snow_depth", "snow_depth", 100.0d, null);
                case "wave_height":
                case "wave":
                    // The three wave layers query the marine endpoint instead of the forecast one.
                    return new OpenMeteoPointQueryConfig(marineEndpoint, "wave_height", "wave_height", 1.0d, null);
                case "wind_wave_height":
                case "wind_wave":
                    return new OpenMeteoPointQueryConfig(marineEndpoint, "wind_wave_height", "wind_wave_height", 1.0d, null);
                case "swell_wave_height":
                case "swell":
                    return new OpenMeteoPointQueryConfig(marineEndpoint, "swell_wave_height", "swell_wave_height", 1.0d, null);
                default:
                    return null;
            }
        }
    }

    private double queryPointValueFromSevg(String meteCode, String timeKey, double lng, double lat) throws Exception {
        // Passes straight through to the Open-Meteo query.
        return queryPointValueFromOpenMeteo(meteCode, timeKey, lng, lat);
    }

    /**
     * Requests a single hour in GMT at 6-decimal coordinates, with start_hour and end_hour both
     * set to the normalized time key, then reads the value at the matching time index. It returns
     * NaN for an unknown layer, an unparsable time, missing arrays or a non-finite value; network
     * and JSON errors propagate to the caller, which shows a failure text.
     */
    private double queryPointValueFromOpenMeteo(String meteCode,
                                                String timeKey,
                                                double lng,
                                                double lat) throws Exception {
        OpenMeteoPointQueryConfig config = OpenMeteoPointQueryConfig.from(currentWeatherData, meteCode);
        // Normalized to UTC "yyyy-MM-dd'T'HH:mm", the same form used for start_hour and compared
        // against the returned time array.
        String normalizedTimeKey = normalizeApiTimeKey(timeKey);
        if (config == null || normalizedTimeKey.isEmpty()) {
            return Double.NaN;
        }

        Uri.Builder builder = Uri.parse(config.endpoint)
                .buildUpon()
                .appendQueryParameter("latitude", String.format(java.util.Locale.US, "%.6f", lat))
                .appendQueryParameter("longitude", String.format(java.util.Locale.US, "%.6f", lng))
                .appendQueryParameter("hourly", config.queryVariable)
                .appendQueryParameter("timezone", "GMT")
                .appendQueryParameter("start_hour", normalizedTimeKey)
                .appendQueryParameter("end_hour", normalizedTimeKey);
        for (Map.Entry<String, String> entry : config.extraParams.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        JSONObject root = new JSONObject(httpGetString(builder.build().toString()));
        JSONObject hourly = root.optJSONObject("hourly");
        if (hourly == null) return Double.NaN;

        // Reads valueVariable first and falls back to queryVariable; every config shown sets the
        // two to the same name.
        JSONArray values = hourly.optJSONArray(config.valueVariable);
        if (values == null) {
            values = hourly.optJSONArray(config.queryVariable);
        }
        JSONArray times = hourly.optJSONArray("time");
        if (values == null || values.length() == 0 || times == null || times.length() == 0) {
            return Double.NaN;
        }

        int nearestIndex = findNearestTimeIndex(times, normalizedTimeKey);
        if (nearestIndex < 0 || nearestIndex >= values.length()) {
            return Double.NaN;
        }

        double value = values.optDouble(nearestIndex, Double.NaN);
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.NaN;
        }
        // A snow depth of 0.35 with factor 100 returns 35.
        return value * config.valueFactor;
    }

    /**
     * Looks for an exact match after normalizing both sides, otherwise the entry nearest in
     * absolute milliseconds, skipping unparsable entries. Returns 0 when the target itself cannot
     * be parsed or no entry parses. For a 06:00 target and times 05:00, 07:00, 08:00, the diffs
     * are 1 h, 1 h and 2 h, and the strict < keeps the earlier tie, index 0.
     */
    private static int findNearestTimeIndex(JSONArray times, String timeKey) {
        if (times == null || times.length() == 0) {
            return -1;
        }
        String normalizedTimeKey = normalizeApiTimeKey(timeKey);
        for (int i = 0; i < times.length(); i++) {
            if (normalizedTimeKey.equals(normalizeApiTimeKey(times.optString(i)))) {
                return i;
            }
        }
        long targetMs = parseWeatherTimeMillis(timeKey);
        if (targetMs <= 0L) {
            return 0;
        }
        long bestDiff = Long.MAX_VALUE;
        int bestIndex = 0;
        for (int i = 0; i < times.length(); i++) {
            long candidateMs = parseWeatherTimeMillis(times.optString(i));
            if (candidateMs <= 0L) {
                continue;
            }
            long diff = Math.abs(candidateMs - targetMs);
            if (diff < bestDiff) {
                bestDiff = diff;
                bestIndex = i;
            }
        }
        return bestIndex;
    }

    /**
     * Returns "" for unparsable input; otherwise minute precision in UTC, so a 06:00 time with a
     * +08:00 offset becomes 22:00 on the previous day.
     */
    private static String normalizeApiTimeKey(String timeKey) {
        Date date = parseWeatherDate(timeKey);
        if (date == null) {
            return "";
        }
        SimpleDateFormat outFmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        outFmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return outFmt.format(date);
    }

    private static long parseWeatherTimeMillis(String timeKey) {
        Date date = parseWeatherDate(timeKey);
        return date == null ? -1L : date.getTime();
    }

    /**
     * Tries patterns with offsets first (XXX accepts +08:00 or Z, X accepts +08 or Z), then plain
     * times read as UTC, then compact yyyyMMddHH. The order matters because parse(String) accepts
     * a match on a leading part of the text, so longer patterns must come first or seconds and
     * offsets would be dropped silently.
     */
    private static Date parseWeatherDate(String timeKey) {
        if (timeKey == null || timeKey.trim().isEmpty()) {
            return null;
        }
        String normalized = timeKey.trim();
        String[] patterns = new String[]{
                "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ssX",
                "yyyy-MM-dd'T'HH:mmXXX",
                "yyyy-MM-dd'T'HH:mmX",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd'T'HH:mm",
                "yyyyMMddHH"
        };
        for (String pattern : patterns) {
            try {
                SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.US);
                fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = fmt.parse(normalized);
                if (date != null) {
                    return date;
                }
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * Blocking GET with 15 s connect and read timeouts that returns the whole body decoded as
     * UTF-8, so it must run off the main thread. For an error status getInputStream throws, and
     * the exception reaches the caller; the stream and connection are closed in finally either
     * way.
     */
    private static String httpGetString(String url) throws Exception {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("GET");
            conn.connect();
            is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) >= 0) {
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception ignored) {
            }
            try {
                if (conn != null) conn.disconnect();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reverse-geocodes through the Tianditu geocoder: postStr is URL-encoded JSON {lon, lat,
     * ver:1}. It prefers result.formatted_address, then addressComponent.address, and any failure
     * yields "", so the popup can still show the value.
     */
    private String queryAddress(double lng, double lat) {
        try {
            JSONObject ds = new JSONObject();
            ds.put("lon", lng);
            ds.put("lat", lat);
            ds.put("ver", 1);
            String postStr = ds.toString();
            String url = "https://api.tianditu.gov.cn/geocoder?postStr=" + URLEncoder.encode(postStr, "UTF-8")
                    + "&type=geocode&tk=" + TdtTokens.getTdtToken();
            String body = httpGetStringTdt(url);
            JSONObject root = new JSONObject(body);
            JSONObject result = root.optJSONObject("result");
            if (result == null) return "";
            String formatted = result.optString("formatted_address", "");
            if (formatted != null && !formatted.trim().isEmpty()) return formatted;
            JSONObject comp = result.optJSONObject("addressComponent");
            if (comp == null) return "";
            String address = comp.optString("address", "");
            return address == null ? "" : address;
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Same blocking GET as httpGetString, but with User-Agent and Referer headers set on the
     * request.
     */
    private static String httpGetStringTdt(String url) throws Exception {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            conn.setRequestProperty("Referer", "tianditu.gov.cn");
            conn.connect();
            is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) >= 0) {
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception ignored) {
            }
            try {
                if (conn != null) conn.disconnect();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * WebView 的 JavaScript 接口
     */
    private class WebAppInterface {
        Context mContext;
        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void sendDistanceToAndroid(final long distance) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 超过阈值时非 VIP 用户跳转 VIP 页
                    if (distance > 2 && !spm.getUserInfo().isVip() && isToPay ) {
                        // Cleared before launching, so repeated distance reports open the screen
                        // only once until onResume resets the gate.
                        isToPay = false;
setMapZoom();
                        Intent intent = new Intent(WeatherEarthActivity.this, Membership2Activity.class);
                        intent.putExtra("showindex", 4);
                        startActivity(intent);
                    }
                }
            });
        }

        // 是否 VIP，供 JS 判断台风等插件功能是否展示/允许
        @JavascriptInterface
        public boolean isVip() {
            // Missing user info or any exception counts as non-VIP.
            try {
                return spm != null && spm.getUserInfo() != null && spm.getUserInfo().isVip();
            } catch (Exception ignored) { }
            return false;
        }

        @JavascriptInterface
        public void requestWeatherPopupData(final double lng,
                                            final double lat,
                                            final String meteCode,
                                            final String timeKey) {
            // 台风图层不弹气象点位查询
            if (isShowTyphoon) return;
            if (!ensureVipOrPay()) return;
            // The pre-increment gives this request a new number; any later request changes
            // weatherPopupSeq, and this thread's result is then dropped.
            final int seq = ++weatherPopupSeq;
            new Thread(() -> {
                try {
                    String mete = (meteCode == null || meteCode.trim().isEmpty())
                            ? WeatherLegend.extractMeteCode(currentWeatherData == null ? null : currentWeatherData.getUrl())
                            : meteCode.trim();
                    String tk = (timeKey == null || timeKey.trim().isEmpty()) ? getCurrentFrameTimeKey() : timeKey.trim();
                    if (mete == null || mete.isEmpty() || tk == null || tk.isEmpty()) {
                        postWeatherPopup(seq, "气象", "--", "", lng, lat);
                        return;
                    }
                    String title = (currentWeatherData != null && currentWeatherData.getName() != null && !currentWeatherData.getName().trim().isEmpty())
                            ? currentWeatherData.getName().trim()
                            : mete;
                    // Takes the unit from the current legend so the number matches the colour
                    // bar's unit.
                    String unit = (currentLegend != null && currentLegend.unit != null) ? currentLegend.unit : "";
                    double val = queryPointValueFromSevg(mete, tk, lng, lat);
                    String valueText = (Double.isNaN(val) || Double.isInfinite(val)) ? "--" : formatValueText(val, unit);
                    // Queried after the value; queryAddress never throws, so an address failure
                    // still lets the value through.
                    String address = queryAddress(lng, lat);
                    postWeatherPopup(seq, title, valueText, address, lng, lat);
                } catch (Exception e) {
                    postWeatherPopup(seq, "气象", "数据获取失败", "请重试", lng, lat);
                }
            }).start();
        }

        /**
         * 单击地点：先显示弹窗，再查询该点气象值与地址并更新弹窗内容
         */
        @JavascriptInterface
        public void requestShowWeatherPopup(final double lng,
                                            final double lat,
                                            final String meteCode,
                                            final String timeKey) {
            // 台风图层不弹气象点位弹窗
            if (isShowTyphoon) return;
            if (!ensureVipOrPay()) return;
            final int seq = ++weatherPopupSeq;
            runOnUiThread(() -> {
                try {
                    // The coordinates are concatenated with Double.toString, so 116.4 is written
                    // into the script as 116.4.
                    String js = "showWeatherPopupAtNoRequest(" + lng + "," + lat + ");";
                    webView.evaluateJavascript(js, null);
                } catch (Exception ignored) {
                }
            });
            new Thread(() -> {
                try {
                    String mete = (meteCode == null || meteCode.trim().isEmpty())
                            ? WeatherLegend.extractMeteCode(currentWeatherData == null ? null : currentWeatherData.getUrl())
                            : meteCode.trim();
                    String tk = (timeKey == null || timeKey.trim().isEmpty()) ? getCurrentFrameTimeKey() : timeKey.trim();
                    if (mete == null || mete.isEmpty() || tk == null || tk.isEmpty()) {
                        postWeatherPopup(seq, "气象", "--", "", lng, lat);
                        return;
                    }
                    String title = (currentWeatherData != null && currentWeatherData.getName() != null && !currentWeatherData.getName().trim().isEmpty())
                            ? currentWeatherData.getName().trim()
                            : mete;
                    String unit = (currentLegend != null && currentLegend.unit != null) ? currentLegend.unit : "";
                    double val = queryPointValueFromSevg(mete, tk, lng, lat);
                    String valueText = (Double.isNaN(val) || Double.isInfinite(val)) ? "--" : formatValueText(val, unit);
                    String address = queryAddress(lng, lat);
                    postWeatherPopup(seq, title, valueText, address, lng, lat);
                } catch (Exception e) {
                    postWeatherPopup(seq, "气象", "数据获取失败", "请重试", lng, lat);
                }
            }).start();
        }
    }

    @Override
    public void onBillboardClick(String billboardId) {

    }


    // ================= 气象图例：帧数据 =================
    private static final class WeatherFrame {
        final String time;
        final String imageUrl;
        WeatherFrame(String time, String imageUrl) {
            this.time = time;
            this.imageUrl = imageUrl;
        }
    }

    // ================= 气象图例：数据缓存 =================
    private static final class CacheEntry {
        final List<WeatherFrame> frames;
        final long savedAt;
        CacheEntry(List<WeatherFrame> frames, long savedAt) {
            this.frames = frames == null ? new java.util.ArrayList<>() : frames;
            this.savedAt = savedAt;
        }
        boolean isExpired() {
            // A savedAt of 0, as readFramesFromDisk gets when no timestamp was stored, counts as
            // expired.
            if (savedAt <= 0L) return true;
            return (System.currentTimeMillis() - savedAt) > FRAMES_CACHE_TTL_MS;
        }
    }

    // ================= 气象图例：定位按钮 =================
    private void locateAndShowPopup() {
        // Blocked in typhoon mode and for non-VIP users; the page's locateCurrentAndShowPopup then
        // does the locating.
        if (isShowTyphoon) return;
        if(!ensureVipOrPay()) return;
        if (webView == null) return;
        webView.evaluateJavascript("locateCurrentAndShowPopup();", null);
    }

    // ================= 气象图例：气象图层 =================
    private WeatherData currentWeatherData;
    /**
     * Set by setLegendForWeather; its unit is also used for popup values.
     */
    private WeatherLegend currentLegend;

    /**
     * Tile layers go to changeTileWeatherLayer. Other URLs take a range path with a yyyyMMddHH
     * start: end is set 24 h later and appended to the URL, the cache is checked in memory then on
     * disk, and on a miss result.urls from the response is parsed into frames.
     */
    private void changeWeatherLayer(final WeatherData weatherData) {
        // Set before any async work, so frames still in flight for an earlier layer fail
        // applyFrames' identity check.
        currentWeatherData = weatherData;
        if (weatherData != null && isTileWeatherLayerUrl(weatherData.getUrl())) {
            changeTileWeatherLayer(weatherData);
            return;
        }
        final String startTime = weatherData.getStarttime();
        // addHours returns "" unless the start is a 10-character yyyyMMddHH value.
        final String endTime = addHours(startTime, 24);
        final String url = ensureRangeUrl(weatherData.getUrl(), startTime);

        final String cacheKey = buildCacheKey(weatherData.getUrl(), startTime, endTime);
        CacheEntry memCache = framesCache.get(cacheKey);
        if (memCache != null && !memCache.isExpired()) {
            runOnUiThread(() -> applyFrames(weatherData, memCache.frames, startTime));
            return;
        }

        CacheEntry diskCache = readFramesFromDisk(cacheKey);
        if (diskCache != null && !diskCache.isExpired()) {
            // Promotes the disk entry into memory so the next switch skips the preferences read.
            framesCache.put(cacheKey, diskCache);
            runOnUiThread(() -> applyFrames(weatherData, diskCache.frames, startTime));
            return;
        }

        System.out.println("Weather url : " + url);

        NetworkUtils.getUrlContent(new NetworkUtils.UrlCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    JSONObject urls = root.getJSONObject("result").getJSONObject("urls");
                    // parseFrames sorts the frames by time key.
                    List<WeatherFrame> built = parseFrames(urls);

                    CacheEntry newCache = new CacheEntry(built, System.currentTimeMillis());
                    framesCache.put(cacheKey, newCache);
                    writeFramesToDisk(cacheKey, newCache);

                    runOnUiThread(() -> applyFrames(weatherData, built, startTime));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        }, url);
    }

    /**
     * Uses the same memory-then-disk-then-network order as changeWeatherLayer, with frames built
     * by parseTileWeatherFrames. Errors and failures apply an empty list, which hides the
     * timeline. The key is the layer code, the start hour and an empty end; since the start is
     * floored to 3-hour slots, a stored run list is looked up only within its own slot, although
     * entries stay valid for 12 hours.
     */
    private void changeTileWeatherLayer(final WeatherData weatherData) {
        final WeatherTileLayerConfig tileLayerConfig = WeatherTileLayerConfig.fromWeatherData(weatherData);
        if (tileLayerConfig == null || weatherData == null || weatherData.getUrl() == null) {
            // No usable config or URL applies an empty list, which hides the timeline and stops
            // playback.
            applyFrames(weatherData, new java.util.ArrayList<>(), "");
            return;
        }

        final String startTime = weatherData.getStarttime();
        final String normalizedStartTime = startTime == null || startTime.trim().isEmpty()
                ? buildWeatherStartTime(tileLayerConfig.frameStepHours)
                : startTime;
        // Written back so later applyFrames calls and saved copies see the same start.
        if (weatherData.getStarttime() == null || weatherData.getStarttime().trim().isEmpty()) {
            weatherData.setStarttime(normalizedStartTime);
        }

        final String cacheKey = buildCacheKey(weatherData.getUrl(), normalizedStartTime, "");
        CacheEntry memCache = framesCache.get(cacheKey);
        if (memCache != null && !memCache.isExpired()) {
            runOnUiThread(() -> applyFrames(weatherData, memCache.frames, weatherData.getStarttime()));
            return;
        }

        CacheEntry diskCache = readFramesFromDisk(cacheKey);
        if (diskCache != null && !diskCache.isExpired()) {
            framesCache.put(cacheKey, diskCache);
            runOnUiThread(() -> applyFrames(weatherData, diskCache.frames, weatherData.getStarttime()));
            return;
        }

        NetworkUtils.getUrlContent(new NetworkUtils.UrlCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    List<WeatherFrame> built = parseTileWeatherFrames(weatherData, tileLayerConfig, root);

                    CacheEntry newCache = new CacheEntry(built, System.currentTimeMillis());
                    framesCache.put(cacheKey, newCache);
                    writeFramesToDisk(cacheKey, newCache);

                    runOnUiThread(() -> applyFrames(weatherData, built, weatherData.getStarttime()));
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(() -> applyFrames(weatherData, new java.util.ArrayList<>(), weatherData.getStarttime()));
                }
            }

            @Override
            public void onFailure(String error) {
                runOnUiThread(() -> applyFrames(weatherData, new java.util.ArrayList<>(), weatherData.getStarttime()));
            }
        }, weatherData.getUrl());
    }

    /**
     * Must run on the UI thread, since it touches views; every caller posts it there with
     * runOnUiThread.
     */
    private void applyFrames(WeatherData weatherData, List<WeatherFrame> built, String startTime) {
        // Frames for a layer that is no longer the current one are ignored.
        if (weatherData != currentWeatherData) return;
        // A null list is replaced with an empty one so the checks below need no null test.
        this.frames = built == null ? new java.util.ArrayList<>() : built;
        // An empty list hides the timeline controls and stops playback.
        if (this.frames.isEmpty()) {
            cardWeatherTimeline.setVisibility(View.GONE);
            flTimeBubbleHost.setVisibility(View.GONE);
            if (ivWeatherLocate != null) {
                ivWeatherLocate.setVisibility(View.GONE);
            }
            stopPlay();
            return;
        }

        // Frames are stored even in typhoon mode, so updateTyphoonUiState can show the timeline
        // again when typhoon mode is turned off.
        if(!isShowTyphoon){
            cardWeatherTimeline.setVisibility(View.VISIBLE);
            flTimeBubbleHost.setVisibility(View.VISIBLE);
            if (ivWeatherLocate != null) {
                ivWeatherLocate.setVisibility(View.VISIBLE);
            }
            flTimeBubbleHost.bringToFront();
            showPlayHintIfNeeded();
        }else{
            cardWeatherTimeline.setVisibility(View.GONE);
            flTimeBubbleHost.setVisibility(View.GONE);
            if (ivWeatherLocate != null) {
                ivWeatherLocate.setVisibility(View.GONE);
            }
        }

        // Drops the frames before the latest one not after now. With frames at 00, 03, 06, 09, 12
        // and now 07:30 the index is 2 and the list becomes 06, 09, 12; with no past frame nothing
        // is dropped. The copy leaves the cached list unchanged.
        int indexToNow = findFloorFrameIndexToNow(this.frames);
        if (indexToNow > 0 && indexToNow < this.frames.size()) {
            this.frames = new java.util.ArrayList<>(this.frames.subList(indexToNow, this.frames.size()));
        }

        setLegendForWeather(weatherData);
        // Ticks are built for the trimmed count, so the ruler starts at the first kept frame.
        buildTimeTicks(this.frames.size());
        // Index 0 is the trimmed starting frame; fromUser false also schedules the delayed
        // re-sends.
        setFrameIndex(0, false);
    }

    /**
     * Joins the layer code (or "unknown") with the start and end times, using underscores.
     */
    private static String buildCacheKey(String url, String start, String end) {
        String meteCode = WeatherLegend.extractMeteCode(url);
        if (meteCode == null) meteCode = "unknown";
        return meteCode + "_" + (start == null ? "" : start) + "_" + (end == null ? "" : end);
    }

    /**
     * Reads the list and its timestamp from two keys in weather_frames_cache; items missing t or u
     * are skipped, and a missing timestamp yields an entry that is already expired.
     */
    private CacheEntry readFramesFromDisk(String cacheKey) {
        try {
            String tsKey = "frames_ts_" + cacheKey;
            String dataKey = "frames_" + cacheKey;
            long savedAt = getSharedPreferences("weather_frames_cache", MODE_PRIVATE).getLong(tsKey, 0L);
            String json = getSharedPreferences("weather_frames_cache", MODE_PRIVATE).getString(dataKey, null);
            if (json == null || json.trim().isEmpty()) return null;

            JSONArray arr = new JSONArray(json);
            java.util.List<WeatherFrame> out = new java.util.ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.optJSONObject(i);
                if (item == null) continue;
                String t = item.optString("t", "");
                String u = item.optString("u", "");
                if (t.isEmpty() || u.isEmpty()) continue;
                out.add(new WeatherFrame(t, u));
            }
            return new CacheEntry(out, savedAt);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Empty lists are not written, so a failed fetch cannot replace a good stored list; both keys
     * are saved in one apply.
     */
    private void writeFramesToDisk(String cacheKey, CacheEntry entry) {
        try {
            if (entry == null || entry.frames == null || entry.frames.isEmpty()) return;
            JSONArray arr = new JSONArray();
            for (WeatherFrame f : entry.frames) {
                if (f == null || f.time == null || f.imageUrl == null) continue;
                JSONObject o = new JSONObject();
                o.put("t", f.time);
                o.put("u", f.imageUrl);
                arr.put(o);
            }
            String dataKey = "frames_" + cacheKey;
            String tsKey = "frames_ts_" + cacheKey;
            getSharedPreferences("weather_frames_cache", MODE_PRIVATE)
                    .edit()
                    .putString(dataKey, arr.toString())
                    .putLong(tsKey, entry.savedAt)
                    .apply();
        } catch (Exception ignored) {
        }
    }

    private void loadWeatherLayer(String tileUrl, String time) {
        // Both arguments are quoted as JS string literals, so quotes or backslashes in URLs cannot
        // break the script.
        String js = "loadWeatherLayer(" + JSONObject.quote(tileUrl) + "," + JSONObject.quote(time == null ? "" : time) + ");";
        webView.evaluateJavascript(js, null);
    }

    private void loadWeatherWithoutWind(String tileUrl, String time) {
        String js = "loadWeatherWithoutWind(" + JSONObject.quote(tileUrl) + "," + JSONObject.quote(time == null ? "" : time) + ");";
        webView.evaluateJavascript(js, null);
    }

    /**
     * Reads wind_keys (default 1) on every dispatch: 0 sends the frame through loadWeatherLayer
     * and any other value through loadWeatherWithoutWind, so a change applies from the next frame
     * on.
     */
    private void dispatchWeatherFrame(WeatherFrame frame) {
        if (frame == null || webView == null) return;
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        int keys = prefs.getInt("wind_keys", 1);
        if (keys == 0) loadWeatherLayer(frame.imageUrl, frame.time);
        else loadWeatherWithoutWind(frame.imageUrl, frame.time);
    }

    /**
     * 按固定延迟重复下发当前帧；generation 或帧索引已变化时取消，避免与正常播放帧竞争。
     */
    private void scheduleInitialWeatherFrameRetries(final WeatherFrame frame, final int targetIndex) {
        if (frame == null || frame.imageUrl == null || frame.imageUrl.trim().isEmpty()) {
            return;
        }
        final int gen = weatherLoadGeneration;
        for (long delay : INITIAL_WEATHER_RETRY_DELAYS_MS) {
            playbackHandler.postDelayed(() -> {
                if (webView == null) return;
                if (gen != weatherLoadGeneration) return;
                if (currentFrameIndex != targetIndex) return;
                dispatchWeatherFrame(frame);
            }, delay);
        }
    }

    private void addWindLayer() {
        String js = "addWindLayer();";
        webView.evaluateJavascript(js, null);
    }

    /**
     * The sign code is quoted as a JS string literal.
     */
    private void addTyphoonSeason(String signCode) {
        String js = "addTyphoonSeason(" + JSONObject.quote(signCode) + ");";
        webView.evaluateJavascript(js, null);
    }

    private void removeTyphoonLayers() {
        webView.evaluateJavascript("removeTyphoonLayers();", null);
    }

    /**
     * Passes the tokens in the order received, each quoted as a JS string literal.
     */
    private void addGeovisLayer(String token,String token2) {
        String js = "addGeovisLayer(" + JSONObject.quote(token) + "," + JSONObject.quote(token2) + ");";
        webView.evaluateJavascript(js, null);
    }

    private void removeWindLayer() {
        String js = "removeWindLayer();";
        webView.evaluateJavascript(js, null);
    }

    private void removeWeatherLayer() {
        String js = "removeWeatherLayer();";
        webView.evaluateJavascript(js, null);
    }

    private void setMapZoom() {
        // Invoked by sendDistanceToAndroid just before it opens the membership screen.
        String js = "setMapZoom();";
        webView.evaluateJavascript(js, null);
    }

    /**
     * 台风开启时收起/恢复播放区等插件相关 UI
     */
    private void updateTyphoonUiState(boolean typhoonOn) {
        // Turning the typhoon layer on stops playback, hides the timeline controls and disables
        // page popups. Turning it off re-enables popups and shows the timeline controls and locate
        // button only when frames exist.
        if (typhoonOn) {
            stopPlay();
            if (cardWeatherTimeline != null) {
                cardWeatherTimeline.setVisibility(View.GONE);
            }
            if (flTimeBubbleHost != null) {
                flTimeBubbleHost.setVisibility(View.GONE);
            }
            if (ivWeatherLocate != null) {
                ivWeatherLocate.setVisibility(View.GONE);
            }
            // 台风生效时，禁用气象图层的长按弹窗测量
            if (webView != null) {
                webView.evaluateJavascript("setWeatherPopupEnabled(false);", null);
            }
            return;
        }
        // After typhoon mode ends, the controls' visibility follows whether the current layer has
        // frames.
        boolean hasFrames = frames != null && !frames.isEmpty();
        if (cardWeatherTimeline != null) {
            cardWeatherTimeline.setVisibility(hasFrames ? View.VISIBLE : View.GONE);
        }
        if (flTimeBubbleHost != null) {
            flTimeBubbleHost.setVisibility(hasFrames ? View.VISIBLE : View.GONE);
        }
        if (ivWeatherLocate != null) {
            ivWeatherLocate.setVisibility(hasFrames ? View.VISIBLE : View.GONE);
        }
        if (flTimeBubbleHost != null && hasFrames) {
            flTimeBubbleHost.bringToFront();
        }
        // 关闭台风后，恢复气象图层的长按弹窗测量
        if (webView != null) {
            webView.evaluateJavascript("setWeatherPopupEnabled(true);", null);
        }
    }

    /**
     * 台风/气象等插件功能入口：非 VIP 则跳转 VIP 页。
     * 用 isToPay 限制快速重复拉起，onResume 时重置为 true。
     *
     * @return true=允许继续执行；false=非 VIP，调用方应 return
     */
    private boolean ensureVipOrPay() {
        try {
            // An exception while reading the user info is treated as non-VIP.
            if (spm != null && spm.getUserInfo() != null && spm.getUserInfo().isVip()) {
                return true;
            }
        } catch (Exception ignored) { }
        // The gate is shared with sendDistanceToAndroid, so whichever fires first uses the one
        // launch allowed per resume.
        if (isToPay) {
            isToPay = false;
            try {
                Intent intent = new Intent(this, Membership2Activity.class);
                intent.putExtra("showindex", 4);
                startActivity(intent);
            } catch (Exception ignored) { }
        }
        return false;
    }

    // ================= 气象图例：生命周期（暂停播放） =================
    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the gate, including after returning from the membership screen.
        isToPay = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the playback loop while the screen is not in the foreground.
        stopPlay();
    }

    // ================= 气象图例：播放逻辑 =================
    private final Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying) return;
            if (frames == null || frames.isEmpty()) return;

            int next = currentFrameIndex + 1;
            if (next >= frames.size()) next = 0;
            setFrameIndex(next, false);
            playbackHandler.postDelayed(this, WEATHER_PLAYBACK_INTERVAL_MS);
        }
    };

    private void togglePlay() {
        // 台风开启时不可播放
        if (isShowTyphoon) return;
        // 非 VIP 不可播放，引导到 VIP 页
        if(!ensureVipOrPay()) return;
        // Calls start or stop based on isPlaying, so the icon and the loop stay in step.
        if (isPlaying) stopPlay();
        else startPlay();
    }

    private void startPlay() {
        if (frames == null || frames.isEmpty()) return;
        isPlaying = true;
        ivPlayPause.setImageResource(R.drawable.ic_pause);
        // Removing the callbacks before posting keeps at most one loop running; post rather than
        // postDelayed makes pressing play advance a frame at once.
        playbackHandler.removeCallbacks(playbackRunnable);
        playbackHandler.post(playbackRunnable);
    }

    private void stopPlay() {
        isPlaying = false;
        if (ivPlayPause != null) {
            ivPlayPause.setImageResource(R.drawable.ic_play);
        }
        // Cancels only the loop; pending re-sends stop themselves through their generation check.
        playbackHandler.removeCallbacks(playbackRunnable);
    }

    /**
     * Clamps the index, bumps the generation, updates the time label and indicator, and sends the
     * frame to the page. Only non-user changes (playback and initial apply) get delayed re-sends;
     * user changes also stop playback.
     */
    private void setFrameIndex(int index, boolean fromUser) {
        if (frames == null || frames.isEmpty()) return;
        if (index < 0) index = 0;
        if (index >= frames.size()) index = frames.size() - 1;

        currentFrameIndex = index;
        // Bumped before scheduling, so re-sends from the previous frame see a changed generation
        // and do nothing.
        weatherLoadGeneration++;

        WeatherFrame f = frames.get(index);
        if (tvWeatherTime != null) {
            tvWeatherTime.setText(formatDisplayTime(f.time));
        }
        updateTimeIndicatorPosition(index);
        dispatchWeatherFrame(f);
        if (!fromUser) {
            scheduleInitialWeatherFrameRetries(f, index);
        }
        // Warms the next frame whatever the source of the change, so playback and scrubbing both
        // benefit.
        preloadNextFrame();

        if (fromUser) {
            stopPlay();
        }
    }

    /**
     * For plain image URLs, has the page load the next frame into an Image so it is cached before
     * it is shown; tile templates with {z}/{x}/{y} placeholders are not a single image and are
     * skipped.
     */
    private void preloadNextFrame() {
        if (webView == null || frames == null || frames.size() < 2) return;
        int next = currentFrameIndex + 1;
        if (next >= frames.size()) next = 0;
        WeatherFrame nextFrame = frames.get(next);
        if (nextFrame == null || nextFrame.imageUrl == null || nextFrame.imageUrl.trim().isEmpty()
                || isTileWeatherLayerUrl(nextFrame.imageUrl)) {
            return;
        }
        // Wrapped in a self-invoking function with try/catch so a failure stays inside the page.
        String script = "(function(){try{var i=new Image();i.decoding='async';i.src="
                + JSONObject.quote(nextFrame.imageUrl) + ";}catch(e){}})();";
        webView.evaluateJavascript(script, null);
    }

    /**
     * Adds one equal-weight cell per frame with a tick at its bottom centre. Every 3rd tick is
     * taller for up to 12 frames, and every 6th above that: 8 frames give tall ticks at 0, 3 and
     * 6, and 20 frames at 0, 6, 12 and 18. One frame or fewer hides the bubble and stem.
     */
    private void buildTimeTicks(int frameCount) {
        if (llTimeTicks == null) return;
        llTimeTicks.removeAllViews();

        if (frameCount <= 1) {
            llTimeBubble.setVisibility(View.GONE);
            if (vTimeStem != null) vTimeStem.setVisibility(View.GONE);
            return;
        }

        llTimeBubble.setVisibility(View.VISIBLE);
        if (vTimeStem != null) vTimeStem.setVisibility(View.VISIBLE);

        int tickW = (int) dpPx(2);
        int tickH = (int) dpPx(8);
        int tickHMajor = (int) dpPx(14);
        int majorEvery = frameCount <= 12 ? 3 : 6;

        for (int i = 0; i < frameCount; i++) {
            FrameLayout cell = new FrameLayout(this);
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            cell.setLayoutParams(clp);

            android.view.View tick = new android.view.View(this);
            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(tickW, (i % majorEvery == 0) ? tickHMajor : tickH);
            tlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            tick.setLayoutParams(tlp);
            tick.setBackgroundColor(Color.WHITE);

            cell.addView(tick);
            llTimeTicks.addView(cell);
        }

        // Posted so the ruler has laid out the new cells before the indicator is placed.
        flTimeRuler.post(() -> updateTimeIndicatorPosition(currentFrameIndex));
    }

    /**
     * Splits the padded width into equal slots. For width 400, padding 20 on each side and 8
     * frames, the slot is 45, so x = 130 gives floor(110 / 45) = 2, and an x past the right edge
     * is clamped and ends at index 7.
     */
    private int xToFrameIndex(float x) {
        if (flTimeRuler == null || frames == null || frames.size() <= 1) return 0;
        int w = flTimeRuler.getWidth();
        int pl = flTimeRuler.getPaddingLeft();
        int pr = flTimeRuler.getPaddingRight();
        int count = frames.size();

        float usable = Math.max(1f, w - pl - pr);
        float clamped = Math.max(pl, Math.min(x, w - pr));
        float slotW = Math.max(1f, usable / Math.max(1, count));
        int idx = (int) Math.floor((clamped - pl) / slotW);
        if (idx < 0) idx = 0;
        if (idx >= count) idx = count - 1;
        return idx;
    }

    /**
     * Places the bubble and stem at 0.46 of the frame's slot; with padding 20, slot 45 and index
     * 2, cx = 20 + 2.46 × 45 = 130.7. Screen positions convert this into host coordinates.
     */
    private void updateTimeIndicatorPosition(int index) {
        if (flTimeRuler == null || frames == null || frames.size() <= 1) return;
        if (vTimeStem == null || llTimeBubble == null || flTimeBubbleHost == null || llTimeTicks == null) return;

        int w = flTimeRuler.getWidth();
        int pl = flTimeRuler.getPaddingLeft();
        int pr = flTimeRuler.getPaddingRight();
        int count = frames.size();

        float usable = Math.max(1f, w - pl - pr);
        float slotW = usable / Math.max(1, count);
        float cx = pl + (index + 0.46f) * slotW;

        int[] rulerLoc = new int[2];
        int[] hostLoc = new int[2];
        int[] ticksLoc = new int[2];
        flTimeRuler.getLocationOnScreen(rulerLoc);
        flTimeBubbleHost.getLocationOnScreen(hostLoc);
        llTimeTicks.getLocationOnScreen(ticksLoc);

        float centerX = rulerLoc[0] + cx;
        llTimeBubble.setTranslationX(centerX - hostLoc[0] - (llTimeBubble.getWidth() / 2f));
        vTimeStem.setTranslationX(centerX - hostLoc[0] - (vTimeStem.getWidth() / 2f));

        // The stem runs from 2 dp below the bubble to the bottom of the ticks; a negative height
        // is clamped to 0.
        float stemBottom = (ticksLoc[1] + llTimeTicks.getHeight());
        float stemTop = hostLoc[1] + llTimeBubble.getHeight() + dpPx(2);
        float stemH = stemBottom - stemTop;
        if (stemH < 0) stemH = 0;
        ViewGroup.LayoutParams lp = vTimeStem.getLayoutParams();
        // Layout params are reset only when the height actually changes, avoiding a relayout on
        // every frame.
        if (lp != null && lp.height != (int) stemH) {
            lp.height = (int) stemH;
            vTimeStem.setLayoutParams(lp);
        }
        vTimeStem.setTranslationY(stemTop - hostLoc[1]);
    }

    private static int findFrameIndex(List<WeatherFrame> frames, String time) {
        if (frames == null || frames.isEmpty() || time == null) return 0;
        for (int i = 0; i < frames.size(); i++) {
            if (time.equals(frames.get(i).time)) return i;
        }
        return 0;
    }

    /**
     * 找到距离“当前时间”最近且不超过当前时间的帧索引，作为播放起点。
     */
    private static int findFloorFrameIndexToNow(List<WeatherFrame> frames) {
        if (frames == null || frames.isEmpty()) return 0;
        long now = System.currentTimeMillis();
        int bestIndex = -1;
        long bestTime = Long.MIN_VALUE;
        for (int i = 0; i < frames.size(); i++) {
            WeatherFrame frame = frames.get(i);
            long t = parseWeatherTimeMillis(frame == null ? null : frame.time);
            if (t <= 0L) continue;
            // >= lets a later frame win ties, and unparsable times are skipped; when no frame is
            // at or before now, 0 is returned.
            if (t <= now && t >= bestTime) {
                bestTime = t;
                bestIndex = i;
            }
        }
        return bestIndex >= 0 ? bestIndex : 0;
    }

    /**
     * Each key of urls is a time key and its array's first URL becomes the frame; entries with no
     * URL are skipped. Frames are sorted by plain string comparison, which gives time order for
     * fixed-width keys such as yyyyMMddHH, and null times sort first.
     */
    private static List<WeatherFrame> parseFrames(JSONObject urls) {
        List<WeatherFrame> out = new java.util.ArrayList<>();
        if (urls == null) return out;
        java.util.Iterator<String> it = urls.keys();
        while (it.hasNext()) {
            String t = it.next();
            JSONArray arr = urls.optJSONArray(t);
            if (arr == null || arr.length() == 0) continue;
            String url = arr.optString(0, "");
            if (url == null || url.trim().isEmpty()) continue;
            out.add(new WeatherFrame(t, url));
        }

        Collections.sort(out, new Comparator<WeatherFrame>() {
            @Override
            public int compare(WeatherFrame a, WeatherFrame b) {
                if (a == null || a.time == null) return -1;
                if (b == null || b.time == null) return 1;
                return a.time.compareTo(b.time);
            }
        });
        return out;
    }

    /**
     * Expects {run, leads: {leadKey: {status, layers, valid_at}}} and keeps the leads whose status
     * is "ready" (in any case), whose layers include the layer key, and that have a valid_at. Each
     * becomes a frame at valid_at with a tile template. Frames are sorted by parsed time, so
     * unparsable times (-1) come first.
     */
    private static List<WeatherFrame> parseTileWeatherFrames(WeatherData weatherData,
                                                             WeatherTileLayerConfig tileLayerConfig,
                                                             JSONObject result) {
        List<WeatherFrame> out = new java.util.ArrayList<>();
        if (weatherData == null || tileLayerConfig == null || result == null) {
            return out;
        }
        String runKey = result.optString("run", "");
        JSONObject leads = result.optJSONObject("leads");
        if (runKey == null || runKey.trim().isEmpty() || leads == null) {
            return out;
        }

        java.util.Iterator<String> it = leads.keys();
        while (it.hasNext()) {
            String leadKey = it.next();
            JSONObject leadObj = leads.optJSONObject(leadKey);
            if (leadObj == null) {
                continue;
            }
            if (!"ready".equalsIgnoreCase(leadObj.optString("status", ""))) {
                continue;
            }
            if (!containsString(leadObj.optJSONArray("layers"), tileLayerConfig.layerKey)) {
                continue;
            }
            String validAt = leadObj.optString("valid_at", "");
            if (validAt == null || validAt.trim().isEmpty()) {
                continue;
            }
            out.add(new WeatherFrame(validAt, buildTileFrameUrl(tileLayerConfig.layerKey, runKey, leadKey)));
        }

        Collections.sort(out, new Comparator<WeatherFrame>() {
            @Override
            public int compare(WeatherFrame a, WeatherFrame b) {
                long timeA = parseWeatherTimeMillis(a == null ? null : a.time);
                long timeB = parseWeatherTimeMillis(b == null ? null : b.time);
                return Long.compare(timeA, timeB);
            }
        });
        return out;
    }

    /**
     * For layer humidity, run R and lead L this gives base + "humidity/R/L/{z}/{x}/{y}.png"; any
     * blank part yields "".
     */
    private static String buildTileFrameUrl(String layerKey, String runKey, String leadKey) {
        if (layerKey == null || layerKey.trim().isEmpty()
                || runKey == null || runKey.trim().isEmpty()
                || leadKey == null || leadKey.trim().isEmpty()) {
            return "";
        }
        return WEATHER_TILES_BASE_URL + layerKey + "/" + runKey + "/" + leadKey + "/{z}/{x}/{y}.png";
    }

    /**
     * Compares case-insensitively; the target is trimmed but the array entries are not.
     */
    private static boolean containsString(JSONArray array, String target) {
        if (array == null || target == null || target.trim().isEmpty()) {
            return false;
        }
        String normalizedTarget = target.trim();
        for (int i = 0; i < array.length(); i++) {
            if (normalizedTarget.equalsIgnoreCase(array.optString(i, ""))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Trims the URL and turns null or blank into "".
     */
    private static String normalizeTileWeatherUrl(String url) {
        return url == null || url.trim().isEmpty() ? "" : url.trim();
    }

    private static boolean isTileWeatherRunUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        return normalizeTileWeatherUrl(url).startsWith(WEATHER_RUNS_CURRENT_URL);
    }

    private static boolean isTileWeatherTileUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        return normalizeTileWeatherUrl(url).startsWith(WEATHER_TILES_BASE_URL);
    }

    /**
     * True for both the run-list URL and the per-frame tile templates.
     */
    private static boolean isTileWeatherLayerUrl(String url) {
        return isTileWeatherRunUrl(url) || isTileWeatherTileUrl(url);
    }

    /**
     * Floors the current UTC hour to the step, so at 14:37 UTC with step 3 the hour becomes 12 and
     * the result ends in T12:00Z; a step of 1 or less keeps the current hour.
     */
    private static String buildWeatherStartTime(int frameStepHours) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (frameStepHours > 1) {
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            cal.set(Calendar.HOUR_OF_DAY, hour - (hour % frameStepHours));
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:00'Z'", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return fmt.format(cal.getTime());
    }

    /**
     * Appends &end= 24 h after the start unless the URL already has an end parameter; an
     * unparsable start leaves the URL unchanged.
     */
    private static String ensureRangeUrl(String url, String start) {
        if (url == null) return "";
        if (url.contains("&end=") || url.contains("?end=")) return url;
        String end = addHours(start, 24);
        if (end == null || end.isEmpty()) return url;
        return url + "&end=" + end;
    }

    /**
     * Parses and formats in the device's default zone, so the offset cancels out; Calendar handles
     * rollover, so 23 h plus 24 gives 23 h on the next day.
     */
    private static String addHours(String start, int hours) {
        if (start == null || start.length() != 10) return "";
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHH", Locale.US);
            Date d = fmt.parse(start);
            if (d == null) return "";
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            c.add(Calendar.HOUR_OF_DAY, hours);
            return fmt.format(c.getTime());
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Parses as UTC (or the key's own offset) and formats in the device zone with minutes fixed at
     * 00, so 12:00 UTC shows as 20:00 on a UTC+8 device.
     */
    private static String formatDisplayTime(String start) {
        Date d = parseWeatherDate(start);
        if (d == null) return "";
        SimpleDateFormat out = new SimpleDateFormat("M月d日 HH:00", Locale.CHINA);
        return out.format(d);
    }

    /**
     * 按当前气象图层刷新图例：单位、刻度文字与渐变色条
     */
    private void setLegendForWeather(WeatherData weatherData) {
        // The legend is stored even when null, which makes popups fall back to an empty unit.
        WeatherLegend legend = WeatherLegend.fromWeatherData(weatherData);
        currentLegend = legend;
        if (legend == null) {
            tvWeatherUnit.setText("");
            llWeatherLegendLabels.removeAllViews();
            viewWeatherLegend.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        tvWeatherUnit.setText(legend.unit == null ? "" : legend.unit);
        llWeatherLegendLabels.removeAllViews();
        for (String label : legend.labels) {
            TextView labelView = new TextView(this);
            labelView.setText(label);
            labelView.setTextColor(Color.WHITE);
            labelView.setTextSize(12f);
            // Equal weights spread the labels evenly under the colour bar.
            labelView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            labelView.setSingleLine();
            llWeatherLegendLabels.addView(labelView);
        }
        int[] colors = legend.colors;
        // A GradientDrawable needs at least two colours; otherwise the bar is made transparent.
        if (colors != null && colors.length >= 2) {
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            gradient.setCornerRadius(dp(6));
            viewWeatherLegend.setBackground(gradient);
            return;
        }
        viewWeatherLegend.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Unit text, evenly spaced scale labels and gradient colours for one layer's colour bar.
     */
    private static final class WeatherLegend {
        final String unit;
        final java.util.List<String> labels;
        final int[] colors;

        private WeatherLegend(String unit, java.util.List<String> labels, int[] colors) {
            this.unit = unit;
            this.labels = labels;
            this.colors = colors;
        }

        /**
         * Tests the layer code by substring in a fixed order, so convective_precipitation is
         * checked before precipitation and gets mm/h instead of mm. A blank or unmatched code
         * gives an empty unit and no labels, with the same gradient.
         */
        static WeatherLegend fromWeatherData(WeatherData weatherData) {
            String meteCode = extractMeteCode(weatherData == null ? null : weatherData.getUrl());
            if (meteCode == null) meteCode = "";

            // 所有图层统一使用一组“气象风格”渐变
            int[] colors = new int[]{
                    Color.parseColor("#6A00FF"),
                    Color.parseColor("#B000FF"),
                    Color.parseColor("#00B0FF"),
                    Color.parseColor("#00FFB0"),
                    Color.parseColor("#B0FF00"),
                    Color.parseColor("#FFB000"),
                    Color.parseColor("#FF0000")
            };

            if (meteCode.contains("temperature") || meteCode.contains("tmp")) {
                return new WeatherLegend("℃", labelsOf("-50", "-40", "-30", "-20", "-15", "-5", "0", "5", "15", "25", "35", "45", "50"), colors);
            }
            if (meteCode.contains("wind") || meteCode.contains("gust")) {
                return new WeatherLegend("m/s", labelsOf("0", "5", "10", "15", "20", "25", "30"), colors);
            }
            if (meteCode.contains("humidity") || meteCode.contains("cloud_cover")) {
                return new WeatherLegend("%", labelsOf("0", "20", "40", "60", "80", "100"), colors);
            }
            if (meteCode.contains("convective_precipitation")) {
                return new WeatherLegend("mm/h", labelsOf("0", "5", "10", "20", "30", "40", "50"), colors);
            }
            if (meteCode.contains("precipitation") || meteCode.contains("snowfall")) {
                return new WeatherLegend("mm", labelsOf("0", "5", "10", "20", "30", "40", "50"), colors);
            }
            if (meteCode.contains("snow_depth")) {
                return new WeatherLegend("cm", labelsOf("0", "10", "30", "50", "100", "200", "300"), colors);
            }
            if (meteCode.contains("pressure")) {
                return new WeatherLegend("hPa", labelsOf("900", "950", "1000", "1050", "1100"), colors);
            }
            if (meteCode.contains("visibility")) {
                return new WeatherLegend("km", labelsOf("0", "2", "4", "6", "8", "10"), colors);
            }
            if (meteCode.contains("wind_wave") || meteCode.contains("wave") || meteCode.contains("swell")) {
                return new WeatherLegend("m", labelsOf("0", "1", "2", "3", "5", "7", "10"), colors);
            }
            return new WeatherLegend("", labelsOf(), colors);
        }

        /**
         * A null varargs array gives an empty list.
         */
        private static java.util.List<String> labelsOf(String... items) {
            java.util.ArrayList<String> out = new java.util.ArrayList<>();
            if (items != null) {
                java.util.Collections.addAll(out, items);
            }
            return out;
        }

        /**
         * Reads the code from three URL forms: the runs URL's layer parameter (?layer=gust gives
         * "gust"), the segment after /tiles/ (base + "wave/R/L/..." gives "wave"), or the segment
         * after /gfs/ (".../gfs/tmp/..." gives "tmp"). With no slash after /gfs/, the rest of the
         * URL is returned.
         */
        private static String extractMeteCode(String url) {
            if (url == null) return null;
            if (isTileWeatherRunUrl(url)) {
                Uri uri = Uri.parse(normalizeTileWeatherUrl(url));
                // Returns null when the layer parameter is absent.
                return uri.getQueryParameter("layer");
            }
            if (isTileWeatherTileUrl(url)) {
                Uri uri = Uri.parse(normalizeTileWeatherUrl(url));
                String path = uri.getPath();
                if (path != null) {
                    int tilesIndex = path.indexOf("/tiles/");
                    if (tilesIndex >= 0) {
                        String tail = path.substring(tilesIndex + "/tiles/".length());
                        int slashIndex = tail.indexOf('/');
                        // A tile path with no slash after the layer falls through to the /gfs/
                        // check.
                        if (slashIndex > 0) {
                            return tail.substring(0, slashIndex);
                        }
                    }
                }
            }
            int idx = url.indexOf("/gfs/");
            if (idx < 0) return null;
            String tail = url.substring(idx + "/gfs/".length());
            int slash = tail.indexOf('/');
            if (slash < 0) return tail;
            return tail.substring(0, slash);
        }
    }

    private float dp(int dp) {
        // Converts dp to pixels using the display density.
        return dp * getResources().getDisplayMetrics().density;
    }

    private float dpPx(int dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /** 与 dpPx 一致，对齐到整数像素便于布局 */
    private int dpPxInt(int dp) {
        // Rounds to whole pixels: 4 dp at density 2.75 gives 11.
        return Math.round(dpPx(dp));
    }
}
