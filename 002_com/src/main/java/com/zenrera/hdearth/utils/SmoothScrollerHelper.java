/*
 * Scrolls a RecyclerView so that a given item ends up at the start edge. The animated path runs a
 * custom LinearSmoothScroller that first scrolls toward the item while it is not laid out yet, and
 * then, once the item is found, moves it to the start in one fixed-length deceleration. The offset
 * path jumps without animation.
 */
package com.zenrera.hdearth.utils;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothScrollerHelper {
    public static class TopSnappedSmoothScroller extends LinearSmoothScroller {

        public TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // The cast means this scroller only works with a LinearLayoutManager or a subclass;
            // the vector guides scrolling while the target view is not yet laid out.
            LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
            if (layoutManager == null) {
                return null;
            }
            return layoutManager.computeScrollVectorForPosition(targetPosition);
        }

        /**
         * Worked example: at densityDpi 480 this gives 10/480, about 0.021 ms per pixel, so
         * searching across 1000 pixels takes about 21 ms.
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // 数值越大，速度越慢。每像素耗时 10 / densityDpi 毫秒。
            return 10f / displayMetrics.densityDpi;
        }

        @Override
        protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
            // SNAP_TO_START gives the distance that puts the view's start edge at the list's
            // start; the signs are flipped because update takes scroll amounts, and returning on
            // 0,0 leaves the action unchanged when the view is already in place.
            int dy = calculateDyToMakeVisible(targetView, SNAP_TO_START);
            int dx = calculateDxToMakeVisible(targetView, SNAP_TO_START);
            if (dx == 0 && dy == 0) {
                return;
            }
            // 以固定 600 毫秒的减速动画滚动到目标位置
            action.update(-dx, -dy, 600, mDecelerateInterpolator);
        }

        // 核心：告诉 RecyclerView 将目标项滚动到视图的顶部
        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }
    }

    /**
     * Does nothing if the list or its layout manager is null; starting the scroll replaces any
     * smooth scroll already running.
     */
    public static void smoothScrollToPositionExact(RecyclerView recyclerView, int position) {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) return;

        // 使用自定义的SmoothScroller滚动到目标项
        Context context = recyclerView.getContext();
        TopSnappedSmoothScroller scroller = new TopSnappedSmoothScroller(context);
        scroller.setTargetPosition(position);
        recyclerView.getLayoutManager().startSmoothScroll(scroller);
    }

    // 瞬时定位到精确位置（无动画）
    public static void smoothScrollToPositionWithOffset(RecyclerView mRecyclerView,int position, int offset) {
        // offset is the gap from the start edge, so offset 50 leaves the item 50 pixels below the
        // top of a vertical list.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        if (layoutManager != null) {
            // offset为0表示将目标项对齐到RecyclerView的顶部
            layoutManager.scrollToPositionWithOffset(position, offset);
        }
    }


}
