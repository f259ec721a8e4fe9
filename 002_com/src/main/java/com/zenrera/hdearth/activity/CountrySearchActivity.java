/*
 * Runs a keyword search over area names: each change in the search box sends a GET request to
 * "/vrInfo/getSearch", parses the "data" array into SearchData items and shows them in a list
 * whose rows open CountryInfoActivity. Responses arrive on a callback and are posted back to the
 * list view. A reply is used only if its keyword still equals the box text, so results from older
 * keystrokes are dropped. The screen also shows an interstitial ad on open and a bottom banner. A
 * layout listener lifts the banner above the soft keyboard.
 */
package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.SearchAdapter;
import com.zenrera.hdearth.adconfig.BannerAdShow;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.SearchData;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.utils.VariableWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountrySearchActivity extends BaseActivity {
    private SharedPreferencesManager spm;
    private LinearLayout ll_countrysearch;
    private EditText et_search;
    private ImageView iv_back;
    private RecyclerView recyclerView_search;
    /**
     * Shared between the response handler, which refills it, and each SearchAdapter built in
     * showResult, which is handed this same list object.
     */
    private List<SearchData> listSeach = new ArrayList<>();
    private SearchAdapter searchAdapter;
    private BannerAdShow bannerAdShow;

    private FrameLayout fl_banner_container;
    private RelativeLayout root_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countrysearch);
        spm=new SharedPreferencesManager(this);
        ll_countrysearch = findViewById(R.id.ll_countrysearch);
        ll_countrysearch.setBackground(ToolUtils.getGradientDrawable(this));

        fl_banner_container = findViewById(R.id.fl_banner_container);
        root_view = findViewById(R.id.root_view);
        // Requests the interstitial for this screen, passing the prefs manager, the wrapped flag
        // GlobalConstants.isCountrySearchShowAD and that flag's key name.
        ShowAdManager.showInterstitialAD(
                spm,
                this,
                this,
                "CountrySearch",
                new VariableWrapper<>(GlobalConstants.isCountrySearchShowAD),
                "isCountrySearchShowAD"
        );
        bannerAdShow = new BannerAdShow(this, this, fl_banner_container, "CountrySearchBanner");
        bannerAdShow.loadBannerExpressAd(600, 70);
        bannerAdShow.setOnShowListener(new BannerAdShow.OnShowListener() {
            @Override
            public void onShowSuccess(boolean isShow) {
                if (isShow){
                    System.out.println("banner is show success");
                    // On success the container gets a fixed height of 60 dp converted to pixels
                    // and cut to an int, rather than keeping the layout's height.
                    float bannerHeightPx = ToolUtils.dpToPx(60f);
                    ViewGroup.LayoutParams layoutParams = fl_banner_container.getLayoutParams();
                    layoutParams.height = (int) bannerHeightPx;
                    fl_banner_container.setLayoutParams(layoutParams);
                }
            }
            @Override
            public void onShowFailed(boolean isShow) {
                if (!isShow){
                    // On failure the container collapses to zero height, so the missing banner
                    // leaves no blank strip.
                    ViewGroup.LayoutParams layoutParams = fl_banner_container.getLayoutParams();
                    layoutParams.height = 0;
                    fl_banner_container.setLayoutParams(layoutParams);
                }
            }
        });

        // Runs on every layout pass. When the soft keyboard opens, the visible frame's bottom
        // rises. For example, a root bottom of 2400 px with a visible bottom of 1500 px gives 900,
        // so the banner moves up 900 px and sits above the keyboard. With no keyboard the
        // difference is 0 and the offset resets.
        root_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root_view.getWindowVisibleDisplayFrame(r);
                int[] location = new int[2];
                root_view.getLocationOnScreen(location);
                // The root's bottom edge on screen is its top position plus its height. This still
                // holds when the root does not start at the top of the display.
                int screenHeight = location[1] + root_view.getHeight();
                int heightDiff = screenHeight - r.bottom;
                if (heightDiff>0) {
                    fl_banner_container.setTranslationY(-heightDiff);
                } else {
                    fl_banner_container.setTranslationY(0);
                }
            }
        });

        //返回键
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //搜索
        et_search = findViewById(R.id.et_search);
        recyclerView_search = findViewById(R.id.recyclerView_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A request goes out on every single edit, with no debounce, so fast typing can
                // leave several requests in flight at once.
                if (s.length()>0){
                    recyclerView_search.setVisibility(View.VISIBLE);
                    GetSearchForKeywords(s.toString());
                }else{
                    // Clearing the box only hides the list. The old results stay in listSeach
                    // until the next reply replaces them.
                    recyclerView_search.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sends the keyword as the "keyword" query parameter with no extra headers. On success it
     * moves onto the main thread through recyclerView_search.post, filters out stale replies,
     * rebuilds listSeach and calls showResult.
     */
    private void GetSearchForKeywords(String keywords) {
        Map<String, Object> paramsVFG = new HashMap<>();
        paramsVFG.put("keyword", keywords);
        String url ="/vrInfo/getSearch";
        ApiManager.makeApiCall(null, url, "GET", paramsVFG, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseData) {
                recyclerView_search.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Drops replies that no longer match the box. For example, typing "ch"
                            // then "chi" sends two requests. If the "ch" reply arrives last, it is
                            // ignored here and cannot overwrite the "chi" results.
                            if (!keywords.equals(et_search.getText().toString())) {
                                return;
                            }
                            //解析数据
                            JSONObject jsonObject = new JSONObject(responseData);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Items are parsed into a separate list first. A malformed reply then
                            // throws before listSeach is touched, and the previous results stay on
                            // screen.
                            List<SearchData> parsed = new ArrayList<>();
                            for (int i=0;i<jsonArray.length();i++){
                                SearchData dataBean = new SearchData();
                                dataBean.setId(jsonArray.getJSONObject(i).getInt("id"));
                                dataBean.setAreaName(jsonArray.getJSONObject(i).getString("areaName"));
                                parsed.add(dataBean);
                            }
                            //有就清空
                            if (listSeach != null && listSeach.size() > 0 && searchAdapter != null) {
                                listSeach.clear();
                                searchAdapter.notifyDataSetChanged();
                            }
                            listSeach.addAll(parsed);
                            showResult();//更新页面
                        } catch (Exception e) {
                            // A parse error, such as a missing "data", "id" or "areaName", is only
                            // printed, and the list is left as it was.
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                // A network failure is only logged. The list keeps whatever it last showed.
                Log.e("API", "Error: " + error.getMessage());
            }
        });
    }
    //更新页面
    private void showResult() {
        // Runs straight away when called from the main thread, as it is from the posted runnable.
        // Each call builds a fresh layout manager and adapter over listSeach, replacing the
        // previous ones.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(CountrySearchActivity.this, LinearLayoutManager.VERTICAL, false);
                    recyclerView_search.setLayoutManager(layoutManager);
                    searchAdapter = new SearchAdapter(listSeach);
                    searchAdapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(SearchData dataBean) {
                            Intent tb = new Intent(getApplicationContext(), CountryInfoActivity.class);
                            // The numeric id travels as a String extra, with type "search" to mark
                            // where the request came from.
                            tb.putExtra("id", dataBean.getId()+"");
                            tb.putExtra("type","search");
                            startActivity(tb);
                        }
                    });
                    recyclerView_search.setAdapter(searchAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
