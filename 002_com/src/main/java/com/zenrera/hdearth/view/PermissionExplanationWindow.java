/*
 * Puts the permission explanation layout in a system overlay window across the top of the screen,
 * above other apps. The constructor builds the view and layout parameters once. setExplanation
 * fills its three text fields, and show and dismiss add and remove that same view through the
 * WindowManager. Failures from either call are printed and swallowed rather than thrown.
 */
package com.zenrera.hdearth.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenrera.hdearth.R;

public class PermissionExplanationWindow {
    private Context context;
    private WindowManager windowManager;
    private View view;
    private WindowManager.LayoutParams params;

    public PermissionExplanationWindow(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        view = LayoutInflater.from(context).inflate(R.layout.layout_permission_explanation, null);
        // Full width and content height. FLAG_NOT_FOCUSABLE keeps key input away from this window,
        // and TRANSLUCENT allows a see-through background.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                getWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
    }

    /**
     * Adding needs overlay permission, and adding the same view twice throws; either failure is
     * only logged, so callers get no signal that the window did not appear.
     */
    public void show() {
        try {
            windowManager.addView(view, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing a view that is not currently added throws; this is caught too, so calling dismiss
     * without a prior successful show is harmless.
     */
    public void dismiss() {
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works before or after show because it edits the one inflated view in place.
     */
    public void setExplanation(String title, String message, String permission) {
        ((TextView) view.findViewById(R.id.titleTextView)).setText(title);
        ((TextView) view.findViewById(R.id.messageTextView)).setText(message);
        ((TextView) view.findViewById(R.id.permissionTextView)).setText(permission);
    }

    /**
     * TYPE_APPLICATION_OVERLAY exists only from Android 8.0 (API 26) and needs the
     * draw-over-other-apps permission.
     */
    private int getWindowType() {
        return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }
}
