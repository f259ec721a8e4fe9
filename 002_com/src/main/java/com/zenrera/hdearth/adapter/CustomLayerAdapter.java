package com.zenrera.hdearth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.LayerInfo;
import com.zenrera.hdearth.utils.SharedPreferencesManager;

import java.util.List;

/**
 * Layer picker. The name "__layout_spacer" marks an empty slot and "add" marks the add tile. Every
 * other item is a selectable layer.
 */
public class CustomLayerAdapter extends RecyclerView.Adapter<CustomLayerAdapter.GridViewHolder> {

    private Context context;
    private List<LayerInfo> items;
    private CustomLayerAdapter.OnItemClickListener listener;

    private SharedPreferencesManager spm;
    private int selectedPosition = -1; // 初始化为-1，表示默认未选中任何项

    public CustomLayerAdapter(Context context, List<LayerInfo> items) {
        this.context = context;
        this.items = items;
        spm = new SharedPreferencesManager(context);
    }

    @Override
    public CustomLayerAdapter.GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_layer, parent, false);
        return new CustomLayerAdapter.GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomLayerAdapter.GridViewHolder holder, int position) {
        LayerInfo layerInfo = items.get(position);

        // The click listener is cleared so a recycled holder does not keep the listener from an
        // earlier row.
        if(layerInfo.getName().equals("__layout_spacer")){
            holder.fl_add.setVisibility(View.GONE);
            holder.fl_layer.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
        }

        // The match is by name, so any layer literally named "add" is drawn as the add tile.
        if(layerInfo.getName().equals("add")){
            holder.fl_add.setVisibility(View.VISIBLE);
            holder.fl_layer.setVisibility(View.GONE);
            holder.itemView.setSelected(false);
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(items.get(position));
                }
            });
        }else{
            // When preferences hold a saved layer with a name, selection follows that name.
            // Otherwise it follows the last tapped position.
            LayerInfo layerInfo1 = spm.getLayerData();
            System.out.println("name layerInfo: "+ layerInfo1.getName() + " : name ："+ layerInfo.getName());

            holder.fl_add.setVisibility(View.GONE);
            holder.fl_layer.setVisibility(View.VISIBLE);
            holder.txt_layername.setText(layerInfo.getName());


            if (layerInfo1 != null && layerInfo1.getName() != null) {
                // 如果 LayerInfo 不是空的，根据条件设置 item 的选中状态和背景
                if (layerInfo1.getName().equals(layerInfo.getName())) {
                    System.out.println("name 1: "+ layerInfo1.getName());
                }
                holder.itemView.setSelected(layerInfo1.getName().equals(layerInfo.getName()));
            } else {
                // 如果 LayerInfo 是空的，按点击记录的位置设置选中状态
                System.out.println("name : "+ layerInfo1);
                holder.itemView.setSelected(selectedPosition == position);
            }

            // Redraws the previous and the new selected rows. getAdapterPosition gives the
            // holder's current place rather than the bound index.
            holder.itemView.setOnClickListener(v -> {
                // 清除前一个选中项的背景
                notifyItemChanged(selectedPosition);

                // 设置当前选中项的背景
                selectedPosition = holder.getAdapterPosition();
                notifyItemChanged(selectedPosition);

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

    static class GridViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout fl_add, fl_layer;
        private TextView txt_layername;

        GridViewHolder(View itemView) {
            super(itemView);
            fl_add = itemView.findViewById(R.id.fl_add);
            fl_layer = itemView.findViewById(R.id.fl_layer);
            txt_layername = itemView.findViewById(R.id.txt_layername);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(LayerInfo item);
    }

    public void setOnItemClickListener(CustomLayerAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps in the new list and refreshes only the saved layer's row, or row 0 if no name matches.
     * Other rows are not rebound. A saved layer must exist.
     */
    public void updateData(List<LayerInfo> list){
        this.items = list;
        LayerInfo layerInfo1 = spm.getLayerData();

        int findFind = 0;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getName().equals(layerInfo1.getName())) {
                findFind = i;
                break;
            }
        }

        // 刷新已保存图层所在位置的 item
        notifyItemChanged(findFind);
    }
}
