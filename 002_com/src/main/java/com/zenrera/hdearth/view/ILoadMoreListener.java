/*
 * Single no-argument callback, onLoadMore, for implementers to act on.
 */
package com.zenrera.hdearth.view;

public interface ILoadMoreListener {
    void onLoadMore();
}
