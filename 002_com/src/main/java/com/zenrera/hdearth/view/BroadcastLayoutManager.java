/*
 * A linear layout manager whose smooth scrolls to a position run at a fixed physical speed. They
 * end with the target item aligned to the top edge of the list.
 */
package com.zenrera.hdearth.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class BroadcastLayoutManager extends LinearLayoutManager {
    public BroadcastLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            private static final float MILLISECONDS_PER_INCH = 100f;

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel. At 480 dpi this is 100 / 480 ≈ 0.208 ms, so a 1000 px
                // scroll takes about 208 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }

            @Override
            protected int getVerticalSnapPreference() {
                // Only vertical snapping is overridden. The target item's top lines up with the
                // list's top.
                return SNAP_TO_START; // 对齐到顶部
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
