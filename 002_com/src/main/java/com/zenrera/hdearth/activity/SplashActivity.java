/*
 * Runs the app's launch screen. On first launch it gets privacy consent; then it asks the server
 * whether the review flag is on, loads ad settings, registers a tourist account and fetches the
 * user profile. From there it sends the user to the main screen, the intro screen or a full-screen
 * splash ad. Control moves through chained network callbacks: the version-info response starts the
 * config requests and the tourist login, the login response stores the token and attribution flag
 * in SharedPreferencesManager, and the profile response picks the destination. The stored token,
 * the attribution flag, the global review flag and the fields adCount and isAdShow are shared
 * across these callbacks, so each later step reads whatever earlier responses have saved.
 */
package com.zenrera.hdearth.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seldenix.ssp.ad.api.SAAllianceAd;
import com.seldenix.ssp.ad.api.SAAllianceAdParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.splash.SASplashAd;
import com.seldenix.ssp.ad.api.splash.SASplashAdInteractionListener;
import com.seldenix.ssp.ad.api.splash.SASplashAdLoadListener;
import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adconfig.AdEventReporter;
import com.zenrera.hdearth.adconfig.GMAdManagerHolder;
import com.zenrera.hdearth.adconfig.TTAdManagerHolder;
import com.zenrera.hdearth.entity.AdConfigData;
import com.zenrera.hdearth.entity.AdConfigData2;
import com.zenrera.hdearth.entity.AdPopData;
import com.zenrera.hdearth.entity.AdSplashData;
import com.zenrera.hdearth.entity.UserData;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.NetworkUtils;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.alink.IALinkListener;
import com.bytedance.applog.attribution.AttributionHelper;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything here is driven by asynchronous callbacks, so most fields are written by one callback
 * and read by another. The order in which responses arrive therefore decides which values a later
 * step sees.
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = "SplashActivity";
    // 开屏广告加载超时时间
    private static final int AD_TIME_OUT = 3500;
    private static final int SPLASH_TIME_OUT = 2000;
    /**
     * Used twice with different meanings. In mRunnable it is the attempt limit of five. In
     * startLoadIsAttribution it is the count at which the retry delay switches from SHORT_DELAY to
     * LONG_DELAY. With the default ad_request_num of 5, that delay switch is never reached.
     */
    private static final int CHANGE_COUNT = 5;
    private static final long SHORT_DELAY = 1000; // 短延迟 1 秒
    private static final long LONG_DELAY = 4000; // 长延迟 4 秒
    /**
     * In-memory copy of the attribution result. It is written by the login, isAttribution and
     * attribution-poll responses. Routing decisions read the persisted copy from spm instead.
     */
    private boolean isAttribution;
    /**
     * Read once in onCreate and not changed afterwards. On the launch where the user first agrees
     * it stays false. That launch therefore routes to the main or intro screen instead of a splash
     * ad, and the attribution observer starts polling from onRemoteIdGet rather than onIdLoaded.
     */
    private boolean isPrivacy;
    private FrameLayout mSplashContainer;
    private WeakReference<Context> contextRef;
    /**
     * Holds an ad that has loaded but has not been shown yet. When onSplashAdShow fires, the ad
     * moves to mShownSplashAd, so onDestroy can release whichever one is still held.
     */
    private CSJSplashAd mCsjSplashAd;
    private CSJSplashAd mShownSplashAd;
    private TTAdNative mTTAdNative;
    private TTAdNative adNativeLoader;
    private AdSlot adSlot;
    private SharedPreferencesManager spm;
    public String androidId = "";
    public String oaid = "";
    public String imei = "";
    public String channel = "";
    public String ip = "";
    public String version = "";
    public String bd_did = "";
    /**
     * Counts splash-ad load outcomes, both successes and failures, across the first request and
     * its one retry. Reaching 2 is the signal that no further ad will be requested.
     */
    private int adCount = 0;
    /**
     * isRequest, isGotoActivity, isLoading, listener fields and mTTAdNative are declared here but
     * not read by the shown methods.
     */
    private boolean isRequest = true;
    private boolean isGotoActivity = true;
    private boolean isLoading = false;
    private AdConfigData2 adConfig;
    private List<AdConfigData2> listAdConfig;
    private Handler mHandler = new Handler();
    /**
     * Shared by mRunnable and startLoadIsAttribution, together with isResultSatisfied. If both
     * pollers run, each one's progress counts toward the other's limit.
     */
    private int count = 0;
    private boolean isResultSatisfied = false;
    private boolean isComplete = false;
    /**
     * Upper bound for startLoadIsAttribution. The default of 5 is overwritten by ad_request_num
     * from the ad-config response once that has been parsed.
     */
    private int ad_request_num = 5;
    /**
     * Set while a splash ad is on screen. The failure handlers check it so that a late failed
     * retry does not navigate away from an ad that is still showing.
     */
    private boolean isAdShow = false;

    private AccountAuthParams mAuthParam;
    private AccountAuthService mAuthManager;

    private TTAdNative.CSJSplashAdListener mCSJSplashAdListener;
    private CSJSplashAd.SplashAdListener mCSJSplashInteractionListener;

    // 轮询归因结果，结束后注册游客账户
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // loadIsAttribution only starts a request, so the isAttribution checked next reflects
            // an earlier response, not this one.
            loadIsAttribution();
            if (isAttribution) {
                isResultSatisfied = true;
            }
            // Schedule when run: after counts 1, 2 and 3 it waits 2 s, and after count 4 it waits
            // 4 s. At count 5, or as soon as attribution is true, it stops and logs in. That is at
            // most five runs over about 10 s.
            count++;
            if (count < CHANGE_COUNT && !isResultSatisfied) {
                System.out.println("mRunnable : count " + count);
                if (count == 4) {
                    mHandler.postDelayed(this, LONG_DELAY);
                } else {
                    mHandler.postDelayed(this, 2000L);
                }
            } else {
                System.out.println("mRunnable over");
                mHandler.removeCallbacks(this);
                isComplete = true;
                // The tourist login happens only once polling has ended. The login request then
                // carries whatever attribution state and identifiers are present at that moment.
                touristLogin();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before the layout is set, so the splash content is laid out under the hidden
        // navigation bar.
        hideBottomUIMenu();
        setContentView(R.layout.activity_splash);
        contextRef = new WeakReference<>(this);
        mSplashContainer = (FrameLayout) findViewById(R.id.fl_container);

        // 实例化SharedPreferencesManager
        spm = new SharedPreferencesManager(this);

        // These four cached ad-data entries are cleared on every launch, so screens that read them
        // start from empty for this session.
        spm.clearCountryAdDataKey();
        spm.clearGeographyAdDataKey();
        spm.clearVRScenicAdDataKey();
        spm.clearVideoAdDataKey();

        // 读取隐私状态
        SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        // Written as true only by the agree button in the privacy dialog. Until then every launch
        // shows the dialog instead of starting the SDKs.
        isPrivacy = prefs.getBoolean("privacy_shown", false);
        if (isPrivacy) {
            // 已经同意隐私政策，初始化 SDK
            loadInitSDK();
        } else {
            // 第一次启动，显示隐私政策弹窗
            showPrivacyPolicyDialog();
        }
    }

    private void loadInitSDK() {
        // Registers the device-identifier helper with the application. initOAID calls
        // DeviceIdentifier.getOAID later, so this has to run before it.
        DeviceIdentifier.register(getApplication());
        loadVersionInfo();
    }

    /**
     * Review-mode path. On a background thread it looks up the public IP, keeps it in the ip field
     * and reports it to the server. On failure it only prints, and ip stays empty.
     */
    private void auditMode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkUtils.getPublicIP(new NetworkUtils.IPCallback() {
                    @Override
                    public void onSuccess(String ip) {
                        getIp(ip);
                        // 把 IP 存储起来
                        updateDeviceIp(ip);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        System.out.println("IP get error ： " + errorMessage);
                    }
                });
            }
        }).start();
    }

    /**
     * Normal-mode path. It looks up the public IP the same way, then asks the server for this
     * device's status. That response can switch the global review flag back on.
     */
    private void nonAuditMode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkUtils.getPublicIP(new NetworkUtils.IPCallback() {
                    @Override
                    public void onSuccess(String ip) {
                        getIp(ip);
                        // 查询当前 IP 设备状态
                        getDeviceIpStatus(ip);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        System.out.println("IP get error ： " + errorMessage);
                    }
                });
            }
        }).start();
    }

    // 获取是否是审核模式
    private void loadVersionInfo() {
        // The only assignment of androidId. Every later request that sends an androidId, and the
        // OAID fallback in initOAID, uses this value.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // 创建 JSON 对象
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("androidId", androidId);
            jsonObject.put("channel", ToolUtils.getChannel(this));
            jsonObject.put("version", ToolUtils.getVersionName(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiManager.ApiCallback callback = new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // A type of "0" turns review mode off; any other value turns it on. If data or
                    // type is missing, the exception is caught and none of the following steps
                    // run, so the screen stays as it is.
                    String adStatus = dataObject.getString("type");
                    // Both ad-config requests start here before the mode branch and run alongside
                    // the tourist login. Nothing orders their responses against the login or
                    // profile responses.
                    initAdConfig();
                    if (adStatus.equals("0")) {
                        GlobalConstants.EXAMINE_STATUS = false;
                        initUMeng();
                        nonAuditMode();
                    } else {
                        GlobalConstants.EXAMINE_STATUS = true;
                        auditMode();
                    }
                    // The tourist login starts right after the IP lookup thread is launched.
                    // registerTourist sends ip as whatever value it holds at that moment, which is
                    // empty if the lookup has not finished.
                    initAdSdk();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure it only shows a toast. There is no retry and no navigation, so the
                // user stays on the splash screen.
                ToolUtils.showTipInCenter(getApplicationContext(), "数据加载失败，请检查是否连接网络！");
            }
        };
        ApiManager.makeApiCall(null, "/versionInfo/getVersionInfo", "POST", null,
                RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()), callback);
    }

    // 更新设备Ip
    private void updateDeviceIp(String ip) {
        // 创建 JSON 对象
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("androidId", androidId);
            jsonObject.put("ip", ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiManager.ApiCallback callback = new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(Throwable t) {
            }
        };
        // Fire-and-forget report: both callbacks are empty, so the outcome does not affect launch.
        ApiManager.makeApiCall2(null, "/publicService/blackList/updateDeviceIp", "POST", null, RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()), callback);
    }

    // 获取当前ip设备是否被拉黑
    private void getDeviceIpStatus(String ip) {
        // 添加参数
        Map<String, Object> params = new HashMap<>();
        params.put("androidId", androidId);
        params.put("ip", ip);
        ApiManager.ApiCallback callback = new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // Type "0" keeps review mode off; any other value turns it on. This response
                    // is independent of the login flow, so it may arrive after registerTourist and
                    // loadMineData have already read the flag.
                    String adStatus = dataObject.getString("type");
                    if (adStatus.equals("0")) {
                        GlobalConstants.EXAMINE_STATUS = false;
                    } else {// 当前ip属于风险设备
                        GlobalConstants.EXAMINE_STATUS = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        };
        ApiManager.makeApiCall2(null, "/publicService/blackList/getDeviceIpStatus", "GET", params, null, callback);
    }

    private void initUMeng() {
        // Crash reporting and analytics start only on the non-review path. UMConfigure records
        // policy consent before init, and the Umeng app key and channel come from ToolUtils.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        UMConfigure.submitPolicyGrantResult(this, true);
        UMConfigure.init(this, ToolUtils.getUmengAppKey(this), ToolUtils.getUmengChannel(this), UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setEncryptEnabled(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void initAdConfig() {
        loadAdConfig();
        loadAdConfig2();
    }

    /**
     * Starts the tourist login. The splash-ad SDK setup happens later, in initSlot or
     * initSplashAd.
     */
    private void initAdSdk() {
        touristLogin();
    }

    /**
     * Configures the attribution and event-logging SDKs and registers observers. When a device id
     * is delivered, the observers start the attribution poll. The activity argument is passed to
     * the conversion SDK and to AppLog.init.
     */
    private void initAdSpark(Activity activity){
        InitConfig config = new InitConfig("YOUR_APPLOG_APP_ID", ToolUtils.getChannel(this));
        config.setUriConfig(0);
        AppLog.setEncryptAndCompress(true);
        config.setLogEnable(false);

        // 设置投放监听器
        IALinkListener alinkListener = new IALinkListener() {
            @Override
            public void onALinkData(Map<String, String> map, Exception e) {
            }

            @Override
            public void onAttributionFailedCallback(Exception e) {
            }

            @Override
            public void onAttributionData(Map<String, String> map, Exception e) {
            }
        };
        AppLog.setALinkListener(alinkListener);

        // 设置监听器
        IDataObserver iDataObserver = new IDataObserver() {
            @Override
            public void onIdLoaded(String did, String iid, String ssid) {
                Log.i("bd_did", "onIdLoaded bd_did : " + did);
                bd_did = did;

                // onIdLoaded starts polling only for users who agreed on an earlier launch and
                // have no stored attribution.
                if (isPrivacy&&!spm.getIsAttribution()){
                    startLoadIsAttribution();
                }
            }

            @Override
            public void onRemoteIdGet(boolean bNewUser, String szDid, String szIid, String szSsid, String szOdin, String szClientUdid, String szInstallId) {
                bd_did = AppLog.getDid();
                Log.i("bd_did", "bd_did : " + bd_did);
                // onRemoteIdGet covers the first-launch case. Between the two callbacks, each
                // privacy state starts the poll from exactly one of them.
                if (!isPrivacy&&!spm.getIsAttribution()){
                    startLoadIsAttribution();
                }
            }

            @Override
            public void onAbVidsChange(String abVidsGlobal, String abVidsPrefixed) {

            }

            @Override
            public void onRemoteConfigGet(boolean bNewUser, JSONObject config) {

            }

            @Override
            public void onRemoteAbConfigGet(boolean bNewUser, JSONObject abconfig) {
                Log.i("---测试---返回全部进组信息", abconfig.toString() + "");
            }
        };
        AppLog.addDataObserver(iDataObserver);

        //自启动开关
        config.setAutoStart(true);
        config.setAutoTrackEnabled(false);
        //传入延时匹配
        config.enableDeferredALink();

        BDConvertConfig bdConvertConfig = new BDConvertConfig();
        bdConvertConfig.setAutoSendLaunchEvent(true);
        bdConvertConfig.setPlaySessionEnable(true);
        BDConvert.INSTANCE.init(this,bdConvertConfig,activity);
        AttributionHelper.INSTANCE.init();
        AppLog.init(this, config,activity);

        // Sets a header value on AppLog after init. It runs after AppLog.init, so it follows the
        // SDK configuration above.
        AppLog.setHeaderInfo("csj_attribution", 1);
    }

    //显示隐私政策弹窗
    private void showPrivacyPolicyDialog() {
        // contextRef is set in onCreate before this is called. If the reference is missing or
        // cleared, the SDKs start without asking for consent.
        if (contextRef == null || contextRef.get() == null) {
            loadInitSDK();
            Log.e("TAG", "Context不可用");
            return;
        }

        // 创建 AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(contextRef.get(), R.style.RoundedAlertDialog);

        // 使用 LayoutInflater 加载自定义布局
        View view = getLayoutInflater().inflate(R.layout.dialog_privacy_policy, null);

        // 设置自定义布局到 AlertDialog
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        // The dialog cannot be dismissed with back or an outside tap. The only ways out are the
        // agree and cancel buttons.
        alertDialog.setCancelable(false);

        // 获取自定义按钮并设置点击监听器
        Button agreeButton = view.findViewById(R.id.agreeButton);
        TextView cancelButton = view.findViewById(R.id.cancelButton);

        // 初始化TextView中的可点击文本
        TextView txtContent = view.findViewById(R.id.txtContent);
        initializeClickableSpans(txtContent);

        // Starts the SDK chain first, then persists consent. isPrivacy is not updated here, so the
        // rest of this launch still follows the first-launch branches.
        agreeButton.setOnClickListener(v -> {
            // 初始化SDK
            loadInitSDK();
            // 保存隐私政策同意状态
            SharedPreferences prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
            prefs.edit().putBoolean("privacy_shown", true).apply();
            // 华为
            if (ToolUtils.getChannel(this).equals("huawei")) {
                signOut();
                cancelAuthorization();
            }

            alertDialog.dismiss();
        });

        cancelButton.setOnClickListener(v -> {
            alertDialog.dismiss();
            // Closing the task removes the app from recents as well as closing this screen. No SDK
            // has been started on this path.
            finishAndRemoveTask(); // 关闭应用
        });

        // 显示对话框
        alertDialog.show();

        // The width is applied after show() so it acts on the dialog's created window. For
        // example, a 1080 px screen gives a 918 px dialog, with height wrapping the content.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // 设置对话框的宽度为屏幕宽度的85%
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setLayout((int) (width * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    // 初始化文本的可点击部分
    private void initializeClickableSpans(TextView txtContent) {
        // 获取原始文本
        String fullText = txtContent.getText().toString();
        SpannableString spannableString = new SpannableString(fullText);

        // 设置"用户协议"为可点击部分
        makeTextClickable(spannableString, "用户协议", Color.parseColor("#357ABD"));

        // 设置"隐私政策"为可点击部分
        makeTextClickable(spannableString, "隐私政策", Color.parseColor("#357ABD"));

        txtContent.setText(spannableString);
        // 设置文本可点击
        txtContent.setMovementMethod(LinkMovementMethod.getInstance());
        // 去掉点击时的高亮背景
        txtContent.setHighlightColor(Color.TRANSPARENT);
    }

    // 设置文本部分为可点击
    private void makeTextClickable(SpannableString spannableString, String textToFind, int color) {
        String text = spannableString.toString();
        // Only the first occurrence of each phrase is linked. If the phrase is not found, the
        // method returns without adding a span.
        int startIndex = text.indexOf(textToFind);
        if (startIndex == -1) {
            return; // 找不到文本时不处理
        }
        int endIndex = startIndex + textToFind.length();

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The page is chosen by the phrase. Any phrase other than the user-agreement one
                // opens the privacy page.
                if (textToFind.equals("用户协议")) {
                    Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                    intent.putExtra("title", "用户协议");
                    intent.putExtra("url", "https://legal.example/user_agreement.html");

                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                    intent.putExtra("title", "隐私政策");
                    intent.putExtra("url", "https://legal.example/privacy.html");
                    startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The super call supplies the default link styling, then color and underline are
                // overridden so the link shows in the given color without an underline.
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false); // 设置为 false 以去掉下划线
            }
        };

        // Exclusive on both ends, so text inserted at either edge of the phrase is not added to
        // the link.
        spannableString.setSpan(clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void touristLogin() {
        // 注册游客账户
        version = getVersionName(this);
        channel = ToolUtils.getChannel(this);
        registerTourist();
    }

    // 设置方法来更新ip
    public void getIp(String ip) {
        this.ip = ip;
    }

    public String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // When the package cannot be found, the version sent to the server is the literal text
            // Unknown.
            return "Unknown";
        }
    }

    /**
     * 注册游客账户
     */
    public void registerTourist() {
        // 创建 JSON 对象
        JSONObject jsonObject = new JSONObject();
        // Each field is sent as its current value. imei and oaid start as empty strings, and
        // bd_did and ip are empty until their callbacks have set them.
        try {
            jsonObject.put("androidId", androidId);
            jsonObject.put("bdDid", bd_did);
            jsonObject.put("channel", channel);
            jsonObject.put("imei", imei);
            jsonObject.put("ip", ip);
            jsonObject.put("oaid", oaid);
            jsonObject.put("version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiManager.ApiCallback callback = new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // 响应中含有登录令牌，不写入日志
                Log.d("API", "Success");
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // A response without data.token throws before anything is saved, so neither
                    // the token nor the attribution flag is stored and the profile request is not
                    // made.
                    String token = dataObject.getString("token");
                    try {
                        // A missing or non-boolean isAttribution is treated as false.
                        // isAttributionChannel can then force it to true, but here it returns
                        // false, so the server value stands.
                        isAttribution = dataObject.getBoolean("isAttribution");
                    } catch (Exception e) {
                        e.printStackTrace();
                        isAttribution = false;
                    }
                    if (isAttributionChannel()) {
                        isAttribution = true;
                    }
                    // The token has to be saved before loadMineData and the attribution requests
                    // run, because they read it back from spm.
                    spm.saveStringToken(token);
                    spm.saveIsAttribution(isAttribution);
                    // The OAID-based attribution check runs only outside review mode, and initOAID
                    // skips it again when attribution is already stored.
                    if (!GlobalConstants.EXAMINE_STATUS) {
                        initOAID();
                    }

                    // Runs right after starting the OAID attribution request. The profile routing
                    // may therefore see the attribution flag from before that request's answer
                    // arrives.
                    loadMineData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A login failure is only logged. Nothing navigates, so the user stays on the
                // splash screen.
                Log.e("API", "Error: " + t.getMessage());
            }
        };
        ApiManager.makeApiCall(null, "/mine/login/tourist", "POST", null, RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()), callback);
    }

    // 定时轮询归因结果，直到满足条件或达到请求次数
    private void startLoadIsAttribution() {
        // Polls attribution on the main-thread handler. With the default ad_request_num of 5, it
        // runs at about 0, 1, 2, 3 and 4 s and stops after the fifth run. With ad_request_num 8,
        // counts 1 to 4 wait 1 s and counts 5 to 7 wait 4 s. Because count is shared, a count
        // already at the limit gives a single run.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("AppLog", "AppLog mRunnable : count " + count);
                bd_did = AppLog.getDid();
                Log.i("AppLog", "bd_did : " + bd_did + "   isPrivacy : " + isPrivacy);
                // A request is sent only once the SDK has a device id and no attribution is stored
                // yet. Empty or null ids skip the request but still use up one attempt.
                if (bd_did != null && !bd_did.isEmpty() && !spm.getIsAttribution()) {
                    loadIsAttribution();
                }
                // The result comes from the stored flag, which loadIsAttribution updates
                // asynchronously. A positive answer is noticed on the run after its response
                // arrives.
                if (spm.getIsAttribution()) {
                    isResultSatisfied = true;
                }
                count++;
                // 检查是否达到条件或重试次数
                if (count < ad_request_num && !isResultSatisfied) {
                    long delay = count < CHANGE_COUNT ? SHORT_DELAY : LONG_DELAY; // 选择延迟时间
                    if (count < ad_request_num) {
                        mHandler.postDelayed(this, delay); // 重新调度
                    }
                } else {
                    Log.i("AppLog", "AppLog mRunnable over");
                    mHandler.removeCallbacks(this); // 所有检查完成后，停止定时任务
                }
            }
        });
    }

    private void loadIsAttribution() {
        // 创建 JSON 对象
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bdDid", bd_did);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 创建 RequestBody
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        ApiManager.ApiCallback callback = new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("API", "Success: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // A missing field throws into the catch, and the stored flag is left as it
                    // was.
                    isAttribution = dataObject.getBoolean("isAttribution");
                    spm.saveIsAttribution(isAttribution);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("API", "Error: " + t.getMessage());
            }
        };
        // Sends the token currently in spm. Before registerTourist has saved one on this launch,
        // that is whatever spm already holds.
        ApiManager.makeApiCall(spm.getStringToken(), "/mine/isAttribution", "POST", null, requestBody, callback);
    }

    private void loadAdConfig() {
        Map<String, Object> params = new HashMap<>();
        ApiManager.ApiCallback callback = new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject dataObject = new JSONObject(response).getJSONObject("data");
                    // Each optString returns an empty string when the key is missing, and parseInt
                    // then throws. Any missing numeric field skips all three saves below, because
                    // the catch covers the whole block.
                    int splash_gap_time = Integer.parseInt(dataObject.optString("splash_gap_time"));
                    int splash_add_num = Integer.parseInt(dataObject.optString("splash_add_num"));
                    int pop_gap_time = Integer.parseInt(dataObject.optString("pop_gap_time"));
                    int pop_add_num = Integer.parseInt(dataObject.optString("pop_add_num"));
                    int quick_start = Integer.parseInt(dataObject.optString("quick_start"));
                    int map_id = Integer.parseInt(dataObject.optString("map_id"));
                    int ad_load = Integer.parseInt(dataObject.optString("ad_load"));
                    // Writes the shared field directly, so the attribution poll's limit changes as
                    // soon as this is parsed, even if a later field fails.
                    ad_request_num = Integer.parseInt(dataObject.optString("ad_request_num"));
                    String vr_ad_tag = dataObject.optString("vr_ad_tag", "");
                    int id = Integer.parseInt(dataObject.optString("vr_id"));
                    int ad_rest_time = Integer.parseInt(dataObject.optString("ad_rest_time"));
                    String jilinyihao = dataObject.optString("jilin1hao_token", "");
                    String zhongkexingtu = dataObject.optString("zhongkexingtu_token", "");
                    int cheapMember = dataObject.optInt("cheapMember", 0);
                    int cheapMember_event = dataObject.optInt("cheapMember_event", 0);

                    String initPoint = dataObject.optString("initPoint_id", "");
                    double latitude = 0.0, longitude = 0.0;

                    // initPoint_id is expected as "lat,lng". For example, "12.5,45.25" gives
                    // latitude 12.5 and longitude 45.25. Anything that does not split into exactly
                    // two parts leaves both at 0.0.
                    String[] coordinates = initPoint.split(",");
                    if (coordinates.length == 2) {
                        latitude = Double.parseDouble(coordinates[0]);
                        longitude = Double.parseDouble(coordinates[1]);
                    }

                    AdConfigData adData = new AdConfigData();
                    adData.setSplash_gap_time(splash_gap_time);
                    adData.setSplash_add_num(splash_add_num);
                    adData.setPop_gap_time(pop_gap_time);
                    adData.setPop_add_num(pop_add_num);
                    adData.setQuick_start(quick_start);
                    adData.setAd_load(ad_load);
                    adData.setMap_id(map_id);
                    adData.setAd_request_num(ad_request_num);
                    adData.setVr_ad_tag(vr_ad_tag);
                    adData.setVr_id(id);
                    adData.setAd_rest_time(ad_rest_time);
                    adData.setJl_token(jilinyihao);
                    adData.setZk_token(zhongkexingtu);

                    adData.setCheapMember(cheapMember);
                    adData.setCheapMemberEvent(cheapMember_event);
                    adData.setLat(latitude);
                    adData.setLng(longitude);
                    spm.saveAdConfig(adData);

                    AdSplashData adSplashData = new AdSplashData();
                    adSplashData.setSplash_gap_time(splash_gap_time);
                    adSplashData.setSplash_add_num(splash_add_num);
                    adSplashData.setTotal_time(splash_gap_time);
                    // The splash record starts with total_time equal to one gap and a timestamp of
                    // now.
                    adSplashData.setTime(System.currentTimeMillis());
                    spm.saveAdSplash(adSplashData);

                    AdPopData adPopData = new AdPopData();
                    adPopData.setPop_gap_time(pop_gap_time);
                    adPopData.setPop_add_num(pop_add_num);
                    adPopData.setTotal_time(pop_gap_time);
                    // The pop record is backdated by one gap in milliseconds. For example, a gap
                    // of 60 stores now minus 60000 ms, so the stored timestamp is already a full
                    // gap old.
                    adPopData.setTime(System.currentTimeMillis() - (pop_gap_time * 1000));
                    spm.saveAdPop(adPopData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("API", "Error: " + t.getMessage());
            }
        };
        ApiManager.makeApiCall(spm.getStringToken(), "/adConfig/getAdConfig", "GET", params, null, callback);
    }

    private void loadAdConfig2() {
        Map<String, Object> params = new HashMap<>();
        ApiManager.ApiCallback callback = new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The list is rebuilt from scratch and saved as a whole. It replaces the
                    // stored list even if some entries were skipped.
                    listAdConfig = new ArrayList<>();
                    JSONArray dataArray = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        // Each entry has its own try, so a malformed entry is dropped and the rest
                        // are still kept.
                        try {
                            JSONObject jsonObject = dataArray.getJSONObject(i);
                            String adType = jsonObject.getString("adType");
                            int adShowNum = Integer.parseInt(jsonObject.getString("adShowNum"));
                            String eventId = jsonObject.getString("eventId");
                            // The switches arrive as strings. Boolean.parseBoolean gives true only
                            // for "true" in any letter case, and false for anything else,
                            // including "1".
                            boolean masterSwitch = Boolean.parseBoolean(jsonObject.getString("masterSwitch"));
                            boolean unAttributionSwitch = Boolean.parseBoolean(jsonObject.getString("unAttributionSwitch"));
                            boolean attributionAd1Status = Boolean.parseBoolean(jsonObject.getString("attributionAd1Status"));
                            boolean attributionAd2Status = Boolean.parseBoolean(jsonObject.getString("attributionAd2Status"));
                            boolean unAttributionAd1Status = Boolean.parseBoolean(jsonObject.getString("unAttributionAd1Status"));
                            boolean unAttributionAd2Status = Boolean.parseBoolean(jsonObject.getString("unAttributionAd2Status"));

                            AdConfigData2 data = new AdConfigData2();
                            data.setAdType(adType);
                            data.setAdShowNum(adShowNum);
                            data.setEventId(eventId);
                            data.setMasterSwitch(masterSwitch);
                            data.setUnAttributionSwitch(unAttributionSwitch);
                            data.setAttributionAd1Status(attributionAd1Status);
                            data.setAttributionAd2Status(attributionAd2Status);
                            data.setUnAttributionAd1Status(unAttributionAd1Status);
                            data.setUnAttributionAd2Status(unAttributionAd2Status);

                            listAdConfig.add(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    spm.saveAdConfigDataList(listAdConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("API", "Error: " + t.getMessage());
            }
        };
        // Sent without a token, unlike the other config request, so it does not depend on the
        // login having finished.
        ApiManager.makeApiCall(null, "/adConfig/getAdManage", "GET", params, null, callback);
    }

    private void loadMineData() {
        // 添加参数
        Map<String, Object> params = new HashMap<>();
        ApiManager.ApiCallback callback = new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    UserData userData = new UserData();
                    // Every profile field is read with a strict getter. A missing field throws
                    // before saveUserInfo, and then no navigation happens.
                    JSONObject dataObject = new JSONObject(response).getJSONObject("data");
                    userData.setId(dataObject.getString("userId"));
                    userData.setNickname(dataObject.getString("nickname"));
                    userData.setAvatar(dataObject.getString("avatar"));
                    userData.setMobile(dataObject.getString("mobile"));
                    userData.setWechat(dataObject.getString("wechat"));
                    userData.setVipDeadline(dataObject.getString("vipDeadline"));
                    userData.setVip(dataObject.getBoolean("isVip"));
                    spm.saveUserInfo(userData);
                    System.out.println("spalsh spm.getIsAttribution() : " + spm.getIsAttribution());

                    // In review mode, users without stored attribution go straight to the main
                    // screen. All remaining cases follow the normal rule: VIPs go to main;
                    // non-VIPs see a splash ad if they agreed on an earlier launch, otherwise
                    // quick_start picks main (0) or intro (1). Any other quick_start value leaves
                    // the user on this screen.
                    if (GlobalConstants.EXAMINE_STATUS) {
                        if (!spm.getIsAttribution()) {
                            goToMainActivity();
                        } else {
                            if (spm.getUserInfo().isVip()) {
                                goToMainActivity();
                            } else {
                                if (isPrivacy) {
                                    loadSplashAd();
                                } else {
                                    // 0-直接进入主页，1-进入引导页
                                    if (spm.getAdConfig().getQuick_start() == 0) {
                                        goToMainActivity();
                                    } else if (spm.getAdConfig().getQuick_start() == 1) {
                                        startActivity(new Intent(SplashActivity.this, IntroActivity.class));
                                        finish();
                                    }
                                }
                            }
                        }
                    } else {
                        if (spm.getUserInfo().isVip()) {
                            goToMainActivity();
                        } else {
                            if (isPrivacy) {
                                loadSplashAd();
                            } else {
                                // 0-直接进入主页，1-进入引导页
                                if (spm.getAdConfig().getQuick_start() == 0) {
                                    goToMainActivity();
                                } else if (spm.getAdConfig().getQuick_start() == 1) {
                                    startActivity(new Intent(SplashActivity.this, IntroActivity.class));
                                    finish();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                Log.e("API", "Error: " + t.getMessage());
            }
        };
        ApiManager.makeApiCall(spm.getStringToken(), "/mine/mine", "GET", params, null, callback);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    private void goToMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // finish() removes the splash from the back stack, so back from the main screen does not
        // return here.
        finish();
    }

    private void loadSplashAd() {
        // Picks the Splash entry from the stored ad-management list saved by loadAdConfig2. That
        // entry is reused by every later retry and report.
        adConfig = ToolUtils.getAdConfigForType(spm, "Splash");
        if (spm.getIsAttribution()) {
            // Attributed users are gated by masterSwitch and unattributed users by
            // unAttributionSwitch. Both enabled paths request the same ad unit.
            if (adConfig.isMasterSwitch()) {
                // 第一方案的id
                initSlot("YOUR_SPLASH_CODE_ID");
                initGMADSplashAd(0);
            } else {
                // 不加载广告
                goToMainActivity();
            }
        } else {
            if (adConfig.isUnAttributionSwitch()) {
                // 第一方案的id
                initSlot("YOUR_SPLASH_CODE_ID");
                initGMADSplashAd(0);
            } else {
                // 不加载广告
                goToMainActivity();
            }
        }
    }

    private void initSlot(String codeID) {
        //创建TTAdNative对象
        adNativeLoader = TTAdSdk.getAdManager().createAdNative(SplashActivity.this);
        //创建广告请求参数AdSlot
        int width = ToolUtils.getScreenWidthInPx(this);
        int height = ToolUtils.getScreenHeightInPx(this);
        MediationAdSlot mediationAdSlot = new MediationAdSlot.Builder()
                .setMuted(true) // 广告是否有声音（仅对视频广告生效）
                .setBidNotify(true) // 是否需要获取竞价广告的赢价信息
                .build();
        adSlot = new AdSlot.Builder()
                .setCodeId(codeID) // 广告ID
                .setAdCount(1) // 请求广告数量
                .setImageAcceptedSize(width, height) // 广告高宽单位为px，非dp
                .setMediationAdSlot(mediationAdSlot) // 聚合广告参数
                .build();

    }

    /**
     * changeCode 0 shows the ad as soon as it loads; any other value only caches it in
     * mCsjSplashAd. The last argument gives the SDK a 3500 ms load timeout.
     */
    private void initGMADSplashAd(int changeCode) {
        try {
            adNativeLoader.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                @Override
                public void onSplashRenderSuccess(CSJSplashAd ad) {
                    Log.i(TAG, "splash render success");
                }

                @Override
                public void onSplashLoadSuccess(CSJSplashAd ad) {
                    Log.i(TAG, "splash load success");
                    // Load successes count toward the two-outcome limit too, so after one shown ad
                    // at most one more request is made.
                    adCount = adCount + 1;
                    if (ad != null) {
                        mCsjSplashAd = ad;
                        if (changeCode == 0) {
                            showSplashAd(mCsjSplashAd);
                        }
                    }
                }

                @Override
                public void onSplashLoadFail(CSJAdError error) {
                    Log.i(TAG, "splash load fail, errCode: " + error.getCode() + ", errMsg: " + error.getMsg());
                    adCount = adCount + 1;
                    // Example: first failure, adCount 1 → retry if the user's group has its
                    // second-ad status on, else go to main. Second outcome failing, adCount 2 → go
                    // to main, unless an ad is still showing.
                    if (adCount >= 2) {
                        if (!isAdShow) {
                            AdSplashData adSplashData = spm.getAdSplash();
                            // Stamps the splash time before leaving, whichever exit is taken.
                            adSplashData.setTime(System.currentTimeMillis());
                            spm.saveAdSplash(adSplashData);
                            // Only for error code 4208 outside review mode does it re-initialise
                            // the ad manager before leaving.
                            if (!GlobalConstants.EXAMINE_STATUS && error.getCode() == 4208) {
                                GMAdManagerHolder.init(SplashActivity.this, "YOUR_PANGLE_APP_ID", getPackageName());
                            }
                            goToMainActivity();
                        }
                    } else {
                        if (spm.getIsAttribution()) {
                            if (adConfig.isAttributionAd2Status()) {
                                initGMADSplashAd(0);
                            } else {
                                AdSplashData adSplashData = spm.getAdSplash();
                                adSplashData.setTime(System.currentTimeMillis());
                                spm.saveAdSplash(adSplashData);
                                if (!GlobalConstants.EXAMINE_STATUS && error.getCode() == 4208) {
                                    GMAdManagerHolder.init(SplashActivity.this, "YOUR_PANGLE_APP_ID", getPackageName());
                                }
                                goToMainActivity();
                            }
                        } else {
                            if (adConfig.isUnAttributionAd2Status()) {
                                initGMADSplashAd(0);
                            } else {
                                AdSplashData adSplashData = spm.getAdSplash();
                                adSplashData.setTime(System.currentTimeMillis());
                                spm.saveAdSplash(adSplashData);
                                if (!GlobalConstants.EXAMINE_STATUS && error.getCode() == 4208) {
                                    GMAdManagerHolder.init(SplashActivity.this, "YOUR_PANGLE_APP_ID", getPackageName());
                                }
                                goToMainActivity();
                            }
                        }
                    }
                    System.out.println("registerTourist onSplashRenderFail " + adCount);
                }

                @Override
                public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                    Log.i(TAG, "splash render fail, errCode: " + error.getCode() + ", errMsg: " + error.getMsg());
                }
            }, AD_TIME_OUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initYTSpalshAd() {
        SAAllianceAdParams params = new SAAllianceAdParams();
        // This path uses a separate ad SDK with a 3000 ms timeout. Errors, timeouts and null ads
        // all go straight to the main screen.
        String sppID = "YOUR_SA_POS_ID";
        params.setPosId(sppID);
        params.setMute(true);

        SAAllianceAd saAllianceAd = SAAllianceAdSdk.getSAAllianceAdManager().createSAAllianceAd(SplashActivity.this);
        saAllianceAd.loadSASplashAd(params, null, 3000, new SASplashAdLoadListener() {
            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "ad load failed , code = " + errCode + ", msg = " + errMsg);
                goToMainActivity();
            }

            @Override
            public void onTimeOut() {
                Log.e(TAG, "ad load timeout");
                goToMainActivity();
            }

            @Override
            public void onSplashAdLoad(SASplashAd splashAd) {
                if (splashAd == null) {
                    Log.e(TAG, "ad load failed");
                    goToMainActivity();
                    return;
                }
                Log.i(TAG, "ecpm : " + splashAd.getECPM());

                splashAd.setSplashAdInteractionListener(new SASplashAdInteractionListener() {
                    @Override
                    public void onAdClick() {
                        Log.i(TAG, "ad click");
                    }

                    @Override
                    public void onAdShow() {
                        Log.i(TAG, "ad show");
                        // Reports the event id of the field adConfig. That field is set only by
                        // loadSplashAd, so it must have run before this callback.
                        AdEventReporter.reportAdShow(adConfig.getEventId());
                    }

                    @Override
                    public void onAdSkip() {
                        Log.i(TAG, "ad click skip");
                        // Navigates first and then destroys the ad. A failing destroy is only
                        // printed and does not block leaving.
                        goToMainActivity();
                        try {
                            splashAd.destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.i(TAG, "ad countdown over");
                        goToMainActivity();
                        try {
                            splashAd.destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // If the splash container is missing, the ad loaded but is never attached.
                if (saAllianceAd == null || mSplashContainer == null) {
                    return;
                }
                // The container is cleared and the ad is shown inside a fresh full-size
                // FrameLayout added to it.
                mSplashContainer.removeAllViews();

                FrameLayout container = new FrameLayout(SplashActivity.this);
                container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                saAllianceAd.showSplash(container);
                mSplashContainer.addView(container);
            }

            @Override
            public void onResourceLoad() {
            }
        });
    }

    private void initSplashAd() {
        // If the SDK is ready, it builds a slot with a mediation fallback request and loads.
        // Otherwise it reports an error event, starts the SDK outside review mode and goes
        // straight to main without an ad.
        if (TTAdSdk.isSdkReady()) {
            //创建TTAdNative对象
            adNativeLoader = TTAdManagerHolder.get().createAdNative(this);
            //创建广告请求参数AdSlot
            adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_SPLASH_CODE_ID") //广告id
                    .setImageAcceptedSize(ToolUtils.getScreenWidthInPx(this), ToolUtils.getScreenHeightInPx(this)) //期望的广告尺寸,单位px
                    .setAdCount(1) //请求广告数量
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .setMediationAdSlot(new MediationAdSlot.Builder()
                            .setMediationSplashRequestInfo(new MediationSplashRequestInfo("pangle", "YOUR_SPLASH_CODE_ID", "YOUR_PANGLE_APP_ID", "") {
                            })
                            .build())
                    .build();
            loadAd(0);
        } else {
            System.out.println("Ad SDK not ready load");
            // 统计
            AdEventReporter.reportAdShow("3DMap_ad_splash_err");
            if (!GlobalConstants.EXAMINE_STATUS) {
                TTAdManagerHolder.init(this);
                TTAdManagerHolder.start(this);
            }
            goToMainActivity();
        }
    }

    public void loadAd(int changeCode) {
        // Unlike initGMADSplashAd, this counts and shows ads on render success, not load success.
        // onSplashLoadFail only prints the code and message.
        adNativeLoader.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                adCount = adCount + 1;
                if (ad == null) {
                    return;
                }
                mCsjSplashAd = ad;
                if (changeCode == 0) {
                    showSplashAd(mCsjSplashAd);
                }
                System.out.println("registerTourist onSplashRenderSuccess " + adCount);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                adCount = adCount + 1;
                // Same two-outcome rule as initGMADSplashAd, counted on render results: a first
                // render failure retries once if the group's second-ad status allows it.
                if (adCount >= 2) {
                    if (!isAdShow) {
                        AdSplashData adSplashData = spm.getAdSplash();
                        adSplashData.setTime(System.currentTimeMillis());
                        spm.saveAdSplash(adSplashData);
                        goToMainActivity();
                    }
                } else {
                    if (spm.getIsAttribution()) {
                        if (adConfig.isAttributionAd2Status()) {
                            loadAd(0);
                        } else {
                            AdSplashData adSplashData = spm.getAdSplash();
                            adSplashData.setTime(System.currentTimeMillis());
                            spm.saveAdSplash(adSplashData);
                            goToMainActivity();
                        }
                    } else {
                        if (adConfig.isUnAttributionAd2Status()) {
                            loadAd(0);
                        } else {
                            AdSplashData adSplashData = spm.getAdSplash();
                            adSplashData.setTime(System.currentTimeMillis());
                            spm.saveAdSplash(adSplashData);
                            goToMainActivity();
                        }
                    }
                }
                System.out.println("registerTourist onSplashRenderFail " + adCount);
            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                System.out.println("registerTourist onSplashLoadFail " + error.getCode() + " , " + error.getMsg());
            }
        }, AD_TIME_OUT);
    }

    public void showSplashAd(CSJSplashAd ad) {
        // The listener must be set before the view is attached, so that show and close events
        // reach the handlers below.
        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                // The ad moves from the cached field to the shown field. A non-null mCsjSplashAd
                // after this therefore means a second ad loaded while this one was visible.
                isAdShow = true;
                mCsjSplashAd = null;
                mShownSplashAd = ad;
                // adCount 1 reports the plain event id and adCount 2 reports it with a _2 suffix.
                // Other values report nothing.
                if (adCount == 1) {
                    // 统计
                    AdEventReporter.reportAdShow(adConfig.getEventId());
                }
                if (adCount == 2) {
                    // 统计
                    AdEventReporter.reportAdShow(adConfig.getEventId() + "_2");
                }
                System.out.println("registerTourist onSplashAdShow " + adCount);
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                isAdShow = false;
                // The closed ad's view is removed before deciding the next step, so the container
                // is empty whether another ad follows or the screen changes.
                mSplashContainer.removeAllViews();
                // A cached ad is shown next if the user's group has its second-ad status on. When
                // nothing is cached and adCount is below 2, a new request is made instead. With
                // adCount at 2 and nothing cached, it goes to main. For example: first ad closes,
                // nothing cached, status on → load second; second closes → main.
                if (adCount >= 2) {
                    if (mCsjSplashAd != null) {
                        if (spm.getIsAttribution()) {
                            if (adConfig.isAttributionAd2Status()) {
                                showSplashAd(mCsjSplashAd);
                            } else {
                                AdSplashData adSplashData = spm.getAdSplash();
                                adSplashData.setTime(System.currentTimeMillis());
                                spm.saveAdSplash(adSplashData);
                                goToMainActivity();
                            }
                        } else {
                            if (adConfig.isUnAttributionAd2Status()) {
                                showSplashAd(mCsjSplashAd);
                            } else {
                                AdSplashData adSplashData = spm.getAdSplash();
                                adSplashData.setTime(System.currentTimeMillis());
                                spm.saveAdSplash(adSplashData);
                                goToMainActivity();
                            }
                        }
                    } else {
                        AdSplashData adSplashData = spm.getAdSplash();
                        adSplashData.setTime(System.currentTimeMillis());
                        spm.saveAdSplash(adSplashData);
                        goToMainActivity();
                    }
                } else {
                    if (mCsjSplashAd != null) {
                        if (spm.getIsAttribution()) {
                            if (adConfig.isAttributionAd2Status()) {
                                showSplashAd(mCsjSplashAd);
                            } else {
                                AdSplashData adSplashData = spm.getAdSplash();
                                adSplashData.setTime(System.currentTimeMillis());
                                spm.saveAdSplash(adSplashData);
                                goToMainActivity();
                            }
                        } else {
                            if (adConfig.isUnAttributionAd2Status()) {
                                showSplashAd(mCsjSplashAd);
                            } else {
                                AdSplashData adSplashData = spm.getAdSplash();
                                adSplashData.setTime(System.currentTimeMillis());
                                spm.saveAdSplash(adSplashData);
                                goToMainActivity();
                            }
                        }
                    } else {
                        if (spm.getIsAttribution()) {
                            if (adConfig.isAttributionAd2Status()) {
                                initGMADSplashAd(0);
                            } else {
                                AdSplashData adSplashData = spm.getAdSplash();
                                adSplashData.setTime(System.currentTimeMillis());
                                spm.saveAdSplash(adSplashData);
                                goToMainActivity();
                            }
                        } else {
                            if (adConfig.isUnAttributionAd2Status()) {
                                initGMADSplashAd(0);
                            } else {
                                AdSplashData adSplashData = spm.getAdSplash();
                                adSplashData.setTime(System.currentTimeMillis());
                                spm.saveAdSplash(adSplashData);
                                goToMainActivity();
                            }
                        }
                    }
                }
                System.out.println("registerTourist onSplashAdClose " + adCount);
            }
        });
        View splashView = ad.getSplashView();
        // The view is detached from any previous parent first, because addView throws if the view
        // already has a parent.
        ToolUtils.removeFromParent(splashView);
        mSplashContainer.removeAllViews();
        mSplashContainer.addView(splashView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 手动关闭对应的广告
        if (mCsjSplashAd != null && mCsjSplashAd.getMediationManager() != null) {
            // A cached, not yet shown ad is destroyed here; the shown ad is kept separately below.
            mCsjSplashAd.getMediationManager().destroy();
            mCsjSplashAd = null;
        }
        if (mShownSplashAd != null && mShownSplashAd.getMediationManager() != null) {
            mShownSplashAd.getMediationManager().destroy();
            mShownSplashAd = null;
        }
        // 清空Context引用，避免内存泄漏
        if (contextRef != null) {
            // Clears the weak reference and drops it. Any dialog check after this sees a null
            // reference.
            contextRef.clear();
            contextRef = null;
        }
    }

    // 隐藏底部的虚拟按键，进入沉浸式全屏
    protected void hideBottomUIMenu() {
        View decorView = getWindow().getDecorView();
        // Hides the navigation bar and lets the layout extend under it and the status bar. The
        // IMMERSIVE flag keeps the bar hidden until the user swipes from the edge.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   // 隐藏导航条（虚拟按键）
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE          // 布局保持稳定
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 布局延伸到导航栏区域
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN      // 全屏时不压缩布局空间
                | View.SYSTEM_UI_FLAG_IMMERSIVE;             // 沉浸式模式
        decorView.setSystemUiVisibility(uiOptions);
        // 导航栏半透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    private void signOut() {
        //参数配置类AccountAuthParams，用户ID AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM
        mAuthParam = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setIdToken().setAccessToken()
                .createParams();
        mAuthManager = AccountAuthManager.getService(SplashActivity.this, mAuthParam);

        //退出华为帐号登录
        Task<Void> signOutTask = mAuthManager.signOut();
        signOutTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                com.zenrera.hdearth.logger.Log.i(TAG, "signOut Success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                com.zenrera.hdearth.logger.Log.i(TAG, "signOut fail");
            }
        });
    }

    private void cancelAuthorization() {
        //参数配置类AccountAuthParams，用户ID AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM
        mAuthParam = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setProfile().setAuthorizationCode().createParams();
        mAuthManager = AccountAuthManager.getService(SplashActivity.this, mAuthParam);

        //取消华为帐号授权
        Task<Void> task = mAuthManager.cancelAuthorization();

        // To obtain the execution result of the cancelAuthorization API, use the task.addOnSuccessListener and task.addOnFailureListener methods.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                // Processing after a successful execution of the cancelAuthorization API
                com.zenrera.hdearth.logger.Log.i(TAG, "cancelAuthorization success");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {

                // Handle the exception during the cancelAuthorization API call.
                com.zenrera.hdearth.logger.Log.i(TAG, "cancelAuthorization failure：" + exception.getClass().getSimpleName());
            }
        });
    }

    /**
     * 归因判断
     */
    private void isAttribution(String attributionKey) {
        // 创建 JSON 对象
        JSONObject jsonObject = new JSONObject();
        // The key sent is the OAID, or androidId when there is no OAID, as passed in by initOAID.
        // The response updates both the field and the stored flag; a failure changes nothing.
        try {
            jsonObject.put("attributionKey", attributionKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 创建 RequestBody
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        // 成功和失败的回调
        ApiManager.ApiCallback callback = new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    System.out.println("response : " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    isAttribution = dataObject.getBoolean("isAttribution");
                    spm.saveIsAttribution(isAttribution);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t) {
            }
        };
        // Uses the token saved by registerTourist, which runs before initOAID calls this.
        ApiManager.makeApiCall(spm.getStringToken(), "/self-attribution/is-attribution", "POST", null, requestBody, callback);
    }

    private void initOAID() {
        // Skipped when attribution is already stored, so an attributed device sends no further
        // key.
        if (!spm.getIsAttribution()) {
            try {
                // 获取 OAID
                String oaid_;
                oaid_ = DeviceIdentifier.getOAID(this);
                System.out.println("Android_CN_OAID : " + oaid_);
                if (oaid_ == null || oaid_.isEmpty()) {
                    // A null or empty OAID falls back to androidId, so a key is sent whenever no
                    // exception is thrown.
                    oaid_ = androidId;
                }
                isAttribution(oaid_);
            } catch (Exception e) {
                Log.e("SplashActivity", "Error initializing Android_CN_OAID: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Returns false here, so registerTourist keeps the attribution value from the server.
     */
    private boolean isAttributionChannel() {
        return false;
    }
}
