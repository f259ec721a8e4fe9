/*
 * Shows explore results as cards with a thumbnail, title and subtitle, and passes the tapped Item
 * to an optional listener. Item is an immutable value built in one of two ways. One constructor
 * takes explicit fields, including coordinates and a terrain flag. The other takes a VrData
 * record, copies its texts and coordinates, picks its background or cover image, and keeps the
 * record for the listener. Binding loads imageUrl through Glide with imageRes as placeholder and
 * error image, or sets imageRes directly when there is no URL.
 */
package com.zenrera.hdearth.adapter;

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

public class SearchExploreAdapter extends RecyclerView.Adapter<SearchExploreAdapter.ViewHolder> {

    /**
     * final and never reassigned here, and the adapter offers no method to replace or add items.
     */
    private final List<Item> items;
    private OnItemClickListener listener;

    public SearchExploreAdapter(List<Item> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_explore, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Item item = items.get(position);
        // A null or empty URL skips Glide and sets the local drawable directly.
        if (item.imageUrl != null && !item.imageUrl.isEmpty()) {
            // Glide.with(view) ties the request to the view's host. imageRes fills the view both
            // while loading and when the load fails.
            Glide.with(holder.thumbnail)
                    .load(item.imageUrl)
                    .placeholder(item.imageRes)
                    .error(item.imageRes)
                    .into(holder.thumbnail);
        } else {
            holder.thumbnail.setImageResource(item.imageRes);
        }
        holder.title.setText(item.title);
        holder.subtitle.setText(item.subtitle);

        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                // The lambda captures the Item itself rather than the position, so the callback
                // receives the item bound to this row.
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView thumbnail;
        private final TextView title;
        private final TextView subtitle;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_explore_thumbnail);
            title = itemView.findViewById(R.id.tv_explore_title);
            subtitle = itemView.findViewById(R.id.tv_explore_subtitle);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public static class Item {
        private final String title;
        private final String subtitle;
        private final int imageRes;
        private final String imageUrl;
        private final double latitude;
        private final double longitude;
        /**
         * Always false for items built from VrData; only the explicit-field constructor can set
         * it.
         */
        private final boolean openTerrain;
        private final VrData vrData;

        public Item(String title, String subtitle, int imageRes, String imageUrl,
                    double latitude, double longitude, boolean openTerrain) {
            this.title = title;
            this.subtitle = subtitle;
            this.imageRes = imageRes;
            this.imageUrl = imageUrl;
            this.latitude = latitude;
            this.longitude = longitude;
            this.openTerrain = openTerrain;
            this.vrData = null;
        }

        /**
         * vrData must be non-null. Its title and introduce become the card's title and subtitle,
         * and its coordinates are copied.
         */
        public Item(VrData vrData, int imageRes) {
            this.title = vrData.getTitle();
            this.subtitle = vrData.getIntroduce();
            this.imageRes = imageRes;
            this.imageUrl = getImageUrl(vrData);
            this.latitude = vrData.getLatitude();
            this.longitude = vrData.getLongitude();
            this.openTerrain = false;
            this.vrData = vrData;
        }

        // 优先使用背景图，没有则使用封面图
        private static String getImageUrl(VrData vrData) {
            // The cover image is returned as-is, so it may itself be null or empty. In that case
            // the card falls back to imageRes.
            if (vrData.getBgImage() != null && !vrData.getBgImage().isEmpty()) {
                return vrData.getBgImage();
            }
            return vrData.getCoverImage();
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public boolean shouldOpenTerrain() {
            return openTerrain;
        }

        /**
         * Null for items built with the explicit-field constructor.
         */
        public VrData getVrData() {
            return vrData;
        }
    }
}
