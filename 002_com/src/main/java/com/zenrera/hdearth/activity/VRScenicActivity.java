/*
 * Shows VR scenic spots in a two-column grid read from a bundled JSON asset, after asking
 * ShowAdManager for an interstitial ad. The adapter is attached at once with the empty vrItems
 * list. loadAirpanoData then parses the asset on a background thread into a separate list and
 * hands it to the UI thread. There the shared list is refilled in place and the adapter is
 * notified. The back icon closes the screen.
 */
package com.zenrera.hdearth.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.VRScenicAdapter;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.VrData;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.utils.VariableWrapper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VRScenicActivity extends BaseActivity {

    private RecyclerView recycler_view_vr;
    /**
     * The same list instance is given to VRScenicAdapter, so it is refilled in place and never
     * replaced, which lets the adapter see the new items.
     */
    private List<VrData> vrItems;
    private SharedPreferencesManager spm;

    private LinearLayout ll_vrscenic;
    private ImageView iv_back;
    private VRScenicAdapter vrScenicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vrscenic);
        // 标记为内部跳转，防止 onPause 误杀音频
        GlobalConstants.isInternalActivity = true;

        spm = new SharedPreferencesManager(this);

        ll_vrscenic = findViewById(R.id.ll_vrscenic);
        ll_vrscenic.setBackground(ToolUtils.getGradientDrawable(this));

        // Passes the current value of GlobalConstants.isVRScenicShowAD, wrapped, along with its
        // name and a page key, before the list is set up.
        ShowAdManager.showInterstitialAD(spm, this, this, "VRScenic", new VariableWrapper<>(GlobalConstants.isVRScenicShowAD), "isVRScenicShowAD");

        vrItems = new ArrayList<>();
        recycler_view_vr = findViewById(R.id.recycler_view_vr);
        recycler_view_vr.setLayoutManager(new GridLayoutManager(this, 2));
        vrScenicAdapter = new VRScenicAdapter(this, vrItems);
        recycler_view_vr.setAdapter(vrScenicAdapter);
        loadAirpanoData();
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(v -> finish());
    }

    private void loadAirpanoData() {
        // The asset read and JSON parse run off the main thread; only the final list swap is
        // posted back.
        new Thread(() -> {
            // Built locally so vrItems is touched only on the UI thread.
            List<VrData> nextItems = new ArrayList<>();
            try (InputStream inputStream = getAssets().open("source/airpano.json")) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                JSONArray array = new JSONArray(builder.toString());
                for (int index = 0; index < array.length(); index++) {
                    // optJSONObject returns null for elements that are not objects, and those
                    // elements are skipped.
                    JSONObject item = array.optJSONObject(index);
                    if (item == null) {
                        continue;
                    }
                    String folder = item.optString("folder", "").trim();
                    // A missing or blank folder, or the literal text "null", skips the entry,
                    // because folder supplies both the id and the link's name value.
                    if (folder.isEmpty() || "null".equalsIgnoreCase(folder)) {
                        continue;
                    }
                    VrData vrData = new VrData();
                    vrData.setVrId(folder);
                    vrData.setTitle(item.optString("name", ""));
                    vrData.setVrLink("https://fangyuanditu.com/airpano/index.html?name=" + folder);
                    String image = item.optString("image", "").trim();
                    // A blank or "null" image gives an empty background address; otherwise the
                    // file name is appended to a fixed file base.
                    vrData.setBgImage(image.isEmpty() || "null".equalsIgnoreCase(image) ? "" : "https://airpano.org.cn/files/" + image);
                    // org.json's optDouble yields NaN when "lat" or "lng" is absent or not
                    // numeric.
                    vrData.setLatitude(item.optDouble("lat"));
                    vrData.setLongitude(item.optDouble("lng"));
                    vrData.setIntroduce(item.optString("description", ""));
                    vrData.setType(item.optString("type", ""));
                    nextItems.add(vrData);
                }
            } catch (Exception exception) {
                // Any failure discards the entries parsed so far and leaves the grid empty; the
                // error is only logged.
                Log.e("VRScenic", "Failed to load AirPano data", exception);
                return;
            }
            runOnUiThread(() -> {
                // The activity may have closed while the thread ran, so the update is skipped in
                // that case.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Clearing and then adding all items replaces the content, and
                // notifyDataSetChanged redraws the whole grid.
                vrItems.clear();
                vrItems.addAll(nextItems);
                vrScenicAdapter.notifyDataSetChanged();
            });
        }).start();
    }
}
