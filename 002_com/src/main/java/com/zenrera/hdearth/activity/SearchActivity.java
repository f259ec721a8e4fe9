package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.SearchExploreAdapter;
import com.zenrera.hdearth.utils.NetworkUtils;
import com.zenrera.hdearth.utils.TdtTokens;
import com.zenrera.hdearth.utils.ToolUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 地点搜索：关键字走天地图 v2/search，点选结果后把 "lat"、"lng" 和 "open_3d_terrain" 交回
 * 首页（请求码 1）。下方的推荐地形点选后以 3D 地形打开。
 */
public class SearchActivity extends BaseActivity {
    private EditText et_search;
    private View ll_no_search;
    private final List<SearchExploreAdapter.Item> results = new ArrayList<>();
    private SearchExploreAdapter resultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        et_search = findViewById(R.id.et_search);
        ll_no_search = findViewById(R.id.ll_no_search);
        findViewById(R.id.ll_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_search_jump).setOnClickListener(v -> search());
        et_search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });

        RecyclerView recyclerView_search = findViewById(R.id.recyclerView_search);
        recyclerView_search.setLayoutManager(new LinearLayoutManager(this));
        resultAdapter = new SearchExploreAdapter(results);
        resultAdapter.setOnItemClickListener(this::returnPlace);
        recyclerView_search.setAdapter(resultAdapter);

        List<SearchExploreAdapter.Item> terrains = new ArrayList<>();
        terrains.add(new SearchExploreAdapter.Item("珠穆朗玛峰", "世界最高峰 8848.86 米", R.drawable.ic_terrain_recommendation, null, 27.9881, 86.9250, true));
        terrains.add(new SearchExploreAdapter.Item("黄山", "莲花峰 1864 米", R.drawable.ic_terrain_recommendation, null, 30.1360, 118.1670, true));
        terrains.add(new SearchExploreAdapter.Item("泰山", "玉皇顶 1545 米", R.drawable.ic_terrain_recommendation, null, 36.2562, 117.1014, true));
        terrains.add(new SearchExploreAdapter.Item("华山", "南峰 2154.9 米", R.drawable.ic_terrain_recommendation, null, 34.4773, 110.0849, true));
        RecyclerView terrain_recycler_view = findViewById(R.id.terrain_recycler_view);
        terrain_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        SearchExploreAdapter terrainAdapter = new SearchExploreAdapter(terrains);
        terrainAdapter.setOnItemClickListener(this::returnPlace);
        terrain_recycler_view.setAdapter(terrainAdapter);
    }

    private void search() {
        String keyword = et_search.getText().toString().trim();
        if (keyword.isEmpty()) {
            ToolUtils.showTipInCenter(this, "请输入要搜索的地点");
            return;
        }
        try {
            JSONObject postStr = new JSONObject();
            postStr.put("keyWord", keyword);
            postStr.put("level", 12);
            postStr.put("mapBound", "-180,-90,180,90");
            postStr.put("queryType", 1);
            postStr.put("start", 0);
            postStr.put("count", 20);
            String url = "https://api.tianditu.gov.cn/v2/search?postStr=" + URLEncoder.encode(postStr.toString(), "UTF-8")
                    + "&type=query&tk=" + TdtTokens.getTdtToken();
            NetworkUtils.getUrlContentTdt(new NetworkUtils.UrlCallback() {
                @Override
                public void onSuccess(String result) {
                    results.clear();
                    try {
                        JSONArray pois = new JSONObject(result).optJSONArray("pois");
                        for (int i = 0; pois != null && i < pois.length(); i++) {
                            JSONObject poi = pois.getJSONObject(i);
                            String[] lonlat = poi.getString("lonlat").split(",");
                            results.add(new SearchExploreAdapter.Item(poi.optString("name"), poi.optString("address"), R.drawable.ic_location, null,
                                    Double.parseDouble(lonlat[1]), Double.parseDouble(lonlat[0]), false));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    resultAdapter.notifyDataSetChanged();
                    ll_no_search.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onFailure(String error) {
                    ToolUtils.showTipInCenter(SearchActivity.this, "搜索失败，请稍后重试");
                }
            }, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void returnPlace(SearchExploreAdapter.Item item) {
        Intent data = new Intent();
        data.putExtra("lat", item.getLatitude());
        data.putExtra("lng", item.getLongitude());
        data.putExtra("open_3d_terrain", item.shouldOpenTerrain());
        setResult(RESULT_OK, data);
        finish();
    }
}
