/*
 * Gives Java callers a static entry point into native code: the static block loads the shared
 * libraries once, when the class is first initialized, and every other member except the
 * constructor is a native method bound to them.
 */
package com.quadato.gee;

public final class Gee {

    static {
        // A missing library makes loadLibrary throw UnsatisfiedLinkError, which fails class
        // initialization, so any later use of this class also fails.
        System.loadLibrary("c++_shared");
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("crypto.1.1");
        System.loadLibrary("ssl.1.1");
        System.loadLibrary("nghttp2");
        System.loadLibrary("curl");
        System.loadLibrary("protobuf");
        System.loadLibrary("hs");
    }

    /**
     * The private constructor keeps the class from being instantiated, since all of its members
     * are static.
     */
    private Gee(){}

    public static native void initialize(String type, String host, String user, String token);

    public static native void setUrls(String[] urls);

    public static native void setAuth(String auth);

    public static native String getAuth();

    public static native byte[] getImage(int type, int year, int month);

    public static native byte[] getHistoryImage(int type, int year, int month, String date);

    public static native byte[] getHistoryImageV(int type, int year, int month, int day, String time);

    public static native byte[] getSingleHistoryImageV(int type, int year, int month, int day, String time);

    public static native String getTimePackage(int year, int month, int day);

    public static native void cleanAllCache();

    public static native long getCacheSize();

}
