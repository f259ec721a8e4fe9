/*
 * Binds a list of GeographyData into cards that use one of two sections of the same item layout.
 * Entries whose type equals either of two fixed type strings get the image section, with a remote
 * map picture and an optional VIP badge. Every other entry gets the text-only section. The badge
 * depends on GlobalConstants.EXAMINE_STATUS and on the user info read from
 * SharedPreferencesManager on every bind. A click hands the bound entry to the registered
 * listener.
 */
package com.zenrera.hdearth.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.GeographyData;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class GeographyAdapter extends RecyclerView.Adapter<GeographyAdapter.GridViewHolder> {
    private Context context;
    private List<GeographyData> items;
    private OnItemClickListener listener;

    private SharedPreferencesManager spm;




    public GeographyAdapter(Context context, List<GeographyData> items) {
        this.context = context;
        this.items = items;
        spm = new SharedPreferencesManager(context);
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_geography, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        if (items != null) {
            GeographyData data = items.get(position);


            // The type is compared as an exact string, so any difference in spelling or spacing
            // sends the entry to the text-only section.
            if (data.getType().equals("中国概况") || data.getType().equals("各省地图")) {
                // Both sections are toggled on each bind because a holder is reused for entries of
                // either kind.
                holder.ll_haveimg.setVisibility(View.VISIBLE);
                holder.ll_noimg.setVisibility(View.GONE);
                holder.country_item_title.setText(data.getName());
                // 加载地图图片
                Drawable placeholderDrawable = ContextCompat.getDrawable(context, R.drawable.ic_geo_error);
                        // If loading the map fails, the error drawable is shown in place of the
                        // image.
                        RequestOptions requestOptions = new RequestOptions().error(placeholderDrawable).dontTransform();
                // The address is a fixed base path with the entry's img value appended as the last
                // path segment.
                Glide.with(context)
                        .load("https://images.example/prod/xymap/china/" + data.getImg())
                        .apply(requestOptions)
                        .centerCrop()
                        .into(holder.country_item_image);
                // The first two corner arguments get a 10dp radius and the last two stay square.
                holder.country_item_image.setCornerRadius(
                        ToolUtils.dpToPx(10),
                        ToolUtils.dpToPx(10),
                        0,
                        0
                );
                // The badge is changed only outside review mode: there a non-VIP user sees it on
                // every map card and a VIP user never does. In review mode it keeps whatever
                // visibility the layout or a previous bind left.
                if (!GlobalConstants.EXAMINE_STATUS) {
                    if (!spm.getUserInfo().isVip()) {
                        holder.iv_vip.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_vip.setVisibility(View.GONE);
                    }
                }
            } else {
                // Text-only entries show just the name, and the badge visibility is not changed in
                // this branch.
                holder.ll_haveimg.setVisibility(View.GONE);
                holder.ll_noimg.setVisibility(View.VISIBLE);
                holder.noimg_item_title.setText(data.getName());
            }



            // The click reads the entry at the position captured when this row was bound.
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

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(GeographyData data);
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_haveimg,ll_noimg;
        RoundedImageView country_item_image;
        TextView country_item_title,noimg_item_title;
        ImageView iv_vip;


        GridViewHolder(View view) {
            super(view);
            country_item_image = view.findViewById(R.id.country_item_image);
            country_item_title = view.findViewById(R.id.country_item_title);
            noimg_item_title = view.findViewById(R.id.noimg_item_title);
            ll_haveimg = view.findViewById(R.id.ll_haveimg);
            ll_noimg = view.findViewById(R.id.ll_noimg);
            iv_vip = view.findViewById(R.id.iv_vip);
        }
    }
}
