/*
 * Binds a list of hourly forecast records to RecyclerView rows inflated from item_weatherhour.
 * Each row gets the record's time text, a whole-number temperature with ℃ appended, and an icon
 * chosen from the record's wp_code string. The list is kept by reference; updateData swaps it and
 * rebinds everything, and getItemCount reads whichever list is current. GridViewHolder finds the
 * three views once per inflated row, so binding only sets their content.
 */
package com.zenrera.hdearth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.WeatherHourData;

import java.text.DecimalFormat;
import java.util.List;

public class WeatherHourAdapter extends RecyclerView.Adapter<WeatherHourAdapter.GridViewHolder> {

    private Context context;
    /**
     * The list is stored as given and not copied here, so the caller's later changes to it appear
     * after the next notify call.
     */
    private List<WeatherHourData> items;
    private OnItemClickListener listener;

    public WeatherHourAdapter(Context context, List<WeatherHourData> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row's layout parameters be resolved against it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_weatherhour, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {
        // Skips binding when the list is null or empty; for a non-empty list RecyclerView only
        // binds positions below getItemCount, so get(position) stays in range.
        if (items != null && items.size() > 0) {
            WeatherHourData item = items.get(position);
            holder.txt_time.setText(item.getFc_time());
            // The "#" pattern prints no fraction digits and rounds, so a temperature of 21.6 shows
            // as "22℃" and 21.4 as "21℃".
            DecimalFormat df = new DecimalFormat("#");
            holder.txt_tem.setText(df.format(item.getTem()) + "℃");
            // Codes are matched with exact String.equals, so "1" does not match "01". The first
            // matching branch wins, and several codes share one icon: "06" and "19" both give the
            // sleet drawable. A code outside every branch sets no image, so the ImageView keeps
            // the drawable it already holds.
            if (item.getWp_code().equals("00")) {
                holder.iv_weather.setImageResource(R.drawable.icon_sunny);
            } else if (item.getWp_code().equals("01")) {
                holder.iv_weather.setImageResource(R.drawable.icon_cloudy);
            } else if (item.getWp_code().equals("02")) {
                holder.iv_weather.setImageResource(R.drawable.icon_overcast);
            } else if (item.getWp_code().equals("03")) {
                holder.iv_weather.setImageResource(R.drawable.icon_shower);
            } else if (item.getWp_code().equals("04")) {
                holder.iv_weather.setImageResource(R.drawable.icon_thundershower);
            } else if (item.getWp_code().equals("05")) {
                holder.iv_weather.setImageResource(R.drawable.icon_thundershower_with_hail);
            } else if (item.getWp_code().equals("06") || item.getWp_code().equals("19")) {
                //雨夹雪
                holder.iv_weather.setImageResource(R.drawable.icon_sleet);
            } else if (item.getWp_code().equals("07") || item.getWp_code().equals("301")) {
                // The three-digit code "301" shares the light-rain icon with "07", just as "302"
                // shares light snow with "13" and "14" further down.
                holder.iv_weather.setImageResource(R.drawable.icon_light_rain);
            } else if (item.getWp_code().equals("08") || item.getWp_code().equals("21")) {
                holder.iv_weather.setImageResource(R.drawable.icon_moderate_rain);
            } else if (item.getWp_code().equals("09") ||
                    item.getWp_code().equals("10") ||
                    item.getWp_code().equals("11") ||
                    item.getWp_code().equals("12") ||
                    item.getWp_code().equals("22") ||
                    item.getWp_code().equals("23") ||
                    item.getWp_code().equals("24") ||
                    item.getWp_code().equals("25")) {
                //大雨
                holder.iv_weather.setImageResource(R.drawable.icon_heavy_rain);
            } else if (item.getWp_code().equals("13") ||
                    item.getWp_code().equals("14") ||
                    item.getWp_code().equals("302")) {
                //小雪
                holder.iv_weather.setImageResource(R.drawable.icon_light_snow);
            } else if (item.getWp_code().equals("15") || item.getWp_code().equals("26")) {
                //中雪
                holder.iv_weather.setImageResource(R.drawable.icon_moderate_snow);
            } else if (item.getWp_code().equals("16") ||
                    item.getWp_code().equals("17") ||
                    item.getWp_code().equals("27") ||
                    item.getWp_code().equals("28")) {
                //暴雪
                holder.iv_weather.setImageResource(R.drawable.icon_heavy_snow);
            } else if (item.getWp_code().equals("18") ||
                    item.getWp_code().equals("20") ||
                    item.getWp_code().equals("29") ||
                    item.getWp_code().equals("30") ||
                    item.getWp_code().equals("31") ||
                    item.getWp_code().equals("32") ||
                    item.getWp_code().equals("49") ||
                    item.getWp_code().equals("53") ||
                    item.getWp_code().equals("54") ||
                    item.getWp_code().equals("55") ||
                    item.getWp_code().equals("56") ||
                    item.getWp_code().equals("57") ||
                    item.getWp_code().equals("58")) {
                //雾
                holder.iv_weather.setImageResource(R.drawable.icon_foggy);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from the current list, so after updateData the next layout pass uses the
        // new size.
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, which rebinds every visible row
     * without computing any per-item difference.
     */
    public void updateData(List<WeatherHourData> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    /**
     * Holds the three views found by id in the inflated row, so onBindViewHolder can set them
     * without searching the view tree again.
     */
    static class GridViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_time;
        private TextView txt_tem;
        private ImageView iv_weather;

        GridViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_weather = itemView.findViewById(R.id.iv_weather);
            txt_time = itemView.findViewById(R.id.txt_time);
            txt_tem = itemView.findViewById(R.id.txt_tem);
        }
    }

    /**
     * Callback type that receives one hourly record; an instance is kept through
     * setOnItemClickListener.
     */
    public interface OnItemClickListener {
        void onItemClick(WeatherHourData item);
    }
}
