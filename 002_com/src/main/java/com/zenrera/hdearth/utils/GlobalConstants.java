package com.zenrera.hdearth.utils;

import com.zenrera.hdearth.adconfig.FullScreenAdManager;
import com.zenrera.hdearth.adconfig.PreloadInterstitialAdManager2;
import com.zenrera.hdearth.adconfig.SplashAdManager;

/**
 * 全局共享的静态状态。所有字段 public static 且非 final：ShowAdManager 通过
 * GenericStaticVariableModifier 按名字反射取反广告标记。
 */
public class GlobalConstants {
    // 审核模式（SplashActivity 按服务端版本信息设置）
    public static boolean EXAMINE_STATUS = false;
    // 应用内页面跳转时置 true，MyApplication 据此区分前后台切换
    public static boolean isInternalActivity = false;
    public static int fragmentPagePosition = 0;

    // 广告休息期的开始时间（毫秒），0 表示不在休息期
    public static long AD_REST_STARTTIME = 0;
    public static long AD_OPEN_REST_STARTTIME = 0;
    public static long AD_BANNER_REST_STARTTIME = 0;
    public static long AD_INFO_HORIZONTAL_REST_STARTTIME = 0;

    // 会员限时优惠的截止时间（毫秒）
    public static long DISCOUNT_TIME = 0;
    public static int UNPAY_ORDER_SHOW = 0;
    public static int VIDEO_COUNT = 0;
    // 1 = 首页下次可见时加载一次签到数据，之后置 2
    public static int ISHOW_SIGNIN = 1;

    public static PreloadInterstitialAdManager2 preloadAdManager;
    public static SplashAdManager splashAdManager;
    public static FullScreenAdManager fullScreenAdManager;

    // 一次性标记
    public static boolean isHotOpenAd = true;
    public static boolean isShowDialog = true;
    public static boolean isShowPayDialog = true;
    public static boolean isShowCompassTipIfNeeded = true;
    public static boolean isShowToPay = false;
    public static boolean isShowChangeHDLayer = false;
    public static boolean HALFSCREEN_SHOW_SEARCH = false;
    public static boolean mapIsAdd = false;

    // 插屏广告一次性标记（adShowNum == 1 时展示一次后被反射取反）
    public static boolean is3DChangeShowAD = true;
    public static boolean is3DMapShowAd = true;
    public static boolean isBusShowAd = true;
    public static boolean isChangeLayerShowAD = true;
    public static boolean isCityContentIntroAD = true;
    public static boolean isCountryInfoShowAD = true;
    public static boolean isCountrySearchShowAD = true;
    public static boolean isCountryShowAD = true;
    public static boolean isElevationShowAD = true;
    public static boolean isFirstShowAd = true;
    public static boolean isFishingShowAD = true;
    public static boolean isGeographyDetailShowAD = true;
    public static boolean isGeographyShowAD = true;
    public static boolean isHomeSearchShowAd = true;
    public static boolean isMapContentIntroAD = true;
    public static boolean isMapRouteAD = true;
    public static boolean isMapTripAD = true;
    public static boolean isPanoramaShowAd = true;
    public static boolean isSearchShowAD = true;
    public static boolean isSelectLayerShowAD = true;
    public static boolean isSettingShowAd = true;
    public static boolean isTopScenicShowAD = true;
    public static boolean isTravelShowAd = true;
    public static boolean isVRScenicShowAD = true;
    public static boolean isVideoPlayShowAD = true;
    public static boolean isWeatherPageShowAD = true;
    public static boolean isWeatherReportShowAD = true;
    public static boolean isZoomHighShowAD = true;
    public static boolean isZoomLowShowAD = true;
    public static boolean isZoomMidShowAD = true;

    // 当前定位（WGS-84）
    public static double LATITUDE_WGS = 0;
    public static double LONGITUDE_WGS = 0;

    // 路线内容接口 riskControlData 中的设备信息
    public static String ROVER_NETWORK = "WIFI";
    public static String ROVER_MOBILEINFO = "";
    public static int ROVER_BATTERY = 100;

    public static int TabLayoutHeight = 0;

    // 中科星图签名的缓存时长（毫秒）
    public static long ZKTOKEN_FLUSH_TIME = 60 * 60 * 1000L;
    public static String MAPBOX_TOKEN = "YOUR_MAPBOX_TOKEN";

    // 瓦片超分辨率服务（空地址即不注册）
    public static String GPU_TILE_SERVICE_URL = "";
    public static String GPU_TILE_SOURCE_REGISTRATION_URL = "";
    public static String GPU_TILE_SOURCE_OPTIONS_JSON = "{}";
    public static int GPU_TILE_SUPER_RESOLUTION_MIN_ZOOM = 15;
}
