// Stand-in for ByteDance BDConvert's BDConvertConfig; the stand-in ignores the settings.
package com.bytedance.ads.convert.config;

public class BDConvertConfig {
    public void setAutoSendLaunchEvent(boolean enable) {
    }

    public void setPlaySessionEnable(boolean enable) {
    }
}
