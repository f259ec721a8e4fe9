/*
 * Shows QaData entries as question and answer rows from item_faq, with every occurrence of the
 * substring "AI" removed from the displayed question. addItems appends to the list given at
 * construction and redraws all rows. Taps send the item at the bound position to an optional
 * listener.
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

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder> {
    private List<QaData> items;
    private Context context;

    public FaqAdapter(Context context, List<QaData> itemList) {
        this.items = itemList;
        this.context = context;
    }

    public interface OnItemClickListener {
        void onItemClick(QaData item);
    }

    private FaqAdapter.OnItemClickListener listener;

    public void setOnItemClickListener(FaqAdapter.OnItemClickListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faq, parent, false);
        return new FaqAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        QaData item = items.get(position);
        String question = item.getQuestion();
        // replace removes every case-sensitive "AI"; for example, "What is AI mapping?" becomes
        // "What is  mapping?" with both spaces kept, while a lowercase "ai" is left as it is.
        String question_s = question.replace("AI", "");

        holder.tv_title.setText(question_s);
        holder.tv_content.setText(item.getAnswer());

        // The lambda captures the bind-time position, and the answer item is read from the list by
        // that index when tapped.
        holder.itemView.setOnClickListener(v -> {
            if(listener != null){
                listener.onItemClick(items.get(position));
            }

        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends to the same list object passed to the constructor, so the caller's list grows too;
     * notifyDataSetChanged rebinds every row, not just the new ones.
     */
    public void addItems(List<QaData> list){
        items.addAll(list);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_content;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_content = itemView.findViewById(R.id.tv_content);
        }
    }
}
