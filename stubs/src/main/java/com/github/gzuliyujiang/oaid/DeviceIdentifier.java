// Stand-in for the gzuliyujiang OAID library's DeviceIdentifier: plain, records nothing; there is no OAID
// here, so it answers "".
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

public final class DeviceIdentifier {
    public static void register(Application application) {
    }

    public static String getOAID(Context context) {
        return "";
    }
}
