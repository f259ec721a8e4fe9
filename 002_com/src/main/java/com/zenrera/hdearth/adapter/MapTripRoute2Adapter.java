/*
 * Lists the numbered stops of a trip route. Under each stop it shows the distance and travel time
 * of the leg to the next stop. onBindViewHolder reads the current item for number, title, subtitle
 * and picture, and reads the following item's traffic fields for the leg row. As in the other map
 * adapters, each bound row posts its measured height into itemHeight and to an optional listener.
 * addItems and reloadItems change the constructor's list in place.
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
import com.zenrera.hdearth.entity.TrackPointData;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.RoundedImageView;
import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.util.List;

public class MapTripRoute2Adapter extends RecyclerView.Adapter<MapTripRoute2Adapter.GridViewHolder> {
    private Context context;
    private List<TrackPointData> items;
    private OnItemClickListener listener;
    private SharedPreferencesManager spm;
    private OnItemHeightRetrievedListener onItemHeightRetrievedListener;
    /**
     * Holds the height of the row whose posted measurement ran most recently; it is 0 before any
     * row is laid out.
     */
    private int itemHeight;

    public MapTripRoute2Adapter(Context context, List<TrackPointData> items) {
        this.context = context;
        this.items = items;

        spm = new SharedPreferencesManager(context);
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_maptriproute2, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (null != items) {
            TrackPointData item = items.get(position);

            // Concatenating with "" turns the numeric sort number into text for setText; passing a
            // bare int would be taken as a resource id instead.
            holder.txt_num.setText(item.getSortNum() + "");
            holder.grid_item_title.setText(item.getTitle());
            holder.tv_desc.setText(item.getSubTitle());
            Glide.with(context).load(item.getMainPic()).into(holder.iv_pic);
            // Rounds the picture using 4 dp for the second and fourth radius arguments, converted
            // to pixels by ToolUtils.dpToPx.
            holder.iv_pic.setCornerRadius(0, ToolUtils.dpToPx(4.0F), 0, ToolUtils.dpToPx(4.0F));

            // Position plus one is the index of the next stop. When it equals the size, this is
            // the last stop and has no leg row.
            int nextSortNum = position + 1;
            if (nextSortNum == items.size()) {
                holder.ll_distance_time.setVisibility(View.GONE);
            } else {
                holder.ll_distance_time.setVisibility(View.VISIBLE);

                // The traffic fields of a stop describe the leg that arrives at it, so a row shows
                // the data stored on the following item.
                TrackPointData nextItem = items.get(nextSortNum);

                DecimalFormat df = new DecimalFormat("#.#");
                // For example, trafficDistance 2500 gives 2.5 and shows as "2.5", while 3000 gives
                // 3.0 and shows as "3".
                double m = nextItem.getTrafficDistance() / 1000.0;
                holder.tv_distance.setText("距离约" + df.format(m) + "公里");

                String tt = nextItem.getTrafficTypeName();
                boolean noTime = false;
                // An empty type name or the literal 未定义 counts as having no travel mode, and then
                // the time text is hidden.
                if (tt.isEmpty() || tt.equals("未定义")) {
                    noTime = true;
                }
                if (noTime) {
                    holder.tv_time.setVisibility(View.GONE);
                } else {
                    holder.tv_time.setVisibility(View.VISIBLE);
                    // Divides trafficTime by 60, so 90 becomes 1.5 and 600 becomes "10" once
                    // formatted.
                    double his = nextItem.getTrafficTime() / 60.0;
                    holder.tv_time.setText(tt + "约" + df.format(his) + "分钟");
                }
            }

            // Posting waits until layout has run, so getHeight reports the real row height; each
            // bind overwrites the shared field and notifies the listener again.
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
        RoundedImageView iv_pic;
        TextView grid_item_title;
        TextView tv_desc;
        TextView txt_num;
        TextView tv_distance;
        LinearLayout ll_distance_time;
        TextView tv_time;

        GridViewHolder(@NonNull View itemView) {
            super(itemView);
            grid_item_title = itemView.findViewById(R.id.grid_item_title);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            tv_distance = itemView.findViewById(R.id.tv_distance);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            txt_num = itemView.findViewById(R.id.txt_num);
            ll_distance_time = itemView.findViewById(R.id.ll_distance_time);
        }
    }

    public void addItems(List<TrackPointData> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Clears and refills the caller's own list object before redrawing all rows.
     */
    public void reloadItems(List<TrackPointData> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public interface OnItemClickListener {
        void onItemClick(TrackPointData item);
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
