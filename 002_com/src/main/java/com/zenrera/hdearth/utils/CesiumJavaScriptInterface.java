/*
 * Lets JavaScript in a WebView report a clicked billboard id, which it forwards to the listener;
 * WebView runs such calls on its own background thread, not the UI thread.
 */
package com.zenrera.hdearth.utils;

import android.webkit.JavascriptInterface;

public class CesiumJavaScriptInterface {
    private OnBillboardClickListener listener;

    public interface OnBillboardClickListener {
        void onBillboardClick(String billboardId);
    }

    public CesiumJavaScriptInterface(OnBillboardClickListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onBillboardClicked(String billboardId) {
        // With a null listener the call from the page is silently dropped.
        if (listener != null) {
            listener.onBillboardClick(billboardId);
        }
    }
}
