/*
 * Builds a discovery screen with three navigation buttons and three grids filled from one GET
 * request. onCreate wires the buttons and grid layouts, then fires the request. onSuccess parses
 * the reply's data object into one group list and two video lists held in fields. loadViewData
 * turns those lists into three VideoAdapters, whose click handlers choose between opening
 * VideoPlayActivity and sending the user to Membership2Activity. That gate is skipped whenever
 * GlobalConstants.EXAMINE_STATUS is true; otherwise it reads the stored user's VIP flag at click
 * time, and onResume refreshes whichever adapters already exist.
 */
package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.VideoAdapter;
import com.zenrera.hdearth.entity.GroupData;
import com.zenrera.hdearth.entity.VideoData;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverActivity extends BaseActivity{
    private TextView tv_section1, tv_section2, tv_title;
    private Button btn_vr_scene, btn_major_countries, btn_standard_map;
    private ImageView iv_major_countries_vip, iv_standard_map_vip;
    private RecyclerView recycler_view_group, recycler_view_section1, recycler_view_section2;
    private ConstraintLayout cl_discover;
    private ProgressBar loadingProgress;

    /**
     * Queried inside every item click rather than at load time, so the VIP flag used is the stored
     * user info at the moment of the tap.
     */
    private SharedPreferencesManager spm;
    /**
     * The three lists are filled only by onSuccess and read only by loadViewData; each successful
     * response replaces them with new lists.
     */
    private List<GroupData> listGroup;
    private List<VideoData> listVideo1;
    private List<VideoData> listVideo2;
    /**
     * These stay null until loadViewData builds them, which lets onResume skip grids that were
     * never created.
     */
    private VideoAdapter groupAdapter, videoAdapter1, videoAdapter2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);

        spm = new SharedPreferencesManager(this);

        cl_discover = findViewById(R.id.cl_discover);
        cl_discover.setBackground(ToolUtils.getGradientDrawable(this));

        loadingProgress = findViewById(R.id.loading_progress);

        btn_vr_scene = findViewById(R.id.btn_vr_scene);
        btn_vr_scene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoverActivity.this, VRScenicActivity.class);
                startActivity(intent);
            }
        });

        iv_major_countries_vip = findViewById(R.id.iv_major_countries_vip);
        iv_standard_map_vip = findViewById(R.id.iv_standard_map_vip);
        btn_major_countries = findViewById(R.id.btn_major_countries);
        btn_major_countries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoverActivity.this, CountryActivity.class);
                startActivity(intent);
            }
        });
        btn_standard_map = findViewById(R.id.btn_standard_map);
        btn_standard_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiscoverActivity.this, GeographyActivity.class);
                startActivity(intent);
            }
        });

        tv_section1 = findViewById(R.id.tv_section1);
        tv_section2 = findViewById(R.id.tv_section2);

        tv_title = findViewById(R.id.tv_title);
        // Tapping the title closes this screen and returns to the one below it in the back stack.
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recycler_view_group = findViewById(R.id.recycler_view_group);
        // The group grid and the first recommendation grid use two columns and the second
        // recommendation grid uses three. The layout managers are set before the request so that
        // adapters attached later in loadViewData can lay out at once.
        GridLayoutManager gridLayoutManager_group = new GridLayoutManager(this, 2);
        recycler_view_group.setLayoutManager(gridLayoutManager_group);

        recycler_view_section1 = findViewById(R.id.recycler_view_section1);
        GridLayoutManager gridLayoutManager_section1 = new GridLayoutManager(this, 2);
        recycler_view_section1.setLayoutManager(gridLayoutManager_section1);

        recycler_view_section2 = findViewById(R.id.recycler_view_section2);
        GridLayoutManager gridLayoutManager_section2 = new GridLayoutManager(this, 3);
        recycler_view_section2.setLayoutManager(gridLayoutManager_section2);

        // get data from server
        GetExploreInfo();
    }

    /**
     * Passes null in the token position and an empty query map. The reply must be an object whose
     * data member holds the arrays group, recommendOne and recommendTwo. getJSONObject,
     * getJSONArray and getString throw JSONException when a key is missing, so one absent field
     * anywhere sends the whole parse into the catch below.
     */
    private void GetExploreInfo(){
        String apiPath = "/vrInfo/getExploreInfo";
        String apiMethod = "GET";
        ApiManager.makeApiCall(null, apiPath, apiMethod, new HashMap<>(), null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Fresh lists are created before parsing, so loadViewData never sees a null
                    // field. If parsing throws midway, the lists keep only the entries added so
                    // far and are not shown by this call.
                    listGroup = new ArrayList<>();
                    listVideo1 = new ArrayList<>();
                    listVideo2 = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                    JSONArray groupArray = jsonObject2.getJSONArray("group");
                    for (int i = 0; i < groupArray.length(); i++) {
                        JSONObject groupObject = groupArray.getJSONObject(i);
                        GroupData data_group = new GroupData();
                        // Each group entry needs all four string keys; for example, an entry
                        // lacking isRecommed throws here and no grid is filled.
                        data_group.setGroupId(groupObject.getString("id"));
                        data_group.setGroupName(groupObject.getString("groupName"));
                        data_group.setGroupImg(groupObject.getString("groupImg"));
                        data_group.setIsRecommed(groupObject.getString("isRecommed"));
                        listGroup.add(data_group);
                    }
                    JSONArray recommendOneArray = jsonObject2.getJSONArray("recommendOne");
                    for (int i = 0; i < recommendOneArray.length(); i++) {
                        JSONObject videoObject = recommendOneArray.getJSONObject(i);
                        // Ten string keys are required per video, including recommengTitle as
                        // spelled here. The recommendTwo loop repeats this exact mapping, so a key
                        // change must be made in both loops.
                        VideoData data_video = new VideoData();
                        data_video.setVideoId(videoObject.getString("id"));
                        data_video.setGroupTitle(videoObject.getString("groupTitle"));
                        data_video.setGroupImg(videoObject.getString("groupImg"));
                        data_video.setDescription(videoObject.getString("description"));
                        data_video.setRecommendCategory(videoObject.getString("recommendCategory"));
                        data_video.setRecommendImg(videoObject.getString("recommendImg"));
                        data_video.setRecommengTitle(videoObject.getString("recommengTitle"));
                        data_video.setUrl(videoObject.getString("url"));
                        data_video.setSecond(videoObject.getString("second"));
                        data_video.setCreator(videoObject.getString("creator"));
                        listVideo1.add(data_video);
                    }
                    JSONArray recommendTwoArray = jsonObject2.getJSONArray("recommendTwo");
                    for (int i = 0; i < recommendTwoArray.length(); i++) {
                        JSONObject videoObject = recommendTwoArray.getJSONObject(i);
                        VideoData data_video = new VideoData();
                        data_video.setVideoId(videoObject.getString("id"));
                        data_video.setGroupTitle(videoObject.getString("groupTitle"));
                        data_video.setGroupImg(videoObject.getString("groupImg"));
                        data_video.setDescription(videoObject.getString("description"));
                        data_video.setRecommendCategory(videoObject.getString("recommendCategory"));
                        data_video.setRecommendImg(videoObject.getString("recommendImg"));
                        data_video.setRecommengTitle(videoObject.getString("recommengTitle"));
                        data_video.setUrl(videoObject.getString("url"));
                        data_video.setSecond(videoObject.getString("second"));
                        data_video.setCreator(videoObject.getString("creator"));
                        listVideo2.add(data_video);
                    }

                    // Reached only after all three arrays parse. If the call fails or throws, the
                    // progress bar is hidden and no adapters exist.
                    loadViewData();

                } catch (Exception e) {
                    e.printStackTrace();
                    // Also runs when loadViewData throws, since it is called inside this try; any
                    // grid attached before the exception stays on screen.
                    loadingProgress.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(Throwable throwable) {
                // Failures are logged and the loading indicator hidden; nothing retries.
                Log.e("API", "Error: " + throwable.getMessage());
                loadingProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called only from onSuccess after all three lists are created, so every null guard passes
     * there. Hiding the progress bar at the end happens only when every step before it completes
     * without throwing.
     */
    private void loadViewData(){
        if(listGroup != null){
            // Groups are shown through the same VideoAdapter as videos, so each GroupData is
            // copied into a VideoData. The group name goes into the recommengTitle slot, the image
            // into recommendImg and the id into videoId. The click handler below reads these back
            // from the same slots as the groupId and groupName extras.
            List<VideoData> listGroupData = new ArrayList<VideoData>();
            for (int i = 0; i < listGroup.size(); i++) {
                GroupData data = listGroup.get(i);
                VideoData vd = new VideoData();
                vd.setRecommengTitle(data.getGroupName());
                vd.setRecommendImg(data.getGroupImg());
                vd.setVideoId(data.getGroupId());
                listGroupData.add(vd);
            }
            groupAdapter = new VideoAdapter( this, listGroupData );
            groupAdapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(VideoData data) {
                    // While EXAMINE_STATUS is true, every group opens the player with no VIP
                    // check. Otherwise a non-VIP user is sent to Membership2Activity with type vip
                    // instead.
                    if(GlobalConstants.EXAMINE_STATUS){
                        Intent intent = new Intent(DiscoverActivity.this, VideoPlayActivity.class);
                        intent.putExtra("groupId", data.getVideoId());
                        intent.putExtra("groupName", data.getRecommengTitle());
                        startActivity(intent);
                    }else {
                        boolean isVip = spm.getUserInfo().isVip();
                        if(isVip){
                            Intent intent = new Intent(DiscoverActivity.this, VideoPlayActivity.class);
                            intent.putExtra("groupId", data.getVideoId());
                            intent.putExtra("groupName", data.getRecommengTitle());
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(DiscoverActivity.this,Membership2Activity.class);
                            intent.putExtra("type", "vip");
                            startActivity(intent);
                        }
                    }
                }
            });
            recycler_view_group.setAdapter(groupAdapter);
        }
        if(listVideo1 != null){
            // The heading comes from the first entry's recommendCategory, so get(0) needs at least
            // one entry. An empty recommendOne array throws here, and the catch in onSuccess
            // handles it, leaving the group grid attached and this grid empty.
            tv_section1.setText(listVideo1.get(0).getRecommendCategory());
            // The first entry's id is captured once as the free item: for a non-VIP user, only a
            // tile with that id plays. For example, with ids 7 and 9, tapping 7 opens the player
            // and tapping 9 opens the membership screen.
            String videoId = listVideo1.get(0).getVideoId();
            videoAdapter1 = new VideoAdapter( this, listVideo1 );
            videoAdapter1.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(VideoData data) {
                    if(GlobalConstants.EXAMINE_STATUS){
                        Intent intent = new Intent(DiscoverActivity.this, VideoPlayActivity.class);
                        intent.putExtra("videoId", data.getVideoId());
                        // The section extra is read from the heading's text at click time, which
                        // here is the first entry's category.
                        intent.putExtra("section", tv_section1.getText().toString());
                        intent.putExtra("videoName", data.getDescription());
                        intent.putExtra("videoUrl", data.getUrl());
                        startActivity(intent);
                    }else {
                        boolean isVip = spm.getUserInfo().isVip();
                        if(isVip){
                            Intent intent = new Intent(DiscoverActivity.this, VideoPlayActivity.class);
                            intent.putExtra("videoId", data.getVideoId());
                            intent.putExtra("section", tv_section1.getText().toString());
                            intent.putExtra("videoName", data.getDescription());
                            intent.putExtra("videoUrl", data.getUrl());
                            startActivity(intent);
                        }else {
                            // equals compares the ids by value, so any later entry that repeats
                            // the first id also plays for free.
                            if (videoId.equals(data.getVideoId())) {
                                Intent intent = new Intent(DiscoverActivity.this, VideoPlayActivity.class);
                                intent.putExtra("videoId", data.getVideoId());
                                intent.putExtra("section", tv_section1.getText().toString());
                                intent.putExtra("videoName", data.getDescription());
                                intent.putExtra("videoUrl", data.getUrl());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(DiscoverActivity.this, Membership2Activity.class);
                                intent.putExtra("type", "vip");
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
            recycler_view_section1.setAdapter(videoAdapter1);
        }
        if(listVideo2 != null){
            // The heading follows the same first-entry rule as section one. An empty recommendTwo
            // array throws here, after the first two grids are attached.
            tv_section2.setText(listVideo2.get(0).getRecommendCategory());
            videoAdapter2 = new VideoAdapter( this, listVideo2 );
            videoAdapter2.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(VideoData data) {

                    if(GlobalConstants.EXAMINE_STATUS){
                        Intent intent = new Intent(DiscoverActivity.this, VideoPlayActivity.class);
                        intent.putExtra("videoId", data.getVideoId());
                        intent.putExtra("section", tv_section2.getText().toString());
                        intent.putExtra("videoName", data.getDescription());
                        intent.putExtra("videoUrl", data.getUrl());
                        startActivity(intent);
                    }else {
                        // Unlike section one, this grid has no free item: without EXAMINE_STATUS,
                        // every tile needs VIP.
                        boolean isVip = spm.getUserInfo().isVip();
                        if(isVip){
                            Intent intent = new Intent(DiscoverActivity.this, VideoPlayActivity.class);
                            intent.putExtra("videoId", data.getVideoId());
                            intent.putExtra("section", tv_section2.getText().toString());
                            intent.putExtra("videoName", data.getDescription());
                            intent.putExtra("videoUrl", data.getUrl());
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(DiscoverActivity.this,Membership2Activity.class);
                            intent.putExtra("type", "vip");
                            startActivity(intent);
                        }
                    }
                }
            });
            recycler_view_section2.setAdapter(videoAdapter2);
        }
        // loading finished
        loadingProgress.setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        if(groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
        if(videoAdapter1 != null) {
            videoAdapter1.notifyDataSetChanged();
        }
        if(videoAdapter2 != null) {
            videoAdapter2.notifyDataSetChanged();
        }
    }

}
