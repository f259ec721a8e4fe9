/*
 * Shows VrData items as rows from item_discover, each with a title and a background image loaded
 * by Glide. Taps pass the item to an optional OnItemClickListener. No method here changes the list
 * after construction, so a caller that edits the passed list must notify the adapter itself.
 */
package com.zenrera.hdearth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.VrData;
import com.bumptech.glide.Glide;

import java.util.List;

public class DiscoverAdapter extends RecyclerView.Adapter<DiscoverAdapter.ViewHolder> {
    private List<VrData> items;
    private Context context;

    public DiscoverAdapter(Context context, List<VrData> itemList) {
        this.items = itemList;
        this.context = context;
    }



    public interface OnItemClickListener {
        void onItemClick(VrData item);
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflation uses the parent's context, while image loading uses the context passed to the
        // constructor.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VrData item = items.get(position);

        // Glide loads the background image into the recycled ImageView, replacing any earlier
        // request on it.
        Glide.with(context).load(item.getBgImage()).into(holder.iv_discover);
        holder.txt_discover.setText(item.getTitle());

        // The item is looked up at tap time by the position captured when the row was bound.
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

    static class ViewHolder extends RecyclerView.ViewHolder {
        // 定义视图组件
        TextView txt_discover;
        ImageView iv_discover;

        ViewHolder(View itemView) {
            super(itemView);
            txt_discover = itemView.findViewById(R.id.txt_discover);
            iv_discover = itemView.findViewById(R.id.iv_discover);
        }
    }
}
