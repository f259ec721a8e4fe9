/*
 * Lists LayerInfo entries by name and URL, treating an entry named exactly "add" as a blank,
 * non-clickable slot. Taps on the other rows pass the entry to the optional listener. updateData
 * swaps in a whole new list and rebinds every row. A SharedPreferencesManager is built from the
 * context at construction and held in spm.
 */
package com.zenrera.hdearth.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.LayerInfo;
import com.zenrera.hdearth.utils.SharedPreferencesManager;

import java.util.List;

public class ModifyLayerAdapter extends RecyclerView.Adapter<ModifyLayerAdapter.GridViewHolder> {

    private Context context;
    private List<LayerInfo> items;
    private OnItemClickListener listener;
    private SharedPreferencesManager spm;

    public ModifyLayerAdapter(Context context, List<LayerInfo> items) {
        this.context = context;
        this.items = items;
        spm = new SharedPreferencesManager(context);
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_modify, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Binding is skipped entirely when the list is null or empty.
        if (items != null && items.size() > 0) {
            LayerInfo item = items.get(position);
            // "add" 项不绑定内容和点击事件
            if (!item.getName().equals("add")) {
                holder.txt_name.setText(item.getName());
                holder.txt_link.setText(item.getUrl());

                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick(items.get(position));
                    }
                });

            } else {
                // Text and click handler are cleared rather than left alone, because a recycled
                // holder may still carry the name, URL and listener of a real layer row.
                holder.txt_name.setText("");
                holder.txt_link.setText("");
                holder.itemView.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class GridViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_modify;
        private TextView txt_name, txt_link;

        GridViewHolder(View itemView) {
            super(itemView);
            ll_modify = itemView.findViewById(R.id.ll_modify);

            txt_name = itemView.findViewById(R.id.txt_name);
            txt_link = itemView.findViewById(R.id.txt_link);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // 点击事件接口
    public interface OnItemClickListener {
        void onItemClick(LayerInfo data);
    }

    /**
     * The new list is kept by reference, so later changes to it appear only after another notify.
     */
    public void updateData(List<LayerInfo> newData) {
        // 更新数据并通知适配器数据集发生变化
        this.items = newData;
        notifyDataSetChanged();
    }

}
