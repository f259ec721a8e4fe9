/*
 * Shows a list of content items as cards and picks each card's texts, icons and buttons from the
 * item's type and fields. onBindViewHolder fills a recycled PagerViewHolder from itemList,
 * choosing fallbacks for the subtitle and description. Type 1 items get a distance and time
 * summary and a route icon. Type 2 items get a check button that reports to OnCheckClickListener.
 * Items with both coordinates non-zero get a navigation button that opens
 * ToolUtils.showNaviDialog. Row taps go to OnItemClickListener, and both listeners are set after
 * construction through the setters at the end.
 */
package com.zenrera.hdearth.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.ContentListData;
import com.zenrera.hdearth.utils.ToolUtils;
import com.bumptech.glide.Glide;

import org.jetbrains.annotations.NotNull;

import java.text.DecimalFormat;
import java.util.List;

public class HorizontalPagerAdapter extends RecyclerView.Adapter<HorizontalPagerAdapter.PagerViewHolder> {
    /**
     * Both listeners are read only when a click happens, not when a row is bound, so they can be
     * set or replaced after rows are already on screen; while one is null, its clicks do nothing.
     */
    private OnItemClickListener listener;
    private OnCheckClickListener checkListener;
    private List<ContentListData> itemList;
    private Context context;
    private Activity activity;

    /**
     * The list is kept by reference, not copied, so getItemCount and each bind see whatever the
     * caller's list holds at that moment.
     */
    public HorizontalPagerAdapter(Context context, Activity activity, List<ContentListData> itemList) {
        this.itemList = itemList;
        this.context = context;
        this.activity = activity;
    }

    @NotNull
    @Override
    public PagerViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pager_layout, parent, false);
        return new PagerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull PagerViewHolder holder, int position) {
        ContentListData item = itemList.get(position);
        holder.tv_title.setText(item.getTitle());
        // The subtitle uses business hours when they are present and non-empty, otherwise the
        // subtitle field, even if that is null.
        if (null != item.getBusinessHours() && !item.getBusinessHours().isEmpty()) {
            holder.tv_subtitle.setText(item.getBusinessHours());
        } else {
            holder.tv_subtitle.setText(item.getSubTitle());
        }
        // The description tries three sources in order: the recommend reason rendered as HTML (any
        // non-null value, even empty), then a non-empty subtitle, then the title.
        if (null != item.getRecommendReason()) {
            holder.tv_desc.setText(Html.fromHtml(item.getRecommendReason()));
        } else if (null != item.getSubTitle() && !item.getSubTitle().isEmpty()) {
            holder.tv_desc.setText(item.getSubTitle());
        } else {
            holder.tv_desc.setText(item.getTitle());
        }

        // Type 1 replaces both texts set above. For example, overallLength 12345 and totalTime
        // 7200 give 12.345 and 2.0, which the "#.#" pattern turns into "12.3km | 2h", since it
        // drops a zero decimal.
        if (item.getType() == 1) {
            DecimalFormat df = new DecimalFormat("#.#");
            double km = item.getOverallLength() / 1000.0;
            double h = item.getTotalTime() / 60.0 / 60.0;
            holder.tv_subtitle.setText(df.format(km) + "km | " + df.format(h) + "h");

            if (null != item.getBusinessHours() && !item.getBusinessHours().isEmpty()) {
                holder.tv_desc.setText(item.getBusinessHours());
            } else if (null != item.getSubTitle() && !item.getSubTitle().isEmpty()) {
                holder.tv_desc.setText(item.getSubTitle());
            } else {
                holder.tv_desc.setText(item.getTitle());
            }

            // Every branch sets both icons' visibility, because a recycled holder would otherwise
            // keep the route icon or check button from the item it showed before.
            holder.iv_routes.setVisibility(View.VISIBLE);
            holder.ll_check.setVisibility(View.GONE);
        } else if (item.getType() == 2) {
            holder.iv_routes.setVisibility(View.GONE);
            holder.ll_check.setVisibility(View.VISIBLE);
            holder.ll_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != checkListener) {
                        checkListener.onCheckClick(itemList.get(position));
                    }
                }
            });
        } else {
            holder.iv_routes.setVisibility(View.GONE);
            holder.ll_check.setVisibility(View.GONE);
        }

        // The navigation button needs both coordinates to be non-zero; a point with only one
        // coordinate at zero also hides it.
        if (item.getLon() != 0 && item.getLat() != 0) {
            holder.ll_navi.setVisibility(View.VISIBLE);
            holder.ll_navi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToolUtils.showNaviDialog(context, activity, item.getLat(), item.getLon(), item.getTitle());
                }
            });
        } else {
            holder.ll_navi.setVisibility(View.GONE);
        }

        // The main picture is loaded through Glide and cropped to a circle; the holder's context
        // comes from the adapter, not the parent view.
        Glide.with(context).load(item.getMainPic()).circleCrop().into(holder.iv_mainpic);

        holder.itemView.setOnClickListener(view -> {
            if (null != listener) {
                listener.onItemClick(itemList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Caches the row's views once per inflated layout, so binding never repeats findViewById.
     */
    public static class PagerViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_subtitle;
        TextView tv_desc;
        ImageView iv_mainpic;
        ImageView iv_routes;
        LinearLayout ll_check;
        LinearLayout ll_navi;

        public PagerViewHolder(@NotNull View itemView) {
            super(itemView);

            tv_title = itemView.findViewById(R.id.tv_title);
            tv_subtitle = itemView.findViewById(R.id.tv_subtitle);
            tv_desc = itemView.findViewById(R.id.tv_desc);
            iv_mainpic = itemView.findViewById(R.id.iv_mainpic);
            iv_routes = itemView.findViewById(R.id.iv_routes);
            ll_check = itemView.findViewById(R.id.ll_check);
            ll_navi = itemView.findViewById(R.id.ll_navi);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ContentListData item);
    }

    public interface OnCheckClickListener {
        void onCheckClick(ContentListData item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnCheckClickListener(OnCheckClickListener checkListener) {
        this.checkListener = checkListener;
    }
}
