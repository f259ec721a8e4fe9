// Stand-in for ByteDance's AppLog (analytics and attribution): records no event; init hands the observers
// added before it a device id made once per run (then lets them go), so that the app's attribution check
// can start.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.applog.alink.IALinkListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class AppLog {
    private static final String DID = UUID.randomUUID().toString();
    private static final List<IDataObserver> OBSERVERS = new ArrayList<>();

    public static void init(Context context, InitConfig config, Activity activity) {
        List<IDataObserver> observers = new ArrayList<>(OBSERVERS);
        OBSERVERS.clear();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IDataObserver observer : observers) {
                observer.onIdLoaded(DID, "", "");
                observer.onRemoteIdGet(false, DID, "", "", "", "", "");
            }
        });
    }

    public static void addDataObserver(IDataObserver observer) {
        OBSERVERS.add(observer);
    }

    public static String getDid() {
        return DID;
    }

    public static void onEventV3(String event) {
    }

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void setALinkListener(IALinkListener listener) {
    }

    public static void setHeaderInfo(String key, Object value) {
    }
}
