/*
 * Lists RecordData keywords in the reverse of the order given, using one of two row layouts chosen
 * by type, and reports taps to an optional listener. dataChange empties the list in place and
 * refreshes, which leaves the view empty.
 */
package com.zenrera.hdearth.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.RecordData;

import java.util.Collections;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {

    private List<RecordData> items;
    /**
     * A value of 0 selects item_text, and any other value selects item_home_text. Both layouts
     * must contain txt_record.
     */
    private int type;

    private OnItemClickListener listener; // 添加监听器

    public RecordAdapter(List<RecordData> items, int type) {
        this.items = items;
        this.type = type;
        // Reverses the caller's list itself, not a copy. Given [a, b, c], the caller's list
        // becomes [c, b, a], so it must be mutable.
        Collections.reverse(this.items);
    }

    @NonNull
    @Override
    public RecordAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (type == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_text, parent, false);
        }
        return new RecordAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecordAdapter.ViewHolder holder, final int position) {
        RecordData item = items.get(position);

        holder.txt_record.setText(item.getKeyword());


        // 设置点击事件
        holder.itemView.setOnClickListener(view -> {

            if (listener != null) {
                listener.onItemClick(items.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_record;

        ViewHolder(View itemView) {
            super(itemView);
            txt_record = itemView.findViewById(R.id.txt_record);
        }
    }

    // 定义点击监听器接口
    public interface OnItemClickListener {
        void onItemClick(RecordData data);
    }


    // 设置点击事件监听器的方法
    public void setOnItemClickListener(RecordAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void dataChange() {
        if (items != null) {
            // clear() empties the list shared with the caller, so the caller's list is emptied
            // too.
            items.clear();
        }
        notifyDataSetChanged();
    }

}
