package com.zenrera.hdearth.utils;

public class CoordinateConverter {

    /**
     * GCJ-02 偏移算法常量
     */
    private static final double PI = 3.1415926535897932384626 ; // π
    private static final double X_PI = PI * 3000.0 / 180.0 ; // x_pi
    private static final double SEMI_MAJOR_AXIS_METERS = 6378245.0 ; // 长半轴（米）
    private static final double ECCENTRICITY_SQUARED = 0.00669342162296594323 ; // 偏心率平方

    /**
     * 将 GCJ-02 坐标转换为 WGS84 坐标
     * @param gcjLng GCJ-02 经度
     * @param gcjLat GCJ-02 纬度
     * @return 包含 WGS84 经纬度的数组 [longitude, latitude]
     */
    public static double[] gcj02ToWgs84 (double gcjLng, double gcjLat) {
        // Both offsets are evaluated at the GCJ-02 point, not the unknown WGS84 point, so the
        // result is a one-step approximation. Like wgs84ToGcj02, points outside the box are
        // returned unshifted.
        if (outOfChina(gcjLat, gcjLng)) {
            return new double[]{gcjLng, gcjLat};
        }
        double deltaLat = transformLat(gcjLng - 105.0, gcjLat - 35.0 );
        double deltaLng = transformLng(gcjLng - 105.0, gcjLat - 35.0 );
        double radLat = gcjLat / 180.0 * PI ;
        double magic = Math. sin(radLat);
        magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtMagic = Math. sqrt(magic);
        // These lines convert offsets into degrees using the meridian radius a(1-e²)/W³ and the
        // parallel radius a·cosφ/W, where W = sqrtMagic.
        deltaLat = (deltaLat * 180.0 ) / ((SEMI_MAJOR_AXIS_METERS * (1 - ECCENTRICITY_SQUARED) ) / (magic * sqrtMagic) * PI );
        deltaLng = (deltaLng * 180.0 ) / (SEMI_MAJOR_AXIS_METERS / sqrtMagic * Math. cos(radLat) * PI );
        // This simplifies to gcjLat - deltaLat. The result is returned as [lng, lat], unlike the
        // other methods, which return [lat, lng].
        double wgsLat = gcjLat * 2 - (gcjLat + deltaLat);
        double wgsLng = gcjLng * 2 - (gcjLng + deltaLng);
        return new double[]{wgsLng, wgsLat};
    }


    /**
     * 将 WGS-84 坐标转换为 GCJ-02 坐标
     * @param wgsLat WGS-84 纬度
     * @param wgsLng WGS-84 经度
     * @return 包含 GCJ-02 经纬度的数组 [latitude, longitude]
     */
    public static double[] wgs84ToGcj02 (double wgsLat, double wgsLng) {
        // Points outside a coarse rectangle are returned unshifted.
        if (outOfChina(wgsLat, wgsLng)) {
            return new double[]{wgsLat, wgsLng};
        }
        double deltaLat = transformLat(wgsLng - 105.0, wgsLat - 35.0 );
        double deltaLong = transformLng(wgsLng - 105.0, wgsLat - 35.0 );
        double radLat = wgsLat / 180.0 * PI ;
        double magic = Math. sin(radLat);
        magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
        double sqrtMagic = Math. sqrt(magic);
        deltaLat = (deltaLat * 180.0 ) / ((SEMI_MAJOR_AXIS_METERS * (1 - ECCENTRICITY_SQUARED) ) / (magic * sqrtMagic) * PI );
        deltaLong = (deltaLong * 180.0 ) / (SEMI_MAJOR_AXIS_METERS / sqrtMagic * Math. cos(radLat) * PI );
        double mgLat = wgsLat + deltaLat;
        double mgLng = wgsLng + deltaLong;
        return new double[]{mgLat, mgLng};
    }


    private static boolean outOfChina(double lat, double lng) {
        // This is a rectangle, not the border, so nearby points inside the box are still shifted.
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271 ;
    }




    /**
     * 将GCJ-02坐标转换为BD-09坐标
     * @param gcjLat GCJ-02纬度
     * @param gcjLng GCJ-02经度
     * @return 包含BD-09经纬度的数组 [latitude, longitude]
     */
    public static double[] gcj02ToBd09(double gcjLat, double gcjLng) {
        double x = gcjLng;
        double y = gcjLat;
        // Works in polar form: the radius and angle are perturbed slightly, then fixed offsets are
        // added.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI );
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI );
        double bdLng = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;

        return new double[]{bdLat, bdLng};
    }

    /**
     * 将WGS84坐标转换为BD-09坐标
     * @param wgsLat WGS84纬度
     * @param wgsLng WGS84经度
     * @return 包含BD-09经纬度的数组 [latitude, longitude]
     */
    public static double[] wgs84ToBd09(double wgsLat, double wgsLng) {
        // 先将WGS84转为GCJ-02
        double[] gcj = wgs84ToGcj02(wgsLat, wgsLng);
        // 再将GCJ-02转为BD-09
        return gcj02ToBd09(gcj[0], gcj[1]);
    }





    /**
     * x and y are offsets from 105°E, 35°N. The result is not in degrees until the caller scales
     * it.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math. sqrt(Math. abs(x));
        ret += (20.0 * Math. sin(6.0 * x * PI ) + 20.0 * Math. sin(2.0 * x * PI) ) * 2.0 / 3.0;
        ret += (20.0 * Math. sin(y * PI) + 40.0 * Math. sin(y / 3.0 * PI) ) * 2.0 / 3.0;
        ret += (160.0 * Math. sin(y / 12.0 * PI) + 320 * Math. sin(y * PI / 30.0 )) * 2.0 / 3.0;
        return ret;
    }



    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math. sqrt(Math. abs(x));
        ret += (20.0 * Math. sin(6.0 * x * PI ) + 20.0 * Math. sin(2.0 * x * PI) ) * 2.0 / 3.0;
        ret += (20.0 * Math. sin(x * PI) + 40.0 * Math. sin(x / 3.0 * PI) ) * 2.0 / 3.0;
        ret += (150.0 * Math. sin(x / 12.0 * PI) + 300.0 * Math. sin(x / 30.0 * PI) ) * 2.0 / 3.0;
        return ret;
    }







    // 示例用法
    public static void main (String[] args) {


        // 示例：将GCJ-02坐标转换为WGS84坐标
        double gcjLng = 116.404 ;
        double gcjLat = 39.915 ;
        // This method takes longitude first, unlike the lat-first converters.
        double[] wgs84 = gcj02ToWgs84(gcjLng, gcjLat );
        System. out.printf("WGS84 坐标: 经度 %.6f, 纬度 %.6f%n" , wgs84[0], wgs84[1]);
    }

}
