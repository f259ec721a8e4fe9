/*
 * Shows a scrolling page of eight titled sections, each a grid of geography entries, with a row of
 * eight tab labels that jump to and highlight the matching section. The data comes from a JSON
 * string cached in SharedPreferencesManager or, when that is empty, from a GET request whose text
 * is cached and then parsed by doParseData into eight lists, one per section. loadGeographyInfo
 * binds those lists to adapters and decides per section what a tap does: open a zoomable map, open
 * CountryInfoActivity, or fetch one entry's details and show them in a dialog built from
 * listCInfo. Tab highlighting is set by tab taps and, while the user drags, recomputed by
 * scrollToHscroll from the header positions.
 */
package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.Country2Adapter;
import com.zenrera.hdearth.adapter.CountryInfoAdapter;
import com.zenrera.hdearth.adapter.GeographyAdapter;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.CountryInfoData;
import com.zenrera.hdearth.entity.GeographyData;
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

/**
 * Fields that share a suffix (for example tv_asia, txt_asia, recycler_view_asia, asiaAdapter,
 * listAsia and asia) belong to one section; which JSON array feeds each section is fixed in
 * doParseData, and every per-section block below must keep that same pairing.
 */
public class GeographyActivity extends BaseActivity {
    /**
     * Only GetChinaDetails makes the spinner visible in this class; every parse and request path
     * below hides it at its end, on success and on failure alike.
     */
    private ProgressBar loadingProgress;
    private SharedPreferencesManager spm;
    private ImageView iv_back;
    /**
     * The tv_ views are the tappable tab labels, 18sp bold when selected and 14sp normal
     * otherwise; the txt_ views are the section headers inside sview_country, and their getTop()
     * values drive both tab scrolling and scroll-based highlighting.
     */
    private TextView tv_continent, tv_antarctica, tv_asia, tv_africa, tv_europe,
            tv_north, tv_south, tv_oceania, txt_continent,
            txt_antarctica, txt_asia, txt_africa, txt_europe,
            txt_north, txt_south, txt_oceania;
    /**
     * Scroll container holding every section; its scrollY is compared against the header tops in
     * scrollToHscroll, and tab taps scroll it with smoothScrollTo.
     */
    private ScrollView sview_country;
    /**
     * Created once in onCreate and reused for every highlight change, so no Typeface object is
     * built per tap or per move event.
     */
    private Typeface bold, normal;
    private RecyclerView recycler_view_continent, recycler_view_antarctica,
            recycler_view_asia, recycler_view_africa, recycler_view_europe,
            recycler_view_north, recycler_view_south, recycler_view_oceania;
    /**
     * continentAdapter and asiaAdapter through oceaniaAdapter are GeographyAdapter instances; the
     * second section alone uses Country2Adapter, which has its own click listener interface.
     */
    private GeographyAdapter continentAdapter, asiaAdapter, africaAdapter, europeAdapter,
            northAdapter, southAdapter, oceaniaAdapter;
    private Country2Adapter antarcticaAdapter;
    /**
     * Written only by scrollToHscroll, each time it runs, with the current header tops; nothing
     * else in this class reads them, so they hold the positions from the last highlight pass only.
     */
    private int continent, antarctica, asia, africa, europe,
            north, south, oceania;
    /**
     * Replaced with new lists at the start of each doParseData call and handed to the adapters by
     * loadGeographyInfo; after a parse failure they may be partly filled, but they are not bound
     * to any grid.
     */
    private List<GeographyData> listContinent,
            listAntarctica, listAsia, listAfrica, listEurope,
            listNorth, listSouth, listOceania;
    /**
     * Rows for the detail dialog; GetGeoinfoData refills it and the dialog's CountryInfoAdapter
     * receives this same list object, not a copy.
     */
    private List<CountryInfoData> listCInfo;
    private LinearLayout ll_geography;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, which would otherwise return
        // null and fail at the first method call on a view.
        setContentView(R.layout.activity_geography);
        // A static flag set to true on every creation; this class never sets it back.
        GlobalConstants.isInternalActivity = true;
        ll_geography = findViewById(R.id.ll_geography);
        // The root layout gets its background from a gradient that ToolUtils builds for this
        // context.
        ll_geography.setBackground(ToolUtils.getGradientDrawable(this));
        bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        normal = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        // Created before the ad call and the cache read, both of which use it.
        spm = new SharedPreferencesManager(this);
        // Entry interstitial, tagged "Geography" with its own show flag and flag name;
        // showGeographyAd uses a separate tag and flag for taps inside the sections.
        ShowAdManager.showInterstitialAD(spm, this, this,"Geography", new VariableWrapper<>(GlobalConstants.isGeographyShowAD), "isGeographyShowAD");
        loadingProgress = findViewById(R.id.loading_progress);
        iv_back = findViewById(R.id.iv_back);
        // The back arrow finishes the activity without setting a result.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        sview_country = findViewById(R.id.sview_country);
        tv_continent = findViewById(R.id.tv_continent);
        tv_antarctica = findViewById(R.id.tv_antarctica);
        tv_asia = findViewById(R.id.tv_asia);
        tv_africa = findViewById(R.id.tv_africa);
        tv_europe = findViewById(R.id.tv_europe);
        tv_north = findViewById(R.id.tv_north);
        tv_south = findViewById(R.id.tv_south);
        tv_oceania = findViewById(R.id.tv_oceania);
        txt_continent = findViewById(R.id.txt_continent);
        txt_antarctica = findViewById(R.id.txt_antarctica);
        txt_asia = findViewById(R.id.txt_asia);
        txt_africa = findViewById(R.id.txt_africa);
        txt_europe = findViewById(R.id.txt_europe);
        txt_north = findViewById(R.id.txt_north);
        txt_south = findViewById(R.id.txt_south);
        txt_oceania = findViewById(R.id.txt_oceania);
        // The eight tab listeners follow one pattern and differ only in which header they scroll
        // to and which label they enlarge and bold; adding a section needs a new listener here
        // plus a new branch in scrollToHscroll.
        tv_continent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 使用post确保在布局完成后执行滚动
                sview_country.post(new Runnable() {
                    @Override
                    public void run() {
                        // 1. 获取目标View的精确位置
                        final int targetY = txt_continent.getTop();

                        // The header's getTop() is used directly as the scroll offset, which lands
                        // exactly on the header only if its parent is the scroll view's single
                        // child starting at offset zero.
                        sview_country.smoothScrollTo(0, targetY);
                        // The highlight is set at once, before the animation ends; smoothScrollTo
                        // produces no touch events, so scrollToHscroll does not run during it and
                        // cannot overwrite this choice.
                        tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv_antarctica.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                        tv_continent.setTypeface(bold);
                        tv_antarctica.setTypeface(normal);
                        tv_asia.setTypeface(normal);
                        tv_africa.setTypeface(normal);
                        tv_europe.setTypeface(normal);
                        tv_north.setTypeface(normal);
                        tv_south.setTypeface(normal);
                        tv_oceania.setTypeface(normal);
                    }
                });
            }
        });
        // The header top is read inside the Runnable at run time, so a header pushed down by grids
        // that filled after onCreate is still found at its current place.
        tv_antarctica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sview_country.post(new Runnable() {
                    @Override
                    public void run() {
                        // 1. 获取目标View的精确位置
                        final int targetY = txt_antarctica.getTop();

                        sview_country.smoothScrollTo(0, targetY);
                        tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_antarctica.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                        tv_continent.setTypeface(normal);
                        tv_antarctica.setTypeface(bold);
                        tv_asia.setTypeface(normal);
                        tv_africa.setTypeface(normal);
                        tv_europe.setTypeface(normal);
                        tv_north.setTypeface(normal);
                        tv_south.setTypeface(normal);
                        tv_oceania.setTypeface(normal);
                    }
                });
            }
        });
        tv_asia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sview_country.post(new Runnable() {
                    @Override
                    public void run() {
                        // 1. 获取目标View的精确位置
                        final int targetY = txt_asia.getTop();

                        sview_country.smoothScrollTo(0, targetY);
                        tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_antarctica.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                        tv_continent.setTypeface(normal);
                        tv_antarctica.setTypeface(normal);
                        tv_asia.setTypeface(bold);
                        tv_africa.setTypeface(normal);
                        tv_europe.setTypeface(normal);
                        tv_north.setTypeface(normal);
                        tv_south.setTypeface(normal);
                        tv_oceania.setTypeface(normal);
                    }
                });
            }
        });
        tv_africa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sview_country.post(new Runnable() {
                    @Override
                    public void run() {
                        // 1. 获取目标View的精确位置
                        final int targetY = txt_africa.getTop();

                        sview_country.smoothScrollTo(0, targetY);
                        tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_antarctica.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                        tv_continent.setTypeface(normal);
                        tv_antarctica.setTypeface(normal);
                        tv_asia.setTypeface(normal);
                        tv_africa.setTypeface(bold);
                        tv_europe.setTypeface(normal);
                        tv_north.setTypeface(normal);
                        tv_south.setTypeface(normal);
                        tv_oceania.setTypeface(normal);
                    }
                });
            }
        });
        tv_europe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sview_country.post(new Runnable() {
                    @Override
                    public void run() {
                        // 1. 获取目标View的精确位置
                        final int targetY = txt_europe.getTop();

                        sview_country.smoothScrollTo(0, targetY);
                        tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_antarctica.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                        tv_continent.setTypeface(normal);
                        tv_antarctica.setTypeface(normal);
                        tv_asia.setTypeface(normal);
                        tv_africa.setTypeface(normal);
                        tv_europe.setTypeface(bold);
                        tv_north.setTypeface(normal);
                        tv_south.setTypeface(normal);
                        tv_oceania.setTypeface(normal);
                    }
                });
            }
        });
        tv_north.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sview_country.post(new Runnable() {
                    @Override
                    public void run() {
                        // 1. 获取目标View的精确位置
                        final int targetY = txt_north.getTop();

                        sview_country.smoothScrollTo(0, targetY);
                        tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_antarctica.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                        tv_continent.setTypeface(normal);
                        tv_antarctica.setTypeface(normal);
                        tv_asia.setTypeface(normal);
                        tv_africa.setTypeface(normal);
                        tv_europe.setTypeface(normal);
                        tv_north.setTypeface(bold);
                        tv_south.setTypeface(normal);
                        tv_oceania.setTypeface(normal);
                    }
                });
            }
        });
        tv_south.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sview_country.post(new Runnable() {
                    @Override
                    public void run() {
                        // 1. 获取目标View的精确位置
                        final int targetY = txt_south.getTop();

                        sview_country.smoothScrollTo(0, targetY);
                        tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_antarctica.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                        tv_continent.setTypeface(normal);
                        tv_antarctica.setTypeface(normal);
                        tv_asia.setTypeface(normal);
                        tv_africa.setTypeface(normal);
                        tv_europe.setTypeface(normal);
                        tv_north.setTypeface(normal);
                        tv_south.setTypeface(bold);
                        tv_oceania.setTypeface(normal);
                    }
                });
            }
        });
        tv_oceania.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sview_country.post(new Runnable() {
                    @Override
                    public void run() {
                        // 1. 获取目标View的精确位置
                        final int targetY = txt_oceania.getTop();

                        // For a section near the bottom, if the content below its header is
                        // shorter than the viewport, the scroll stops at the maximum offset, short
                        // of the header.
                        sview_country.smoothScrollTo(0, targetY);
                        tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_antarctica.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                        tv_continent.setTypeface(normal);
                        tv_antarctica.setTypeface(normal);
                        tv_asia.setTypeface(normal);
                        tv_africa.setTypeface(normal);
                        tv_europe.setTypeface(normal);
                        tv_north.setTypeface(normal);
                        tv_south.setTypeface(normal);
                        tv_oceania.setTypeface(bold);
                    }
                });
            }
        });

        // The highlight follows the finger: each ACTION_MOVE posts one scrollToHscroll pass, so a
        // long drag queues many small updates; other touch actions do not trigger it.
        sview_country.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    scrollToHscroll();
                }
                // Returning false leaves the event unconsumed, so the ScrollView still receives it
                // and scrolls as normal.
                return false;
            }
        });
        // The grids are found and given layout managers before the cache branch, so they are ready
        // before any parse binds adapters to them.
        recycler_view_continent = (RecyclerView) findViewById(R.id.recycler_view_continent);
        recycler_view_antarctica = (RecyclerView) findViewById(R.id.recycler_view_antarctica);
        recycler_view_asia = (RecyclerView) findViewById(R.id.recycler_view_asia);
        recycler_view_africa = (RecyclerView) findViewById(R.id.recycler_view_africa);
        recycler_view_europe = (RecyclerView) findViewById(R.id.recycler_view_europe);
        recycler_view_north = (RecyclerView) findViewById(R.id.recycler_view_north);
        recycler_view_south = (RecyclerView) findViewById(R.id.recycler_view_south);
        recycler_view_oceania = (RecyclerView) findViewById(R.id.recycler_view_oceania);
        // 设置 RecyclerView 的布局管理器
        recycler_view_continent.setLayoutManager(new GridLayoutManager(this, 3));
        // The second section uses four columns; the other seven use three.
        recycler_view_antarctica.setLayoutManager(new GridLayoutManager(this, 4));
        recycler_view_asia.setLayoutManager(new GridLayoutManager(this, 3));
        recycler_view_africa.setLayoutManager(new GridLayoutManager(this, 3));
        recycler_view_europe.setLayoutManager(new GridLayoutManager(this, 3));
        recycler_view_north.setLayoutManager(new GridLayoutManager(this, 3));
        recycler_view_south.setLayoutManager(new GridLayoutManager(this, 3));
        recycler_view_oceania.setLayoutManager(new GridLayoutManager(this, 3));
        // Cached JSON from an earlier successful request; a failed parse stores an empty string
        // here, which sends the next visit to the network branch.
        String response = spm.getStringGeography();
        if (response != null && !response.isEmpty()) {
            // The worker thread only posts back to the main thread, so doParseData and the adapter
            // setup it triggers run on the UI thread, as view updates require.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 在主线程处理数据，注意避免在后台线程创建Dialog
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doParseData(response);
                        }
                    });
                }
            }).start();
        } else {
            // No usable cache, so the data is fetched from the server; the spinner stays as the
            // layout set it until the request or the parse ends.
            GetChiaGeography();
        }
    }

    /**
     * Requests the list data for all eight sections; on success the text is both cached and
     * parsed, on failure only the spinner is hidden and the grids stay unbound.
     */
    private void GetChiaGeography() {
        // GET with an empty parameter map; the callback below is the only consumer of the result.
        ApiManager.makeApiCall(
                null,
                "/vrInfo/getChina",
                "GET",
                new HashMap<>(),
                null,
                new ApiManager.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // The raw text is cached before it is parsed, and doParseData clears it
                        // again if parsing throws.
                        spm.saveStringGeography(response);
                        // doParseData touches views, so this callback must be delivered on the
                        // main thread for the binding to work.
                        doParseData(response);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // 处理结果
                        Log.e("API", "Error: " + throwable.getMessage());
                        // Nothing is retried and no message is shown to the user; the error text
                        // only goes to the log under the tag API.
                        loadingProgress.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Fetches one entry's details by id and shows them in a dialog; used by taps in sections three
     * to eight.
     */
    private void GetChinaDetails(String id) {
        // Shown here and hidden on each of the three outcomes below: success, a parse or dialog
        // error, and request failure.
        loadingProgress.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        // The entry id parsed by doParseInfo is sent as parameter "id".
        params.put("id", id);
        ApiManager.makeApiCall(
                null,
                "/vrInfo/getChinaDetails",
                "GET",
                params,
                null,
                new ApiManager.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The detail response wraps a single object under "data", not the
                            // eight arrays; getJSONObject throws if that key is missing or holds
                            // something other than an object.
                            JSONObject jo = jsonObject.getJSONObject("data");
                            // doParseInfo returns null when any field is absent;
                            // showGeographyInfoDialog then throws on its first use of the data,
                            // which lands in the catch below.
                            GeographyData info = doParseInfo(jo);
                            showGeographyInfoDialog(info);
                            loadingProgress.setVisibility(View.GONE);
                        } catch (Exception e) {
                           // Parsing or dialog errors are printed to the log and the spinner is hidden.
                           e.printStackTrace();
                           // No dialog appears on this path, so the tap has no visible result
                           // beyond the spinner showing and then hiding.
                           loadingProgress.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // 处理结果
                        Log.e("API", "Error: " + throwable.getMessage());
                        // As with a parse error, no dialog appears; only the log records the
                        // failure.
                        loadingProgress.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * Parses the list JSON into the eight section lists and then binds them; reached from both the
     * cache path and the network path.
     */
    private void doParseData(String response) {
        try {
            // Fresh lists on every call, so a second parse cannot append to entries from the
            // first.
            listContinent = new ArrayList<>();
            listAntarctica = new ArrayList<>();
            listAsia = new ArrayList<>();
            listAfrica = new ArrayList<>();
            listEurope = new ArrayList<>();
            listNorth = new ArrayList<>();
            listSouth = new ArrayList<>();
            listOceania = new ArrayList<>();
            // Malformed text throws here and goes straight to the catch before any list is filled.
            JSONObject jsonObject = new JSONObject(response);
            // Every one of the eight arrays is required. getJSONArray throws on a missing key,
            // which aborts the whole parse before loadGeographyInfo runs; the catch then hides the
            // spinner and clears the cached text.
            JSONObject jo = jsonObject.getJSONObject("data");
            // Arrays map to lists in order: the first to listContinent, then listAntarctica,
            // listAsia, listAfrica, listEurope, listNorth, listSouth and listOceania.
            JSONArray ja1 = jo.getJSONArray("中国概况");
            for (int i = 0; i < ja1.length(); i++) {
                JSONObject jo1 = ja1.getJSONObject(i);
                // A null from doParseInfo, returned for an entry missing a field, is added to the
                // list as is and reaches the adapter.
                GeographyData info = doParseInfo(jo1);
                listContinent.add(info);
            }
            // The second array feeds the four-column grid whose taps open CountryInfoActivity
            // rather than the detail dialog.
            JSONArray ja2 = jo.getJSONArray("各省地图");
            for (int i = 0; i < ja2.length(); i++) {
                JSONObject jo2 = ja2.getJSONObject(i);
                GeographyData info = doParseInfo(jo2);
                listAntarctica.add(info);
            }
            // The third through eighth arrays feed the sections whose taps fetch details by id and
            // show them in the dialog.
            JSONArray ja3 = jo.getJSONArray("区域地理");
            for (int i = 0; i < ja3.length(); i++) {
                JSONObject jo3 = ja3.getJSONObject(i);
                GeographyData info = doParseInfo(jo3);
                listAsia.add(info);
            }
            JSONArray ja4 = jo.getJSONArray("山峰山脉");
            for (int i = 0; i < ja4.length(); i++) {
                JSONObject jo4 = ja4.getJSONObject(i);
                GeographyData info = doParseInfo(jo4);
                listAfrica.add(info);
            }
            JSONArray ja5 = jo.getJSONArray("高原盆地");
            for (int i = 0; i < ja5.length(); i++) {
                JSONObject jo5 = ja5.getJSONObject(i);
                GeographyData info = doParseInfo(jo5);
                listEurope.add(info);
            }
            JSONArray ja6 = jo.getJSONArray("平原丘陵");
            for (int i = 0; i < ja6.length(); i++) {
                JSONObject jo6 = ja6.getJSONObject(i);
                GeographyData info = doParseInfo(jo6);
                listNorth.add(info);
            }
            JSONArray ja7 = jo.getJSONArray("半岛岛屿");
            for (int i = 0; i < ja7.length(); i++) {
                JSONObject jo7 = ja7.getJSONObject(i);
                GeographyData info = doParseInfo(jo7);
                listSouth.add(info);
            }
            JSONArray ja8 = jo.getJSONArray("河流湖泊");
            for (int i = 0; i < ja8.length(); i++) {
                JSONObject jo8 = ja8.getJSONObject(i);
                GeographyData info = doParseInfo(jo8);
                listOceania.add(info);
            }
            // Binding runs only after all eight arrays have parsed; a failure in any one leaves
            // every grid without the new data.
            loadGeographyInfo();
            loadingProgress.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            spm.saveStringGeography("");
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one GeographyData from an entry object, or returns null if any of its 23 keys is
     * missing; no field is optional.
     */
    private GeographyData doParseInfo(JSONObject jo1) {
        GeographyData info = null;
        try {
            info = new GeographyData();
            // getString coerces numbers and booleans to text, so numeric ids or codes arrive as
            // strings; the first missing key jumps to the catch and the remaining setters are
            // skipped.
            info.setId(jo1.getString("id"));
            info.setName(jo1.getString("name"));
            info.setEname(jo1.getString("englishName"));
            info.setNickname(jo1.getString("nickname"));
            info.setCapital(jo1.getString("capital"));
            info.setImg(jo1.getString("img"));
            info.setMap(jo1.getString("map"));
            info.setLeader(jo1.getString("leader"));
            info.setGovernmentLocation(jo1.getString("governmentLocation"));
            info.setProvinceCode(jo1.getString("provinceCode"));
            info.setProvinceType(jo1.getString("provinceType"));
            info.setPostalCode(jo1.getString("postalCode"));
            info.setLicensePlate(jo1.getString("licensePlate"));
            info.setLandArea(jo1.getString("landArea"));
            info.setPopulation(jo1.getString("population"));
            info.setRailwayStation(jo1.getString("railwayStation"));
            info.setAirport(jo1.getString("airport"));
            info.setSumGdp(jo1.getString("sumGdp"));
            info.setBranch(jo1.getString("branch"));
            info.setArea(jo1.getString("area"));
            info.setClimate(jo1.getString("climate"));
            info.setScenicPort(jo1.getString("scenicPort"));
            // Read like every other field and later compared in showGeographyInfoDialog to decide
            // whether the map button is shown.
            info.setType(jo1.getString("type"));
        } catch (Exception e) {
            e.printStackTrace();
            // The partly filled object is dropped, and callers receive null instead.
            return null;
        }
        return info;
    }

    /**
     * Makes the headers visible and wires each section's adapter and tap handling; called only
     * from doParseData after a complete parse.
     */
    private void loadGeographyInfo() {
        // Headers are made visible only here, so after a failed load they keep the visibility set
        // by the layout.
        txt_continent.setVisibility(View.VISIBLE);
        txt_antarctica.setVisibility(View.VISIBLE);
        txt_asia.setVisibility(View.VISIBLE);
        txt_africa.setVisibility(View.VISIBLE);
        txt_europe.setVisibility(View.VISIBLE);
        txt_north.setVisibility(View.VISIBLE);
        txt_south.setVisibility(View.VISIBLE);
        txt_oceania.setVisibility(View.VISIBLE);
        // New adapters are created on each call, and the lists are passed to them by reference.
        continentAdapter = new GeographyAdapter(this, listContinent);
        recycler_view_continent.setAdapter(continentAdapter);
        continentAdapter.setOnItemClickListener(new GeographyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GeographyData geographyData) {
                // When EXAMINE_STATUS is true the VIP check is skipped and every tap opens the
                // map; otherwise users who are not VIP are sent to Membership2Activity with type
                // "vip".
                if(!GlobalConstants.EXAMINE_STATUS) {
                    // spm.getUserInfo() is read at tap time, so a VIP change made elsewhere takes
                    // effect on the next tap without rebuilding the adapters.
                    if (spm.getUserInfo().isVip() == false) {
                        Intent intent = new Intent(GeographyActivity.this, Membership2Activity.class);
                        intent.putExtra("type", "vip");
                        startActivity(intent);
                    } else {
                        // ZoomImageActivity receives the entry's map field as "mapurl" and the
                        // type "geography"; no detail ad is requested on this path.
                        Intent intent = new Intent(GeographyActivity.this, ZoomImageActivity.class);
                        intent.putExtra("mapurl", geographyData.getMap());
                        intent.putExtra("type", "geography");
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(GeographyActivity.this, ZoomImageActivity.class);
                    intent.putExtra("mapurl", geographyData.getMap());
                    intent.putExtra("type", "geography");
                    startActivity(intent);
                }
            }
        });
        initRvHeightAndTouch(recycler_view_continent, listContinent, continentAdapter);

        // Country2Adapter takes the same GeographyData list but uses its own listener interface,
        // so this block has its own click handler.
        antarcticaAdapter = new Country2Adapter(this, listAntarctica);
        recycler_view_antarctica.setAdapter(antarcticaAdapter);
        antarcticaAdapter.setOnItemClickListener(new Country2Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(GeographyData geographyData) {
                if(!GlobalConstants.EXAMINE_STATUS) {
                    if (spm.getUserInfo().isVip() == false) {
                        Intent intent = new Intent(GeographyActivity.this, Membership2Activity.class);
                        intent.putExtra("type", "vip");
                        startActivity(intent);
                    } else {
                        // CountryInfoActivity gets the entry id, its img field and the type
                        // "geography".
                        Intent intent = new Intent(GeographyActivity.this, CountryInfoActivity.class);
                        intent.putExtra("id", geographyData.getId());
                        intent.putExtra("img", geographyData.getImg());
                        intent.putExtra("type", "geography");
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(GeographyActivity.this, CountryInfoActivity.class);
                    intent.putExtra("id", geographyData.getId());
                    intent.putExtra("img", geographyData.getImg());
                    intent.putExtra("type", "geography");
                    startActivity(intent);
                    // In this section the detail ad is requested only on the EXAMINE_STATUS
                    // branch, after startActivity.
                    showGeographyAd();
                }
            }
        });
        // Sections three to eight share one behaviour: request the detail ad, then fetch details
        // by id. None of them checks VIP status.
        asiaAdapter = new GeographyAdapter(this, listAsia);
        recycler_view_asia.setAdapter(asiaAdapter);
        initRvHeightAndTouch(recycler_view_asia, listAsia, asiaAdapter);
        asiaAdapter.setOnItemClickListener(new GeographyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GeographyData geographyData) {
                // The ad is requested before the details request is sent.
                showGeographyAd();
                GetChinaDetails(geographyData.getId());
            }
        });
        africaAdapter = new GeographyAdapter(this, listAfrica);
        recycler_view_africa.setAdapter(africaAdapter);
        initRvHeightAndTouch(recycler_view_africa, listAfrica, africaAdapter);
        africaAdapter.setOnItemClickListener(new GeographyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GeographyData geographyData) {
                showGeographyAd();
                GetChinaDetails(geographyData.getId());
            }
        });
        europeAdapter = new GeographyAdapter(this, listEurope);
        recycler_view_europe.setAdapter(europeAdapter);
        initRvHeightAndTouch(recycler_view_europe, listEurope, europeAdapter);
        europeAdapter.setOnItemClickListener(new GeographyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GeographyData geographyData) {
                showGeographyAd();
                GetChinaDetails(geographyData.getId());
            }
        });
        northAdapter = new GeographyAdapter(this, listNorth);
        recycler_view_north.setAdapter(northAdapter);
        initRvHeightAndTouch(recycler_view_north, listNorth, northAdapter);
        northAdapter.setOnItemClickListener(new GeographyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GeographyData geographyData) {
                showGeographyAd();
                GetChinaDetails(geographyData.getId());
            }
        });

        southAdapter = new GeographyAdapter(this, listSouth);
        recycler_view_south.setAdapter(southAdapter);
        initRvHeightAndTouch(recycler_view_south, listSouth, southAdapter);
        southAdapter.setOnItemClickListener(new GeographyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GeographyData geographyData) {
                showGeographyAd();
                GetChinaDetails(geographyData.getId());
            }
        });

        oceaniaAdapter = new GeographyAdapter(this, listOceania);
        recycler_view_oceania.setAdapter(oceaniaAdapter);
        initRvHeightAndTouch(recycler_view_oceania, listOceania, oceaniaAdapter);
        oceaniaAdapter.setOnItemClickListener(new GeographyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GeographyData geographyData) {
                showGeographyAd();
                GetChinaDetails(geographyData.getId());
            }
        });
    }

    /**
     * Detail-level interstitial, tagged "GeographyDetail" with its own flag and flag name,
     * separate from the entry ad requested in onCreate.
     */
    private void showGeographyAd() {
        ShowAdManager.showInterstitialAD(spm, this, this,"GeographyDetail", new VariableWrapper<>(GlobalConstants.isGeographyDetailShowAD), "isGeographyDetailShowAD");
    }

    private void initRvHeightAndTouch(final RecyclerView rv, final List<GeographyData> list, final GeographyAdapter adapter) {
    }

    /**
     * Turns a GeographyData into label and value rows in listCInfo for the dialog, in fixed order,
     * dropping every row whose value is empty.
     */
    private void GetGeoinfoData(GeographyData info) {
        // An existing non-empty list is cleared in place, so an adapter already holding it sees
        // the new rows; a null or empty list is replaced with a new one.
        if (listCInfo != null && listCInfo.size() > 0) {
            listCInfo.clear();
        } else {
            listCInfo = new ArrayList<>();
        }
        // Each row needs its own CountryInfoData, since the list stores references and one shared
        // object would make every row show the last value set.
        CountryInfoData cInfo = new CountryInfoData();
        cInfo.setKey("中文名称：");
        cInfo.setValue(info.getName());
        // For data built by doParseInfo every value comes from getString and is never null, so
        // only empty strings are filtered; for example, a nickname of "" drops the alias row and
        // the capital row moves up one place.
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        cInfo.setKey("外文名称：");
        cInfo.setValue(info.getEname());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        cInfo.setKey("别名：");
        cInfo.setValue(info.getNickname());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        cInfo.setKey("省会：");
        cInfo.setValue(info.getCapital());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        cInfo.setKey("领导：");
        cInfo.setValue(info.getLeader());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        cInfo.setKey("政府驻地：");
        cInfo.setValue(info.getGovernmentLocation());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        cInfo.setKey("行政区代码：");
        cInfo.setValue(info.getProvinceCode());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        cInfo.setKey("行政区类别：");
        cInfo.setValue(info.getProvinceType());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        cInfo.setKey("邮编：");
        cInfo.setValue(info.getPostalCode());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        cInfo.setKey("车牌代码：");
        cInfo.setValue(info.getLicensePlate());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        // landArea is shown under the label "面积："; the separate area field appears further down
        // under "地理位置：".
        cInfo.setKey("面积：");
        cInfo.setValue(info.getLandArea());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        cInfo.setKey("人口：");
        cInfo.setValue(info.getPopulation());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        cInfo.setKey("火车站：");
        cInfo.setValue(info.getRailwayStation());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        cInfo.setKey("机场：");
        cInfo.setValue(info.getAirport());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        cInfo.setKey("地区生产总值：");
        cInfo.setValue(info.getSumGdp());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        cInfo.setKey("下辖地区：");
        cInfo.setValue(info.getBranch());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        cInfo.setKey("地理位置：");
        cInfo.setValue(info.getArea());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        cInfo.setKey("气候条件：");
        cInfo.setValue(info.getClimate());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
        cInfo = new CountryInfoData();
        // The last of at most 19 rows; id, img, map and type are never listed.
        cInfo.setKey("著名景点：");
        cInfo.setValue(info.getScenicPort());
        if (!cInfo.getValue().isEmpty()) {
            listCInfo.add(cInfo);
        }
    }

    /**
     * Builds and shows a non-cancelable dialog for one entry; it inflates views and shows a
     * window, so it must run on the UI thread.
     */
    private void showGeographyInfoDialog(GeographyData data) {
        // The rows are built first because the adapter below takes listCInfo as it is at that
        // moment.
        GetGeoinfoData(data);
        // 创建弹窗 Builder
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.RoundedAlertDialog);
        // 设置自定义布局
        View view = getLayoutInflater().inflate(R.layout.dialog_geography, null);
        builder.setView(view);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        // Back presses and taps outside do not close it; in this code backButton is the only way
        // to dismiss it.
        dialog.setCancelable(false);
        // 获取布局中的控件
        TextView title = view.findViewById(R.id.title);
        // The title shows the name field even when the name row was dropped for being empty, in
        // which case the title is blank.
        title.setText(data.getName());
        RecyclerView recyclerview_ginfo = (RecyclerView) view.findViewById(R.id.recyclerview_ginfo);
        // A single column, so each label and value row spans the full width of the dialog.
        recyclerview_ginfo.setLayoutManager(new GridLayoutManager(this,1));
        // 设置 Adapter
        CountryInfoAdapter adapter = new CountryInfoAdapter(GeographyActivity.this, listCInfo);
        recyclerview_ginfo.setAdapter(adapter);
        // Both buttons come from the inflated dialog layout, not from the activity's view tree.
        Button mapButton = view.findViewById(R.id.mapButton);
        Button backButton = view.findViewById(R.id.backButton);
        // getType() is never null for data built by doParseInfo; only the value "各省地图" shows the
        // map button, and backButton is made visible in both branches.
        if (data.getType().equals("各省地图")) {
            mapButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        } else {
            mapButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }
        // Opens the zoomed map without dismissing the dialog, so the dialog is still there when
        // the user comes back.
        mapButton.setOnClickListener(v -> {
            Intent intent = new Intent(GeographyActivity.this, ZoomImageActivity.class);
            intent.putExtra("mapurl", data.getMap());
            intent.putExtra("type", "geography");
            startActivity(intent);
        });
        // Dismissing only closes the dialog; listCInfo keeps its rows until the next
        // GetGeoinfoData call.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // 设置弹窗的宽度为当前宽度的85%
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // 85% of the display width, truncated: on a 1080 px wide display this gives 918 px, and
        // the height wraps the content.
        int layoutWidth = (int) (displayMetrics.widthPixels * 0.85);
        Window window = dialog.getWindow();
        // getWindow() can return null, in which case the dialog keeps its default width.
        if (window != null) {
            window.setLayout(layoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // 监听布局完成后的高度
        recyclerview_ginfo.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Caps the list at half the system screen height: with a 2400 px tall screen
                    // the limit is 1200 px, so a list measuring 1500 px is cut to 1200 and scrolls
                    // inside, while one measuring 900 px keeps WRAP_CONTENT.
                    @Override
                    public void onGlobalLayout() {
                        // 获取屏幕高度的50%
                        int screenHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.5);
                        // 获取当前 RecyclerView 的高度
                        int currentHeight = recyclerview_ginfo.getHeight();
                        // 设置 RecyclerView 的 LayoutParams
                        ViewGroup.LayoutParams params = recyclerview_ginfo.getLayoutParams();
                        // The comparison is strict, so a height exactly equal to the limit stays
                        // WRAP_CONTENT.
                        if (currentHeight > screenHeight) {
                            // 如果当前高度大于屏幕高度 50%，则设置为 50% 屏幕高度
                            params.height = screenHeight;
                        } else {
                            // 否则设置为 WRAP_CONTENT
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        }
                        // This requests a new layout; the height is decided once, from the first
                        // measured pass, and is not checked again if the rows change later.
                        recyclerview_ginfo.setLayoutParams(params);
                        // 移除监听器以避免重复调用
                        recyclerview_ginfo.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
    }

    /**
     * Recomputes the tab highlight from the scroll position; called on each ACTION_MOVE from
     * sview_country's touch listener.
     */
    private void scrollToHscroll() {
        // 使用post确保在布局完成后根据滚动位置更新标签高亮
        sview_country.post(new Runnable() {
            @Override
            public void run() {
                // 1. 获取目标View的精确位置
                continent = txt_continent.getTop();
                // Tops are read again on every pass because headers move as the grids above them
                // fill or resize.
                antarctica = txt_antarctica.getTop();
                asia = txt_asia.getTop();
                africa = txt_africa.getTop();
                europe = txt_europe.getTop();
                north = txt_north.getTop();
                south = txt_south.getTop();
                oceania = txt_oceania.getTop();
                // scrollY is the offset of the viewport's top edge into the content, so a section
                // counts as current once its header reaches or passes the top of the viewport.
                int scrollY = sview_country.getScrollY();
                // The ranges are half-open and follow one another: with header tops 0, 800, 1600,
                // 2400 and so on, a scrollY of 900 is at least 800 and below 1600, so the second
                // tab is bolded. With tops in ascending order, exactly one branch runs.
                if (scrollY < antarctica) {
                    tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_antarctica.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    tv_continent.setTypeface(bold);
                    tv_antarctica.setTypeface(normal);
                    tv_asia.setTypeface(normal);
                    tv_africa.setTypeface(normal);
                    tv_europe.setTypeface(normal);
                    tv_north.setTypeface(normal);
                    tv_south.setTypeface(normal);
                    tv_oceania.setTypeface(normal);
                } else if (scrollY >= antarctica && scrollY < asia) {
                    tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_antarctica.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    tv_continent.setTypeface(normal);
                    tv_antarctica.setTypeface(bold);
                    tv_asia.setTypeface(normal);
                    tv_africa.setTypeface(normal);
                    tv_europe.setTypeface(normal);
                    tv_north.setTypeface(normal);
                    tv_south.setTypeface(normal);
                    tv_oceania.setTypeface(normal);
                } else if (scrollY >= asia && scrollY < africa) {
                    tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_antarctica.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    tv_continent.setTypeface(normal);
                    tv_antarctica.setTypeface(normal);
                    tv_asia.setTypeface(bold);
                    tv_africa.setTypeface(normal);
                    tv_europe.setTypeface(normal);
                    tv_north.setTypeface(normal);
                    tv_south.setTypeface(normal);
                    tv_oceania.setTypeface(normal);
                } else if (scrollY >= africa && scrollY < europe) {
                    tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_antarctica.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    tv_continent.setTypeface(normal);
                    tv_antarctica.setTypeface(normal);
                    tv_asia.setTypeface(normal);
                    tv_africa.setTypeface(bold);
                    tv_europe.setTypeface(normal);
                    tv_north.setTypeface(normal);
                    tv_south.setTypeface(normal);
                    tv_oceania.setTypeface(normal);
                } else if (scrollY >= europe && scrollY < north) {
                    tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_antarctica.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    tv_continent.setTypeface(normal);
                    tv_antarctica.setTypeface(normal);
                    tv_asia.setTypeface(normal);
                    tv_africa.setTypeface(normal);
                    tv_europe.setTypeface(bold);
                    tv_north.setTypeface(normal);
                    tv_south.setTypeface(normal);
                    tv_oceania.setTypeface(normal);
                } else if (scrollY >= north && scrollY < south) {
                    tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_antarctica.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    tv_continent.setTypeface(normal);
                    tv_antarctica.setTypeface(normal);
                    tv_asia.setTypeface(normal);
                    tv_africa.setTypeface(normal);
                    tv_europe.setTypeface(normal);
                    tv_north.setTypeface(bold);
                    tv_south.setTypeface(normal);
                    tv_oceania.setTypeface(normal);
                } else if (scrollY >= south && scrollY < oceania) {
                    tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_antarctica.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                    tv_continent.setTypeface(normal);
                    tv_antarctica.setTypeface(normal);
                    tv_asia.setTypeface(normal);
                    tv_africa.setTypeface(normal);
                    tv_europe.setTypeface(normal);
                    tv_north.setTypeface(normal);
                    tv_south.setTypeface(bold);
                    tv_oceania.setTypeface(normal);
                } else if (scrollY >= oceania) {
                    tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_antarctica.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                    tv_continent.setTypeface(normal);
                    tv_antarctica.setTypeface(normal);
                    tv_asia.setTypeface(normal);
                    tv_africa.setTypeface(normal);
                    tv_europe.setTypeface(normal);
                    tv_north.setTypeface(normal);
                    tv_south.setTypeface(normal);
                    tv_oceania.setTypeface(bold);
                }
            }
        });
    }
}
