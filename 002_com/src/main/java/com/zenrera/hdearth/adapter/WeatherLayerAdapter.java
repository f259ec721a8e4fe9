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
import com.zenrera.hdearth.entity.WeatherData;
import com.zenrera.hdearth.utils.SharedPreferencesManager;

import java.util.List;

/**
 * Adapter for the selectable weather layers. The highlighted row follows the layer saved in
 * preferences. Only when no named layer is saved does it follow the last tapped position.
 */
public class WeatherLayerAdapter extends RecyclerView.Adapter<WeatherLayerAdapter.GridViewHolder> {
    private Context context;
    private List<WeatherData> items;
    private OnItemClickListener listener;
    private SharedPreferencesManager spm;
    /**
     * -1 means no row has been tapped in this adapter yet.
     */
    private int selectedPosition = -1;

    public WeatherLayerAdapter(Context context, List<WeatherData> items) {
        this.context = context;
        this.items = items;
        this.spm = new SharedPreferencesManager(context);
    }

    @NonNull
    @Override
    public GridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_weather_layer, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GridViewHolder holder, int position) {
        // The saved layer is reread on every bind, so a change saved elsewhere shows on the next
        // rebind.
        WeatherData lastChooseLayer = spm.getWeatherLayerData();
        WeatherData item = items.get(position);
        holder.txt_layername.setText(item.getName());
        holder.iv_weather.setImageResource(item.getImageId());
        // When a saved layer has a name, rows are matched by name and selectedPosition is ignored.
        if (lastChooseLayer != null && lastChooseLayer.getName() != null) {
            holder.itemView.setSelected(lastChooseLayer.getName().equals(item.getName()));
        } else {
            holder.itemView.setSelected(selectedPosition == position);
        }
        holder.itemView.setOnClickListener(v -> {
            int previousPosition = selectedPosition;
            // Uses the holder's position at click time, not the position captured at bind.
            selectedPosition = holder.getAdapterPosition();
            // Redraws the old and new rows so only the new one shows as selected.
            notifyItemChanged(previousPosition);
            notifyItemChanged(selectedPosition);
            if (listener != null) {
                listener.onItemClick(items.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Needs a non-null saved layer and a non-null name on every item, or the name comparison
     * throws. Only the row matching the saved name is refreshed. With no match, row 0 is
     * refreshed.
     */
    public void updateData(List<WeatherData> newItems) {
        this.items = newItems;
        WeatherData lastChooseLayer = spm.getWeatherLayerData();
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().equals(lastChooseLayer.getName())) {
                position = i;
                break;
            }
        }
        notifyItemChanged(position);
    }

    static class GridViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_layername;
        private ImageView iv_weather;

        GridViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_layername = itemView.findViewById(R.id.txt_layername);
            iv_weather = itemView.findViewById(R.id.iv_weather);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(WeatherData item);
    }
}
