/*
 * Sets up the app process on create: it records the instance, configures event upload, starts the
 * X5 web engine, registers foreground and background tracking, pre-initialises Umeng, and installs
 * a crash handler. The private helpers handle ad startup. loadVersionInfo asks the server for a
 * type: "0" leads to initializeSdk, which starts the ad manager on a worker thread, and any other
 * type leads to initializeFailedSdk. Both publish the outcome through a static flag and LiveData,
 * which other code reads through isSdkInitialized and getSdkInitializationLiveData. The lifecycle
 * callback counts MainActivity starts and stops and asks MainActivity for a splash ad when the app
 * moves between foreground and background.
 */
package com.zenrera.hdearth;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.seldenix.ssp.ad.api.SAAllianceAdInitParams;
import com.seldenix.ssp.ad.api.SAAllianceAdSdk;
import com.seldenix.ssp.ad.api.YTAdInitSdkListener;
import com.zenrera.hdearth.activity.MainActivity;
import com.zenrera.hdearth.activity.SplashActivity;
import com.zenrera.hdearth.adconfig.TTAdManagerHolder;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.EventUploadManager;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.ToolUtils;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.alink.IALinkListener;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyApplication extends Application {

    /**
     * Set in onCreate. getInstance returns null before that point.
     */
    private static MyApplication instance;

    /**
     * Created with no value, so observers get nothing until a response from loadVersionInfo has
     * been handled and a worker thread posts true or false.
     */
    private static MutableLiveData<Boolean> sdkInitializationLiveData = new MutableLiveData<>();
    private static boolean sdkInitialized = false;

    private static String TAG = "initSAAllianceAd";

    private static final String EVENT_UPLOAD_APP = "map1";

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, so getInstance already works for any code that onCreate reaches.
        instance = this;

        // 在 Application 中初始化 EventUploadManager
        EventUploadManager.init(this, new EventUploadManager.Config.Builder()
                .setApp(EVENT_UPLOAD_APP)
                .setChannel("android")
                .setUploadPath("/publicService/eventUpload/save")
                .build());
        //初始化QbSdk X5内核
        initX5WebView();

        // This instance tracks activities from app start. initializeSdk registers a second,
        // separate instance that keeps its own count.
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());

        UMConfigure.preInit(this, ToolUtils.getUmengAppKey(this), ToolUtils.getUmengChannel(this));

        // 全局异常捕获处理
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                e.printStackTrace();  // 打印异常信息

                // 启动闪屏页
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // 结束当前进程
                android.os.Process.killProcess(android.os.Process.myPid());  // 杀掉当前进程
            }
        });
    }

    /**
     * Initialises the SA alliance SDK with default parameters. The result is only logged, so a
     * failed init changes no state here.
     */
    private void initSAAllianceAd() {
        SAAllianceAdInitParams params = new SAAllianceAdInitParams.Builder().build();
        SAAllianceAdSdk.init("YOUR_SA_ALLIANCE_APP_ID", this.getApplicationContext(), params, new YTAdInitSdkListener() {
            @Override
            public void initResult(boolean result, String errorMsg) {
                Log.i(TAG, "init callback, result = " + result + ", errorMsg = " + errorMsg);
            }
        });
    }

    //X5内核初始化接口
    private void initX5WebView() {
        // Both callbacks are empty, so the outcome of the X5 setup is never observed.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {

            @Override
            public void onCoreInitFinished() {}

            @Override
            public void onViewInitFinished(boolean b) {}
        });
    }

    /**
     * Sends the channel and version name with a GET to /versionInfo/query.
     */
    private void loadVersionInfo() {
        Map<String, Object> paramMap = new HashMap<>();

        paramMap.put("channel", ToolUtils.getChannel(this));
        paramMap.put("version", ToolUtils.getVersionName(this));

        ApiManager.ApiCallback apiCallback = new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseBody) {

                try {
                    // Expects data.type in the response. If data or type is missing, a
                    // JSONException is caught, neither branch runs, and the LiveData never
                    // receives a value.
                    JSONObject json = new JSONObject(responseBody);
                    JSONObject jsonObject = json.getJSONObject("data");

                    String type = jsonObject.getString("type");

                    // Example: the body {"data":{"type":"0"}} sets EXAMINE_STATUS to false and
                    // starts the ad SDK. "1", or any other string, sets it to true and posts
                    // false.
                    if(type.equals("0")) { //广告
                        GlobalConstants.EXAMINE_STATUS = false;
                        initializeSdk();

                    }else{ //无广
                        GlobalConstants.EXAMINE_STATUS = true;
                        initializeFailedSdk();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Only a toast is shown on failure. Neither the flag nor the LiveData changes.
                ToolUtils.showTipInCenter(MyApplication.this.getApplicationContext(),"数据加载失败，请检查是否连接网络！");
            }
        };

        ApiManager.makeApiCall(null, "/versionInfo/query", "GET", paramMap, null, apiCallback);
    }

    private void initializeSdk() {
        // postValue is used because this runs off the main thread. The flag is set before the
        // post, so an observer that reads isSdkInitialized sees true.
        new Thread(() -> {
            // 初始化广告配置
            initAdSdk();
            // 注册Activity生命周期回调
            registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());

            sdkInitialized = true;
            sdkInitializationLiveData.postValue(true); // 通知监听者初始化完成
        }).start(); // 使用新的线程来避免阻塞主线程
    }

    /**
     * Posts false even though the flag already defaults to false, so observers still get a
     * definite answer.
     */
    private void initializeFailedSdk() {
        new Thread(() -> {
            sdkInitialized = false;
            sdkInitializationLiveData.postValue(false); // 通知监听者未初始化
        }).start(); // 使用新的线程来避免阻塞主线程
    }

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    // 提供监听方法，允许外部监听SDK初始化状态
    public static LiveData<Boolean> getSdkInitializationLiveData() {
        return sdkInitializationLiveData;
    }

    /**
     * 初始化广告配置
     */
    private void initAdSdk() {
        // The ad manager is initialised before it is started.
        TTAdManagerHolder.init(this);
        TTAdManagerHolder.start(this);
    }

    /**
     * 初始化 AppLog 归因统计
     */
    private void initAdSpark(final Activity mainActivity) {
        // The ALink listener and the data observer are set before AppLog.init, and the attribution
        // header is set only after it.
        InitConfig config = new InitConfig("YOUR_APPLOG_APP_ID", ToolUtils.getChannel(this));
        config.setUriConfig(0);

        AppLog.setEncryptAndCompress(true);

        config.setLogEnable(false);

        AppLog.setALinkListener(new IALinkListener() {
            @Override
            public void onALinkData(Map<String, String> map, Exception e) {

            }

            @Override
            public void onAttributionData(Map<String, String> map, Exception e) {}

            @Override
            public void onAttributionFailedCallback(Exception e) {}
        });

        AppLog.addDataObserver(new IDataObserver() {
            @Override
            public void onRemoteIdGet(boolean b, String s, String s1, String s2, String s3, String s4,String openUdid) {
                // The returned device id is discarded.
                AppLog.getDid();
            }

            @Override
            public void onIdLoaded(String s, String s1, String s2) {

            }

            @Override
            public void onRemoteAbConfigGet(boolean b, JSONObject jsonObject) {
                Log.i("---测试---返回全部进组信息",""+jsonObject.toString());
            }

            @Override
            public void onAbVidsChange(String s, String s1) {

            }

            @Override
            public void onRemoteConfigGet(boolean b, JSONObject jsonObject) {}
        });

        config.setAutoStart(true);

        //关闭自动埋点
        config.setAutoTrackEnabled(false);

        //开启延迟深度链接
        config.enableDeferredALink();

        //开始初始化
        AppLog.init(this, config, mainActivity);
        AppLog.setHeaderInfo("csj_attribution", 1);
    }

    /**
     * Counts only MainActivity starts and stops. For other activities it only notifies
     * EventUploadManager. isAppForeground starts true, so the first MainActivity start (count 0 to
     * 1) calls nothing. A stop that brings the count to 0 sets isAppForeground to false and calls
     * loadSplashAd(false), and the next start calls loadSplashAd(true). Both calls are skipped
     * while GlobalConstants.isInternalActivity is true.
     */
    private class MyActivityLifecycleCallbacks implements ActivityLifecycleCallbacks {

        private int mActivityCount = 0; // 维护当前处于前台的Activity数量
        private boolean isAppForeground = true; // 标志应用是否在前台，初始值设为true表示默认进入前台

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            EventUploadManager.getInstance().onActivityStarted();

            System.out.println("onActivityStarted isInternalActivity : " + GlobalConstants.isInternalActivity);

            if (activity instanceof MainActivity) {
                mActivityCount++;
                if (mActivityCount > 0 && !isAppForeground) {
                    // 应用从后台回到前台
                    isAppForeground = true;

                    if(!GlobalConstants.isInternalActivity){
                        System.out.println("应用回到前台 " + activity.getLocalClassName());
                        ((MainActivity) activity).loadSplashAd(isAppForeground);
                    }
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            EventUploadManager.getInstance().onActivityStopped();
            System.out.println("onActivityStopped isInternalActivity : " + GlobalConstants.isInternalActivity);
            if (activity instanceof MainActivity) {
                mActivityCount--;
                if (mActivityCount == 0) {
                    // The flag flips even when isInternalActivity suppresses the splash call, so
                    // the next MainActivity start still counts as a return to the foreground.
                    isAppForeground = false;

                    if(!GlobalConstants.isInternalActivity){
                        System.out.println("应用退到后台 " + activity.getLocalClassName());
                        ((MainActivity) activity).loadSplashAd(isAppForeground);
                    }
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

}
