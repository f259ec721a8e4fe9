// Stand-in for ByteDance AppLog's InitConfig; the stand-in AppLog ignores the settings.
package com.bytedance.applog;

public class InitConfig {
    public InitConfig(String appId, String channel) {
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setLogEnable(boolean enable) {
    }

    public void setAutoStart(boolean autoStart) {
    }

    public void setAutoTrackEnabled(boolean enabled) {
    }

    public void enableDeferredALink() {
    }
}
