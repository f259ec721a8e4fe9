/*
 * Lists membership plans the same single-choice way as the plain membership list, but singles out
 * the plan whose pay id is "1004". That row shows an hh:mm:ss countdown to
 * cheapMemberWindowEndTime instead of its description, plus a fixed "限时特惠" tag on its own
 * background, while other rows get their mark on the bg_most background or no tag. The countdown
 * is computed only at bind time, so it advances only when the host calls
 * refreshCheapMemberCountdown, which rebinds every row when an end time was given.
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
import java.util.Locale;

public class MembershipAdapter2 extends RecyclerView.Adapter<MembershipAdapter2.ViewHolder> {
    private static final String CHEAP_MEMBER_PAY_ID = "1004";

    private List<MembershipData> items;
    private Context context;
    private int selectedPosition = 0; // 用于跟踪选中的位置
    private OnItemClickListener listener; // 添加监听器
    /**
     * Epoch milliseconds, compared against System.currentTimeMillis. A value of 0 means no window
     * and makes refreshCheapMemberCountdown do nothing.
     */
    private long cheapMemberWindowEndTime;

    public MembershipAdapter2(Context context, List<MembershipData> items, long cheapMemberWindowEndTime) {
        this.items = items;
        this.context = context;
        this.cheapMemberWindowEndTime = cheapMemberWindowEndTime;
    }

    public MembershipAdapter2(Context context, List<MembershipData> items) {
        // Without an end time the window is 0, so a "1004" row still shows countdown text, which
        // reads 00:00:00.
        this(context, items, 0);
    }

    @NonNull
    @Override
    public MembershipAdapter2.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_membership2, parent, false);
        return new MembershipAdapter2.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MembershipAdapter2.ViewHolder holder, final int position) {
        MembershipData item = items.get(position);
        // equals is called on the constant, so a null pay id simply gives false.
        boolean isCheapMember = CHEAP_MEMBER_PAY_ID.equals(item.getPay_id());

        holder.txt_type.setText(item.getVip_type());
        holder.txt_desc.setText(item.getPrice() + "元");
        holder.txt_oprice.setText(Html.fromHtml("<strike>原价" + item.getO_price() + "</strike>元"));
        holder.txt_price.setText(isCheapMember ? getCheapMemberCountdownText() : item.getDescribe());

        // 根据选中状态设置背景
        holder.itemView.setSelected(selectedPosition == position);

        // 特惠会员或有标记时显示标签
        if (isCheapMember) {
            holder.txt_tag.setText("限时特惠");
            // Each tag branch sets its background explicitly because holders are recycled.
            // Otherwise a row that last showed the cheap tag would keep bg_cheap_member_tag for an
            // ordinary mark.
            holder.iv_pay_tag.setBackgroundResource(R.drawable.bg_cheap_member_tag);
            holder.iv_pay_tag.setVisibility(View.VISIBLE);
        }
        else if (item.getMark() != null && !item.getMark().isEmpty()) {
            holder.txt_tag.setText(item.getMark());
            holder.iv_pay_tag.setBackgroundResource(R.drawable.bg_most);
            holder.iv_pay_tag.setVisibility(View.VISIBLE);
        } else {
            holder.iv_pay_tag.setVisibility(View.GONE);
        }

        // 设置点击事件
        holder.itemView.setOnClickListener(view -> {
            // 更新选中项
            notifyItemChanged(selectedPosition); // 取消之前选中的背景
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

        if (selectedPosition != RecyclerView.NO_POSITION) {
            return items.get(selectedPosition); // 返回选中项的内容
        }
        return null;
    }

    public void refreshCheapMemberCountdown() {
        // notifyDataSetChanged rebinds every row, not only the countdown row, so each call also
        // redraws prices and selection.
        if (cheapMemberWindowEndTime > 0) {
            notifyDataSetChanged();
        }
    }

    private String getCheapMemberCountdownText() {
        // Negative remainders are clamped to 0 before dividing, so an expired window shows
        // 00:00:00, and sub-second milliseconds are dropped. For example, 3,725,400 ms gives 3725
        // s, which is 1 hour, 2 minutes (125 / 60) and 5 seconds, formatted as 01:02:05. Hours are
        // not capped, so 100 hours shows as 100:00:00.
        long remainingSeconds = Math.max(0, cheapMemberWindowEndTime - System.currentTimeMillis()) / 1000;
        long hours = remainingSeconds / 3600;
        long minutes = (remainingSeconds % 3600) / 60;
        long seconds = remainingSeconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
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
