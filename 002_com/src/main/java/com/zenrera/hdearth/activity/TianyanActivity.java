/*
 * Lists the regions described in a bundled JSON asset as an image list, with a title row above
 * them. loadRegions must finish before the adapter is attached, because the adapter reads regions
 * directly. Any invalid entry, any parse error or an empty file shows an error toast and closes
 * the screen. The adapter places the header at position 0, so the region at position p is
 * regions[p - 1]. Tapping a region opens TianyanWebActivity with its title and address for VIP
 * users and sends other users to Membership2Activity.
 */
package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TianyanActivity extends BaseActivity {

    /**
     * Each region's image file name is appended to this prefix so Glide loads the picture from the
     * app's assets.
     */
    private static final String ASSET_ROOT = "file:///android_asset/tianyan/";
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_REGION = 1;

    private SharedPreferencesManager spm;
    /**
     * Filled only by loadRegions; it is never changed after the adapter is attached, so the
     * adapter needs no change notifications.
     */
    private final List<Region> regions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.rgb(10, 26, 48));
        getWindow().setNavigationBarColor(Color.rgb(10, 26, 48));
        setContentView(R.layout.activity_tianyan);
        spm = new SharedPreferencesManager(this);
        // Returning here keeps the list from being built when the data failed validation.
        if (!loadRegions()) {
            Toast.makeText(this, R.string.tianyan_data_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        RecyclerView list = findViewById(R.id.tianyan_region_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RegionAdapter());
        list.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

    private boolean loadRegions() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("tianyan/regions.json"), StandardCharsets.UTF_8))) {
            StringBuilder json = new StringBuilder();
            // Lines are joined without separators; JSON does not need the line breaks.
            for (String line; (line = reader.readLine()) != null; ) json.append(line);
            JSONArray array = new JSONArray(json.toString());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String name = item.optString("name");
                String landmark = item.optString("landmark");
                String url = item.optString("url");
                String image = item.optString("image");
                Uri parsed = Uri.parse(url);
                // 任一条目无效则视为数据损坏
                if (name.isEmpty() || image.isEmpty() || !"https".equalsIgnoreCase(parsed.getScheme()) || parsed.getHost() == null) {
                    // A single bad entry fails the whole load, even if earlier entries were
                    // already added.
                    return false;
                }
                regions.add(new Region(name, landmark, url, image));
            }
            // An empty JSON array counts as failure, so the list always has at least one region.
            return !regions.isEmpty();
        } catch (Exception exception) {
            // Any IO or JSON error, including a missing asset or a non-object element, is reported
            // as failure.
            return false;
        }
    }

    private void openRegion(Region region) {
        // VIP status is read from stored user info on every tap, so a membership bought meanwhile
        // applies on the next tap without reloading.
        if (!spm.getUserInfo().isVip()) {
            Intent intent = new Intent(this, Membership2Activity.class);
            intent.putExtra("type", "vip");
            startActivity(intent);
            return;
        }
        Intent intent = new Intent(this, TianyanWebActivity.class);
        intent.putExtra("tianyan_title", region.name);
        intent.putExtra("tianyan_url", region.url);
        startActivity(intent);
    }

    private final class RegionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) { return position == 0 ? TYPE_HEADER : TYPE_REGION; }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_HEADER) {
                return new HeaderHolder(inflater.inflate(R.layout.item_tianyan_header, parent, false));
            }
            return new RegionHolder(inflater.inflate(R.layout.item_tianyan_region, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HeaderHolder) {
                HeaderHolder header = (HeaderHolder) holder;
                SpannableString text = new SpannableString(getString(R.string.tianyan_page_title));
                // Colours the title's tail whose length equals the blue string's; e.g. a title of
                // 8 characters with a 2-character blue string colours characters 6 to 7.
                int start = text.length() - getString(R.string.tianyan_page_title_blue).length();
                text.setSpan(new ForegroundColorSpan(Color.rgb(60, 156, 255)), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                header.title.setText(text);
                // The back listener is set on every bind of the header.
                header.backButton.setOnClickListener(v -> finish());
                return;
            }
            // 第 0 项是标题头，区域从 1 开始
            Region region = regions.get(position - 1);
            RegionHolder region_holder = (RegionHolder) holder;
            region_holder.name.setText(region.name);
            // The row's accessibility text joins the name, the landmark and a fixed suffix.
            region_holder.itemView.setContentDescription(region.name + "，" + region.landmark + "，查看入口");
            Glide.with(region_holder.image).load(ASSET_ROOT + region.image).centerCrop().into(region_holder.image);
            region_holder.itemView.setOnClickListener(v -> openRegion(region));
        }

        @Override
        public int getItemCount() { return regions.size() + 1; }
    }

    private static final class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageButton backButton;
        /**
         * Holds the header's title and back button, which onBindViewHolder fills.
         */
        HeaderHolder(View view) { super(view); backButton = view.findViewById(R.id.tianyan_back); title = view.findViewById(R.id.tianyan_title); }
    }

    private static final class RegionHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        /**
         * Sets each row's height from the screen width minus 32 dp of margin, at an aspect ratio
         * of 2.24:1. For example, 1080 px at density 3 gives 1080 - 96 = 984, and 984 / 2.24
         * rounds to 439 px.
         */
        RegionHolder(View view) {
            super(view);
            image = view.findViewById(R.id.tianyan_region_image);
            name = view.findViewById(R.id.tianyan_region_name);
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            int width = metrics.widthPixels - Math.round(32f * metrics.density);
            ViewGroup.LayoutParams params = view.getLayoutParams(); params.height = Math.round(width / 2.24f); view.setLayoutParams(params);
        }
    }

    /**
     * Immutable values for one validated JSON entry; url is passed on unchanged as the web page
     * address.
     */
    private static final class Region {
        final String name; final String landmark; final String url; final String image;
        Region(String name, String landmark, String url, String image) {
            this.name = name; this.landmark = landmark; this.url = url; this.image = image;
        }
    }
}
