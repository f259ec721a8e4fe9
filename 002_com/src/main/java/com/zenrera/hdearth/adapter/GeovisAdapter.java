/*
 * Shows each GeovisData as a row with its name and address, and passes the row's entry to the
 * registered listener when the row is clicked.
 */
package com.zenrera.hdearth.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.GeovisData;

import java.util.List;

public class GeovisAdapter extends RecyclerView.Adapter<GeovisAdapter.ViewHolder> {
    private List<GeovisData> items;
    private OnItemClickListener listener;

    public GeovisAdapter(List<GeovisData> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_geovis, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Binding is skipped for a null or empty list. Any exception during binding is printed and
        // swallowed, so a failing row keeps whatever its holder showed before.
        if (items != null && items.size() > 0) {
            try {
                GeovisData data = items.get(position);
                holder.txt_name.setText(data.getName());
                holder.txt_addr.setText(data.getAddress());
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        // The entry is looked up again at click time using the bind-time position.
                        listener.onItemClick(items.get(position));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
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
        void onItemClick(GeovisData data);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_name,txt_addr;

        ViewHolder(View itemView) {
            super(itemView);
            txt_name = itemView.findViewById(R.id.txt_name);
            txt_addr = itemView.findViewById(R.id.txt_addr);
        }
    }
}
