/*
 * Binds each day's minimum temperature to a row inflated from item_weathermin, shown as the raw
 * value followed by ℃ with no number formatting. updateData swaps the list reference and rebinds
 * every row, and getItemCount follows whichever list is current.
 */
package com.zenrera.hdearth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.WeatherDayData;

import java.util.List;

public class WeatherMinAdapter extends RecyclerView.Adapter<WeatherMinAdapter.GridViewHolder> {

    private Context context;
    private List<WeatherDayData> items;
    private OnItemClickListener listener;

    public WeatherMinAdapter(Context context, List<WeatherDayData> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_weathermin, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {
        // The null-and-empty guard leaves the row untouched; for a non-empty list, RecyclerView
        // only binds positions below getItemCount, so get(position) stays in range.
        if (items != null && items.size() > 0) {
            WeatherDayData item = items.get(position);
            // The value is concatenated as is, without the rounding pattern that the hourly
            // adapter applies to its temperatures.
            holder.txt_temmin.setText(item.getTem_min() + "℃");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateData(List<WeatherDayData> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    /**
     * Caches the single temperature TextView found in the inflated row.
     */
    static class GridViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_temmin;

        GridViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_temmin = itemView.findViewById(R.id.txt_temmin);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(WeatherDayData item);
    }
}
