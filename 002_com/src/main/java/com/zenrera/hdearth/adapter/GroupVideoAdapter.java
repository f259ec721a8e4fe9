/*
 * Lists the videos of one group with a thumbnail, a description and a formatted duration, and
 * highlights the selected one. The selected index is stored in the app_prefs SharedPreferences
 * under a key built from groupId, so each group keeps its own selection across adapter instances.
 * Every bind rereads the stored index and every click writes it. A click also redraws the old and
 * new rows and passes the bound VideoData to the listener.
 */
package com.zenrera.hdearth.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.VideoData;
import com.zenrera.hdearth.utils.ToolUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class GroupVideoAdapter extends RecyclerView.Adapter<GroupVideoAdapter.GridViewHolder> {
    private Context context;
    private List<VideoData> items;
    private OnItemClickListener listener;
    /**
     * Cache of the stored selection; onBindViewHolder overwrites it from preferences on every
     * bind, so the stored value is the one that counts.
     */
    private int selectedPosition = 0; // 用于存储选中项的位置
    private String groupId;

    public GroupVideoAdapter(Context context, List<VideoData> items,String groupId) {
        this.context = context;
        this.items = items;
        this.groupId = groupId;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_video, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, and the rest of the row stays as
        // the holder last showed it.
        try {
            VideoData data = items.get(position);
            holder.txt_group_title.setText(data.getDescription());
            // getSecond is parsed as whole seconds. A non-numeric value leaves the time empty,
            // and the colors, image and click handler for this row are still bound.
            try {
                holder.txt_group_time.setText(ToolUtils.formatTime(Integer.parseInt(data.getSecond())));
            } catch (NumberFormatException e) {
                holder.txt_group_time.setText("");
            }
            // 设置选中状态
            selectedPosition = getSelectedPosition();
            if (position == selectedPosition) {
                holder.txt_group_title.setTextColor(Color.parseColor("#2979ff")); // 选中项颜色
                holder.txt_group_time.setTextColor(Color.parseColor("#2979ff")); // 选中项颜色
            } else {
                holder.txt_group_title.setTextColor(Color.WHITE);
                holder.txt_group_time.setTextColor(Color.WHITE);
            }
            // 加载分组图片
            Glide.with(context)
                    .load(data.getGroupImg())
                    .placeholder(R.drawable.ic_normal_error)
                    .fallback(R.drawable.ic_normal_error)
                    .into(holder.iv_group_image);

            // 设置点击事件

            holder.itemView.setOnClickListener(v -> {
                // The old row is notified before selectedPosition changes so that it loses the
                // highlight. These calls only schedule rebinds. Because apply updates the
                // in-memory preferences at once, those rebinds already read the index saved below.
                notifyItemChanged(selectedPosition);
                selectedPosition = holder.getAdapterPosition();
                notifyItemChanged(selectedPosition);
                // The index is written under "selected_position_" followed by groupId; apply
                // writes it to disk in the background.
                saveSelectedPosition(selectedPosition);
                if (listener != null) {
                    // The listener receives the item at the bind-time position.
                    listener.onItemClick(items.get(position));
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    private void saveSelectedPosition(int position) {
        SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A null groupId still yields a key, ending in the text null, so every adapter created
        // without a group shares one selection.
        editor.putInt("selected_position_" + groupId, position);
        editor.apply();
    }

    private int getSelectedPosition() {
        SharedPreferences prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved for this group yet, so the first video starts
        // highlighted.
        return prefs.getInt("selected_position_" + groupId, 0); // 默认值为0
    }
    public interface OnItemClickListener {
        void onItemClick(VideoData data);
    }

    static class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_group_image;
        TextView txt_group_title,txt_group_time;

        GridViewHolder(View view) {
            super(view);
            iv_group_image = view.findViewById(R.id.iv_group_image);
            txt_group_title = view.findViewById(R.id.txt_group_title);
            txt_group_time = view.findViewById(R.id.txt_group_time);
        }
    }
}
