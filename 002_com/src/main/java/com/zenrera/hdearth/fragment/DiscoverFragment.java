/*
 * Builds a discovery screen with three shortcut buttons and three grids of content loaded from one
 * GET request. onCreateView binds the views and starts GetExploreInfo. That method parses the
 * response into the listGroup, listVideo1 and listVideo2 fields, then calls loadViewData.
 * loadViewData wraps each list in a VideoAdapter whose click handler either opens
 * VideoPlayActivity or sends the user to Membership2Activity, based on
 * GlobalConstants.EXAMINE_STATUS and the VIP flag read through spm. onResume re-binds whichever
 * adapters already exist.
 */
package com.zenrera.hdearth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.CountryActivity;
import com.zenrera.hdearth.activity.GeographyActivity;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.activity.VRScenicActivity;
import com.zenrera.hdearth.activity.VideoPlayActivity;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverFragment extends Fragment {

    /**
     * These stay null until loadViewData builds them from a parsed response, and onResume checks
     * for null to skip grids that were never loaded.
     */
    private VideoAdapter groupAdapter, videoAdapter1, videoAdapter2;

    private RecyclerView recycler_view_group, recycler_view_section1, recycler_view_section2;

    private Button btn_vr_scene, btn_major_countries, btn_standard_map;

    private ConstraintLayout cl_discover;

    private ProgressBar loadingProgress;

    private TextView tv_section1, tv_section2;

    /**
     * Written only by the success callback and read by loadViewData; each fetch replaces it with a
     * fresh list rather than appending.
     */
    private List<GroupData> listGroup;

    private List<VideoData> listVideo1, listVideo2;

    private ImageView iv_major_countries_vip, iv_standard_map_vip;

    /**
     * Created in onCreateView; the click handlers read the VIP flag through it on every tap rather
     * than caching it, so a change in membership is picked up on the next click.
     */
    private SharedPreferencesManager spm;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);

        // Must exist before loadViewData installs click handlers, since every non-EXAMINE_STATUS
        // click calls spm.getUserInfo().
        spm = new SharedPreferencesManager(getContext());

        cl_discover = view.findViewById(R.id.cl_discover);
        cl_discover.setBackground(ToolUtils.getGradientDrawable(getContext()));

        loadingProgress = view.findViewById(R.id.loading_progress);

        btn_vr_scene = view.findViewById(R.id.btn_vr_scene);
        btn_vr_scene.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VRScenicActivity.class);
                startActivity(intent);
            }
        });
        iv_major_countries_vip = view.findViewById(R.id.iv_major_countries_vip);
        iv_standard_map_vip = view.findViewById(R.id.iv_standard_map_vip);

        btn_major_countries = view.findViewById(R.id.btn_major_countries);
        btn_major_countries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CountryActivity.class);
                startActivity(intent);
            }
        });

        btn_standard_map = view.findViewById(R.id.btn_standard_map);
        btn_standard_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), GeographyActivity.class);
                startActivity(intent);
            }
        });

        tv_section1 = view.findViewById(R.id.tv_section1);
        tv_section2 = view.findViewById(R.id.tv_section2);

        recycler_view_group = view.findViewById(R.id.recycler_view_group);
        // Column counts differ per grid: the group grid and section 1 use two columns and section
        // 2 uses three, so for example seven section 2 items lay out as rows of 3, 3 and 1.
        recycler_view_group.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recycler_view_section1 = view.findViewById(R.id.recycler_view_section1);
        recycler_view_section1.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recycler_view_section2 = view.findViewById(R.id.recycler_view_section2);
        recycler_view_section2.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // The request is issued on each view creation, so a recreated view fetches again. Either
        // the success path or the failure path hides the progress bar.
        GetExploreInfo();

        return view;
    }

    private void GetExploreInfo() {
        String url = "/vrInfo/getExploreInfo";
        String method = "GET";

        // No query parameters are sent; the map is empty and both null arguments are passed
        // through to ApiManager unchanged.
        Map<String, Object> params = new HashMap<>();

        ApiManager.makeApiCall(null, url, method, params, null, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseData) {
                try {
                    // The lists are replaced before parsing. Any missing key makes getString
                    // throw, so the rest of the response is dropped, loadViewData is never reached
                    // and the progress bar is hidden with the grids left empty.
                    listGroup = new ArrayList<>();
                    listVideo1 = new ArrayList<>();
                    listVideo2 = new ArrayList<>();

                    // Expected shape is an object whose "data" holds the arrays "group",
                    // "recommendOne" and "recommendTwo"; if any of these is missing, the get call
                    // throws into the catch below.
                    JSONObject json = new JSONObject(responseData);
                    JSONObject data = json.getJSONObject("data");

                    JSONArray groupArray = data.getJSONArray("group");
                    for (int i = 0; i < groupArray.length(); i++) {
                        JSONObject item = groupArray.getJSONObject(i);

                        GroupData groupData = new GroupData();
                        // Every field is read with getString, which turns a numeric JSON value
                        // into text, so an id of 12 is stored as "12".
                        groupData.setGroupId(item.getString("id"));
                        groupData.setGroupName(item.getString("groupName"));
                        groupData.setGroupImg(item.getString("groupImg"));
                        groupData.setIsRecommed(item.getString("isRecommed"));

                        listGroup.add(groupData);
                    }

                    // Both recommendation arrays are parsed field for field the same way, with
                    // keys spelled exactly as the response sends them, such as "recommengTitle".
                    JSONArray recommendOneArray = data.getJSONArray("recommendOne");
                    for (int i = 0; i < recommendOneArray.length(); i++) {
                        JSONObject item = recommendOneArray.getJSONObject(i);

                        VideoData videoData = new VideoData();
                        videoData.setVideoId(item.getString("id"));
                        videoData.setGroupTitle(item.getString("groupTitle"));
                        videoData.setGroupImg(item.getString("groupImg"));
                        videoData.setDescription(item.getString("description"));
                        videoData.setRecommendCategory(item.getString("recommendCategory"));
                        videoData.setRecommendImg(item.getString("recommendImg"));
                        videoData.setRecommengTitle(item.getString("recommengTitle"));
                        videoData.setUrl(item.getString("url"));
                        videoData.setSecond(item.getString("second"));
                        videoData.setCreator(item.getString("creator"));

                        listVideo1.add(videoData);
                    }

                    JSONArray recommendTwoArray = data.getJSONArray("recommendTwo");
                    for (int i = 0; i < recommendTwoArray.length(); i++) {
                        JSONObject item = recommendTwoArray.getJSONObject(i);

                        VideoData videoData = new VideoData();
                        videoData.setVideoId(item.getString("id"));
                        videoData.setGroupTitle(item.getString("groupTitle"));
                        videoData.setGroupImg(item.getString("groupImg"));
                        videoData.setDescription(item.getString("description"));
                        videoData.setRecommendCategory(item.getString("recommendCategory"));
                        videoData.setRecommendImg(item.getString("recommendImg"));
                        videoData.setRecommengTitle(item.getString("recommengTitle"));
                        videoData.setUrl(item.getString("url"));
                        videoData.setSecond(item.getString("second"));
                        videoData.setCreator(item.getString("creator"));

                        listVideo2.add(videoData);
                    }

                    // Reached only when all three arrays parsed without an exception, so the grids
                    // are never filled from partial data.
                    loadViewData();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors end here: the stack trace is printed and only the spinner is
                    // hidden.
                    loadingProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                // Failures are logged. The progress bar is hidden and no section is
                // filled.
                Log.e("API", "Error: " + e.getMessage());
                loadingProgress.setVisibility(View.GONE);
            }
        });
    }

    private void loadViewData() {
        // listGroup is non-null after any successful parse, so an empty "group" array still
        // installs an adapter with zero rows.
        if (listGroup != null) {
            List<VideoData> list = new ArrayList<>();

            for (int i = 0; i < listGroup.size(); i++) {
                GroupData g = listGroup.get(i);

                // Group rows reuse VideoAdapter by copying the group name into the title, the
                // image into recommendImg and the group id into videoId; the other VideoData
                // fields stay unset.
                VideoData videoData = new VideoData();
                videoData.setRecommengTitle(g.getGroupName());
                videoData.setRecommendImg(g.getGroupImg());
                videoData.setVideoId(g.getGroupId());

                list.add(videoData);
            }

            groupAdapter = new VideoAdapter(getContext(), list);
            groupAdapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(VideoData item) {
                    // When EXAMINE_STATUS is true the VIP lookup is skipped entirely and every
                    // click goes straight to playback.
                    if (!GlobalConstants.EXAMINE_STATUS) {
                        boolean isVip = spm.getUserInfo().isVip();
                        if (!isVip) {
                            Intent intent1 = new Intent(getContext(), Membership2Activity.class);
                            intent1.putExtra("type", "vip");
                            startActivity(intent1);
                        } else {
                            Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                            // Group clicks send groupId and groupName, while section clicks send
                            // videoId, section, videoName and videoUrl, so VideoPlayActivity
                            // receives one of two different extra sets.
                            intent.putExtra("groupId", item.getVideoId());
                            intent.putExtra("groupName", item.getRecommengTitle());
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                        intent.putExtra("groupId", item.getVideoId());
                        intent.putExtra("groupName", item.getRecommengTitle());
                        startActivity(intent);
                    }
                }
            });

            recycler_view_group.setAdapter(groupAdapter);
        }

        // An empty or missing section leaves its header text and grid as the layout defines them.
        if (listVideo1 != null && !listVideo1.isEmpty()) {
            // The header shows only the first item's category; categories on later items are
            // ignored.
            tv_section1.setText(listVideo1.get(0).getRecommendCategory());
            // Non-VIP users may still play the first video of this section
            String videoId = listVideo1.get(0).getVideoId();

            // The first item's id is captured once when the adapter is built and is compared
            // against each clicked item.
            videoAdapter1 = new VideoAdapter(getContext(), listVideo1);
            videoAdapter1.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(VideoData item) {
                    if (!GlobalConstants.EXAMINE_STATUS) {
                        boolean isVip = spm.getUserInfo().isVip();
                        if (!isVip) {
                            // Example: if the first item's id is "101", a non-VIP tap on item
                            // "101" plays it, while a tap on item "205" opens Membership2Activity
                            // with type "vip".
                            if (videoId.equals(item.getVideoId())) {
                                Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                                intent.putExtra("videoId", item.getVideoId());
                                // The section name is read back from the header at click time,
                                // which holds the category set above.
                                intent.putExtra("section", tv_section1.getText().toString());
                                intent.putExtra("videoName", item.getDescription());
                                intent.putExtra("videoUrl", item.getUrl());
                                startActivity(intent);
                            } else {
                                Intent intent1 = new Intent(getContext(), Membership2Activity.class);
                                intent1.putExtra("type", "vip");
                                startActivity(intent1);
                            }
                        } else {
                            Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                            intent.putExtra("videoId", item.getVideoId());
                            intent.putExtra("section", tv_section1.getText().toString());
                            intent.putExtra("videoName", item.getDescription());
                            intent.putExtra("videoUrl", item.getUrl());
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                        intent.putExtra("videoId", item.getVideoId());
                        intent.putExtra("section", tv_section1.getText().toString());
                        intent.putExtra("videoName", item.getDescription());
                        intent.putExtra("videoUrl", item.getUrl());
                        startActivity(intent);
                    }
                }
            });

            recycler_view_section1.setAdapter(videoAdapter1);
        }

        if (listVideo2 != null && !listVideo2.isEmpty()) {
            // As in section 1, the header comes from the first item's recommendCategory.
            tv_section2.setText(listVideo2.get(0).getRecommendCategory());

            videoAdapter2 = new VideoAdapter(getContext(), listVideo2);
            videoAdapter2.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(VideoData item) {
                    if (!GlobalConstants.EXAMINE_STATUS) {
                        boolean isVip = spm.getUserInfo().isVip();
                        // Section 2 has no free item, so every non-VIP tap here goes to the
                        // membership screen.
                        if (!isVip) {
                            Intent intent1 = new Intent(getContext(), Membership2Activity.class);
                            intent1.putExtra("type", "vip");
                            startActivity(intent1);
                        } else {
                            Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                            intent.putExtra("videoId", item.getVideoId());
                            intent.putExtra("section", tv_section2.getText().toString());
                            intent.putExtra("videoName", item.getDescription());
                            intent.putExtra("videoUrl", item.getUrl());
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                        intent.putExtra("videoId", item.getVideoId());
                        intent.putExtra("section", tv_section2.getText().toString());
                        intent.putExtra("videoName", item.getDescription());
                        intent.putExtra("videoUrl", item.getUrl());
                        startActivity(intent);
                    }
                }
            });

            recycler_view_section2.setAdapter(videoAdapter2);
        }

        // The spinner is hidden only after all three grids have been handled, including when both
        // sections were empty.
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this screen, for example from the membership or playback activity, re-binds
        // every row of each grid that has an adapter; grids whose adapter is still null are
        // skipped.
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
        if (videoAdapter1 != null) {
            videoAdapter1.notifyDataSetChanged();
        }
        if (videoAdapter2 != null) {
            videoAdapter2.notifyDataSetChanged();
        }
    }

}
