/*
 * Builds a route-planning deep link with a destination, an optional origin, a travel mode and the
 * app's package name, then launches it in the Baidu Maps app. If that launch throws for any
 * reason, it shows a toast and opens a web directions URL in whatever app handles ACTION_VIEW. The
 * web URL keeps only some inputs and uses a different format for transit.
 */
package com.zenrera.hdearth.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

// 百度地图导航工具类
public class BaiduMapNavigationUtils {

    /**
     * 跳转到百度地图进行导航/路线规划
     *
     * @param context   上下文
     * @param originLat 起点纬度
     * @param originLon 起点经度
     * @param originName 起点名称 (可选, 可以为null或空字符串)
     * @param destLat   终点纬度
     * @param destLon   终点经度
     * @param destName  终点名称 (可选)
     * @param mode      出行方式: "driving" (驾车), "walking" (步行), "transit" (公交), "riding" (骑行)
     */
    public static void navigateToBaiduMap(Context context,
                                          Double originLat, Double originLon, String originName,
                                          double destLat, double destLon, String destName,
                                          String mode) {

        // Coordinates are written in latitude,longitude order, and names are appended raw after a
        // "|name:" segment.
        StringBuilder urlBuilder = new StringBuilder();
        // 目的地
        urlBuilder.append("baidumap://map/direction?destination=latlng:")
                .append(destLat).append(",").append(destLon);
        // A name is appended only when it is non-empty, so a null or "" destName leaves just the
        // coordinates.
        if (destName != null && !destName.isEmpty()) {
            urlBuilder.append(" |name:").append(destName);
        }

        // 起点 (如果提供了经纬度)
        if (originLat != null && originLon != null) {
            // The origin is written only when both boxed coordinates are non-null; one null leaves
            // the origin out entirely, and originName is then ignored.
            urlBuilder.append("&origin=latlng:")
                    .append(originLat).append(",").append(originLon);
            if (originName != null && !originName.isEmpty()) {
                urlBuilder.append(" |name:").append(originName);
            }
        }

        // 出行方式
        urlBuilder.append("&mode=").append(mode);

        // 来源应用包名
        urlBuilder.append("&src=").append(context.getPackageName());

        String naviUrl = urlBuilder.toString();

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(naviUrl));
            // Pinning the package stops other apps from handling the URI; if that app is not
            // installed, startActivity throws ActivityNotFoundException, which the broad catch
            // below turns into the web fallback.
            intent.setPackage("com.baidu.BaiduMap"); // 指定百度地图App的包名
            context.startActivity(intent);
        } catch (Exception e) {
            // 百度地图App未安装，或者Scheme有问题
            Toast.makeText(context, "未检测到百度地图App，正在打开网页版...", Toast.LENGTH_LONG).show();
            // 备用方案：使用网页版百度地图
            openBaiduWebPage(context, originLat, originLon, originName, destLat, destLon, destName, mode);
        }
    }

    /**
     * This launch has no try block, so any failure to open the web URL reaches the caller of
     * navigateToBaiduMap.
     */
    private static void openBaiduWebPage(Context context,
                                         Double originLat, Double originLon, String originName,
                                         double destLat, double destLon, String destName,
                                         String mode) {
        StringBuilder webUrlBuilder = new StringBuilder();
        // Transit uses a different host and carries both names, labeling a null origin name with a
        // fixed default; the other modes drop the names, translate the mode and add a fixed region
        // and output=html.
        if ("transit".equals(mode)) { // 公交路线规划使用特定的URL格式
            webUrlBuilder.append("https://map.baidu.com/direction?origin=latlng:")
                    .append(originLat != null ? originLat + "," + originLon : "")
                    .append("|name:").append(originName != null ? originName : "我的位置")
                    .append("&destination=latlng:").append(destLat).append(",").append(destLon)
                    .append("|name:").append(destName != null ? destName : "")
                    .append("&mode=transit");
        } else { // 其他模式使用通用导航URL格式
            webUrlBuilder.append("https://api.map.baidu.com/direction?origin=latlng:")
                    .append(originLat != null ? originLat + "," + originLon : "")
                    .append("&destination=latlng:").append(destLat).append(",").append(destLon)
                    .append("&mode=").append(getBaiduModeForWeb(mode))
                    .append("&region=北京&output=html");
        }
        String webUrl = webUrlBuilder.toString();
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        context.startActivity(webIntent);
    }

    /**
     * Only "riding" changes, to "bicycling"; any other unknown mode falls back to driving.
     */
    private static String getBaiduModeForWeb(String mode) {
        switch (mode) {
            case "driving": return "driving";
            case "walking": return "walking";
            case "riding": return "bicycling"; // 百度网页版骑行模式名称
            default: return "driving";
        }
    }
}
