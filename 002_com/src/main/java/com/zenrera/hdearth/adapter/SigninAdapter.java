/*
 * Binds a list of SigninData into sign-in day cells. Each cell shows a day label whose color is
 * chosen by a numeric code, plus an icon that stays the layout's own drawable until the item is
 * marked signed in. The final cell hides the plain icon and shows a separate ll_signin block with
 * its own icon. A tap on any cell forwards its item to the optional listener.
 */
package com.zenrera.hdearth.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.SigninData;

import java.util.List;

public class SigninAdapter extends RecyclerView.Adapter<SigninAdapter.ViewHolder> {

    private List<SigninData> items; // 数据列表
    private OnItemClickListener listener; // 点击事件监听器

    public interface OnItemClickListener {
        void onItemClick(SigninData item); // 点击事件回调接口
    }

    // 构造函数，传入数据列表
    public SigninAdapter(List<SigninData> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_signin, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Each bind first resets to the normal cell layout, because a recycled holder may last
        // have shown the final cell's alternate block.
        holder.iv_signin.setVisibility(View.VISIBLE);
        holder.ll_signin.setVisibility(View.GONE);

        SigninData item = items.get(position);

        if(item.isIs_signin()){
            holder.iv_signin.setImageResource(R.drawable.ic_sign_select); // 设置选中图标
        }else{
            // The unsigned image is the drawable captured in the holder constructor, so a recycled
            // holder that showed the signed icon returns to the layout's original image.
            holder.iv_signin.setImageDrawable(holder.iv_signin_default);
        }

        holder.txt_days.setText(item.getsDays()); // 使用 getsDays()

        // Codes 0, 1 and 2 each pick a fixed color. Any other value leaves the text color the
        // holder already had.
        if(item.getsColors() == 0){
            holder.txt_days.setTextColor(Color.parseColor("#767676")); // 设置颜色
        }else if(item.getsColors() == 1){
            holder.txt_days.setTextColor(Color.parseColor("#D57C39")); // 设置颜色
        }else if(item.getsColors() == 2){
            holder.txt_days.setTextColor(Color.parseColor("#3A3A3C")); // 设置颜色
        }

        // Only index size() - 1 swaps layouts; for example, with 7 items, index 6 hides iv_signin
        // and shows ll_signin with iv_signin_ll set by the same signed-in rule.
        if(position == items.size() - 1){
            holder.iv_signin.setVisibility(View.GONE);
            holder.ll_signin.setVisibility(View.VISIBLE);
            if(item.isIs_signin()){
                holder.iv_signin_ll.setImageResource(R.drawable.ic_sign_select); // 设置选中图标
            }else{
                holder.iv_signin_ll.setImageDrawable(holder.iv_signin_ll_default);
            }
        }

        // The lambda reads the list at the bound position, so the callback receives whatever item
        // sits at that index when the tap happens.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(items.get(position)); // 传递点击的数据项
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 设置点击事件监听器的方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    // ViewHolder 内部类，用于缓存视图
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_signin, iv_signin_ll; // 签到图标
        TextView txt_days; // 天数文本
        LinearLayout ll_signin; // 最后一项的签到布局
        /**
         * Both drawables are read once at inflation, before any bind changes the images, so they
         * hold the layout's default unsigned icons.
         */
        Drawable iv_signin_default, iv_signin_ll_default; // 布局中的未签到图标

        // ViewHolder 的构造函数
        ViewHolder(View itemView) {
            super(itemView);
            iv_signin = itemView.findViewById(R.id.iv_signin);
            txt_days = itemView.findViewById(R.id.txt_days);
            ll_signin = itemView.findViewById(R.id.ll_signin);
            iv_signin_ll = itemView.findViewById(R.id.iv_signin_ll);
            iv_signin_default = iv_signin.getDrawable();
            iv_signin_ll_default = iv_signin_ll.getDrawable();
        }
    }
}
