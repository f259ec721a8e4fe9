package com.zenrera.hdearth.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.CityHistoryData;

import java.util.List;

/**
 * 历史影像的年份条：一次选中一项（初始为第 0 项），点击或 performClick 选中并通知监听器。
 */
public class BroadcastHistoryAdapter extends RecyclerView.Adapter<BroadcastHistoryAdapter.ViewHolder> {
    private final List<CityHistoryData> items;
    private OnItemClickListener listener;
    private int selectedPosition = 0;

    public BroadcastHistoryAdapter(List<CityHistoryData> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_broadcast_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.time_text.setText(items.get(position).getYear());
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> performClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CityHistoryData getSelectedItem() {
        return items.get(selectedPosition);
    }

    /** 选中 position，刷新前后两项，并把该项交给监听器（未设置时只改选中）。 */
    public void performClick(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
        if (listener != null) {
            listener.onItemClick(items.get(position));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(CityHistoryData data);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView time_text;

        ViewHolder(View itemView) {
            super(itemView);
            time_text = itemView.findViewById(R.id.time_text);
        }
    }
}
