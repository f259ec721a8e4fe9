/*
 * Shows a scrolling page of area cards split into continent sections, with a row of tabs that
 * jumps to each section and highlights the one in view. onCreate wires the views, then takes the
 * cached server response from SharedPreferencesManager or fetches it with GetMainArea. Either way
 * the text goes to doParseData, which fills one list per section and hands them to loadCountryInfo
 * to build a four-column grid for each. The tab row is kept in step two ways: a tab click scrolls
 * to its section header, and dragging the page calls scrollToHscroll, which compares the scroll
 * offset with the header positions.
 */
package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.CountryAdapter;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.CountryData;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.utils.VariableWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按大洲分组显示国家列表
 */
public class CountryActivity extends BaseActivity {

    /**
     * The single vertical scroller holding every section. Tab clicks scroll it, and its getScrollY
     * decides which tab is highlighted.
     */
    private ScrollView sview_country; //滚动试图

    /**
     * Tab row entries. At most one of the first seven is styled as selected at a time: 18sp bold,
     * with the rest at 14sp normal.
     */
    private TextView tv_continent; //大洲
    private TextView tv_asia; //亚洲
    private TextView tv_africa; //非洲
    private TextView tv_europe; //欧洲
    private TextView tv_north; //北美洲
    private TextView tv_south; //南美洲
    private TextView tv_oceania; //大洋州
    private TextView tv_antarctica; //南极洲

    /**
     * Section headers inside the scroll view. Their getTop values are both the scroll targets for
     * tab clicks and the boundaries scrollToHscroll uses. loadCountryInfo makes the first seven
     * visible once parsing succeeds.
     */
    private TextView txt_continent; //大洲
    private TextView txt_asia; //亚洲
    private TextView txt_africa; //非洲
    private TextView txt_europe; //欧洲
    private TextView txt_north; //北美洲
    private TextView txt_south; //南美洲
    private TextView txt_oceania; //大洋州
    private TextView txt_antarctica; //南极洲

    /**
     * One grid per section. Each gets a four-column GridLayoutManager in onCreate and an adapter
     * only in loadCountryInfo.
     */
    private RecyclerView recycler_view_continent;
    private RecyclerView recycler_view_asia;
    private RecyclerView recycler_view_africa;
    private RecyclerView recycler_view_europe;
    private RecyclerView recycler_view_north;
    private RecyclerView recycler_view_south;
    private RecyclerView recycler_view_oceania;
    private RecyclerView recycler_view_antarctica;

    private ImageView iv_back;
    private ImageView iv_search;
    private ProgressBar loadingProgress;
    /**
     * Reads the cached response in onCreate, stores a fresh one in GetMainArea and blanks it in
     * doParseData when parsing fails.
     */
    private SharedPreferencesManager spm;
    /**
     * Created once in onCreate and shared by every tab handler and by scrollToHscroll, so
     * restyling never allocates a new Typeface.
     */
    private Typeface bold; //字体加粗
    private Typeface normal; //字体常规

    /**
     * Rebuilt each time loadCountryInfo runs, each wrapping the matching list field below.
     */
    private CountryAdapter continentAdapter; //大洲
    private CountryAdapter asiaAdapter; //亚洲
    private CountryAdapter africaAdapter; //非洲
    private CountryAdapter europeAdapter; //欧洲
    private CountryAdapter northAdapter; //北美洲
    private CountryAdapter southAdapter; //南美洲
    private CountryAdapter oceaniaAdapter; //大洋州
    private CountryAdapter antarcticaAdapter; //南极洲

    /**
     * Replaced with new empty lists at the start of every doParseData call. Each then holds one
     * section's entries in the order the JSON array lists them.
     */
    private List<CountryData> listContinent;
    private List<CountryData> listAsia;
    private List<CountryData> listAfrica;
    private List<CountryData> listEurope;
    private List<CountryData> listNorth;
    private List<CountryData> listSouth;
    private List<CountryData> listOceania;
    private List<CountryData> listAntarctica;

    private LinearLayout ll_country;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        GlobalConstants.isInternalActivity=true;
        ll_country = findViewById(R.id.ll_country);
        ll_country.setBackground(ToolUtils.getGradientDrawable(this));
        // Both faces derive from the default family, so the tabs only change weight and never
        // font.
        bold = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        normal = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        spm = new SharedPreferencesManager(this);

        // 显示插屏广告
        ShowAdManager.showInterstitialAD(spm,this,this,"Country", new VariableWrapper<>(GlobalConstants.isCountryShowAD),"isCountryShowAD");

        loadingProgress = findViewById(R.id.loading_progress);
        iv_back = findViewById(R.id.iv_back);
        // Back closes only this screen and returns to whatever started it.
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryActivity.this.finish();
            }
        });

        iv_search = findViewById(R.id.iv_search);
        // Opens the search screen on top of this one, so the loaded sections are still there on
        // return.
        iv_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CountryActivity.this, CountrySearchActivity.class);
                startActivity(intent);
            }
        });

        sview_country = findViewById(R.id.sview_country);
        tv_continent = findViewById(R.id.tv_continent);
        tv_asia = findViewById(R.id.tv_asia);
        tv_africa = findViewById(R.id.tv_africa);
        tv_europe = findViewById(R.id.tv_europe);
        tv_north = findViewById(R.id.tv_north);
        tv_south = findViewById(R.id.tv_south);
        tv_oceania = findViewById(R.id.tv_oceania);
        tv_antarctica = findViewById(R.id.tv_antarctica);

        txt_continent = findViewById(R.id.txt_continent);
        txt_asia = findViewById(R.id.txt_asia);
        txt_africa = findViewById(R.id.txt_africa);
        txt_europe = findViewById(R.id.txt_europe);
        txt_north = findViewById(R.id.txt_north);
        txt_south = findViewById(R.id.txt_south);
        txt_oceania = findViewById(R.id.txt_oceania);
        txt_antarctica = findViewById(R.id.txt_antarctica);

        // Each tab click posts its work to the scroll view's queue rather than running it at once.
        // The header's getTop is then read after any pending layout pass, so the target is
        // current. For example, if txt_continent.getTop() is 0, the page animates back to the very
        // top.
        tv_continent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sview_country.post(new Runnable() {
                    public void run() {
                        sview_country.smoothScrollTo(0, txt_continent.getTop());
                        // Only the seven tabs from continent to oceania are restyled. The clicked
                        // one gets 18sp here and bold below, and the other six are reset so that
                        // one tab stands out.
                        tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_continent.setTypeface(bold);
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

        // Same pattern as the continent tab. It scrolls so the asia header reaches the top edge if
        // the content is long enough, then marks the asia tab.
        tv_asia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sview_country.post(new Runnable() {
                    public void run() {
                        // smoothScrollTo clamps to the scrollable range. A header near the bottom
                        // may stop below the top edge, yet its tab is still marked as selected.
                        sview_country.smoothScrollTo(0, txt_asia.getTop());
                        tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_continent.setTypeface(normal);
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

        // Scrolls to the africa header and marks the africa tab. The highlight set here can be
        // replaced later by scrollToHscroll once the user drags.
        tv_africa.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sview_country.post(new Runnable() {
                    public void run() {
                        sview_country.smoothScrollTo(0, txt_africa.getTop());
                        tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_continent.setTypeface(normal);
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

        // Scrolls to the europe header and marks only the europe tab as selected.
        tv_europe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sview_country.post(new Runnable() {
                    public void run() {
                        sview_country.smoothScrollTo(0, txt_europe.getTop());
                        tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_continent.setTypeface(normal);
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

        // Scrolls to the north header and marks only the north tab as selected.
        tv_north.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sview_country.post(new Runnable() {
                    public void run() {
                        sview_country.smoothScrollTo(0, txt_north.getTop());
                        tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_continent.setTypeface(normal);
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

        // Scrolls to the south header and marks only the south tab as selected.
        tv_south.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sview_country.post(new Runnable() {
                    public void run() {
                        sview_country.smoothScrollTo(0, txt_south.getTop());
                        tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_continent.setTypeface(normal);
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

        // Scrolls to the oceania header and marks only the oceania tab as selected.
        tv_oceania.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sview_country.post(new Runnable() {
                    public void run() {
                        sview_country.smoothScrollTo(0, txt_oceania.getTop());
                        tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        tv_continent.setTypeface(normal);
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

        // Unlike the other tabs, this handler only scrolls. Tab sizes and weights stay as they
        // were before the click.
        tv_antarctica.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sview_country.post(new Runnable() {
                    public void run() {
                        sview_country.smoothScrollTo(0, txt_antarctica.getTop());
                    }
                });

            }
        });

        // Keeps the tab highlight in step with manual scrolling. Only finger movement triggers it,
        // so the animated scroll from a tab click does not re-run scrollToHscroll.
        sview_country.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 2 is MotionEvent.ACTION_MOVE, so the highlight is recomputed on each drag step
                // and not on press or release.
                if (event.getAction() == 2) {
                    scrollToHscroll();
                }
                // Returning false leaves the event unconsumed, so the ScrollView still performs
                // the scroll itself.
                return false;
            }
        });

        recycler_view_continent = findViewById(R.id.recycler_view_continent);
        recycler_view_asia = findViewById(R.id.recycler_view_asia);
        recycler_view_africa = findViewById(R.id.recycler_view_africa);
        recycler_view_europe = findViewById(R.id.recycler_view_europe);
        recycler_view_north = findViewById(R.id.recycler_view_north);
        recycler_view_south = findViewById(R.id.recycler_view_south);
        recycler_view_oceania = findViewById(R.id.recycler_view_oceania);
        recycler_view_antarctica = findViewById(R.id.recycler_view_antarctica);
        // Four cards per row in every section. For example, 10 entries lay out as rows of 4, 4 and
        // 2.
        recycler_view_continent.setLayoutManager(new GridLayoutManager(this, 4));
        recycler_view_asia.setLayoutManager(new GridLayoutManager(this, 4));
        recycler_view_africa.setLayoutManager(new GridLayoutManager(this, 4));
        recycler_view_europe.setLayoutManager(new GridLayoutManager(this, 4));
        recycler_view_north.setLayoutManager(new GridLayoutManager(this, 4));
        recycler_view_south.setLayoutManager(new GridLayoutManager(this, 4));
        recycler_view_oceania.setLayoutManager(new GridLayoutManager(this, 4));
        recycler_view_antarctica.setLayoutManager(new GridLayoutManager(this, 4));

        // The screen reads the cached response first. The API is called only when nothing is
        // cached. GetMainArea writes the cache and doParseData clears it when parsing fails, so
        // once a good response is stored this screen no longer asks the server.
        String response = spm.getStringCountry(); // 从SharedPreferences读取缓存的响应数据
        // A null or empty cached string both count as no cache. Blanking the cache in doParseData
        // relies on this check.
        if (response != null && !response.isEmpty()) {
            // The worker thread only posts straight back with runOnUiThread, so doParseData and
            // every view change it makes run on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // response is effectively final, which lets both anonymous Runnables
                            // capture it.
                            doParseData(response);
                        }
                    });
                }
            }).start();
        } else {
            //用来获取页面数据
            GetMainArea();
        }
    }

    //用来获取页面数据
    private void GetMainArea() {
        // A GET to the area endpoint with an empty parameter map. The outcome comes back through
        // exactly one of the two callbacks below.
        ApiManager.makeApiCall(null, "/vrInfo/getMainArea", "GET", new HashMap<>(), null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                // The raw response is stored before it is parsed. If parsing fails, doParseData
                // clears the cache so the next visit asks the server again.
                spm.saveStringCountry(result);
                // Parsing the freshly stored text goes through the same path as the cached case,
                // so both sources must match the shape doParseData expects.
                doParseData(result);
            }

            @Override
            public void onFailure(Throwable t) {
                // A failure is logged and the progress bar hidden; no section is filled.
                Log.e("API", "Error: " + t.getMessage());
                // Nothing is cached on failure, so the next creation of this screen tries the
                // request again.
                loadingProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Expected shape: {"data": {"各州地图": [...], "亚洲": [...], "非洲": [...], "欧洲": [...], "北美洲":
     * [...], "南美洲": [...], "大洋洲": [...]}}. Every element must have id, areaName, img and type. Any
     * missing key throws, the catch below clears the cached response, loadCountryInfo is skipped and
     * the progress bar is hidden.
     */
    private void doParseData(String response) {
        // The lists are recreated before any parsing, so a second call never appends to entries
        // from an earlier response.
        try {
            listContinent = new ArrayList<CountryData>();
            listAsia = new ArrayList<CountryData>();
            listAfrica = new ArrayList<CountryData>();
            listEurope = new ArrayList<CountryData>();
            listNorth = new ArrayList<CountryData>();
            listSouth = new ArrayList<CountryData>();
            listOceania = new ArrayList<CountryData>();
            listAntarctica = new ArrayList<CountryData>();


            // Malformed text throws here, before any list is filled, and goes straight to the
            // catch.
            JSONObject respObject = new JSONObject(response);
            JSONObject dataObject = respObject.getJSONObject("data");
            // getJSONArray throws if the key is absent or not an array. Sections are read in a
            // fixed order, so a failure in a later one leaves earlier lists filled but unshown,
            // because loadCountryInfo is skipped.
            JSONArray jsonArray_continent = dataObject.getJSONArray("各州地图");
            // Each element's fields go through getString, which turns a numeric value into text.
            // An id of 12 becomes "12", while a missing key throws and aborts the whole parse.
            for (int i = 0; i < jsonArray_continent.length(); i++) {
                JSONObject obj = jsonArray_continent.getJSONObject(i);
                CountryData data = new CountryData();
                data.setId(obj.getString("id"));
                data.setName(obj.getString("areaName"));
                data.setImage(obj.getString("img"));
                data.setType(obj.getString("type"));
                listContinent.add(data);
            }

            // Same per-element mapping as the first section. Any error here also drops the
            // sections already parsed.
            JSONArray jsonArray_asia = dataObject.getJSONArray("亚洲");
            for (int i = 0; i < jsonArray_asia.length(); i++) {
                JSONObject obj = jsonArray_asia.getJSONObject(i);
                CountryData data = new CountryData();
                data.setId(obj.getString("id"));
                data.setName(obj.getString("areaName"));
                data.setImage(obj.getString("img"));
                data.setType(obj.getString("type"));
                listAsia.add(data);
            }

            // Same four-field mapping, read from the next key in the data object.
            JSONArray jsonArray_africa = dataObject.getJSONArray("非洲");
            for (int i = 0; i < jsonArray_africa.length(); i++) {
                JSONObject obj = jsonArray_africa.getJSONObject(i);
                CountryData data = new CountryData();
                data.setId(obj.getString("id"));
                data.setName(obj.getString("areaName"));
                data.setImage(obj.getString("img"));
                data.setType(obj.getString("type"));
                listAfrica.add(data);
            }

            // Same four-field mapping. Element order in the array is the order the grid shows.
            JSONArray jsonArray_europe = dataObject.getJSONArray("欧洲");
            for (int i = 0; i < jsonArray_europe.length(); i++) {
                JSONObject obj = jsonArray_europe.getJSONObject(i);
                CountryData data = new CountryData();
                data.setId(obj.getString("id"));
                data.setName(obj.getString("areaName"));
                data.setImage(obj.getString("img"));
                data.setType(obj.getString("type"));
                listEurope.add(data);
            }

            // Same four-field mapping into listNorth.
            JSONArray jsonArray_north = dataObject.getJSONArray("北美洲");
            for (int i = 0; i < jsonArray_north.length(); i++) {
                JSONObject obj = jsonArray_north.getJSONObject(i);
                CountryData data = new CountryData();
                data.setId(obj.getString("id"));
                data.setName(obj.getString("areaName"));
                data.setImage(obj.getString("img"));
                data.setType(obj.getString("type"));
                listNorth.add(data);
            }

            // Same four-field mapping into listSouth.
            JSONArray jsonArray_south = dataObject.getJSONArray("南美洲");
            for (int i = 0; i < jsonArray_south.length(); i++) {
                JSONObject obj = jsonArray_south.getJSONObject(i);
                CountryData data = new CountryData();
                data.setId(obj.getString("id"));
                data.setName(obj.getString("areaName"));
                data.setImage(obj.getString("img"));
                data.setType(obj.getString("type"));
                listSouth.add(data);
            }

            // The last array read. Only when it parses without error does control reach
            // loadCountryInfo.
            JSONArray jsonArray_oceania = dataObject.getJSONArray("大洋洲");
            for (int i = 0; i < jsonArray_oceania.length(); i++) {
                JSONObject obj = jsonArray_oceania.getJSONObject(i);
                CountryData data = new CountryData();
                data.setId(obj.getString("id"));
                data.setName(obj.getString("areaName"));
                data.setImage(obj.getString("img"));
                data.setType(obj.getString("type"));
                listOceania.add(data);
            }

            // Reached only after all six arrays parse, so either every section is shown or none
            // is.
            loadCountryInfo();
            // The progress bar is hidden only after the grids have adapters, so it covers the
            // whole parse and bind step.
            loadingProgress.setVisibility(View.GONE);

        } catch (Exception e) {
            // This catch serves both cached and fresh responses, so a cached string that no longer
            // parses is discarded too.
            e.printStackTrace();
            // Blanking rather than keeping the bad text makes the next onCreate take the
            // GetMainArea branch.
            spm.saveStringCountry("");
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the lists filled by doParseData to the grids. It must run after those lists are built,
     * since each adapter receives the list object as it stands.
     */
    private void loadCountryInfo() {
        // The headers become visible only together with their grids, so an unloaded page shows no
        // empty section titles.
        txt_continent.setVisibility(View.VISIBLE);
        txt_asia.setVisibility(View.VISIBLE);
        txt_africa.setVisibility(View.VISIBLE);
        txt_europe.setVisibility(View.VISIBLE);
        txt_north.setVisibility(View.VISIBLE);
        txt_south.setVisibility(View.VISIBLE);
        txt_oceania.setVisibility(View.VISIBLE);

        // Each section gets a new adapter over its list, and the same grid, list and adapter
        // triple is then passed to initRvHeightAndTouch.
        continentAdapter = new CountryAdapter(this, listContinent);
        recycler_view_continent.setAdapter(continentAdapter);
        initRvHeightAndTouch(recycler_view_continent, listContinent, continentAdapter);

        asiaAdapter = new CountryAdapter(this, listAsia);
        recycler_view_asia.setAdapter(asiaAdapter);
        initRvHeightAndTouch(recycler_view_asia, listAsia, asiaAdapter);

        africaAdapter = new CountryAdapter(this, listAfrica);
        recycler_view_africa.setAdapter(africaAdapter);
        initRvHeightAndTouch(recycler_view_africa, listAfrica, africaAdapter);

        europeAdapter = new CountryAdapter(this, listEurope);
        recycler_view_europe.setAdapter(europeAdapter);
        initRvHeightAndTouch(recycler_view_europe, listEurope, europeAdapter);

        northAdapter = new CountryAdapter(this, listNorth);
        recycler_view_north.setAdapter(northAdapter);
        initRvHeightAndTouch(recycler_view_north, listNorth, northAdapter);

        southAdapter = new CountryAdapter(this, listSouth);
        recycler_view_south.setAdapter(southAdapter);
        initRvHeightAndTouch(recycler_view_south, listSouth, southAdapter);

        oceaniaAdapter = new CountryAdapter(this, listOceania);
        recycler_view_oceania.setAdapter(oceaniaAdapter);
        initRvHeightAndTouch(recycler_view_oceania, listOceania, oceaniaAdapter);
    }


    private void initRvHeightAndTouch(RecyclerView rv, List<CountryData> list, CountryAdapter countryAdapter) {

    }

    /**
     * Header tops captured on the latest scrollToHscroll pass. Each pass overwrites them before
     * they are compared, so no stale layout value is reused.
     */
    private int continent;
    private int asia;
    private int africa;
    private int europe;
    private int north;
    private int south;
    private int oceania;

    // 根据滚动位置高亮对应的大洲标签
    private void scrollToHscroll() {
        // Posted so the header tops are read after any pending layout. The whole comparison then
        // runs on the main thread. Example: with tops 0, 600, 1400, 2100 for continent, asia,
        // africa and europe, a scrollY of 1500 lands in the africa branch because 1400 ≤ 1500 <
        // 2100.
        sview_country.post(new Runnable() {
            public void run() {
                continent = txt_continent.getTop();
                asia = txt_asia.getTop();
                africa = txt_africa.getTop();
                europe = txt_europe.getTop();
                north = txt_north.getTop();
                south = txt_south.getTop();
                oceania = txt_oceania.getTop();
                // The vertical scroll offset is compared with the header tops below. The branches
                // assume those tops increase down the page.
                int currentPosition = sview_country.getScrollY();
                // The first branch covers everything above the asia header, so the continent tab
                // is highlighted both at the top and while its grid is in view.
                if(currentPosition < asia){
                    tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_continent.setTypeface(bold);
                    tv_asia.setTypeface(normal);
                    tv_africa.setTypeface(normal);
                    tv_europe.setTypeface(normal);
                    tv_north.setTypeface(normal);
                    tv_south.setTypeface(normal);
                    tv_oceania.setTypeface(normal);
                }else if(currentPosition >= asia && currentPosition < africa){
                    tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_continent.setTypeface(normal);
                    tv_asia.setTypeface(bold);
                    tv_africa.setTypeface(normal);
                    tv_europe.setTypeface(normal);
                    tv_north.setTypeface(normal);
                    tv_south.setTypeface(normal);
                    tv_oceania.setTypeface(normal);

                }else if(currentPosition >= africa && currentPosition < europe){
                    tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_continent.setTypeface(normal);
                    tv_asia.setTypeface(normal);
                    tv_africa.setTypeface(bold);
                    tv_europe.setTypeface(normal);
                    tv_north.setTypeface(normal);
                    tv_south.setTypeface(normal);
                    tv_oceania.setTypeface(normal);

                }else if(currentPosition >= europe && currentPosition < north){
                    tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_continent.setTypeface(normal);
                    tv_asia.setTypeface(normal);
                    tv_africa.setTypeface(normal);
                    tv_europe.setTypeface(bold);
                    tv_north.setTypeface(normal);
                    tv_south.setTypeface(normal);
                    tv_oceania.setTypeface(normal);

                }else if(currentPosition >= north && currentPosition < south){
                    tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_continent.setTypeface(normal);
                    tv_asia.setTypeface(normal);
                    tv_africa.setTypeface(normal);
                    tv_europe.setTypeface(normal);
                    tv_north.setTypeface(bold);
                    tv_south.setTypeface(normal);
                    tv_oceania.setTypeface(normal);

                }else if(currentPosition >= south && currentPosition < oceania){
                    tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_continent.setTypeface(normal);
                    tv_asia.setTypeface(normal);
                    tv_africa.setTypeface(normal);
                    tv_europe.setTypeface(normal);
                    tv_north.setTypeface(normal);
                    tv_south.setTypeface(bold);
                    tv_oceania.setTypeface(normal);

                }else if(currentPosition >= oceania){
                    tv_continent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_asia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_africa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_europe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_north.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_south.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    tv_oceania.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv_continent.setTypeface(normal);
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
