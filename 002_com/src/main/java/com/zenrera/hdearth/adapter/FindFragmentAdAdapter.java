/*
 * Feeds a RecyclerView with a mixed list in which RoverData entries become content cards and
 * TTNativeExpressAd entries become ad slots. getItemViewType picks the view type from each
 * element's class, and onCreateViewHolder inflates the matching layout. onBindViewHolder then
 * casts the element back according to which kind of holder it received. The caller's list is kept
 * by reference and changed in place by addItems and reloadItems, which then redraw every row. Each
 * content bind also posts a height measurement into the shared itemHeight field and forwards it to
 * the height listener, and a click on a card hands its RoverData to the click listener.
 */
package com.zenrera.hdearth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.RoverData;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

import org.jsoup.Jsoup;

public class FindFragmentAdAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Holds both RoverData and TTNativeExpressAd objects; the element's class, not its index,
     * decides how it is drawn.
     */
    private List<Object> items;
    private SharedPreferencesManager spm;
    private static final int ITEM_VIEW_TYPE_NORMAL = 0;
    private static final int ITEM_VIEW_TYPE_GROUP_PIC_AD = 1;
    private static final int ITEM_VIEW_TYPE_SMALL_PIC_AD = 2;
    private static final int ITEM_VIEW_TYPE_LARGE_PIC_AD = 3;
    private static final int ITEM_VIEW_TYPE_VIDEO = 4;
    private static final int ITEM_VIEW_TYPE_VERTICAL_IMG = 5;
    private static final int ITEM_VIEW_TYPE_VIDEO_VERTICAL = 6;
    private static final int ITEM_VIEW_TYPE_ONEPOINTFIVE = 7;
    private OnItemClickListener listener;
    private OnItemHeightRetrievedListener onItemHeightRetrievedListener;
    /**
     * Last height measured by any content row: 0 until the first posted measurement runs, then
     * overwritten by every later one.
     */
    private int itemHeight;

    public FindFragmentAdAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
        spm = new SharedPreferencesManager(context);
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any of the codes 1 to 7 gets the ad container layout, though getItemViewType only ever
        // produces 7 among them; 0 and any other code get the content card.
        switch (viewType) {
            case ITEM_VIEW_TYPE_GROUP_PIC_AD:
            case ITEM_VIEW_TYPE_SMALL_PIC_AD:
            case ITEM_VIEW_TYPE_LARGE_PIC_AD:
            case ITEM_VIEW_TYPE_VIDEO:
            case ITEM_VIEW_TYPE_VERTICAL_IMG:
            case ITEM_VIEW_TYPE_VIDEO_VERTICAL:
            case ITEM_VIEW_TYPE_ONEPOINTFIVE:
                View adView = LayoutInflater.from(context).inflate(R.layout.listitem_ad_native_express, parent, false);
                return new AdViewHolder(adView);
            case ITEM_VIEW_TYPE_NORMAL:
            default:
                View view = LayoutInflater.from(context).inflate(R.layout.item_find_fragment, parent, false);
                return new GridViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (items != null) {
            if (holder instanceof GridViewHolder) {
                // The cast relies on getItemViewType having mapped this element to the normal
                // type, which yields a GridViewHolder.
                final RoverData data = (RoverData) items.get(position);
                GridViewHolder itemViewHolder = (GridViewHolder) holder;
                // A null or empty topic name shows a fixed fallback label instead.
                if (data.getTopicName() == null || data.getTopicName().isEmpty()) {
                    itemViewHolder.titleTextView.setText("游记攻略");
                } else {
                    itemViewHolder.titleTextView.setText(data.getTopicName());
                }
// 设置标题
                String originalTitle2 = Jsoup.parse(data.getTitle()).text();
                // Jsoup has already stripped HTML markup from the title; the plain text is then
                // cut to its first 20 characters plus "..." when longer. A 25-character title
                // shows 20 characters and the ellipsis, and one of exactly 20 is shown whole.
                if (originalTitle2.length() > 20) {
                    originalTitle2 = originalTitle2.substring(0, 20) + "...";
                    itemViewHolder.titleTextView2.setText(originalTitle2);
                } else {
                    itemViewHolder.titleTextView2.setText(originalTitle2);
                }
                // Names longer than 7 characters keep only their first 6 plus "...": a 9-character
                // name shows 6 characters and the ellipsis, while a name of exactly 7 is shown in
                // full.
                if (data.getUpdateUserNickName().length() > 7) {
                    itemViewHolder.tv_name.setText(data.getUpdateUserNickName().substring(0, 6)+"...");
                } else {
                    itemViewHolder.tv_name.setText(data.getUpdateUserNickName());
                }


                // Concatenating with an empty string turns the count into text before setText; an
                // int passed directly would select setText's resource-id overload.
                itemViewHolder.tv_like.setText(""+data.getInitialCollectionNum());

                Glide.with(context)
                        .load(data.getUpdateUserAvatarUrl())
                        .circleCrop()
                        .into(itemViewHolder.iv_placeholder);
// 非阻塞线程加载功能
                Glide.with(context)
                        .load(data.getCoverUrl())  // 使用相应的URL字段
                        .into(itemViewHolder.imageView);
                // The first two corner arguments of the cover get a 10dp radius and the last two
                // stay square.
                itemViewHolder.imageView.setCornerRadius(
                        ToolUtils.dpToPx(10),
                        ToolUtils.dpToPx(10),
                        0,
                        0
                );
                // The label row is hidden when the label name is empty, so a recycled card does
                // not keep another item's label.
                if (!data.getLabelName().isEmpty()){
                    itemViewHolder.ll_labelName.setVisibility(View.VISIBLE);
                    itemViewHolder.tv_labelName.setText(data.getLabelName());
                } else {
                    itemViewHolder.ll_labelName.setVisibility(View.GONE);
                }
                // The ll_vip marker is hidden only when getIsVisted returns exactly 1; every other
                // value shows it.
                if (data.getIsVisted() == 1) {
                    itemViewHolder.ll_vip.setVisibility(View.GONE);
                } else {
                    itemViewHolder.ll_vip.setVisibility(View.VISIBLE);
                }
                itemViewHolder.tv_viewnum.setText(""+data.getViewNum());
                itemViewHolder.tv_showaddress.setText(data.getShowAddress());
                // Posted to the view's message queue so the height is read after layout; read
                // during binding it could still be 0 for a fresh view. Every bound content row
                // triggers this, so the listener may receive the same height many times.
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        itemHeight = holder.itemView.getHeight();
                        if (onItemHeightRetrievedListener != null) {
                            onItemHeightRetrievedListener.onItemHeightRetrieved(itemHeight);
                        }
                    }
                });
                // The click looks up the element by the position captured at bind time and casts
                // it to RoverData again.
                holder.itemView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick((RoverData) items.get(position));
                    }

                });
            } else if (holder instanceof AdViewHolder) {
                // Each ad element supplies its own prebuilt view, which is placed into this
                // holder's FrameLayout.
                TTNativeExpressAd ad = (TTNativeExpressAd) items.get(position);
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                View adView = ad.getExpressAdView();
                if (adView != null) {
                    /*先清空容器，广告视图尚未挂载到父容器时才添加*/
                    adViewHolder.iv_listitem_express.removeAllViews();
                    // Clearing first drops whatever ad a recycled holder showed. The view is added
                    // only when it has no parent, because a View can belong to one parent at a
                    // time and adding it elsewhere would throw.
                    if (adView.getParent() == null) {
                        adViewHolder.iv_listitem_express.addView(adView);
                    }
                }
            }
        }



    }
    static class GridViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageView;
        ImageView iv_placeholder;
        TextView titleTextView,titleTextView2,tv_name,tv_like,tv_labelName,tv_viewnum,tv_showaddress;
        LinearLayout ll_labelName,ll_vip;
        GridViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.grid_item_image);
            iv_placeholder = itemView.findViewById(R.id.iv_placeholder);
            titleTextView = itemView.findViewById(R.id.grid_item_title);
            titleTextView2 = itemView.findViewById(R.id.grid_item_title2);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_like = itemView.findViewById(R.id.tv_like);
            tv_labelName = itemView.findViewById(R.id.tv_labelName);
            tv_viewnum = itemView.findViewById(R.id.tv_viewnum);
            tv_showaddress = itemView.findViewById(R.id.tv_showaddress);
            ll_labelName = itemView.findViewById(R.id.ll_labelName);
            ll_vip = itemView.findViewById(R.id.ll_vip);
        }


    }
    static class AdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout iv_listitem_express;
        public AdViewHolder(View itemView) {
            super(itemView);
            iv_listitem_express = itemView.findViewById(R.id.iv_listitem_express);
        }
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends to the shared list and redraws all rows, since no inserted range is reported.
     */
    public void addItems(List<Object> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }
    /**
     * Clears and refills the same list object rather than replacing the reference, so any other
     * holder of that list sees the new contents too.
     */
    public void reloadItems(List<Object> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }
    /**
     * Returns the last posted measurement, or 0 if no content row has been laid out yet.
     */
    public int getItemHeight() {
        return itemHeight;
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(RoverData data);
    }
    public interface OnItemHeightRetrievedListener {
        void onItemHeightRetrieved(int height);
    }
    public void setOnItemHeightRetrievedListener(OnItemHeightRetrievedListener listener) {
        this.onItemHeightRetrievedListener = listener;
    }
    @Override
    public int getItemViewType(int position) {
        // A class other than RoverData or TTNativeExpressAd falls back to the base adapter's type,
        // which is 0, the same as the normal type.
        if (items.get(position) instanceof RoverData) {
            return ITEM_VIEW_TYPE_NORMAL;
        } else if (items.get(position) instanceof TTNativeExpressAd) {
                return ITEM_VIEW_TYPE_ONEPOINTFIVE;
        } else {
            return super.getItemViewType(position);
        }
    }
}
