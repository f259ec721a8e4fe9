// Stand-in for ByteDance AppLog's AttributionHelper: plain, records nothing.
package com.bytedance.applog.attribution;

public final class AttributionHelper {
    public static final AttributionHelper INSTANCE = new AttributionHelper();

    public void init() {
    }
}
