package com.zenrera.hdearth.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.TrackInfoData;

import java.util.List;

/**
 * 路线页顶部的按钮条：第 0 项为总览（type 0），其后每天一项。选中项高亮，第 0 项初始选中。
 */
public class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ViewHolder> {
    private final List<TrackInfoData> items;
    private OnItemClickListener listener;
    private int selectedPosition = 0;

    public ButtonAdapter(List<TrackInfoData> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_button, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TrackInfoData data = items.get(position);
        holder.tv_button.setText(data.getType() == 0 ? "总览" : "第" + position + "天");
        holder.itemView.setSelected(position == selectedPosition);
        holder.tv_button.setTextColor(Color.parseColor(position == selectedPosition ? "#171717" : "#A5AAB0"));
        holder.itemView.setOnClickListener(v -> {
            updateItemPosition(holder.getAdapterPosition());
            if (listener != null) {
                listener.onItemClick(items.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** 选中 position 并刷新前后两项。 */
    public void updateItemPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previous);
        notifyItemChanged(selectedPosition);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(TrackInfoData trackInfoData);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_button;

        ViewHolder(View itemView) {
            super(itemView);
            tv_button = itemView.findViewById(R.id.tv_button);
        }
    }
}
