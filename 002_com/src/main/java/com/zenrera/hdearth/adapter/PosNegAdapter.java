/*
 * Lists QaData entries as a title summary followed by a full-width colon, with the content below,
 * and reports taps to an optional listener. addItems appends to the list the adapter holds and
 * rebinds all rows.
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
import com.zenrera.hdearth.entity.QaData;

import java.util.List;

public class PosNegAdapter extends RecyclerView.Adapter<PosNegAdapter.ViewHolder> {

    private List<QaData> items;
    private Context context;
    private OnItemClickListener listener; // 添加监听器

    public PosNegAdapter(Context context, List<QaData> items) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public PosNegAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_posneg, parent, false);
        return new PosNegAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PosNegAdapter.ViewHolder holder, final int position) {
        QaData item = items.get(position);

        // Each bind prints the content to standard output, which on Android goes to the system
        // log.
        System.out.println("getContent : "+item.getContent());
        // A summary of "Q1" shows as "Q1：", using the full-width colon.
        holder.tv_title.setText(item.getTitleSummary()+"：");
        holder.tv_content.setText(item.getContent());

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

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_content;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }

    // 定义点击监听器接口
    public interface OnItemClickListener {
        void onItemClick(QaData data);
    }

    public void addItems(List<QaData> newItems) {
        // addAll changes the list passed to the constructor, so the caller's reference sees the
        // new entries too. That list must be modifiable, or addAll throws.
        items.addAll(newItems);
        // A full refresh is used even though only the tail changed, so every visible row is
        // rebound.
        notifyDataSetChanged();
    }

    // 设置点击事件监听器的方法
    public void setOnItemClickListener(PosNegAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
