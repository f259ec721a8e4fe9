/*
 * Filters a city list stored in SharedPreferencesManager by the text typed into the search box and
 * shows the matches in a single-column list. Tapping a match saves it as the current city and
 * opens CityContentIntroActivity. While the box is empty, the history section shows instead of
 * results. On creation the screen also requests an interstitial ad for "SearchPage" and keeps the
 * banner above the soft keyboard.
 */
package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.CityInfoAdapter;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.adconfig.SplashAdManager;
import com.zenrera.hdearth.entity.CityData2;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.VariableWrapper;

import java.util.ArrayList;
import java.util.List;

public class SearchCityActivity extends BaseActivity {
    private LinearLayout ll_search,lay_his,lay_search_his;
    private ImageView iv_back;
    private RelativeLayout root_view;
    private FrameLayout fl_banner_container,mSplashContainer;
    private EditText et_search;
    private RecyclerView recyclerView,recyclerView_search;
    private CityInfoAdapter cityInfoAdapter;
    private List<CityData2> cityInfoDataList;
    private SharedPreferencesManager spm;
    private SplashAdManager splashAdManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchcity);
        spm =new SharedPreferencesManager(this);
        root_view=findViewById(R.id.root_view);
        fl_banner_container=findViewById(R.id.fl_banner_container);
        ll_search=findViewById(R.id.ll_search);

        lay_his=findViewById(R.id.lay_his);
        lay_search_his=findViewById(R.id.lay_search_his);

        iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView_search =findViewById(R.id.recyclerView_search);
        et_search=findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every edit, so typing "Be" and then "Bei" performs two full
                // searches. Clearing the box hides the results list but leaves its last contents
                // in place.
                if(s.length()>0){
                    lay_his.setVisibility(View.GONE);
                    recyclerView_search.setVisibility(View.VISIBLE);
                    searchKeywords(s.toString());
                }else {
                    lay_his.setVisibility(View.VISIBLE);
                    recyclerView_search.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Detects the soft keyboard by comparing the root's bottom with the bottom of the visible
        // frame. For example, a root bottom at 2400 px with the frame bottom at 1500 gives a 900 px
        // keyboard, so the banner moves up 900 px to stay above it. This runs on every layout
        // pass.
        root_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root_view.getWindowVisibleDisplayFrame(r);
                int[] location = new int[2];
                root_view.getLocationOnScreen(location);
                // This is the root's bottom edge in screen coordinates (its top plus its height),
                // not the physical screen height, so it can be compared directly with the visible
                // frame's bottom.
                int screenHeight = location[1] + root_view.getHeight();
                int keypadHeight = screenHeight - r.bottom;
                if (keypadHeight > 0) {
                    // 输入法弹出
                    fl_banner_container.setTranslationY(-keypadHeight); // 上移布局
                } else {
                    // 输入法隐藏
                    fl_banner_container.setTranslationY(0); // 还原布局
                }
            }
        });

        // The ad call receives the current value of GlobalConstants.isSearchShowAD in a
        // VariableWrapper, together with the key string "isSearchShowAD".
        ShowAdManager.showInterstitialAD(spm,this, this,"SearchPage",
                new VariableWrapper<>(GlobalConstants.isSearchShowAD), "isSearchShowAD");

        mSplashContainer = findViewById(R.id.fl_container);


    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }



    /**
     * Each call builds a fresh empty list, layout manager and adapter before loading matches, so
     * results from the previous keystroke are replaced rather than merged. The click listener is
     * set on each new adapter.
     */
    private void searchKeywords(String keywords) {
        cityInfoDataList = new ArrayList<>();
        recyclerView_search.setLayoutManager(new GridLayoutManager(this, 1));
        cityInfoAdapter = new CityInfoAdapter(this, cityInfoDataList);
        recyclerView_search.setAdapter(cityInfoAdapter);
        loadCityAllData(keywords);
        cityInfoAdapter.setOnItemClickListener(new CityInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CityData2 data) {
                // The chosen city is handed over through preferences; the Intent carries no
                // extras.
                spm.saveCityData(data);
                Intent intent =new Intent(SearchCityActivity.this, CityContentIntroActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Matches use a case-sensitive substring test on each stored city's name. With the keyword
     * "an", "Xian" and "Tianjin" match but "Anqing" does not. searchKeywords has just set
     * cityInfoDataList to an empty list, so the first branch below replaces it with another new
     * list, and matches reach the adapter only through addItems. If nothing is stored or nothing
     * matches, addItems is never called and the list stays empty.
     */
    private void loadCityAllData(String keywords){
        List<CityData2> allDataList=spm.getCityDataList();
        if (!(cityInfoDataList != null && !cityInfoDataList.isEmpty())) {
            cityInfoDataList=new ArrayList<>();
        }else {
            cityInfoDataList.clear();
        }

        if (allDataList != null && !allDataList.isEmpty()) {
            for(CityData2 data:allDataList){
                if(data.getName().contains(keywords)){
                    cityInfoDataList.add(data);
                }
            }

            if (cityInfoDataList != null && !cityInfoDataList.isEmpty()) {
                cityInfoAdapter.addItems(cityInfoDataList);
            }
        } else {
            return;
        }

    }





    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



}
