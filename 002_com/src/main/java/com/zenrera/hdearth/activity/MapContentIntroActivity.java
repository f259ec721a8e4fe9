/*
 * Shows the detail page for one map point: it picks a guid and a device position, posts a JSON
 * query for that guid, parses the reply into a ContentDetailData, and then binds that object to
 * the collapsing header and the info sections. The order matters: contentDetailData stays null
 * until the network callback fills it, so loadToolBar must only run from onSuccess. An
 * interstitial ad is requested right after the query is sent, so it does not wait for the reply. A
 * collapsing app bar fades the small title and a dark scrim in as the header scrolls away.
 */
package com.zenrera.hdearth.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.FaqAdapter;
import com.zenrera.hdearth.adapter.PosNegAdapter;
import com.zenrera.hdearth.adconfig.ShowAdManager;
import com.zenrera.hdearth.entity.ContentDetailData;
import com.zenrera.hdearth.entity.QaData;
import com.zenrera.hdearth.utils.CoordinateConverter;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.NetworkUtils;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.utils.VariableWrapper;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields hold view references looked up once in onCreate, plus the request inputs and the parsed
 * result that the callbacks read.
 */
public class MapContentIntroActivity extends BaseActivity {
    private SharedPreferencesManager spm;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView toolbarTitle, expandedTitle, tv_count, tv_desc, txt_name, txt_ename, txt_businessHours, txt_priceCost, txt_address, txt_transportation;
    private LinearLayout ll_positive, ll_negative, ll_faq, ll_businessHours, ll_priceCost, ll_navi;
    AppBarLayout appBarLayout;
    ImageButton btnBack;
    ImageView headerImage;
    RecyclerView rv_positive, rv_negative, rv_fqa;

    /**
     * guid selects the point to query; lat and lon are sent only as device coordinates in the
     * request body, never used for navigation.
     */
    private String guid;
    private double lat, lon;
    /**
     * Null until a reply is parsed successfully; replaced with a new object on each success.
     */
    private ContentDetailData contentDetailData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapcontentintro);

        spm = new SharedPreferencesManager(this);

        // The "from" extra chooses where the point comes from. With no extra the saved
        // content-list entry is used. With "MapRouteActivity" the saved track point is used. With
        // "MapRouteActivity2" the intent extras are used, and a missing lat or lon becomes 0. Any
        // other value leaves guid null and lat and lon at 0.
        String strFrom = getIntent().getStringExtra("from");
        if (strFrom != null) {
            if (strFrom.equals("MapRouteActivity")) {
                guid = spm.getTrackPointData().getId();
                lat = spm.getTrackPointData().getLat();
                lon = spm.getTrackPointData().getLon();
            } else if (strFrom.equals("MapRouteActivity2")) {
                guid = getIntent().getStringExtra("guid");
                lat = getIntent().getDoubleExtra("lat", 0d);
                lon = getIntent().getDoubleExtra("lon", 0d);
            }
        } else {
            guid = spm.getContentListData().getGuid();
            lat = spm.getContentListData().getLat();
            lon = spm.getContentListData().getLon();
        }

        // Initialize views
        toolbar = findViewById(R.id.toolbar);
        // Registering the toolbar as the action bar lets the CollapsingToolbarLayout manage its
        // title.
        setSupportActionBar(toolbar);
        collapsingToolbar = findViewById(R.id.collapsingToolbar);
        toolbarTitle = findViewById(R.id.toolbarTitle);
        btnBack = findViewById(R.id.btnBack);
        appBarLayout = findViewById(R.id.appBarLayout);
        headerImage = findViewById(R.id.headerImage);
        tv_count = findViewById(R.id.tv_count);
        tv_desc = findViewById(R.id.tv_desc);
        ll_positive = findViewById(R.id.ll_positive);
        ll_negative = findViewById(R.id.ll_negative);
        ll_faq = findViewById(R.id.ll_faq);
        rv_positive = findViewById(R.id.rv_positive);
        rv_negative = findViewById(R.id.rv_negative);
        rv_fqa = findViewById(R.id.rv_fqa);
        txt_name = findViewById(R.id.txt_name);
        txt_ename = findViewById(R.id.txt_ename);
        txt_businessHours = findViewById(R.id.txt_businessHours);
        txt_priceCost = findViewById(R.id.txt_priceCost);
        txt_address = findViewById(R.id.txt_address);
        txt_transportation = findViewById(R.id.txt_transportation);
        ll_businessHours = findViewById(R.id.ll_businessHours);
        ll_priceCost = findViewById(R.id.ll_priceCost);
        ll_navi = findViewById(R.id.ll_navi);

        // Set back button click listener
        btnBack.setOnClickListener(v -> finish());

        // Starts the asynchronous fetch; the views stay at their layout defaults until the reply
        // arrives.
        getMapContentData();

        ShowAdManager.showInterstitialAD(spm, this, this, "MapContentIntro", new VariableWrapper<>(GlobalConstants.isMapContentIntroAD), "isMapContentIntroAD");
    }

    /**
     * Precondition: contentDetailData is non-null. Each optional text field follows one rule: if
     * it is null or empty, its view is hidden, otherwise the text is set. For the string fields
     * parsed with optString, a missing key gives an empty string, so it is hidden too.
     */
    private void loadToolBar() {
        // Load image
        Glide.with(this).load(contentDetailData.getMainPic()).into(headerImage);

        tv_count.setText("");

        String recommendReason = contentDetailData.getRecommendReason();
        if (recommendReason == null || recommendReason.isEmpty()) {
            tv_desc.setVisibility(View.GONE);
        } else {
            tv_desc.setText(recommendReason);
        }

        // Title
        collapsingToolbar.setTitle(contentDetailData.getName());
        // Starts with a transparent scrim so the header image is fully visible until the offset
        // listener darkens it.
        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);

        // AppBarLayout 滚动监听
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha is the collapsed fraction. For example, with a total scroll range of 300
                // and an offset of -150, alpha is 0.5, so the small title and tv_count are each
                // half visible.
                float alpha = (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
                toolbarTitle.setAlpha(alpha);
                tv_count.setAlpha(1 - alpha);

                // The title only becomes visible near full collapse. At an offset of -290 of 300,
                // alpha is about 0.967, so it shows; at -150 it stays invisible even though its
                // alpha is 0.5.
                if (alpha > 0.95f) {
                    toolbarTitle.setVisibility(View.VISIBLE);
                } else {
                    toolbarTitle.setVisibility(View.INVISIBLE);
                }

                // Uses the same collapsed fraction for the scrim alpha, truncated to an int. At
                // half collapse, 255 * 0.5 = 127.5 becomes 127, giving a half-opaque dark grey
                // (44, 44, 44).
                int color = Color.argb((int) (255 * ((float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange())),
                        44, 44, 44);
                collapsingToolbar.setContentScrimColor(color);
            }
        });

        txt_name.setText(contentDetailData.getName());
        String foreignName = contentDetailData.getForeignName();
        if (foreignName == null || foreignName.isEmpty()) {
            txt_ename.setVisibility(View.GONE);
        } else {
            txt_ename.setText(foreignName);
        }

        // Business hours and price hide their whole row, including its label, while address and
        // transportation hide only the text view.
        String businessHours = contentDetailData.getBusinessHours();
        if (businessHours == null || businessHours.isEmpty()) {
            ll_businessHours.setVisibility(View.GONE);
        } else {
            txt_businessHours.setText(businessHours);
        }

        String priceCost = contentDetailData.getPriceCost();
        if (priceCost == null || priceCost.isEmpty()) {
            ll_priceCost.setVisibility(View.GONE);
        } else {
            txt_priceCost.setText(priceCost);
        }

        String address = contentDetailData.getAddress();
        if (address == null || address.isEmpty()) {
            txt_address.setVisibility(View.GONE);
        } else {
            txt_address.setText(address);
        }

        String transportation = contentDetailData.getTransportation();
        if (transportation == null || transportation.isEmpty()) {
            txt_transportation.setVisibility(View.GONE);
        } else {
            txt_transportation.setText(transportation);
        }

        // Each list section is hidden when its list is null. The parser leaves a list null when
        // the reply's array is missing or empty.
        List<QaData> list = contentDetailData.getPositiveList();
        if (list != null && !list.isEmpty()) {
            rv_positive.setLayoutManager(new LinearLayoutManager(MapContentIntroActivity.this, LinearLayoutManager.VERTICAL, false));
            rv_positive.setAdapter(new PosNegAdapter(MapContentIntroActivity.this, list));
        } else {
            ll_positive.setVisibility(View.GONE);
        }

        List<QaData> list1 = contentDetailData.getNegativeList();
        if (list1 != null && !list1.isEmpty()) {
            // LinearLayoutManager(context) defaults to vertical, so this matches the explicit
            // vertical setup used for the positive list.
            rv_negative.setLayoutManager(new LinearLayoutManager(MapContentIntroActivity.this));
            rv_negative.setAdapter(new PosNegAdapter(MapContentIntroActivity.this, list1));
        } else {
            ll_negative.setVisibility(View.GONE);
        }

        List<QaData> list2 = contentDetailData.getQaDataList();
        if (list2 != null && !list2.isEmpty()) {
            rv_fqa.setLayoutManager(new LinearLayoutManager(MapContentIntroActivity.this));
            rv_fqa.setAdapter(new FaqAdapter(MapContentIntroActivity.this, list2));
        } else {
            ll_faq.setVisibility(View.GONE);
        }

        ll_navi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation uses the coordinates from the reply after conversion, not the lat and
                // lon chosen in onCreate.
                ToolUtils.showNaviDialog(MapContentIntroActivity.this, MapContentIntroActivity.this,
                        contentDetailData.getLat(), contentDetailData.getLon(), contentDetailData.getName());
            }
        });
    }

    /**
     * Builds the request body, then hands it to NetworkUtils.getUrlContent2 with a callback. Any
     * exception while building the JSON is caught below, and no request is sent.
     */
    private void getMapContentData() {
        try {
            JSONObject jBody = new JSONObject();
            jBody.put("action", "rover.point.queryOptionByGuid");
            jBody.put("clientId", "");
            jBody.put("systemCode", "Vp2");
            jBody.put("version", "1.4.2");
            jBody.put("guid", guid);
            jBody.put("mediaUrlType", 1);

            // The option and question ids are fixed values sent as they stand; the parser reads
            // only the fields listed in onSuccess.
            JSONArray options = new JSONArray();
            options.put(1);
            options.put(2);
            options.put(13);
            options.put(14);
            options.put(17);
            options.put(18);
            options.put(1001);
            options.put(1004);
            jBody.put("options", options);

            JSONArray questionId = new JSONArray();
            questionId.put(1);
            questionId.put(2);
            questionId.put(3);
            questionId.put(4);
            questionId.put(5);
            questionId.put(10);
            questionId.put(12);
            questionId.put(13);
            jBody.put("questionIds", questionId);

            JSONObject riskObj = new JSONObject();
            // These are the lat and lon chosen in onCreate, so they are 0 when they came from
            // missing extras.
            riskObj.put("deviceLat", lat);
            riskObj.put("deviceLon", lon);
            riskObj.put("systemCode", "Vp2");
            riskObj.put("network", GlobalConstants.ROVER_NETWORK);
            riskObj.put("mobileNoInfo", GlobalConstants.ROVER_MOBILEINFO);
            riskObj.put("ssidName", "");
            riskObj.put("capability", "");
            riskObj.put("roam", 86);
            riskObj.put("batteryLevel", GlobalConstants.ROVER_BATTERY);
            jBody.put("riskControlData", riskObj);

            NetworkUtils.getUrlContent2(new NetworkUtils.UrlCallback() {
                @Override
                public void onSuccess(String html) {
                    try {
                        System.out.println(html);

                        // A fresh object per reply, so data from an earlier reply is never mixed
                        // in.
                        contentDetailData = new ContentDetailData();

                        JSONObject jObj = new JSONObject(html);
                        // If "data" is absent, the first getter call throws. The catch below then
                        // swallows it, and loadToolBar is never reached.
                        JSONObject data = jObj.optJSONObject("data");
                        contentDetailData.setName(data.optString("name"));
                        contentDetailData.setForeignName(data.optString("foreignName"));
                        // The converter takes (lon, lat) and returns lon at index 0 and lat at
                        // index 1, so the setters swap the indexes back. A missing coordinate
                        // reaches the converter as NaN through optDouble.
                        double[] num = CoordinateConverter.gcj02ToWgs84(data.optDouble("lon"), data.optDouble("lat"));
                        contentDetailData.setLat(num[1]);
                        contentDetailData.setLon(num[0]);
                        contentDetailData.setSubTitle(data.optString("subTitle"));
                        contentDetailData.setRecommendReason(data.optString("recommendReason"));
                        contentDetailData.setMainPic(data.optString("mainPic"));
                        contentDetailData.setAddress(data.optString("address"));
                        contentDetailData.setBusinessHours(data.optString("businessHours"));
                        contentDetailData.setPriceCost(data.optString("priceCost"));
                        contentDetailData.setTransportation(data.optString("transportation"));

                        JSONArray qaList = data.optJSONArray("operationPointQaList");
                        if (qaList != null && qaList.length() > 0) {
                            List<QaData> list = new ArrayList<>();
                            for (int i = 0; i < qaList.length(); i++) {
                                QaData qaData = new QaData();
                                // If any array entry is not an object, optJSONObject returns null
                                // and the call throws. That abandons the whole parse, not just
                                // this entry.
                                qaData.setQuestion(qaList.optJSONObject(i).optString("question"));
                                qaData.setAnswer(qaList.optJSONObject(i).optString("answer"));
                                list.add(qaData);
                            }

                            contentDetailData.setQaDataList(list);
                        }

                        JSONArray positiveList = data.optJSONArray("positivePoints");
                        if (positiveList != null && positiveList.length() > 0) {
                            List<QaData> list = new ArrayList<>();
                            for (int i = 0; i < positiveList.length(); i++) {
                                QaData qaData = new QaData();
                                // Positive and negative points fill titleSummary and content,
                                // while the FAQ entries above fill question and answer.
                                // PosNegAdapter and FaqAdapter read the matching pair.
                                qaData.setTitleSummary(positiveList.optJSONObject(i).optString("titleSummary"));
                                qaData.setContent(positiveList.optJSONObject(i).optString("content"));
                                list.add(qaData);
                            }

                            contentDetailData.setPositiveList(list);
                        }

                        JSONArray negativeList = data.optJSONArray("negativePoints");
                        if (negativeList != null && negativeList.length() > 0) {
                            List<QaData> list = new ArrayList<>();
                            for (int i = 0; i < negativeList.length(); i++) {
                                QaData qaData = new QaData();
                                qaData.setTitleSummary(negativeList.optJSONObject(i).optString("titleSummary"));
                                qaData.setContent(negativeList.optJSONObject(i).optString("content"));
                                list.add(qaData);
                            }

                            contentDetailData.setNegativeList(list);
                        }

                        // Binding happens only after every field and list is set, so loadToolBar
                        // sees a complete object.
                        loadToolBar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String html) {
                    // On failure the reply is only logged. The page keeps its layout defaults, and
                    // the navi row gets no click listener.
                    System.out.println("error : " + html);
                }
            }, "https://rover.hellobike.com/api", jBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
