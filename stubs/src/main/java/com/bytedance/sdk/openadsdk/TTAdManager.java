// Stand-in for the CSJ/GroMore ad SDK's TTAdManager: hands out placeholder ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
