/*
 * Gives each grid item one span, except the last item when the items do not fill the final row,
 * which then takes the rest of that row.
 */
package com.zenrera.hdearth.view;

import androidx.recyclerview.widget.GridLayoutManager;

public class CustomSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final int spanCount;
    private final int itemCount;

    public CustomSpanSizeLookup(int spanCount, int itemCount) {
        this.spanCount = spanCount;
        this.itemCount = itemCount;
    }

    /**
     * With 3 spans and 8 items, the last index 7 gets 3 − 7 % 3 = 2 spans. spanCount must be
     * nonzero, or the % throws.
     */
    @Override
    public int getSpanSize(int position) {
        // 如果项目数不能被列数整除，且当前是最后一个项目，则占满该行剩余位置
        return (itemCount % spanCount != 0 && position == itemCount - 1) ?
                spanCount - (itemCount - 1) % spanCount : 1;
    }
}
