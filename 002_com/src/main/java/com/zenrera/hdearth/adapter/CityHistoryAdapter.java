package com.zenrera.hdearth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.CityData;

import java.util.List;

/**
 * 历史影像的城市网格：显示城市名，点击把该城市交给监听器。
 */
public class CityHistoryAdapter extends RecyclerView.Adapter<CityHistoryAdapter.ViewHolder> {
    private final Context context;
    private final List<CityData> items;
    private OnItemClickListener listener;

    public CityHistoryAdapter(Context context, List<CityData> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cityhistory, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CityData data = items.get(position);
        holder.txt_city.setText(data.getName());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(CityData data);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_city;

        ViewHolder(View itemView) {
            super(itemView);
            txt_city = itemView.findViewById(R.id.txt_city);
        }
    }
}
