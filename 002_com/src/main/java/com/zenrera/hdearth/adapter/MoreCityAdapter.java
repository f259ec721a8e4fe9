/*
 * Shows city cards with a Glide-loaded image, name and map count, keeping exactly one row
 * highlighted through selectedPosition. That index starts at 0 and changes either by a tap or by
 * updateItemPosition from the host. Both paths refresh the previous and the new row, so that
 * setSelected in onBindViewHolder follows the index. A tap also passes the tapped city to the
 * optional listener before the rows are refreshed.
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
import com.zenrera.hdearth.entity.CityData2;
import com.bumptech.glide.Glide;

import java.util.List;

public class MoreCityAdapter extends RecyclerView.Adapter<MoreCityAdapter.SideBarViewHolder> {

    private List<CityData2> cityDataList;
    private OnItemClickListener listener; // 用于回调点击事件
    private Context context;
    private int selectedPosition = 0; // 用于跟踪当前选中的项

    public MoreCityAdapter(Context context, List<CityData2> cityDataList) {
        this.cityDataList = cityDataList;
        this.context = context;
    }

    @NonNull
    @Override
    public SideBarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_morecity, parent, false);
        return new SideBarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SideBarViewHolder holder, final int position) {
        CityData2 cityData = cityDataList.get(position);

        holder.txt_cityname.setText(cityData.getName());
        // The count is concatenated with "张", so a count of 12 shows as "12张".
        holder.txt_mapnum.setText(cityData.getMapNum() + "张");

        // Glide is bound to the adapter's context, so the request follows that context's
        // lifecycle. Each bind starts a new request for the holder's ImageView, which replaces any
        // load still pending from the row's previous use.
        Glide.with(context).load(cityData.getImg()).into(holder.iv_cityimg);

        holder.itemView.setSelected(position == selectedPosition);


        // 设置点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old index is saved before being overwritten so both rows can be refreshed
                // after the callback. The listener therefore already sees the new
                // selectedPosition.
                int previousSelectedPosition = selectedPosition; // 上一个选中的位置

                // 更新选中位置
                selectedPosition = holder.getAdapterPosition();

                // 触发点击事件回调
                if (listener != null) {
                    listener.onItemClick(cityDataList.get(position));
                }

                // 通知适配器更新选中状态
                if (previousSelectedPosition != RecyclerView.NO_POSITION) {
                    notifyItemChanged(previousSelectedPosition); // 取消前一个选中项
                }

                notifyItemChanged(selectedPosition); // 刷新当前选中项

            }
        });
    }

    @Override
    public int getItemCount() {
        return cityDataList.size();
    }

    // 更新selectedPosition并刷新适配器
    public void updateItemPosition(int newPosition) {
        // Unlike a tap, this path does not call the listener, and newPosition is used without a
        // range check. Passing the current position refreshes that one row twice.
        int previousSelectedPosition = selectedPosition; // 上一个选中的位置

        // 更新选中位置
        selectedPosition = newPosition;

        // 刷新上一个和当前选中项
        if (previousSelectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(previousSelectedPosition); // 取消上一个选中项
        }

        notifyItemChanged(selectedPosition); // 刷新当前选中项
    }

    static class SideBarViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_cityimg;
        TextView txt_cityname, txt_mapnum;

        public SideBarViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_cityimg = itemView.findViewById(R.id.iv_cityimg);
            txt_cityname = itemView.findViewById(R.id.txt_cityname);
            txt_mapnum = itemView.findViewById(R.id.txt_mapnum);
        }
    }

    // 回调接口
    public interface OnItemClickListener {
        void onItemClick(CityData2 cityData);
    }

    // 设置点击事件回调的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
