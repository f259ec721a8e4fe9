package com.zenrera.hdearth.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.AdConfigData2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ToolUtils {

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    // 屏幕居中的提示
    public static void showTipInCenter(Context context, String msg) {
        showTipInCenter(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showTipInCenter(Context context, String msg, int duration) {
        Toast toast = Toast.makeText(context, msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 按 adType 取 SplashActivity 保存的广告配置；没有匹配项时返回开关全关的空配置，从不返回 null。
     */
    public static AdConfigData2 getAdConfigForType(SharedPreferencesManager spm, String type) {
        for (AdConfigData2 data : spm.getAdConfigDataList()) {
            if (type.equals(data.getAdType())) {
                return data;
            }
        }
        return new AdConfigData2();
    }

    // 渠道名，来自清单 meta-data UMENG_CHANNEL
    public static String getChannel(Context context) {
        return getMetaData(context, "UMENG_CHANNEL", "official");
    }

    public static String getUmengChannel(Context context) {
        return getChannel(context);
    }

    public static String getUmengAppKey(Context context) {
        return getMetaData(context, "UMENG_APPKEY", "YOUR_UMENG_APPKEY");
    }

    private static String getMetaData(Context context, String key, String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    // 页面背景渐变（上深蓝下黑）
    public static Drawable getGradientDrawable(Context context) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xFF0B2A5B, 0xFF000000});
    }

    // 距离 time 还剩的毫秒数，已过去时为负
    public static long getTimeDifference(long time) {
        return time - System.currentTimeMillis();
    }

    // time 所在年份与今年相差的年数
    public static int getYearDifference(long time) {
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        return target.get(Calendar.YEAR) - Calendar.getInstance().get(Calendar.YEAR);
    }

    public static String convertLongToTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }

    // 秒数格式化为 mm:ss，满一小时为 h:mm:ss
    public static String formatTime(int seconds) {
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * 选择高德或百度导航到 (lat, lon)（WGS-84），坐标先转换成各自的坐标系。
     */
    public static void showNaviDialog(Context context, Activity activity, double lat, double lon, String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.HalfRoundedAlertDialog);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_navi, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }
        dialogView.findViewById(R.id.iv_close).setOnClickListener(v -> dialog.dismiss());
        dialogView.findViewById(R.id.ll_gdmap).setOnClickListener(v -> {
            double[] gcj = CoordinateConverter.wgs84ToGcj02(lat, lon);
            NavigationUtils.startAMapNavigation(context, null, null, "我的位置",
                    gcj[0], gcj[1], name, "myApp", 0);
        });
        dialogView.findViewById(R.id.ll_bdmap).setOnClickListener(v -> {
            double[] bd = CoordinateConverter.wgs84ToBd09(lat, lon);
            // navigateToBaiduMap 把第 5、6 个参数依次写成 latlng:a,b，百度要求纬度在前
            BaiduMapNavigationUtils.navigateToBaiduMap(context, null, null, null,
                    bd[0], bd[1], name, "driving");
        });
    }
}
