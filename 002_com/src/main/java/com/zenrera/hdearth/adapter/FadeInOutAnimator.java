package com.zenrera.hdearth.adapter;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Replaces the default add and remove animations with 500 ms alpha fades.
 */
public class FadeInOutAnimator extends DefaultItemAnimator {

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        holder.itemView.setAlpha(0f); // 初始透明度设置为0
        holder.itemView.animate().alpha(1f).setDuration(500)
                .withEndAction(() -> dispatchAddFinished(holder)).start(); // 渐变为完全不透明
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        holder.itemView.animate()
                .alpha(0f) // 渐变为完全透明
                .setDuration(500)
                .withEndAction(() -> {
                    holder.itemView.setAlpha(1f); // 回收后重新显示
                    dispatchRemoveFinished(holder);
                })
                .start();
        return true;
    }
}
