/*
 * Binds VideoData entries into grid cards, each with a recommendation title and a Glide-loaded
 * image, and forwards card taps to the optional listener. A VIP badge is shown or hidden based on
 * GlobalConstants.EXAMINE_STATUS, the stored VIP flag and the item's category. Routing a tap,
 * including one on a badged card, is left entirely to the listener.
 */
package com.zenrera.hdearth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.VideoData;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.bumptech.glide.Glide;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.GridViewHolder> {

    private List<VideoData> items; // 数据列表
    private Context context; // 上下文对象
    private OnItemClickListener listener; // 点击事件监听器
    private SharedPreferencesManager spm;

    public interface OnItemClickListener {
        void onItemClick(VideoData item); // 点击事件回调接口
    }

    // 构造函数，传入上下文和数据列表
    public VideoAdapter(Context context, List<VideoData> items) {
        this.context = context;
        this.items = items;
        // The preferences manager is created once per adapter and read on every bind to get the
        // current VIP state.
        spm = new SharedPreferencesManager(context);
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, final int pos) {
        VideoData item = items.get(pos);
        holder.titleTextView.setText(item.getRecommengTitle());

        // The error drawable is shown while loading and when getRecommendImg returns null.
        Glide.with(context)
                .load(item.getRecommendImg())
                .placeholder(R.drawable.ic_normal_error)
                .fallback(R.drawable.ic_normal_error)
                .into(holder.imageView);

        // Visibility is only changed while EXAMINE_STATUS is false. In that case VIP users never
        // see the badge. Non-VIP users see it on every item except one that is at position 0 and
        // also has the fixed category string. For example, pos 0 in another category still shows
        // the badge, and pos 2 in that category shows it too.
        if(!GlobalConstants.EXAMINE_STATUS){
            if (!spm.getUserInfo().isVip()) {
                // The null check comes first, so a missing category falls into the badge branch
                // instead of throwing.
                if(item.getRecommendCategory() != null && item.getRecommendCategory().equals("全球风光")){
                    if(pos == 0){
                        holder.iv_vip.setVisibility(View.GONE);
                    }else{
                        holder.iv_vip.setVisibility(View.VISIBLE);
                    }
                }else{
                    holder.iv_vip.setVisibility(View.VISIBLE);
                }
            }else {
                holder.iv_vip.setVisibility(View.GONE);
            }
        }

        // 设置点击事件监听器，传递整个数据项
        holder.itemView.setOnClickListener(view -> {
            // The lambda reads the list at the bound position when tapped, so the listener
            // receives the item currently at that index.
            if (listener != null) {
                listener.onItemClick(items.get(pos)); // 传递点击的数据项
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 设置点击事件监听器的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // ViewHolder 内部类，用于缓存视图
    static class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView; // 缩略图
        ImageView iv_vip;
        TextView titleTextView; // 标题文本

        // ViewHolder 的构造函数
        GridViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.grid_item_image);
            iv_vip = itemView.findViewById(R.id.iv_vip);
            titleTextView = itemView.findViewById(R.id.grid_item_title);
        }
    }
}
