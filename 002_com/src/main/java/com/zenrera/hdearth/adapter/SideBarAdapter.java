/*
 * Shows a list of CountryCityData names as sidebar buttons, with exactly one row drawn as
 * selected, tracked by selectedPosition. A tap on a row, or a call to updateItemPosition, moves
 * the selection. Only the old and new rows are then rebound through notifyItemChanged, so their
 * colors swap. A tap also passes the tapped item and its position to the optional listener.
 */
package com.zenrera.hdearth.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.CountryCityData;

import java.util.List;

public class SideBarAdapter extends RecyclerView.Adapter<SideBarAdapter.SideBarViewHolder> {

    private List<CountryCityData> sideBarList;
    /**
     * Index of the highlighted row. It starts at 0, so the first row shows as selected before any
     * tap.
     */
    private int selectedPosition = 0;
    private OnItemClickListener listener;

    /**
     * Callback fired on a row tap, carrying the row's data and its position.
     */
    public interface OnItemClickListener {
        void onItemClick(CountryCityData item, int position);
    }

    public SideBarAdapter(List<CountryCityData> sideBarList) {
        this.sideBarList = sideBarList;
    }

    @Override
    public SideBarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sidebar, parent, false);
        return new SideBarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SideBarViewHolder holder, int position) {
        holder.tv_button.setText(sideBarList.get(position).getName());

        // Both branches set colors because holders are recycled, so a holder that last showed the
        // selected row must be reset when bound to another row.
        if (position == selectedPosition) { // 选中状态
            holder.ll_button.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.tv_button.setTextColor(Color.parseColor("#171717"));
        } else { // 非选中状态
            holder.ll_button.setBackgroundColor(Color.parseColor("#F6F6F6"));
            holder.tv_button.setTextColor(Color.parseColor("#A5AAB0"));
        }

        holder.ll_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old index is kept so that row can be redrawn in its unselected colors once
                // selectedPosition has moved.
                int previousSelected = selectedPosition; // 记录上一个选中的位置
                selectedPosition = holder.getAdapterPosition(); // 更新当前选中的位置
                if (listener != null) {
                    listener.onItemClick(sideBarList.get(position), position); // 通知监听器点击事件
                }
                // 仅刷新需要更新的项
                if (previousSelected != -1) {
                    notifyItemChanged(previousSelected);
                }
                // Rebinding the new row runs onBindViewHolder again, where position now equals
                // selectedPosition and the selected colors apply.
                notifyItemChanged(selectedPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return sideBarList.size();
    }

    /**
     * Moves the selection from code without notifying the listener; for example, pos 3 with a
     * previous selection of 0 rebinds rows 0 and 3. pos is not range-checked here.
     */
    public void updateItemPosition(int pos) {
        int previousSelected = selectedPosition; // 记录上一个选中的位置
        selectedPosition = pos;
        // 仅刷新需要更新的项
        if (previousSelected != -1) {
            notifyItemChanged(previousSelected);
        }
        notifyItemChanged(selectedPosition);
    }

    // 设置点击事件监听器
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holds the row container, which receives the background color and the click listener, and the
     * label inside it.
     */
    static class SideBarViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_button;
        TextView tv_button;

        public SideBarViewHolder(View itemView) {
            super(itemView);
            ll_button = itemView.findViewById(R.id.ll_button);
            tv_button = itemView.findViewById(R.id.tv_button);
        }
    }
}
