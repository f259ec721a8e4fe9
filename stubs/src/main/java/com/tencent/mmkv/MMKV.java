// Stand-in for Tencent MMKV (a native key-value store): only the history entry point the app
// calls, which sets up the store's root folder on files.
package com.tencent.mmkv;

import java.io.File;

public class MMKV {
    /** Creates both folders (the store's root and the history storage it serves); returns the root. */
    public static String initializeForHistory(String root, String storagePath) {
        new File(root).mkdirs();
        new File(storagePath).mkdirs();
        return root;
    }
}
