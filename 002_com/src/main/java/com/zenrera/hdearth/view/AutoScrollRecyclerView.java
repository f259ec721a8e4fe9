/*
 * Scrolls a horizontal list leftward without end by having a runnable repost itself on a Handler
 * every 30 ms. Each tick nudges the list 4 px to the left. When nothing is left to reveal on the
 * left, the list jumps to its last item and carries on. Ticking starts with startLoopScroll, stops
 * on detach, and resumes on re-attach only if it was started before.
 */
package com.zenrera.hdearth.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class AutoScrollRecyclerView extends RecyclerView {
    /**
     * The no-argument constructor binds it to the looper of the thread that builds the view.
     */
    private Handler handler = new Handler();
    private int scrollSpeed = 4;   //  滚动速度
    private boolean isLooping = true; // 是否循环滚动
    private boolean loopStarted = false;

    private static final int SCROLL_DELAY = 30; // 每次滚动间隔时间（ms）
    
    /**
     * Each run scrolls, checks canScrollHorizontally(-1) to detect the left end, jumps to the last
     * adapter position there, then reposts itself. The chain only ends through removeCallbacks.
     */
    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (isLooping) {
                //  滚动到左侧
                smoothScrollBy(-scrollSpeed, 0);

                //  如果已经滚动到最左端，重新设置滚动位置
                if (!canScrollHorizontally(-1)) {
                    // 跳回最后一项，继续循环
                    scrollToPosition(getAdapter().getItemCount() - 1);
                }
                
                //  循环滚动
                handler.postDelayed(this, SCROLL_DELAY);
            }
        }
    };

    public AutoScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * loopStarted records the request so onAttachedToWindow can restart ticking after a detach.
     */
    public void startLoopScroll() {
        loopStarted = true;
        handler.postDelayed(loopRunnable, SCROLL_DELAY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loopStarted) {
            // Removing first leaves a single pending tick instead of two parallel chains.
            handler.removeCallbacks(loopRunnable);
            handler.postDelayed(loopRunnable, SCROLL_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(loopRunnable);
        super.onDetachedFromWindow();
    }
}
