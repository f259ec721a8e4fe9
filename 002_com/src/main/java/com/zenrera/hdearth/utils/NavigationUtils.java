package com.zenrera.hdearth.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URLEncoder;

public class NavigationUtils {

    public static void startAMapNavigation(Context context, Double startLat, Double startLon, String startName,
                                           double destLat, double destLon, String destName, String myAppName, int travelMode) {
        // All names are encoded up front, but the start name is used only if both start
        // coordinates are present.
        String encodedDestName = encodeParam(destName);
        String encodedAppName = encodeParam(myAppName);
        StringBuilder uriBuilder = new StringBuilder();
        String encodedStartName = encodeParam(startName);
        uriBuilder.append("amapuri://route/plan?sourceApplication=")
                .append(encodedAppName)
                .append("&dname=").append(encodedDestName)
                .append("&dlat=").append(destLat)
                .append("&dlon=").append(destLon)
                .append("&dev=0&t=").append(travelMode);
        // If either start coordinate is null, the start is omitted and the link carries only the
        // destination.
        if (startLat != null && startLon != null) {
            uriBuilder.append("&slat=").append(startLat)
                    .append("&slon=").append(startLon)
                    .append("&sname=").append(encodedStartName);
        }
        try {
            Uri uri = Uri.parse(uriBuilder.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Binding the intent to the app's package makes startActivity throw
            // ActivityNotFoundException when the app is absent, which leads to the web fallback.
            intent.setPackage("com.autonavi.minimap");
            context.startActivity(intent);
        } catch (Exception e) {
            // The web fallback carries only the destination; the start point, app name and travel
            // mode are dropped.
            startWebNavigation(context, destLon, destLat, destName);
        }
    }

    private static void startWebNavigation(Context context, double lon, double lat, String name) {
        try {
            // A null or empty name is sent as an empty string. Any exception is only printed,
            // and nothing opens.
            String encodedName = encodeParam(name);
            // The web page takes longitude before latitude.
            String webUrl = "https://uri.amap.com/navigation?to=" + lon + "," + lat + "," + encodedName;
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * URLEncoder turns spaces into "+", and on an encoding error the raw text is returned.
     */
    private static String encodeParam(String param) {
        if (TextUtils.isEmpty(param)) {
            return "";
        }
        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (Exception e) {
            return param;
        }
    }

    public static boolean isAMapInstalled(Context context) {
        try {
            // Only NameNotFoundException is treated as "not installed".
            context.getPackageManager().getPackageInfo("com.autonavi.minimap", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
