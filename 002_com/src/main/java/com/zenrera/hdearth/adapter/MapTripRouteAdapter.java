/*
 * Lists the segments of a trip, one row per TrackInfoData. Each row shows the segment description
 * and the titles of its track points joined with hyphens. As in the sibling map adapters, every
 * bound row posts its measured height into itemHeight and to an optional listener, and row taps
 * report the segment. addItems and reloadItems change the constructor's list in place and redraw
 * everything.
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
import com.zenrera.hdearth.entity.TrackInfoData;
import com.zenrera.hdearth.entity.TrackPointData;
import com.zenrera.hdearth.utils.SharedPreferencesManager;

import java.util.List;

public class MapTripRouteAdapter extends RecyclerView.Adapter<MapTripRouteAdapter.GridViewHolder> {
    private Context context;
    private List<TrackInfoData> items;
    private OnItemClickListener listener;
    private SharedPreferencesManager spm;
    private OnItemHeightRetrievedListener onItemHeightRetrievedListener;
    /**
     * Holds the last height reported by a posted measurement, shared by all rows; it reads 0 until
     * one has run.
     */
    private int itemHeight;

    public MapTripRouteAdapter(Context context, List<TrackInfoData> items) {
        this.context = context;
        this.items = items;

        spm = new SharedPreferencesManager(context);
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_maptriproute, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (null != items) {
            // A new builder for each bind keeps one row's stop titles from leaking into another
            // row.
            StringBuilder sb = new StringBuilder();

            TrackInfoData data = items.get(position);
            holder.grid_item_title.setText(data.getSegmentDesc());
            List<TrackPointData> trackPointDataList = data.getTrackPointDataList();
            // When the point list is null or empty, tv_desc is not touched and keeps whatever text
            // it already had.
            if (null != trackPointDataList && !trackPointDataList.isEmpty()) {
                for (int i = 0; i < trackPointDataList.size(); i++) {
                    TrackPointData trackPointData = trackPointDataList.get(i);

                    // Only the first title has no leading hyphen; for example, points titled A, B
                    // and C produce "A-B-C", and a single point produces just its title.
                    if (0 == i) {
                        sb.append(trackPointData.getTitle());
                    } else {
                        sb.append("-" + trackPointData.getTitle());
                    }
                }
                holder.tv_desc.setText(sb);
            }

            // The height is read in a posted runnable because it is only known after layout; every
            // bind posts again and calls the listener again.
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

            // The tap sends the whole segment at the captured position, read from items when the
            // click happens.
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
        TextView grid_item_title;
        TextView tv_desc;

        GridViewHolder(@NonNull View itemView) {
            super(itemView);
            grid_item_title = itemView.findViewById(R.id.grid_item_title);
            tv_desc = itemView.findViewById(R.id.tv_desc);
        }
    }

    public void addItems(List<TrackInfoData> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Works on the same list reference the constructor received, so callers holding it see it
     * emptied and refilled.
     */
    public void reloadItems(List<TrackInfoData> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Returns the most recent posted row height, or 0 before any row has been laid out.
     */
    public int getItemHeight() {
        return itemHeight;
    }

    public interface OnItemClickListener {
        void onItemClick(TrackInfoData item);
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
