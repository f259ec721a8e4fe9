/*
 * Lists SearchData results by area name and passes a tapped result to an optional listener. The
 * list is held by reference, and nothing here replaces it.
 */
package com.zenrera.hdearth.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.SearchData;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {

    private List<SearchData> items;
    private OnItemClickListener listener; // 添加监听器

    public SearchAdapter(List<SearchData> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
        return new SearchAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchAdapter.ViewHolder holder, final int position) {
        // Binding is skipped when the list is null or empty, so no index is read in that case.
        if (items != null && items.size() > 0) {
            // Any exception while reading the item or setting up the row is printed and swallowed.
            // The row then keeps whatever a recycled holder last showed.
            try {
                SearchData item = items.get(position);

                holder.txt_name.setText(item.getAreaName());

                holder.itemView.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onItemClick(items.get(position));
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name;

        ViewHolder(View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
        }
    }

    // 定义点击监听器接口
    public interface OnItemClickListener {
        void onItemClick(SearchData data);
    }


    // 设置点击事件监听器的方法
    public void setOnItemClickListener(SearchAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
