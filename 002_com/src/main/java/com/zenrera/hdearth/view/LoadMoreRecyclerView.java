package com.zenrera.hdearth.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that asks its ILoadMoreListener for the next page when scrolled to the bottom, and
 * asks again only after setLoadingFinish.
 */
public class LoadMoreRecyclerView extends RecyclerView {
    private ILoadMoreListener loadMoreListener;
    private boolean isLoading;

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreListener(ILoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** 一页加载结束（成功或失败），允许再次触发加载。 */
    public void setLoadingFinish() {
        isLoading = false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (loadMoreListener != null && !isLoading && dy > 0 && !canScrollVertically(1)) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }
    }
}
