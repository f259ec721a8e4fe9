// Stand-in for Umeng's UMLogUtils: plain; a URL comes back as given.
package com.umeng.commonsdk.debug;

public class UMLogUtils {
    public static String makeUrl(String url) {
        return url;
    }
}
