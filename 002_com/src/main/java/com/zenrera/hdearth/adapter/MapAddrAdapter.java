/*
 * Lists places and routes as rows with a picture, title and description, and reports clicks and
 * measured row heights to the host. onBindViewHolder fills each row from items, where type 0 shows
 * the recommend reason and type 1 shows a length and time summary. After layout, each bound row
 * posts its height into the shared itemHeight field and to an optional listener. addItems and
 * reloadItems change the same list given to the constructor and then redraw all rows.
 */
package com.zenrera.hdearth.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.ContentListData;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.RoundedImageView;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.List;

public class MapAddrAdapter extends RecyclerView.Adapter<MapAddrAdapter.GridViewHolder> {
    private Context context;
    private List<ContentListData> items;
    private OnItemClickListener listener;
    private SharedPreferencesManager spm;
    private OnItemHeightRetrievedListener onItemHeightRetrievedListener;
    /**
     * Holds the height of whichever row most recently finished its posted measurement; it stays 0
     * until the first one runs.
     */
    private int itemHeight;

    public MapAddrAdapter(Context context, List<ContentListData> items) {
        this.context = context;
        this.items = items;

        spm = new SharedPreferencesManager(context);
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_mapaddr, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // Guards only the bind; getItemCount still calls items.size() directly.
        if (null != items) {
            ContentListData item = items.get(position);
            holder.grid_item_title.setText(item.getTitle());
            if (0 == item.getType()) {
                holder.tv_desc.setText(item.getRecommendReason());
            } else if (1 == item.getType()) {
                // For example, overallLength 8000 and totalTime 5400 give 8.0 and 1.5, which "#.#"
                // formats as "8" and "1.5" inside the Chinese labels.
                DecimalFormat df = new DecimalFormat("#.#");
                double km = item.getOverallLength() / 1000.0;
                double h = item.getTotalTime() / 60.0 / 60.0;
                holder.tv_desc.setText("全长" + df.format(km) + "km | " + "预计耗时" + df.format(h) + "h");
            }

            Glide.with(context).load(item.getMainPic()).into(holder.imageView);
            // The corner radii are set on every bind, with 4 dp turned into pixels by
            // ToolUtils.dpToPx for the first and third arguments.
            holder.imageView.setCornerRadius(ToolUtils.dpToPx(4.0F), 0, ToolUtils.dpToPx(4.0F), 0);

            // The divider is hidden only under the last row and set visible again otherwise, so a
            // recycled holder does not keep a hidden divider.
            if (position == items.size() - 1) {
                holder.view_line.setVisibility(View.GONE);
            } else {
                holder.view_line.setVisibility(View.VISIBLE);
            }

            // Posting delays the read until after layout, when getHeight returns the measured
            // height instead of 0. Each bind posts again, so the listener may be called once per
            // row and per rebind.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    // Get item height
                    itemHeight = holder.itemView.getHeight();

                    // Notify listener if set
                    if (onItemHeightRetrievedListener != null) {
                        onItemHeightRetrievedListener.onItemHeightRetrieved(itemHeight);
                    }
                }
            });

            // The click reads items at the captured position when the tap happens.
            holder.itemView.setOnClickListener(view -> {
                if (null != listener) {
                    listener.onItemClick(items.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class GridViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;
        TextView grid_item_title;
        TextView tv_desc;
        View view_line;

        GridViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.grid_item_image);
            grid_item_title = itemView.findViewById(R.id.grid_item_title);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            view_line = itemView.findViewById(R.id.view_line);
        }
    }

    /**
     * Appends to the caller's list and redraws every row rather than only the new range.
     */
    public void addItems(List<ContentListData> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Empties and refills the same list object, so any other holder of that reference sees the new
     * contents too.
     */
    public void reloadItems(List<ContentListData> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public interface OnItemClickListener {
        void onItemClick(ContentListData item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemHeightRetrievedListener {
        void onItemHeightRetrieved(int itemHeight);
    }

    public void setOnItemHeightRetrievedListener(OnItemHeightRetrievedListener onItemHeightRetrievedListener) {
        this.onItemHeightRetrievedListener = onItemHeightRetrievedListener;
    }
}
