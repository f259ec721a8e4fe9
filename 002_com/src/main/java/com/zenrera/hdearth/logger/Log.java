package com.zenrera.hdearth.logger;

/**
 * 应用日志，转发到 android.util.Log。
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
