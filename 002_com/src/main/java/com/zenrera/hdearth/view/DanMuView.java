package com.zenrera.hdearth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 弹幕：setRow 行，每行一条横向列表，评论按顺序轮流分到各行，从右向左不停滚动。
 */
public class DanMuView extends LinearLayout {
    private static final int STEP_PX = 3;
    private static final int FRAME_MS = 16;
    private int row = 1;
    private final List<RecyclerView> rows = new ArrayList<>();
    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            for (RecyclerView rv : rows) {
                rv.scrollBy(STEP_PX, 0);
            }
            postDelayed(this, FRAME_MS);
        }
    };

    public DanMuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setRow(int row) {
        this.row = Math.max(1, row);
    }

    /**
     * shuffle 为 true 时先打乱顺序。
     */
    public void setModels(List<String> models, boolean shuffle) {
        removeCallbacks(scroller);
        removeAllViews();
        rows.clear();
        List<String> list = new ArrayList<>(models);
        if (shuffle) {
            Collections.shuffle(list);
        }
        for (int r = 0; r < row; r++) {
            List<String> rowItems = new ArrayList<>();
            for (int i = r; i < list.size(); i += row) {
                rowItems.add(list.get(i));
            }
            View rowView = LayoutInflater.from(getContext()).inflate(R.layout.layout_danmu_rv, this, false);
            RecyclerView rv = rowView.findViewById(R.id.rv_dan_mu);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), HORIZONTAL, false);
            // 各行错开起点
            layoutManager.scrollToPositionWithOffset(0, (r % 2) * 120 + 60);
            rv.setLayoutManager(layoutManager);
            rv.setAdapter(new RowAdapter(rowItems));
            addView(rowView);
            rows.add(rv);
        }
        post(scroller);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!rows.isEmpty()) {
            removeCallbacks(scroller);
            post(scroller);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scroller);
        super.onDetachedFromWindow();
    }

    /** A row repeats its comments without end. */
    private static class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String> items;

        RowAdapter(List<String> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_danmu_1, parent, false)) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.tvText)).setText(items.get(position % items.size()));
        }

        @Override
        public int getItemCount() {
            return items.isEmpty() ? 0 : Integer.MAX_VALUE;
        }
    }
}
