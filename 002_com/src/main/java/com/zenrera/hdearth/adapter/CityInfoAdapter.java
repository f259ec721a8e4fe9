/*
 * Binds a list of CityData2 entries into RecyclerView rows inflated from item_cityinfo, showing
 * the name, the recommendation text and an image loaded through Glide. Each bind also posts a task
 * to the row view that reads the row's laid-out height, stores it in itemHeight and forwards it to
 * an optional height listener, so a caller can size its container once layout is done. Row taps
 * pass the bound item to an optional click listener. addItems appends to the list and reloadItems
 * replaces its contents, and both redraw every row through notifyDataSetChanged.
 */
package com.zenrera.hdearth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.CityData2;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.RoundedImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class CityInfoAdapter extends RecyclerView.Adapter<CityInfoAdapter.GridViewHolder> {

    private Context context;
    /**
     * Stored without copying, so addItems and reloadItems change this same list object that the
     * caller passed in.
     */
    private List<CityData2> items;
    private CityInfoAdapter.OnItemClickListener listener;
    private SharedPreferencesManager spm;
    /**
     * Height in pixels of the most recently measured row; it stays 0 until a posted measurement
     * has run.
     */
    private int itemHeight;

    private OnItemHeightRetrievedListener onItemHeightRetrievedListener;

    public interface OnItemHeightRetrievedListener {
        void onItemHeightRetrieved(int height);
    }


    public CityInfoAdapter(Context context, List<CityData2> items) {
        this.context = context;
        this.items = items;
        spm = new SharedPreferencesManager(context);
    }

    @Override
    public CityInfoAdapter.GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_cityinfo, parent, false);
        return new CityInfoAdapter.GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CityInfoAdapter.GridViewHolder holder, int position) {
        if(items!=null){
            CityData2 data = items.get(position);
            holder.titleTextView.setText(data.getName());
            holder.tv_desc.setText(data.getRecommended());
            Glide.with(context).load(data.getImg()).into(holder.imageView);
            holder.imageView.setCornerRadius(ToolUtils.dpToPx(4), 0, ToolUtils.dpToPx(4), 0);

            // Only the last row hides its divider, so the list ends without a trailing separator;
            // other rows must set it VISIBLE again because a recycled holder keeps the visibility
            // from its previous position.
            if(position == items.size()-1){
                holder.view_line.setVisibility(View.GONE);
            } else {
                holder.view_line.setVisibility(View.VISIBLE);
            }

            // getHeight returns 0 before layout, so the read is deferred with post until the view
            // has been measured; every bind schedules it again, so the listener may be called many
            // times with the same value.
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    itemHeight = holder.itemView.getHeight(); // 在布局过程结束后获取高度
                    if (onItemHeightRetrievedListener != null) {
                        onItemHeightRetrievedListener.onItemHeightRetrieved(itemHeight);
                    }
                }
            });

            // The lambda captures the bind-time position and looks the item up in the list at tap
            // time using that index.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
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
        TextView titleTextView;
        TextView tv_desc;
        View view_line;

        GridViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.grid_item_image);
            titleTextView = itemView.findViewById(R.id.grid_item_title);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            view_line = itemView.findViewById(R.id.view_line);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CityData2 item);
    }

    public void setOnItemClickListener(CityInfoAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public void addItems(List<CityData2> list){
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void reloadItems(List<CityData2> list){
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the last stored height, or 0 if no row has finished layout yet; the height listener
     * is how a caller learns when the value becomes available.
     */
    public int getItemHeight() {
        return itemHeight;
    }

    public void setOnItemHeightRetrievedListener(OnItemHeightRetrievedListener onItemHeightRetrievedListener) {
        this.onItemHeightRetrievedListener = onItemHeightRetrievedListener;
    }
}
