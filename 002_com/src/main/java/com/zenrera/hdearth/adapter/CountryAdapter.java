/*
 * Shows CountryData entries as cards inflated from item_country, loading each image with Glide
 * from a fixed remote folder joined with the item's image name. A tap does not go through a
 * listener: the click handler itself starts CountryInfoActivity from the adapter's context. It
 * passes the item's id, its bare image name and the type string "country" as extras.
 */
package com.zenrera.hdearth.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.CountryInfoActivity;
import com.zenrera.hdearth.entity.CountryData;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.RoundedImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.GridViewHolder> {

    private Context context;
    private List<CountryData> items;
    private OnItemClickListener listener;

    public CountryAdapter(Context context, List<CountryData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_country, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        if(items!=null){
            CountryData data = items.get(position);
            holder.country_item_title.setText(data.getName());
            // The placeholder drawable covers the loading period; the full address is built here,
            // while the extras below carry only the image name.
            Glide.with(context)
                    .load("https://cdn.example/prod/xymap/country/" + data.getImage())
                    .placeholder(R.drawable.ic_country_erro)
                    .fallback(R.drawable.ic_country_erro)
                    .into(holder.country_item_image);

            holder.country_item_image.setCornerRadius(ToolUtils.dpToPx(10), ToolUtils.dpToPx(10), 0, 0);
            // The handler captures the bound data object directly, so the tapped card always opens
            // the item it was bound with.
            holder.itemView.setOnClickListener(v -> {
                System.out.println("item : " + data.getName());
                Intent intent = new Intent(context, CountryInfoActivity.class);
                intent.putExtra("id", data.getId());
                intent.putExtra("img", data.getImage());
                // The fixed type value "country" tells the opened screen what kind of item it
                // received.
                intent.putExtra("type", "country");
                // Starting an activity this way expects an Activity context; a non-Activity
                // context would need FLAG_ACTIVITY_NEW_TASK on the intent.
                context.startActivity(intent);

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

        GridViewHolder(View itemView) {
            super(itemView);
            country_item_image = itemView.findViewById(R.id.country_item_image);
            country_item_title = itemView.findViewById(R.id.country_item_title);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CountryData item);
    }

    public void setOnItemClickListener(CountryAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
