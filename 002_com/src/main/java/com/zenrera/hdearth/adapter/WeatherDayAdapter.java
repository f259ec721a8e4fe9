/*
 * Shows one row per WeatherDayData entry with the weekday, the forecast time, the maximum
 * temperature in degrees Celsius and a weather icon. The icon is chosen by matching the day's
 * weather code string against fixed groups of codes, each group mapped to one drawable. updateData
 * replaces the whole list and redraws every row. Each bind reads only the item at its own
 * position.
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
import com.zenrera.hdearth.entity.WeatherDayData;

import java.util.List;

public class WeatherDayAdapter extends RecyclerView.Adapter<WeatherDayAdapter.GridViewHolder> {

    private List<WeatherDayData> items; // 数据列表
    private Context context; // 上下文对象
    private OnItemClickListener listener; // 点击事件监听器

    public interface OnItemClickListener {
        void onItemClick(WeatherDayData item); // 点击事件回调接口
    }

    // 构造函数，传入上下文和数据列表
    public WeatherDayAdapter(Context context, List<WeatherDayData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_weatherday, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, final int position) {
        // Rows are bound only when the list exists and has entries.
        if (items != null && items.size() > 0) {
            WeatherDayData item = items.get(position);
            holder.txt_week.setText(item.getWeek());
            holder.txt_time.setText(item.getFc_time());
            // The maximum temperature is shown as given with the ℃ suffix appended; for example, a
            // value of 25 renders as "25℃".
            holder.txt_temmax.setText(item.getTem_max() + "℃");

            // Codes are compared as exact strings, so "00" and "0" differ. The chain stops at the
            // first match, and no code appears in more than one group.
            if (item.getWp_day_code().equals("00")) {
                holder.iv_weather.setImageResource(R.drawable.icon_sunny);
            } else if (item.getWp_day_code().equals("01")) {
                holder.iv_weather.setImageResource(R.drawable.icon_cloudy);
            } else if (item.getWp_day_code().equals("02")) {
                holder.iv_weather.setImageResource(R.drawable.icon_overcast);
            } else if (item.getWp_day_code().equals("03")) {
                holder.iv_weather.setImageResource(R.drawable.icon_shower);
            } else if (item.getWp_day_code().equals("04")) {
                holder.iv_weather.setImageResource(R.drawable.icon_thundershower);
            } else if (item.getWp_day_code().equals("05")) {
                holder.iv_weather.setImageResource(R.drawable.icon_thundershower_with_hail);
            } else if (item.getWp_day_code().equals("06") || item.getWp_day_code().equals("19")) {
                holder.iv_weather.setImageResource(R.drawable.icon_sleet);
            } else if (item.getWp_day_code().equals("07") || item.getWp_day_code().equals("301")) {
                holder.iv_weather.setImageResource(R.drawable.icon_light_rain);
            } else if (item.getWp_day_code().equals("08") || item.getWp_day_code().equals("21")) {
                holder.iv_weather.setImageResource(R.drawable.icon_moderate_rain);
            } else if (item.getWp_day_code().equals("09") || item.getWp_day_code().equals("10") || item.getWp_day_code().equals("11") || item.getWp_day_code().equals("12") || item.getWp_day_code().equals("22") || item.getWp_day_code().equals("23") || item.getWp_day_code().equals("24") || item.getWp_day_code().equals("25")) {
                holder.iv_weather.setImageResource(R.drawable.icon_heavy_rain);
            } else if (item.getWp_day_code().equals("13") || item.getWp_day_code().equals("14") || item.getWp_day_code().equals("302")) {
                holder.iv_weather.setImageResource(R.drawable.icon_light_snow);
            } else if (item.getWp_day_code().equals("15") || item.getWp_day_code().equals("26")) {
                holder.iv_weather.setImageResource(R.drawable.icon_moderate_snow);
            } else if (item.getWp_day_code().equals("16") || item.getWp_day_code().equals("17") || item.getWp_day_code().equals("27") || item.getWp_day_code().equals("28")) {
                holder.iv_weather.setImageResource(R.drawable.icon_heavy_snow);
            } else if (item.getWp_day_code().equals("18") || item.getWp_day_code().equals("20") || item.getWp_day_code().equals("29") || item.getWp_day_code().equals("30") || item.getWp_day_code().equals("31") || item.getWp_day_code().equals("32") || item.getWp_day_code().equals("49") || item.getWp_day_code().equals("53") || item.getWp_day_code().equals("54") || item.getWp_day_code().equals("55") || item.getWp_day_code().equals("56") || item.getWp_day_code().equals("57") || item.getWp_day_code().equals("58")) {
                holder.iv_weather.setImageResource(R.drawable.icon_foggy);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 设置点击事件监听器的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list by reference, so later changes the caller makes to newItems appear
     * on the next bind. Passing an empty list leaves no rows.
     */
    public void updateData(List<WeatherDayData> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    // ViewHolder 内部类，用于缓存视图
    static class GridViewHolder extends RecyclerView.ViewHolder {
        /**
         * The four views are looked up once per holder and reused on every bind.
         */
        private ImageView iv_weather;
        private TextView txt_time, txt_temmax, txt_week;

        // ViewHolder 的构造函数
        GridViewHolder(View itemView) {
            super(itemView);
            iv_weather = itemView.findViewById(R.id.iv_weather);
            txt_time = itemView.findViewById(R.id.txt_time);
            txt_temmax = itemView.findViewById(R.id.txt_temmax);
            txt_week = itemView.findViewById(R.id.txt_week);
        }
    }
}
