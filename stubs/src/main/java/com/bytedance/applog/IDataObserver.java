// Stand-in for ByteDance AppLog's IDataObserver (device ids and remote config).
package com.bytedance.applog;

import org.json.JSONObject;

public interface IDataObserver {
    void onIdLoaded(String did, String iid, String ssid);

    void onRemoteIdGet(boolean newUser, String did, String iid, String ssid, String odin, String clientUdid, String openUdid);

    void onAbVidsChange(String abVidsGlobal, String abVidsPrefixed);

    void onRemoteConfigGet(boolean newUser, JSONObject config);

    void onRemoteAbConfigGet(boolean newUser, JSONObject abConfig);
}
