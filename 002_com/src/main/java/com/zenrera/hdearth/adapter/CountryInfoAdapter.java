/*
 * Renders each CountryInfoData as a single line of text in item_countryinfo, made of the key
 * followed directly by the value. The key part carries a ClickableSpan whose updateDrawState sets
 * a bold typeface, a fixed color and no underline. Its onClick does nothing, so the span only
 * styles the text.
 */
package com.zenrera.hdearth.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.CountryInfoData;

import java.util.List;

public class CountryInfoAdapter extends RecyclerView.Adapter<CountryInfoAdapter.GridViewHolder> {

    private Context context;
    private List<CountryInfoData> items;
    private OnItemClickListener listener;

    public CountryInfoAdapter(Context context, List<CountryInfoData> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_countryinfo, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, int position) {
        if(items!=null){
            CountryInfoData data = items.get(position);
            // Joined with no separator, so any colon or space must already be part of the key or
            // value strings; for example, key "Capital: " and value "Paris" give "Capital: Paris".
            String data_str = data.getKey()+data.getValue();
            SpannableString spannableString = new SpannableString(data_str);
//ClickableSpan 可点击的文本区域
            int pro_index = data_str.indexOf(data.getKey());

            // Because the text starts with the key, indexOf returns 0 and the span covers the
            // range from 0 to the key's length; for the key "Capital: " (9 characters), that is 0
            // to 9, so the value stays unstyled.
            int pro_index1 = pro_index + data.getKey().length();
            // ClickableSpan's default updateDrawState applies the link color and an underline, so
            // super is called first and these settings then override it.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    ds.setColor(Color.parseColor("#383838"));
                    ds.setUnderlineText(false);
                }
            };
//对选择区域附加该ClickableSpan
            spannableString.setSpan(clickableSpan, pro_index, pro_index1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            //设置给文本内容显示
            holder.txt_country_key.setText(spannableString);



        }

    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class GridViewHolder extends RecyclerView.ViewHolder {
        /**
         * txt_country_key shows the combined key and value string.
         */
        TextView txt_country_key, txt_country_value;

        GridViewHolder(View itemView) {
            super(itemView);
            txt_country_key = itemView.findViewById(R.id.txt_country_key);
            txt_country_value = itemView.findViewById(R.id.txt_country_value);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CountryInfoData item);
    }

    public void setOnItemClickListener(CountryInfoAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
