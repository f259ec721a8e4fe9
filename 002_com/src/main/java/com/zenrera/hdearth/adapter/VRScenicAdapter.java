/*
 * Lays out VrData entries as cards, each with a title and a Glide-loaded background image whose
 * top corners are rounded. Access depends on GlobalConstants.EXAMINE_STATUS and on the VIP flag
 * read from SharedPreferencesManager. When the flag is false and the user is not VIP, every card
 * after the first shows a VIP badge, and opening it launches Membership2Activity with type "vip".
 * In every other case, including the first card, tapping the button or the image opens
 * WebViewActivity with the item's title and VR link. Taps elsewhere on the card go to the optional
 * listener, and addItems appends data and redraws the whole list.
 */
package com.zenrera.hdearth.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.activity.WebViewActivity;
import com.zenrera.hdearth.entity.VrData;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.RoundedImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class VRScenicAdapter extends RecyclerView.Adapter<VRScenicAdapter.GridViewHolder> {

    private List<VrData> items; // 数据列表
    private Context context; // 上下文对象
    private OnItemClickListener listener; // 点击事件监听器
    /**
     * Queried on every bind and every tap, so a change to the stored VIP state takes effect the
     * next time a card is bound or tapped.
     */
    private SharedPreferencesManager spm;

    public interface OnItemClickListener {
        void onItemClick(VrData item); // 点击事件回调接口
    }

    // 构造函数，传入上下文和数据列表
    public VRScenicAdapter(Context context, List<VrData> items) {
        this.context = context;
        this.items = items;
        spm = new SharedPreferencesManager(context);
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vrscenic, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, final int pos) {
        if (items != null) {
            VrData item = items.get(pos);
            holder.titleTextView.setText(item.getTitle());

            // The error drawable serves both as the placeholder while loading and as the fallback
            // when getBgImage returns null.
            Glide.with(context)
                    .load(item.getBgImage())
                    .placeholder(R.drawable.ic_normal_error)
                    .fallback(R.drawable.ic_normal_error)
                    .into(holder.imageView);

            // Only the two top corners get a 10dp radius, converted to pixels; the bottom corners
            // stay square.
            holder.imageView.setCornerRadius(ToolUtils.dpToPx(10.0f), ToolUtils.dpToPx(10.0f), 0, 0);

            // For non-VIP users the badge appears on positions greater than 0, leaving index 0 as
            // the one open card. VIP users never see it. Visibility is only changed while
            // EXAMINE_STATUS is false.
            if (!GlobalConstants.EXAMINE_STATUS) {
                if (!spm.getUserInfo().isVip()) {
                    if(pos > 0){
                        holder.iv_vip.setVisibility(View.VISIBLE);
                    }else{
                        holder.iv_vip.setVisibility(View.GONE);
                    }
                } else {
                    holder.iv_vip.setVisibility(View.GONE);
                }
            }

            // The badge rule is checked again at tap time, so a user who became VIP after the card
            // was bound goes straight to the link rather than to the membership screen.
            holder.ll_vrbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!GlobalConstants.EXAMINE_STATUS) {
                        if (!spm.getUserInfo().isVip()) {
                            if (pos > 0) {
                                // This branch is reached only for a non-VIP user on a card past
                                // the first, with EXAMINE_STATUS false.
                                Intent intent = new Intent(context, Membership2Activity.class);
                                intent.putExtra("type", "vip");
                                context.startActivity(intent);
                            } else {
                                // The first card opens its link even for non-VIP users; at pos 0,
                                // getTitle and getVrLink are passed as the "title" and "url"
                                // extras.
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("title", item.getTitle());
                                intent.putExtra("url", item.getVrLink());
                                context.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("title", item.getTitle());
                            intent.putExtra("url", item.getVrLink());
                            context.startActivity(intent);
                        }
                    } else {
                        // With EXAMINE_STATUS true, every card opens its link whatever the VIP
                        // state.
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("url", item.getVrLink());
                        context.startActivity(intent);
                    }
                }
            });

            // Uses the same routing as the button listener, so tapping the image and tapping the
            // button behave alike.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!GlobalConstants.EXAMINE_STATUS) {
                        if (!spm.getUserInfo().isVip()) {
                            if (pos > 0) {
                                Intent intent = new Intent(context, Membership2Activity.class);
                                intent.putExtra("type", "vip");
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("title", item.getTitle());
                                intent.putExtra("url", item.getVrLink());
                                context.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("title", item.getTitle());
                            intent.putExtra("url", item.getVrLink());
                            context.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("url", item.getVrLink());
                        context.startActivity(intent);
                    }
                }
            });

            // 设置点击事件监听器，传递整个数据项
            holder.itemView.setOnClickListener(view -> {
                // This fires only for taps outside the image and the button, since those views
                // handle their own clicks.
                if (listener != null) {
                    listener.onItemClick(items.get(pos)); // 传递点击的数据项
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends to the list given to the constructor, so that list must be mutable.
     * notifyDataSetChanged rebinds every row, which applies the badge rule to the new cards.
     */
    public void addItems(List<VrData> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    // 设置点击事件监听器的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // ViewHolder 内部类，用于缓存视图
    static class GridViewHolder extends RecyclerView.ViewHolder {
        /**
         * RoundedImageView supplies the per-corner setCornerRadius used during binding.
         */
        RoundedImageView imageView; // 缩略图
        TextView titleTextView; // 标题文本
        ImageView iv_vip;
        LinearLayout ll_vrbutton;

        // ViewHolder 的构造函数
        GridViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.grid_item_image);
            iv_vip = itemView.findViewById(R.id.iv_vip);
            titleTextView = itemView.findViewById(R.id.grid_item_title);
            ll_vrbutton = itemView.findViewById(R.id.ll_vrbutton);
        }

    }
}
