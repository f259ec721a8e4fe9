/*
 * Shows a detail screen for one place chosen by the "id" and "type" extras: a province-level
 * region, a country, a continent, or the whole world. onCreate reads the extras, looks up the
 * views and starts one GET request. The request's success callback stores the image names and
 * titles in fields and fills listCInfo with key/value rows. Province records go through
 * doParseInfo and GetGeoinfoData, and country records through loadCountryInfo. Eight fixed ids
 * take their rows from hard-coded tables instead. Every path ends in loadAreaDetails or
 * loadContinentDetails, which bind images, titles and the list and hide the progress bar, so the
 * row list must be complete before either runs.
 */
package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.CountryInfoAdapter;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.CountryInfoData;
import com.zenrera.hdearth.entity.GeographyData;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.VariableWrapper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Its fields carry state between onCreate, the request callbacks and the click listeners; several
 * are written by a response and read later by a listener or a binder.
 */
public class CountryInfoActivity extends BaseActivity {
    private SharedPreferencesManager spm;
    /**
     * These five strings start empty. onCreate overwrites countryId and map_url from the intent,
     * and a successful response replaces all of them but countryId. The zoom button therefore uses
     * the intent's "img" name until a response arrives, and the server's "map" name after that.
     */
    private String countryId = "", map_url = "", img_url = "", areaname = "", enname = "";
    /**
     * Taken from the "type" extra. "geography" selects the China endpoint and the china image
     * folder, and "search" changes what the search icon does. Every other value is handled as a
     * country or continent.
     */
    private String type;
    private ProgressBar loadingProgress;
    private ImageView iv_background, iv_country_image, iv_country_back, iv_country_search;
    private TextView txt_country_cn, txt_country_en, txt_title;
    private Button bt_countryinfo;
    private LinearLayout ll_infoshow;
    private RecyclerView recyclerview_cinfo;
    /**
     * A new list is made on each successful response and then passed to the adapter built in
     * loadAreaDetails or loadContinentDetails. All rows must be added before that call.
     */
    private List<CountryInfoData> listCInfo;
    /**
     * A new adapter is made every time a result is bound; the old one is not reused.
     */
    private CountryInfoAdapter countryInfoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_countryinfo);
        spm = new SharedPreferencesManager(this);

        // The intent supplies three extras: "id" names the place, "img" gives a starting map image
        // name, and "type" selects the branch.
        Intent prvintent = getIntent();
        countryId = prvintent.getStringExtra("id");
        map_url = prvintent.getStringExtra("img");
        type = prvintent.getStringExtra("type");
        ShowAdManager.showInterstitialAD(spm, CountryInfoActivity.this, this, "CountryInfo", new VariableWrapper<>(GlobalConstants.isCountryInfoShowAD), "isCountryInfoShowAD");

        // 初始化视图组件
        loadingProgress = findViewById(R.id.loading_progress);
        iv_background = findViewById(R.id.iv_background);
        iv_country_image = findViewById(R.id.iv_country_image);
        iv_country_back = findViewById(R.id.iv_country_back);
        iv_country_search = findViewById(R.id.iv_country_search);
        bt_countryinfo = findViewById(R.id.bt_countryinfo);
        txt_country_cn = findViewById(R.id.txt_country_cn);
        txt_country_en = findViewById(R.id.txt_country_en);
        txt_title = findViewById(R.id.txt_title);
        ll_infoshow = findViewById(R.id.ll_infoshow);
        recyclerview_cinfo = findViewById(R.id.recyclerview_cinfo);

        // Only a non-null, non-empty id starts a request. Otherwise nothing below fills the views,
        // and the listeners still get attached. All views are looked up before this point, so the
        // callbacks can use them once the request returns.
        if (countryId != null && !countryId.isEmpty()) {
            // With "geography" the id is sent as a String to the China endpoint. With any other
            // type GetAreaDetails parses it to int, so there it must be a decimal integer string
            // such as "198".
            if (type.equals("geography")) {
                GetChinaDetails(countryId);
            } else {
                GetAreaDetails();
            }
        }

        iv_country_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The search icon's action depends on type, which is read when the icon is clicked, not
        // when the listener is attached.
        iv_country_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With type "search" the icon only closes this screen. With any other type it
                // opens CountrySearchActivity on top, leaving this screen on the back stack.
                if (type != null && !type.isEmpty() && type.equals("search")) {
                    finish();
                } else {
                    Intent intent = new Intent(CountryInfoActivity.this, CountrySearchActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Opens the zoom screen for the current map image name.
        bt_countryinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check passes before any response whenever the intent carried a non-empty
                // "img". After a response it uses the server's "map" value instead. The two
                // branches differ only in the "type" extra, "geography" or "country", which
                // ZoomImageActivity receives along with the same image name.
                if (!map_url.isEmpty()) {
                    if (type.equals("geography")) {
                        Intent intent = new Intent(CountryInfoActivity.this, ZoomImageActivity.class);
                        intent.putExtra("mapurl", map_url);
                        intent.putExtra("type", "geography");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(CountryInfoActivity.this, ZoomImageActivity.class);
                        intent.putExtra("mapurl", map_url);
                        intent.putExtra("type", "country");
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Fetches country, continent or world details with a GET to the area endpoint, sending the id
     * as an Integer. On success it stores the image and name fields and then picks a row loader by
     * id. On failure it logs and hides the progress bar.
     */
    private void GetAreaDetails() {
        Map<String, Object> params = new HashMap<>();
        // countryId must parse as a decimal int: "42" becomes 42, while a value such as "4a"
        // throws NumberFormatException here, before any request is made.
        params.put("id", Integer.parseInt(countryId));

        String api = "/vrInfo/getAreaDetails";
        ApiManager.makeApiCall(null, api, "GET", params, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A fresh list per response keeps rows from an earlier response out of this
                    // one. The continent loaders replace it once more with their own list.
                    listCInfo = new ArrayList<>();
                    // 解析 JSON 响应
                    JSONObject jsonObject = new JSONObject(response);
                    // Each getString throws JSONException on a missing key. The catch below prints
                    // it and hides the spinner.
                    JSONObject dobj = jsonObject.getJSONObject("data");
                    // All four values are stored for every id, but the continent path uses only
                    // map_url; its title comes from a literal passed to loadContinentDetails.
                    map_url = dobj.getString("map");
                    img_url = dobj.getString("img");
                    areaname = dobj.getString("areaName");
                    enname = dobj.getString("englishName");
                    // Ids "198" to "205" select, in order, the fixed tables for Africa, Europe,
                    // Oceania, South America, Antarctica, North America, Asia and the whole world.
                    // For example, "203" runs loadNorthData, which titles the screen 北美洲. The
                    // match is on the string, so "0198" parses to 198 for the request but still
                    // falls through to loadCountryInfo.
                    if (countryId.equals("198")) {
                        loadAfricaData();
                    } else if (countryId.equals("199")) {
                        loadEuropeData();
                    } else if (countryId.equals("200")) {
                        loadOceaniaData();
                    } else if (countryId.equals("201")) {
                        loadSouthData();
                    } else if (countryId.equals("202")) {
                        loadAntarcticaData();
                    } else if (countryId.equals("203")) {
                        loadNorthData();
                    } else if (countryId.equals("204")) {
                        loadAsiaData();
                    } else if (countryId.equals("205")) {
                        loadWorldData();
                    } else {
                        // dobj is handed on, so the country rows are read from the same object the
                        // four fields above came from.
                        loadCountryInfo(dobj);
                    }
                } catch (Exception e) {
                    e.printStackTrace(); // 捕获并打印异常信息
                    loadingProgress.setVisibility(View.GONE);
                }
            }

            // A failed request leaves the views unfilled and only hides the progress bar. If
            // error.getMessage() is null, string concatenation logs it as "null".
            @Override
            public void onFailure(Throwable error) {
                // 请求失败
                Log.e("API", "Error: " + error.getMessage());
                loadingProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches a province-level record. The id goes to the China endpoint as a String, unlike
     * GetAreaDetails, which sends an int, so nothing is parsed here. On success the record becomes
     * a GeographyData, its names and image file names are stored in fields, and GetGeoinfoData
     * builds the rows and binds the views.
     */
    private void GetChinaDetails(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);

        String api = "/vrInfo/getChinaDetails";
        ApiManager.makeApiCall(null, api, "GET", params, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // As in GetAreaDetails, each response starts with an empty list, so rows from
                    // an earlier response are never mixed in.
                    listCInfo = new ArrayList<>();
                    // 解析 JSON 响应
                    JSONObject jsonObject = new JSONObject(response);
                    // A response with no "data" object throws here and goes to the catch below.
                    JSONObject dobj = jsonObject.getJSONObject("data");
                    // doParseInfo returns null if any key is missing. geog.getImg() then throws
                    // NullPointerException, which the catch below prints, hiding the spinner, so no
                    // rows are shown.
                    GeographyData geog = doParseInfo(dobj);
                    // img and map are image file names; loadAreaDetails later appends them to the
                    // china folder path because type is "geography" on this path.
                    img_url = geog.getImg();
                    map_url = geog.getMap();
                    areaname = geog.getName();
                    enname = geog.getEname();
                    // Runs only after the four fields are set, because it ends in loadAreaDetails,
                    // which reads them.
                    GetGeoinfoData(geog);
                } catch (Exception e) {
                    e.printStackTrace(); // 捕获并打印异常信息
                    loadingProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // 请求失败
                Log.e("API", "Error: " + error.getMessage());
                // Same failure handling as the area request: log the message and hide the progress
                // bar, leaving the views unfilled.
                loadingProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Copies 23 keys from the record into a new GeographyData, each through getString, so numeric
     * values arrive as text. It is all or nothing: the first missing key makes getString throw,
     * the partly filled object is dropped, the stack trace is printed and null is returned.
     */
    private GeographyData doParseInfo(JSONObject jsonObject) {
        GeographyData geographyData = null;
        try {
            geographyData = new GeographyData();
            geographyData.setId(jsonObject.getString("id"));
            geographyData.setName(jsonObject.getString("name"));
            geographyData.setEname(jsonObject.getString("englishName"));
            geographyData.setNickname(jsonObject.getString("nickname"));
            geographyData.setCapital(jsonObject.getString("capital"));
            geographyData.setImg(jsonObject.getString("img"));
            geographyData.setMap(jsonObject.getString("map"));
            geographyData.setLeader(jsonObject.getString("leader"));
            geographyData.setGovernmentLocation(jsonObject.getString("governmentLocation"));
            geographyData.setProvinceCode(jsonObject.getString("provinceCode"));
            geographyData.setProvinceType(jsonObject.getString("provinceType"));
            geographyData.setPostalCode(jsonObject.getString("postalCode"));
            geographyData.setLicensePlate(jsonObject.getString("licensePlate"));
            geographyData.setLandArea(jsonObject.getString("landArea"));
            geographyData.setPopulation(jsonObject.getString("population"));
            geographyData.setRailwayStation(jsonObject.getString("railwayStation"));
            geographyData.setAirport(jsonObject.getString("airport"));
            geographyData.setSumGdp(jsonObject.getString("sumGdp"));
            geographyData.setBranch(jsonObject.getString("branch"));
            geographyData.setArea(jsonObject.getString("area"));
            geographyData.setClimate(jsonObject.getString("climate"));
            geographyData.setScenicPort(jsonObject.getString("scenicPort"));
            geographyData.setType(jsonObject.getString("type"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return geographyData;
    }

    /**
     * Turns the parsed record into at most 19 labelled rows, always in the same order, and keeps
     * each row only when its value is non-empty. The id, img, map and type fields are parsed but
     * never become rows. If every shown field is "", the list is empty, but titles and images are
     * still bound. It finishes by calling loadAreaDetails.
     */
    private void GetGeoinfoData(GeographyData gdata) {
        // Each row gets its own CountryInfoData object before it is added. Reusing one object
        // would make every list entry point at the last row written.
        CountryInfoData ci = new CountryInfoData();
        ci.setKey("中文名称：");
        ci.setValue(gdata.getName());
        // An empty string drops the row. Whitespace such as " " is not empty in Java, so such a
        // row is kept and shown blank.
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        // Each block below repeats the same create, label, fill, check and append steps for one
        // field.
        ci = new CountryInfoData();
        ci.setKey("外文名称：");
        ci.setValue(gdata.getEname());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("别名：");
        ci.setValue(gdata.getNickname());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("省会：");
        ci.setValue(gdata.getCapital());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("领导：");
        ci.setValue(gdata.getLeader());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("政府驻地：");
        ci.setValue(gdata.getGovernmentLocation());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("行政区代码：");
        ci.setValue(gdata.getProvinceCode());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("行政区类别：");
        ci.setValue(gdata.getProvinceType());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("邮编：");
        ci.setValue(gdata.getPostalCode());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("车牌代码：");
        ci.setValue(gdata.getLicensePlate());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("面积：");
        ci.setValue(gdata.getLandArea());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("人口：");
        ci.setValue(gdata.getPopulation());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("火车站：");
        ci.setValue(gdata.getRailwayStation());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("机场：");
        ci.setValue(gdata.getAirport());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("地区生产总值：");
        ci.setValue(gdata.getSumGdp());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("下辖地区：");
        ci.setValue(gdata.getBranch());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("地理位置：");
        ci.setValue(gdata.getArea());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("气候条件：");
        ci.setValue(gdata.getClimate());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        ci = new CountryInfoData();
        ci.setKey("著名景点：");
        ci.setValue(gdata.getScenicPort());
        if (!ci.getValue().isEmpty()) {
            listCInfo.add(ci);
        }

        // Called only after the last row is appended, so the adapter is built over the complete
        // list.
        loadAreaDetails();
    }

    /**
     * Builds at most 22 rows from the country record in a fixed display order, keeping each only
     * when its value is non-empty. The keys are read straight from dobj, so a missing key throws
     * at that row, the catch prints it, and loadAreaDetails is not reached. The rows gathered so
     * far are then never bound.
     */
    private void loadCountryInfo(JSONObject dobj) {
        try {
            CountryInfoData ci = new CountryInfoData();
            ci.setKey("首都：");
            // The label strings carry their own trailing full-width colon; the value is stored as
            // it came from getString.
            ci.setValue(dobj.getString("capital"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("所属洲：");
            // The record's "type" value is shown under the continent label on this path. In the
            // activity's own type field, "type" means something else.
            ci.setValue(dobj.getString("type"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("水域面积占比：");
            ci.setValue(dobj.getString("waterArea"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("时区：");
            ci.setValue(dobj.getString("timeZone"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("国家代码：");
            ci.setValue(dobj.getString("countryCode"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("民族：");
            ci.setValue(dobj.getString("nation"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("货币：");
            ci.setValue(dobj.getString("currency"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("国际域名缩写：");
            ci.setValue(dobj.getString("domain"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("国庆日：");
            ci.setValue(dobj.getString("nationalDay"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("官方语言：");
            ci.setValue(dobj.getString("officialLanguage"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("国土面积：");
            ci.setValue(dobj.getString("landArea"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("国歌：");
            ci.setValue(dobj.getString("nationalAnthem"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("国家领导：");
            ci.setValue(dobj.getString("nationalLeaders"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("人口：");
            ci.setValue(dobj.getString("population"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("人均GDP：");
            ci.setValue(dobj.getString("personalGdp"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("国内GDP：");
            ci.setValue(dobj.getString("sumGdp"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("主要宗教：");
            ci.setValue(dobj.getString("religion"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("政治体制：");
            ci.setValue(dobj.getString("stateStructure"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("国际电话区号：");
            ci.setValue(dobj.getString("telephoneCode"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("道路通行：");
            ci.setValue(dobj.getString("driveDirection"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("主要城市：");
            ci.setValue(dobj.getString("city"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            ci = new CountryInfoData();
            ci.setKey("主要大学：");
            ci.setValue(dobj.getString("university"));
            if (!ci.getValue().isEmpty()) {
                listCInfo.add(ci);
            }

            // Reached only when all 22 keys were present, so binding never happens with a partial
            // row list.
            loadAreaDetails();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds the single-place layout used by both the province and country paths. It loads the
     * background map and the foreground image, sets both name texts and the toolbar title,
     * attaches a one-column list over listCInfo, and finally hides the progress bar.
     */
    private void loadAreaDetails() {
        // "geography" picks the china image folder and any other type picks the country folder.
        // The stored name is appended as is, so a map_url of "abc.png" gives a path ending in
        // "/country/abc.png".
        if (type.equals("geography")) {
            // Glide.with(this) ties each load to this activity's lifecycle. Both placeholder and
            // fallback use ic_normal_error, so a loading or absent image shows the same drawable.
            Glide.with(this).load("https://maps.example/prod/xymap/china/" + map_url).placeholder(R.drawable.ic_normal_error).fallback(R.drawable.ic_normal_error).into(iv_background);
            Glide.with(this).load("https://maps.example/prod/xymap/china/" + img_url).placeholder(R.drawable.ic_normal_error).fallback(R.drawable.ic_normal_error).into(iv_country_image);
        } else {
            Glide.with(this).load("https://maps.example/prod/xymap/country/" + map_url).placeholder(R.drawable.ic_normal_error).fallback(R.drawable.ic_normal_error).into(iv_background);
            Glide.with(this).load("https://maps.example/prod/xymap/country/" + img_url).placeholder(R.drawable.ic_normal_error).fallback(R.drawable.ic_normal_error).into(iv_country_image);
        }
        // areaname fills both the large name text and the toolbar title; enname fills only the
        // second line.
        txt_country_cn.setText(areaname);
        txt_country_en.setText(enname);
        txt_title.setText(areaname);

        // 设置RecyclerView的布局管理器
        recyclerview_cinfo.setLayoutManager(new GridLayoutManager(this, 1));
        // 设置RecyclerView的适配器
        countryInfoAdapter = new CountryInfoAdapter(this, listCInfo);
        // A span count of 1 makes the grid a single column, with one row per CountryInfoData. The
        // adapter is built from whatever list listCInfo refers to at this moment.
        recyclerview_cinfo.setAdapter(countryInfoAdapter);
        // Hiding the progress bar is the last step, after the list is attached.
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Binds the continent and world layout. Only the background map and the toolbar title are set,
     * from map_url and titlename; the foreground image and both name texts keep whatever they
     * already held. The list is attached as in loadAreaDetails, the info block is pulled up by 80
     * dp, and the progress bar is hidden.
     */
    private void loadContinentDetails(String titlename) {
        // This path always uses the country folder, whatever the type extra said.
        Glide.with(this).load("https://maps.example/prod/xymap/country/" + map_url).placeholder(R.drawable.ic_normal_error).fallback(R.drawable.ic_normal_error).into(iv_background);
        txt_title.setText(titlename);

        // 设置RecyclerView的布局管理器
        recyclerview_cinfo.setLayoutManager(new GridLayoutManager(this, 1));
        // 设置RecyclerView的适配器
        countryInfoAdapter = new CountryInfoAdapter(this, listCInfo);
        recyclerview_cinfo.setAdapter(countryInfoAdapter);
        // The cast requires ll_infoshow's layout params to be LinearLayout.LayoutParams. Other
        // params would throw ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_infoshow.getLayoutParams();
        // Converts -80 dp to pixels at the screen's density. At density 2.75 that is -80 × 2.75 =
        // -220.0, giving -220 px. The int cast truncates toward zero, so -219.6 would become -219.
        int offsetde3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -80f, getResources().getDisplayMetrics());
        // Only the top margin changes, and it is set, not added, so binding twice still gives -80
        // dp. The other three margins are copied back unchanged.
        layoutParams.setMargins(layoutParams.leftMargin, offsetde3, layoutParams.rightMargin, layoutParams.bottomMargin);
        // Setting the params again makes the changed margin take effect in the layout.
        ll_infoshow.setLayoutParams(layoutParams);
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Fills the Africa table with 20 fixed rows. None of the values is empty, so no emptiness
     * check is needed. Row order here is the order shown.
     */
    private void loadAfricaData() {
        // Replaces the list created in onSuccess, which is discarded with no rows.
        listCInfo = new ArrayList<>();
        CountryInfoData ci = new CountryInfoData();
        ci.setKey("别名：");
        ci.setValue("Affrike");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("意译：");
        ci.setValue("阳灼洲");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("国家和地区：");
        // Counts like this one are stored as text, like every other value in these tables.
        ci.setValue("54");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("外文名称：");
        ci.setValue("Africa");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("代表性：");
        ci.setValue("多文化");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("行政区级别：");
        ci.setValue("洲");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("别称：");
        ci.setValue("高原大陆");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("所属地区：");
        ci.setValue("东半球");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("人口密度：");
        ci.setValue("40.58人/km2");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("所处板块：");
        ci.setValue("非洲板块");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("本义：");
        ci.setValue("被太阳灼热的地方");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("著名岛屿：");
        ci.setValue("马达加斯加岛");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("人口：");
        ci.setValue("12.1255亿");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("语言：");
        ci.setValue("阿拉伯语、英语、法语等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("面积：");
        ci.setValue("3022万平方公里（包括附近岛屿）");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("下辖地区：");
        ci.setValue("北非、东非、西非、中非、南非");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("主要国家：");
        ci.setValue("埃及、南非、肯尼亚、尼日利亚等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("著名景点：");
        ci.setValue("东非大裂谷、帝王谷、金字塔、撒哈拉沙漠等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("气候条件：");
        ci.setValue("热带沙漠气候、热带草原气候、热带雨林气候");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("地理位置：");
        ci.setValue("东濒印度洋，西邻大西洋、北至地中海、南至好望角");
        listCInfo.add(ci);
        // Binding happens after the last row, so all 20 rows are in the list the adapter receives.
        loadContinentDetails("非洲");
    }

    /**
     * Fills the Europe table with 13 fixed rows, then binds with the title 欧洲.
     */
    private void loadEuropeData() {
        listCInfo = new ArrayList<>();
        CountryInfoData ci = new CountryInfoData();
        ci.setKey("别名：");
        ci.setValue("欧罗巴洲");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("意译：");
        ci.setValue("夕阳洲");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("国家和地区：");
        ci.setValue("48");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("外文名称：");
        ci.setValue("Europe");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("代表性：");
        ci.setValue("多文化");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("行政区级别：");
        ci.setValue("洲");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("人口密度：");
        ci.setValue("70人/km2");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("本义：");
        ci.setValue("太阳落下的西方");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("人口：");
        ci.setValue("约7.4亿");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("语言：");
        ci.setValue("英语、法语、西班牙语、俄语、意大利语、德语等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("面积：");
        ci.setValue("1016万平方公里");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("下辖地区：");
        ci.setValue("西欧、东欧、北欧、中欧、南欧");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("气候条件：");
        ci.setValue("温带海洋性气候，温带大陆性气候，地中海气候");
        listCInfo.add(ci);
        loadContinentDetails("欧洲");
    }

    /**
     * Fills the Oceania table with 12 fixed rows, then binds with the title 大洋洲.
     */
    private void loadOceaniaData() {
        listCInfo = new ArrayList<>();
        CountryInfoData ci = new CountryInfoData();
        ci.setKey("别名：");
        ci.setValue("大洋洲及太平洋岛屿");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("最大城市：");
        ci.setValue("悉尼");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("外文名称：");
        ci.setValue("Oceania");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("行政区级别：");
        ci.setValue("洲");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("人口：");
        ci.setValue("2900万人");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("语言：");
        ci.setValue("英语、法语、毛利语等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("面积：");
        ci.setValue("897万平方公里");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("下辖地区：");
        ci.setValue("14个独立国家，10个地区");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("主要国家：");
        ci.setValue("澳大利亚、新西兰、萨摩亚等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("著名景点：");
        ci.setValue("黄金海岸、布里斯班、悉尼歌剧院、波利尼亚大溪地、大堡礁等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("气候条件：");
        ci.setValue("热带季风型湿润气候、热带海洋性气候、温带海洋性气候等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("地理位置：");
        ci.setValue("太平洋西南部和南部");
        listCInfo.add(ci);
        loadContinentDetails("大洋洲");
    }

    /**
     * Fills the South America table with 13 fixed rows. Unlike the other tables, its 别名 row
     * repeats the Chinese name, and it binds with the title 南美洲.
     */
    private void loadSouthData() {
        listCInfo = new ArrayList<>();
        CountryInfoData ci = new CountryInfoData();
        ci.setKey("别名：");
        ci.setValue("南美洲");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("外文名称：");
        ci.setValue("South America");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("行政区级别：");
        ci.setValue("洲");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("所属板块：");
        ci.setValue("美洲板块");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("所属地区：");
        ci.setValue("美洲南部");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("人口密度：");
        ci.setValue("21.4人/km2");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("人口：");
        ci.setValue("3.8748亿");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("语言：");
        ci.setValue("西班牙语、葡萄牙语等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("面积：");
        ci.setValue("1784万平方公里");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("主要国家：");
        ci.setValue("巴西、阿根廷、哥伦比亚、智利等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("著名景点：");
        ci.setValue("巴西利亚大教堂、安第斯山脉、印加博物馆、亚马逊河等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("气候条件：");
        ci.setValue("热带雨林气候、热带沙漠气候、温带海洋性气候等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("地理位置：");
        ci.setValue("西半球、南半球。东邻大西洋，西邻太平洋、北邻加勒比海");
        listCInfo.add(ci);
        loadContinentDetails("南美洲");
    }

    /**
     * Fills the Antarctica table with 16 fixed rows of physical measures, then binds with the
     * title 南极洲.
     */
    private void loadAntarcticaData() {
        listCInfo = new ArrayList<>();
        CountryInfoData ci = new CountryInfoData();
        ci.setKey("中文名：");
        ci.setValue("南极洲");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("岛屿面积：");
        ci.setValue("7.6万平方公里");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("平均风速：");
        ci.setValue("17.5m/s");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("总冰量：");
        ci.setValue("28672000km3");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("外文名：");
        ci.setValue("Antarctica");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("海岸线长度：");
        ci.setValue("17968km");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("年平均降水量：");
        ci.setValue("55mm");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("冰层平均厚度：");
        ci.setValue("1880m");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("陆地平均海拔：");
        ci.setValue("2350m");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("历史最低气温：");
        ci.setValue("零下94.7度");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("总面积：");
        ci.setValue("1424万平方公里");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("最高点：");
        ci.setValue("5140m（文森山）");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("陆地面积：");
        ci.setValue("1239万平方公里");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("陆缘冰面积：");
        ci.setValue("158万平方公里");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("最低点：");
        ci.setValue("2555m（本特利冰河下沟谷）");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("主要资源：");
        ci.setValue("煤矿、石油、天然气、铜矿、磷虾等");
        listCInfo.add(ci);
        loadContinentDetails("南极洲");
    }

    /**
     * Fills the North America table with 12 fixed rows, then binds with the title 北美洲.
     */
    private void loadNorthData() {
        listCInfo = new ArrayList<>();
        CountryInfoData ci = new CountryInfoData();
        ci.setKey("中文名：");
        ci.setValue("北美洲");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("全称：");
        ci.setValue("北亚美利加洲");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("外文名缩写：");
        ci.setValue("NA");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("外文名：");
        ci.setValue("North America");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("所属板块：");
        ci.setValue("美洲板块");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("主要民族：");
        ci.setValue("欧洲裔、非洲裔");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("主要气候：");
        ci.setValue("温带大陆性气候");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("最高峰：");
        ci.setValue("麦金利山（6193米）");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("主要宗教：");
        ci.setValue("基督新教、天主教等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("主要国家：");
        ci.setValue("美国、加拿大、墨西哥等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("主要语言：");
        ci.setValue("英语、法语、西班牙语等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("重要城市：");
        ci.setValue("纽约、华盛顿、墨西哥城、渥太华等");
        listCInfo.add(ci);
        loadContinentDetails("北美洲");
    }

    /**
     * Fills the Asia table with 15 fixed rows, then binds with the title 亚洲.
     */
    private void loadAsiaData() {
        listCInfo = new ArrayList<>();
        CountryInfoData ci = new CountryInfoData();
        ci.setKey("别名：");
        ci.setValue("亚细亚洲、亚西亚洲");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("意译：");
        ci.setValue("升阳洲");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("国家和地区：");
        ci.setValue("48");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("外文名称：");
        ci.setValue("Asia");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("行政区级别：");
        ci.setValue("洲");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("人口密度：");
        ci.setValue("93.41人/km2");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("人口：");
        ci.setValue("41.643亿");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("本义：");
        ci.setValue("东方，太阳升起的地方");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("语言：");
        ci.setValue("汉语、日语、英语、阿拉伯语等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("面积：");
        ci.setValue("4457.9万平方公里");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("下辖地区：");
        ci.setValue("东亚、东南亚、南亚、西亚、北亚、中亚");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("主要国家：");
        ci.setValue("中国、印度、印度尼西亚、日本、土耳其、伊朗、沙特阿拉伯等");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("气候条件：");
        ci.setValue("气候复杂多样，大陆性气候分布广，季风型气候显著");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("地理位置：");
        ci.setValue("东半球，北半球");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("标准时间：");
        ci.setValue("UTC+2~UTC+12");
        listCInfo.add(ci);
        loadContinentDetails("亚洲");
    }

    /**
     * Fills the table for the whole planet with 31 fixed rows of astronomical figures, then binds
     * with the title 世界地图. It is selected by id "205".
     */
    private void loadWorldData() {
        listCInfo = new ArrayList<>();
        CountryInfoData ci = new CountryInfoData();
        ci.setKey("赤纬：");
        ci.setValue("+90°");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("卫星：");
        ci.setValue("月球");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("分类：");
        ci.setValue("行星");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("反照率：");
        ci.setValue("0.367");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("外文名：");
        ci.setValue("Earth");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("中文名：");
        ci.setValue("地球");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("赤经：");
        ci.setValue("未定义");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("直径：");
        ci.setValue("12756公里");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("纵横比：");
        ci.setValue("0.9966471");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("别称：");
        ci.setValue("盖亚（Gaia）");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("离心率：");
        ci.setValue("0.016710219");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("质量：");
        ci.setValue("5.965x10^24kg");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("自转周期：");
        ci.setValue("23小时56分04秒");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("半长轴：");
        ci.setValue("149,597,887.5km");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("平均密度：");
        ci.setValue("5507.85kg/m3");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("体积：");
        ci.setValue("1.0832073x10^12km3");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("近日点辐角：");
        ci.setValue("114.20783°");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("赤道圆周长：");
        ci.setValue("40075.13km");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("赤道旋转速率：");
        ci.setValue("465.11m/s");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("轨道周长：");
        ci.setValue("924,375,700.0km");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("恒星日：");
        ci.setValue("0.997258d（23.934h）");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("近日点距离：");
        ci.setValue("147,098,074km");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("轨道半短轴：");
        ci.setValue("149,576,999.826km");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("公转周期：");
        ci.setValue("一年（365.24219天）");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("宇宙速度：");
        ci.setValue("11.186km/s（39600km/h）");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("轨道倾角：");
        ci.setValue("0（7.25°至太阳赤道）");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("逃逸速度：");
        ci.setValue("11.2km/s（约等于39600km/h）");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("表面温度：");
        ci.setValue("15摄氏度（59华氏度）");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("最小公转速度：");
        ci.setValue("29.291km/s（105,448km/h）");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("平均公转速度：");
        ci.setValue("29.783km/s（107,218km/h）");
        listCInfo.add(ci);

        ci = new CountryInfoData();
        ci.setKey("最大公转速度：");
        ci.setValue("30.287km/s（109,033km/h）");
        listCInfo.add(ci);
        // The world table uses the continent binder, so it also loads its map from the country
        // folder and gets the -80 dp offset.
        loadContinentDetails("世界地图");
    }
}
