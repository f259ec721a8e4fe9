/*
 * Shows a selectable list of GlobeData entries, each with a bundled drawable looked up by name, a
 * caption and an optional VIP badge. The selected row lives only in selectedPosition, which starts
 * at 0 and is not saved anywhere. A click moves the selection and asks RecyclerView to rebind the
 * old and new rows, and that rebind sets the image's selected state. The badge depends on
 * GlobalConstants.EXAMINE_STATUS and on the user's VIP flag from SharedPreferencesManager.
 */
package com.zenrera.hdearth.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.GlobeData;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;

import java.util.List;

public class GlobeAdapter extends RecyclerView.Adapter<GlobeAdapter.ViewHolder> {
    private int selectedPosition = 0;
    private Resources resources;
    private Context context;
    private List<GlobeData> items;
    private SharedPreferencesManager spm;
    private OnItemClickListener listener;

    public GlobeAdapter(Context context, List<GlobeData> items) {
        this.items = items;
        this.context = context;
        this.resources = context.getResources();
        spm = new SharedPreferencesManager(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_globe, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GlobeData data = items.get(position);
        // getImg is treated as the name of a drawable resource in this app's package;
        // getIdentifier returns 0 when no such drawable exists.
        int resId = resources.getIdentifier(data.getImg(), "drawable", context.getPackageName());
        // When the name does not resolve, neither the image nor its selected state is updated, so
        // a recycled holder keeps the previous row's picture and selection.
        if (resId != 0) {
            holder.iv_globe.setImageResource(resId);
            holder.iv_globe.setSelected(position == selectedPosition);
        }

        // Outside review mode a non-VIP user sees the badge on every row except the first, and a
        // VIP user never sees it. In review mode the badge is left as it was.
        if (!GlobalConstants.EXAMINE_STATUS) {
            if (!spm.getUserInfo().isVip()) {
                if (position == 0) {
                    holder.iv_vip.setVisibility(View.GONE);
                } else {
                    holder.iv_vip.setVisibility(View.VISIBLE);
                }
            } else {
                holder.iv_vip.setVisibility(View.GONE);
            }
        }

        holder.txt_globe.setText(data.getName());

        holder.itemView.setOnClickListener(v -> {
            // Update selected position
            int previousPosition = selectedPosition;
            // getAdapterPosition gives the row's current position, which can differ from the
            // bind-time position if the list has shifted since binding.
            selectedPosition = holder.getAdapterPosition();

            // Notify item changes
            notifyItemChanged(previousPosition);
            // Both rows are rebound so the old one loses the selected state and the new one gains
            // it. Clicking the row that is already selected rebinds it twice with no change.
            notifyItemChanged(selectedPosition);

            if (listener != null) {
                // The listener gets the entry at the bind-time position, not at selectedPosition.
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

    public interface OnItemClickListener {
        void onItemClick(GlobeData data);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView txt_globe;
        ImageView iv_globe,iv_vip;

        ViewHolder(View itemView) {
            super(itemView);
            txt_globe = itemView.findViewById(R.id.txt_globe);
            iv_globe = itemView.findViewById(R.id.iv_globe);
            iv_vip = itemView.findViewById(R.id.iv_vip);
        }
    }
}
