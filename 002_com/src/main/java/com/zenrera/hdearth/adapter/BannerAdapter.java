package com.zenrera.hdearth.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.BannerData;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Endless banner: positions run on without end and wrap onto the list (position % size), which is
 * how MapCountryActivity's auto-scroll and indicator count them. Clicks report the list index.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.ViewHolder> {
    private final List<BannerData> items;
    private OnBannerClickListener listener;

    public BannerAdapter(List<BannerData> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int index = position % items.size();
        BannerData data = items.get(index);
        Glide.with(holder.iv_banner).load(data.getImg()).centerCrop().into(holder.iv_banner);
        holder.tv_title.setText(data.getTitle());
        holder.tv_subtitle.setText(data.getSubTitle());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBannerClick(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_banner;
        TextView tv_title, tv_subtitle;

        ViewHolder(View itemView) {
            super(itemView);
            iv_banner = itemView.findViewById(R.id.iv_banner);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_subtitle = itemView.findViewById(R.id.tv_subtitle);
        }
    }
}
