package com.zenrera.hdearth.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays items out horizontally, not reversed, and forces every item to the same width so that
 * mTotalItems items span the usable width.
 */
public class EqualSpacingLayoutManager extends LinearLayoutManager {

    private int mSpacing;
    private int mTotalItems;

    public EqualSpacingLayoutManager(Context context, int spacing, int totalItems) {
        super(context, HORIZONTAL, false);
        this.mSpacing = spacing;
        this.mTotalItems = totalItems;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);

        // Layout all views to fill the RecyclerView's width equally
        int totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // mTotalItems must be nonzero, or this integer division throws. Example: 1000 px usable
        // and 3 items with no spacing gives 333 px each.
        int itemWidth = (totalWidth - (mTotalItems - 1) * mSpacing) / mTotalItems;
        // Half of what the integer division leaves over. In the example above that is (1000 - 999)
        // / 2 = 0 px.
        int leftMargin = (totalWidth - mTotalItems * itemWidth - (mTotalItems - 1) * mSpacing) / 2;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Set the width of each item to be equal
                lp.width = itemWidth;

                // Set the margins for each item
                if (i == 0) {
                    lp.leftMargin = leftMargin; // Add left margin to the first item
                } else {
                    lp.leftMargin = mSpacing; // Add spacing between items
                }

                child.setLayoutParams(lp);
            }
        }
    }
}
