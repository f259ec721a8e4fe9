/*
 * Shows short text in a popup placed over an anchor view. The constructor inflates the tooltip
 * layout, sets its text and wraps it in a wrap-content PopupWindow; show and dismiss then both act
 * on that single window.
 */
package com.zenrera.hdearth.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenrera.hdearth.R;

public class Tooltip {
    private PopupWindow popupWindow;
    private Context context;
    private View anchorView;

    public Tooltip(Context context, View anchorView, String text) {
        this.context = context;
        this.anchorView = anchorView;

        // Inflate the layout for the tooltip
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.tooltip_layout, null);

        // Set the tooltip text
        TextView tooltipText = layout.findViewById(R.id.tooltip_text);
        tooltipText.setText(text);

        // Create the PopupWindow
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background leaves only the inflated layout visible and lets outside
        // touches dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public void show() {
        // A null window token means the anchor is not attached yet, so showing is skipped
        // silently; the negative y offset of the anchor's height lifts the popup from below the
        // anchor to its top edge.
        if (anchorView.getWindowToken() != null) {
            popupWindow.showAsDropDown(anchorView, 0, -anchorView.getHeight());
        }
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
