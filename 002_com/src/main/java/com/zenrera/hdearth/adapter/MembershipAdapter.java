/*
 * Shows membership plans as a single-choice list in which each row binds a MembershipData's type,
 * price, struck-through original price and description, and shows a tag box only when the plan has
 * a mark. The choice lives in selectedPosition, which starts at 0, so the first row is already
 * picked before any tap. A tap redraws the old and new rows through notifyItemChanged and then
 * hands the plan to the optional listener. getSelectedItem lets the host read the current choice
 * at any time, for example when paying.
 */
package com.zenrera.hdearth.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.MembershipData;

import java.util.List;

public class MembershipAdapter extends RecyclerView.Adapter<MembershipAdapter.ViewHolder> {

    private List<MembershipData> items;
    private Context context;
    private int selectedPosition = 0; // 用于跟踪选中的位置
    private OnItemClickListener listener; // 添加监听器

    public MembershipAdapter(Context context, List<MembershipData> items) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public MembershipAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_membership, parent, false);
        return new MembershipAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MembershipAdapter.ViewHolder holder, final int position) {
        MembershipData item = items.get(position);

        holder.txt_type.setText(item.getVip_type());
        // txt_desc receives the price and txt_price the description. With a price of 30 the row
        // reads "30元", and an original price of 50 renders as struck-through "原价50" followed by
        // "元".
        holder.txt_desc.setText(item.getPrice() + "元");
        holder.txt_oprice.setText(Html.fromHtml("<strike>原价" + item.getO_price() + "</strike>元"));
        holder.txt_price.setText(item.getDescribe());

        // 根据选中状态设置背景
        holder.itemView.setSelected(selectedPosition == position);

        // 有标记时显示标签
        if (item.getMark() != null && !item.getMark().isEmpty()) {
            holder.txt_tag.setText(item.getMark());
            holder.iv_pay_tag.setVisibility(View.VISIBLE);
        } else {
            // When the mark is null or empty, only the box's visibility changes, so txt_tag keeps
            // whatever text a recycled row last held, hidden along with the box.
            holder.iv_pay_tag.setVisibility(View.GONE);
        }

        // 设置点击事件
        holder.itemView.setOnClickListener(view -> {
            // 更新选中项
            notifyItemChanged(selectedPosition); // 取消之前选中的背景
            // The notify above must run before this assignment, so that the row losing the
            // selection is rebound while selectedPosition still points at it and gets
            // setSelected(false).
            selectedPosition = holder.getAdapterPosition(); // 获取当前选中的位置
            notifyItemChanged(selectedPosition); // 更新当前选中背景

            // 触发监听器事件
            if (listener != null) {
                listener.onItemClick(items.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 获取选中的内容
    public MembershipData getSelectedItem() {

        // Only NO_POSITION is screened out here; any other value is used directly as an index into
        // items.
        if (selectedPosition != RecyclerView.NO_POSITION) {
            return items.get(selectedPosition); // 返回选中项的内容
        }
        return null;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_type, txt_desc, txt_oprice, txt_price, txt_tag;
        RelativeLayout iv_pay_tag;

        ViewHolder(View itemView) {
            super(itemView);
            txt_type = itemView.findViewById(R.id.txt_type);
            txt_desc = itemView.findViewById(R.id.txt_desc);
            txt_oprice = itemView.findViewById(R.id.txt_oprice);
            txt_price = itemView.findViewById(R.id.txt_price);
            iv_pay_tag = itemView.findViewById(R.id.iv_pay_tag);
            txt_tag = itemView.findViewById(R.id.txt_tag);
        }
    }

    // 点击事件接口
    public interface OnItemClickListener {
        void onItemClick(MembershipData item);
    }

    // 设置点击事件监听器的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
