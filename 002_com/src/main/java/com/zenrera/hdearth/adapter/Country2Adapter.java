/*
 * Shows GeographyData entries as cards inflated from item_country, with a title and an image
 * fetched by Glide from a fixed remote folder joined with the item's image file name. When
 * GlobalConstants.EXAMINE_STATUS is false, a VIP badge is shown to users whose stored user info is
 * not VIP and hidden for VIP users. Taps pass the bound item to an optional click listener.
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
import com.zenrera.hdearth.entity.GeographyData;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.RoundedImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class Country2Adapter extends RecyclerView.Adapter<Country2Adapter.GridViewHolder> {

    private Context context;
    private List<GeographyData> items;
    private Country2Adapter.OnItemClickListener listener;
    /**
     * Read at each bind to fetch the current user info, so the badge reflects the VIP state stored
     * at the time the row is drawn.
     */
    private SharedPreferencesManager spm;

    public Country2Adapter(Context context, List<GeographyData> items) {
        this.context = context;
        this.items = items;
        spm = new SharedPreferencesManager(context);
    }

    @Override
    public Country2Adapter.GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_country, parent, false);
        return new Country2Adapter.GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Country2Adapter.GridViewHolder holder, int position) {
        if(items!=null){
            GeographyData data = items.get(position);
            holder.country_item_title.setText(data.getName());
            // The item's image name is appended to the fixed base path; the placeholder drawable
            // shows while the request is loading.
            Glide.with(context)
                    .load("https://cdn.example/prod/xymap/china/" + data.getImg())
                    .placeholder(R.drawable.ic_country_erro)
                    .fallback(R.drawable.ic_country_erro)
                    .into(holder.country_item_image);

            holder.country_item_image.setCornerRadius(ToolUtils.dpToPx(10), ToolUtils.dpToPx(10), 0, 0);

            // When EXAMINE_STATUS is true, neither branch runs, so iv_vip keeps whatever
            // visibility the layout or an earlier bind of the recycled holder left on it.
            if (!GlobalConstants.EXAMINE_STATUS) {
                if (!spm.getUserInfo().isVip()){
                    holder.iv_vip.setVisibility(View.VISIBLE);
                }else{
                    holder.iv_vip.setVisibility(View.GONE);
                }
            }

            // The lambda captures the bind-time position, and the item is fetched from the list by
            // that index when the card is tapped.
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

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView country_item_image;
        TextView country_item_title;
        ImageView iv_vip;

        GridViewHolder(View itemView) {
            super(itemView);
            country_item_image = itemView.findViewById(R.id.country_item_image);
            country_item_title = itemView.findViewById(R.id.country_item_title);
            iv_vip = itemView.findViewById(R.id.iv_vip);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(GeographyData item);
    }

    public void setOnItemClickListener(Country2Adapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
