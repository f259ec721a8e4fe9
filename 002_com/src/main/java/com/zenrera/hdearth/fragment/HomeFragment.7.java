package com.zenrera.hdearth.fragment;

import android.hardware.SensorEventListener;
import android.location.LocationListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.CityHistoryAdapter;
import com.zenrera.hdearth.entity.CityData;
import com.zenrera.hdearth.utils.CesiumJavaScriptInterface;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.PermissionExplanationDialogFragment;
import java.util.ArrayList;
import java.util.List;

/**
 * Home screen fragment that holds the city picker grid and the page-view toggles. It also receives
 * billboard clicks, permission-dialog results, location fixes and sensor events.
 */
public class HomeFragment extends Fragment implements CesiumJavaScriptInterface.OnBillboardClickListener, PermissionExplanationDialogFragment.PermissionExplanationListener, LocationListener, SensorEventListener{
    private ImageView iv_up_down, iv_back;
    /**
     * Several of these names start with ll_ but ll_back and the fields on the next line are
     * RelativeLayouts. Go by the declared type, not the prefix.
     */
    private LinearLayout ll_panor, et_search, ll_city, ll_cross_center, ll_capture_time, ll_top_choose, ll_leftbottom_choose, ll_prompt, ll_choose, ll_topay, ll_history, ll_panor_center, ll_up_down;
    private RelativeLayout rl_lefttop_choose, rl_threed, ll_back, rl_vr_button;
    private String city, province;
    private double latitude_wgs, longitude_wgs;
    private boolean isShowCity, isShowDefault, isCanClick, isShowImageLayer;
    private RecyclerView recyclerView_city;
    /**
     * Starts at 15, so until something lowers it, loadCityData takes the zoom-8-or-above branches.
     */
    private long mapZoom = 15;
    /**
     * Filled lazily by loadCityData or loadCityData2, whichever runs first, and reused on every
     * later call. Entry order matters because the first name match wins.
     */
    private List<CityData> cityDataList = new ArrayList<>();
    private CityHistoryAdapter cityHistoryAdapter;
    /**
     * -1 means no item is selected. A grid click resets it to this value.
     */
    private int selectedItem = -1;
    /**
     * Matches the current city or province against the list and loads that entry's series. If
     * nothing matches, the outcome depends on mapZoom: below 8 it goes to location updates or a
     * fixed default, otherwise it shows a tip and opens the city panel.
     */
    private void loadCityData() {
        // The fragment must be attached, because getActivity() is dereferenced directly. All view
        // changes below go through the UI thread. If this is called from it already, the Runnable
        // runs at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("loadCityData");
                // The list is seeded only when empty, so repeated calls never append a second
                // copy. The seed holds 35 entries.
                if(cityDataList.size() == 0){
                    CityData cityData = new CityData();
                    cityData.setName("北京");
                    cityData.setEname("beijing");
                    cityDataList.add(cityData);
                    CityData cityData1 = new CityData();
                    cityData1.setName("上海");
                    cityData1.setEname("shanghai");
                    cityDataList.add(cityData1);
                    CityData cityData2 = new CityData();
                    cityData2.setName("天津");
                    cityData2.setEname("tianjin");
                    cityDataList.add(cityData2);
                    CityData cityData3 = new CityData();
                    cityData3.setName("重庆");
                    cityData3.setEname("chongqing");
                    cityDataList.add(cityData3);
                    CityData cityData4 = new CityData();
                    cityData4.setName("石家庄");
                    cityData4.setEname("shijiazhuang");
                    cityDataList.add(cityData4);
                    CityData cityData5 = new CityData();
                    cityData5.setName("太原");
                    cityData5.setEname("taiyuan");
                    cityDataList.add(cityData5);
                    CityData cityData6 = new CityData();
                    cityData6.setName("沈阳");
                    cityData6.setEname("shenyang");
                    cityDataList.add(cityData6);
                    CityData cityData7 = new CityData();
                    cityData7.setName("长春");
                    cityData7.setEname("changchun");
                    cityDataList.add(cityData7);
                    CityData cityData8 = new CityData();
                    cityData8.setName("哈尔滨");
                    cityData8.setEname("haerbin");
                    cityDataList.add(cityData8);
                    CityData cityData9 = new CityData();
                    cityData9.setName("南京");
                    cityData9.setEname("nanjing");
                    cityDataList.add(cityData9);
                    CityData cityData10 = new CityData();
                    cityData10.setName("杭州");
                    cityData10.setEname("hangzhou");
                    cityDataList.add(cityData10);
                    CityData cityData11 = new CityData();
                    cityData11.setName("合肥");
                    cityData11.setEname("hefei");
                    cityDataList.add(cityData11);
                    CityData cityData12 = new CityData();
                    cityData12.setName("福州");
                    cityData12.setEname("fuzhou");
                    cityDataList.add(cityData12);
                    CityData cityData13 = new CityData();
                    cityData13.setName("南昌");
                    cityData13.setEname("nanchang");
                    cityDataList.add(cityData13);
                    CityData cityData14 = new CityData();
                    cityData14.setName("济南");
                    cityData14.setEname("jinan");
                    cityDataList.add(cityData14);
                    CityData cityData15 = new CityData();
                    cityData15.setName("郑州");
                    cityData15.setEname("zhengzhou");
                    cityDataList.add(cityData15);
                    CityData cityData16 = new CityData();
                    cityData16.setName("杭州");
                    cityData16.setEname("hangzhou");
                    cityDataList.add(cityData16);
                    CityData cityData17 = new CityData();
                    cityData17.setName("武汉");
                    cityData17.setEname("wuhan");
                    cityDataList.add(cityData17);
                    CityData cityData18 = new CityData();
                    cityData18.setName("长沙");
                    cityData18.setEname("changsha");
                    cityDataList.add(cityData18);
                    CityData cityData19 = new CityData();
                    cityData19.setName("广州");
                    cityData19.setEname("guangzhou");
                    cityDataList.add(cityData19);
                    CityData cityData20 = new CityData();
                    cityData20.setName("海口");
                    cityData20.setEname("haikou");
                    cityDataList.add(cityData20);
                    CityData cityData21 = new CityData();
                    cityData21.setName("成都");
                    cityData21.setEname("chengdu");
                    cityDataList.add(cityData21);
                    CityData cityData22 = new CityData();
                    cityData22.setName("贵阳");
                    cityData22.setEname("guiyang");
                    cityDataList.add(cityData22);
                    CityData cityData23 = new CityData();
                    cityData23.setName("昆明");
                    cityData23.setEname("kunming");
                    cityDataList.add(cityData23);
                    CityData cityData24 = new CityData();
                    cityData24.setName("西安");
                    cityData24.setEname("xian");
                    cityDataList.add(cityData24);
                    CityData cityData25 = new CityData();
                    cityData25.setName("兰州");
                    cityData25.setEname("lanzhou");
                    cityDataList.add(cityData25);
                    CityData cityData26 = new CityData();
                    cityData26.setName("西宁");
                    cityData26.setEname("xining");
                    cityDataList.add(cityData26);
                    CityData cityData27 = new CityData();
                    cityData27.setName("台北");
                    cityData27.setEname("taibei");
                    cityDataList.add(cityData27);
                    CityData cityData28 = new CityData();
                    cityData28.setName("呼和浩特");
                    cityData28.setEname("huhehaote");
                    cityDataList.add(cityData28);
                    CityData cityData29 = new CityData();
                    cityData29.setName("南宁");
                    cityData29.setEname("nanning");
                    cityDataList.add(cityData29);
                    CityData cityData30 = new CityData();
                    cityData30.setName("拉萨");
                    cityData30.setEname("lasa");
                    cityDataList.add(cityData30);
                    CityData cityData31 = new CityData();
                    cityData31.setName("银川");
                    cityData31.setEname("yinchuan");
                    cityDataList.add(cityData31);
                    CityData cityData32 = new CityData();
                    cityData32.setName("乌鲁木齐");
                    cityData32.setEname("wulumuqi");
                    cityDataList.add(cityData32);
                    CityData cityData33 = new CityData();
                    cityData33.setName("香港");
                    cityData33.setEname("xianggang");
                    cityDataList.add(cityData33);
                    CityData cityData34 = new CityData();
                    cityData34.setName("澳门");
                    cityData34.setEname("aomen");
                    cityDataList.add(cityData34);
                }
                // The adapter and its click listener are created only once per fragment instance.
                // Later calls skip this block and keep showing the same list.
                if (cityHistoryAdapter == null) {
                    // Four columns: the 35 seeded entries fill 8 full rows plus a last row of 3,
                    // so 9 rows.
                    recyclerView_city.setLayoutManager(new GridLayoutManager(getContext(), 4));
                    cityHistoryAdapter = new CityHistoryAdapter(getContext(), cityDataList);
                    recyclerView_city.setAdapter(cityHistoryAdapter);
                    // 设置点击事件监听器
                    cityHistoryAdapter.setOnItemClickListener(new CityHistoryAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(CityData data) {
                            // This toggles the panel instead of closing it, so the result depends
                            // on isShowCity at click time. The grid is normally clicked while the
                            // panel is open, and then the click closes it.
                            isShowCity = !isShowCity;
                            if(isShowCity){
                                iv_up_down.setImageResource(R.drawable.ic_down);
                                ll_city.setVisibility(View.VISIBLE);
                            }else{
                                iv_up_down.setImageResource(R.drawable.ic_up);
                                ll_city.setVisibility(View.GONE);
                            }
                            // Any previous selection is cleared and stopAutoClick runs before the
                            // new request, so the chosen city's load is issued last.
                            selectedItem = -1;
                            stopAutoClick();
                            // A city picked by hand always uses 0 as the second argument, whatever
                            // mapZoom is.
                            getTimeSeriesData(data.getEname(), 0);
                        }
                    });
                }
                
                // Both names must be non-null and non-empty. If either is missing, matching is
                // skipped entirely and control falls through to the zoom-based fallback below.
                if(city != null && !city.isEmpty() && province != null && !province.isEmpty()) {
                    for(CityData cityData : cityDataList) {
                        // This is a substring test on either name. For example, a city of "北京市"
                        // contains "北京" and matches the first entry. The loop stops at the first
                        // hit, so earlier entries take precedence.
                        if(city.contains(cityData.getName()) || province.contains(cityData.getName())){
                            // The second argument is 0 below zoom 8 and 1 at zoom 8 or above. The
                            // fallback paths further down use the same threshold.
                            if(mapZoom < 8) {
                                getTimeSeriesData(cityData.getEname(), 0);
                            } else {
                                getTimeSeriesData(cityData.getEname(), 1);
                            }
                            // Returning here skips both the location fallback and the no-imagery
                            // tip.
                            return;
                        }
                    }
                }

                // No city matched. At low zoom this tries the device location; at higher zoom it
                // only tells the user.
                if(mapZoom < 8){
                    // This is set before the permission check, so it holds on both the location
                    // path and the default path.
                    isShowImageLayer = true;
                    //检查定位权限
                    if (checkLocationPermission()) {
                        startLocationUpdates();
                    } else {
                        // Marks that the fixed default was used. The tip branches in both loaders
                        // check this flag and stay silent once it is true.
                        isShowDefault = true;
                        // Fixed WGS coordinates that go together with the "beijing" request on the
                        // next lines. They overwrite any previous position.
                        longitude_wgs = 116.39082531964289;
                        latitude_wgs = 39.91419683726704;
                        getTimeSeriesData("beijing",0);
                    }
                } else {
                    // The tip and the auto-opened panel appear only while no default has been
                    // shown. After the low-zoom, no-permission path has run once, an unmatched
                    // city at higher zoom shows nothing.
                    if(!isShowDefault) {
                        ToolUtils.showTipInCenter(getContext(),"当前城市没有历史影像，您可以在热门城市中选择前往查看！");
                        // This sets the panel state directly instead of toggling it. isShowCity,
                        // the arrow icon and the panel visibility must stay in step, because the
                        // other handlers toggle from isShowCity.
                        isShowCity = true;
                        iv_up_down.setImageResource(R.drawable.ic_down);
                        ll_city.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Same seeding, adapter setup and matching as loadCityData, but with no zoom-below-8 location
     * or default path. An unmatched city goes straight to the tip, unless the default has already
     * been shown.
     */
    private void loadCityData2() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("loadCityData2");
                // The seed data must stay in step with loadCityData. Whichever loader runs first
                // fills the shared list, and the other one reuses it as is.
                if(cityDataList.size() == 0){
                    CityData cityData = new CityData();
                    cityData.setName("北京");
                    cityData.setEname("beijing");
                    cityDataList.add(cityData);
                    CityData cityData1 = new CityData();
                    cityData1.setName("上海");
                    cityData1.setEname("shanghai");
                    cityDataList.add(cityData1);
                    CityData cityData2 = new CityData();
                    cityData2.setName("天津");
                    cityData2.setEname("tianjin");
                    cityDataList.add(cityData2);
                    CityData cityData3 = new CityData();
                    cityData3.setName("重庆");
                    cityData3.setEname("chongqing");
                    cityDataList.add(cityData3);
                    CityData cityData4 = new CityData();
                    cityData4.setName("石家庄");
                    cityData4.setEname("shijiazhuang");
                    cityDataList.add(cityData4);
                    CityData cityData5 = new CityData();
                    cityData5.setName("太原");
                    cityData5.setEname("taiyuan");
                    cityDataList.add(cityData5);
                    CityData cityData6 = new CityData();
                    cityData6.setName("沈阳");
                    cityData6.setEname("shenyang");
                    cityDataList.add(cityData6);
                    CityData cityData7 = new CityData();
                    cityData7.setName("长春");
                    cityData7.setEname("changchun");
                    cityDataList.add(cityData7);
                    CityData cityData8 = new CityData();
                    cityData8.setName("哈尔滨");
                    cityData8.setEname("haerbin");
                    cityDataList.add(cityData8);
                    CityData cityData9 = new CityData();
                    cityData9.setName("南京");
                    cityData9.setEname("nanjing");
                    cityDataList.add(cityData9);
                    CityData cityData10 = new CityData();
                    cityData10.setName("杭州");
                    cityData10.setEname("hangzhou");
                    cityDataList.add(cityData10);
                    CityData cityData11 = new CityData();
                    cityData11.setName("合肥");
                    cityData11.setEname("hefei");
                    cityDataList.add(cityData11);
                    CityData cityData12 = new CityData();
                    cityData12.setName("福州");
                    cityData12.setEname("fuzhou");
                    cityDataList.add(cityData12);
                    CityData cityData13 = new CityData();
                    cityData13.setName("南昌");
                    cityData13.setEname("nanchang");
                    cityDataList.add(cityData13);
                    CityData cityData14 = new CityData();
                    cityData14.setName("济南");
                    cityData14.setEname("jinan");
                    cityDataList.add(cityData14);
                    CityData cityData15 = new CityData();
                    cityData15.setName("郑州");
                    cityData15.setEname("zhengzhou");
                    cityDataList.add(cityData15);
                    CityData cityData16 = new CityData();
                    cityData16.setName("杭州");
                    cityData16.setEname("hangzhou");
                    cityDataList.add(cityData16);
                    CityData cityData17 = new CityData();
                    cityData17.setName("武汉");
                    cityData17.setEname("wuhan");
                    cityDataList.add(cityData17);
                    CityData cityData18 = new CityData();
                    cityData18.setName("长沙");
                    cityData18.setEname("changsha");
                    cityDataList.add(cityData18);
                    CityData cityData19 = new CityData();
                    cityData19.setName("广州");
                    cityData19.setEname("guangzhou");
                    cityDataList.add(cityData19);
                    CityData cityData20 = new CityData();
                    cityData20.setName("海口");
                    cityData20.setEname("haikou");
                    cityDataList.add(cityData20);
                    CityData cityData21 = new CityData();
                    cityData21.setName("成都");
                    cityData21.setEname("chengdu");
                    cityDataList.add(cityData21);
                    CityData cityData22 = new CityData();
                    cityData22.setName("贵阳");
                    cityData22.setEname("guiyang");
                    cityDataList.add(cityData22);
                    CityData cityData23 = new CityData();
                    cityData23.setName("昆明");
                    cityData23.setEname("kunming");
                    cityDataList.add(cityData23);
                    CityData cityData24 = new CityData();
                    cityData24.setName("西安");
                    cityData24.setEname("xian");
                    cityDataList.add(cityData24);
                    CityData cityData25 = new CityData();
                    cityData25.setName("兰州");
                    cityData25.setEname("lanzhou");
                    cityDataList.add(cityData25);
                    CityData cityData26 = new CityData();
                    cityData26.setName("西宁");
                    cityData26.setEname("xining");
                    cityDataList.add(cityData26);
                    CityData cityData27 = new CityData();
                    cityData27.setName("台北");
                    cityData27.setEname("taibei");
                    cityDataList.add(cityData27);
                    CityData cityData28 = new CityData();
                    cityData28.setName("呼和浩特");
                    cityData28.setEname("huhehaote");
                    cityDataList.add(cityData28);
                    CityData cityData29 = new CityData();
                    cityData29.setName("南宁");
                    cityData29.setEname("nanning");
                    cityDataList.add(cityData29);
                    CityData cityData30 = new CityData();
                    cityData30.setName("拉萨");
                    cityData30.setEname("lasa");
                    cityDataList.add(cityData30);
                    CityData cityData31 = new CityData();
                    cityData31.setName("银川");
                    cityData31.setEname("yinchuan");
                    cityDataList.add(cityData31);
                    CityData cityData32 = new CityData();
                    cityData32.setName("乌鲁木齐");
                    cityData32.setEname("wulumuqi");
                    cityDataList.add(cityData32);
                    CityData cityData33 = new CityData();
                    cityData33.setName("香港");
                    cityData33.setEname("xianggang");
                    cityDataList.add(cityData33);
                    CityData cityData34 = new CityData();
                    cityData34.setName("澳门");
                    cityData34.setEname("aomen");
                    cityDataList.add(cityData34);
                }
                // Shared with loadCityData: whichever loader runs first creates the adapter, and
                // its listener is the one that stays.
                if (cityHistoryAdapter == null) {
                    recyclerView_city.setLayoutManager(new GridLayoutManager(getContext(), 4));
                    cityHistoryAdapter = new CityHistoryAdapter(getContext(), cityDataList);
                    recyclerView_city.setAdapter(cityHistoryAdapter);
                    // 设置点击事件监听器
                    cityHistoryAdapter.setOnItemClickListener(new CityHistoryAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(CityData data) {
                            isShowCity = !isShowCity;
                            if(isShowCity){
                                iv_up_down.setImageResource(R.drawable.ic_down);
                                ll_city.setVisibility(View.VISIBLE);
                            }else{
                                iv_up_down.setImageResource(R.drawable.ic_up);
                                ll_city.setVisibility(View.GONE);
                            }
                            selectedItem = -1;
                            stopAutoClick();
                            getTimeSeriesData(data.getEname(), 0);
                        }
                    });
                }
                
                // The same rules as in loadCityData apply: both names must be non-empty, and the
                // first substring match wins and returns.
                if(city != null && !city.isEmpty() && province != null && !province.isEmpty()) {
                    for(CityData cityData : cityDataList) {
                        if(city.contains(cityData.getName()) || province.contains(cityData.getName())){
                            if(mapZoom < 8) {
                                getTimeSeriesData(cityData.getEname(), 0);
                            } else {
                                getTimeSeriesData(cityData.getEname(), 1);
                            }
                            return;
                        }
                    }
                }

                // Unlike loadCityData, this applies at any zoom level.
                if(!isShowDefault) {
                    ToolUtils.showTipInCenter(getContext(),"当前城市没有历史影像，您可以在热门城市中选择前往查看！");
                    isShowCity = true;
                    iv_up_down.setImageResource(R.drawable.ic_down);
                    ll_city.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Hides the normal page controls and shows only the centre cross and the back bar. The two
     * listeners are set again on each call and replace the previous ones, so repeated calls do not
     * stack handlers.
     */
    private void hidePageView() {
        ll_capture_time.setVisibility(View.GONE);
        ll_top_choose.setVisibility(View.GONE);
        et_search.setVisibility(View.GONE);
        rl_lefttop_choose.setVisibility(View.GONE);
        ll_leftbottom_choose.setVisibility(View.GONE);
        ll_prompt.setVisibility(View.GONE);
        ll_choose.setVisibility(View.GONE);
        ll_topay.setVisibility(View.GONE);
        rl_threed.setVisibility(View.GONE);
        ll_history.setVisibility(View.GONE);
        ll_panor.setVisibility(View.GONE);
        ll_panor_center.setVisibility(View.GONE);
        // The centre cross is the one element this method turns on besides the back bar. Other
        // code relies on it being visible in this mode.
        ll_cross_center.setVisibility(View.VISIBLE);
        rl_vr_button.setVisibility(View.GONE);
        ll_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click handling is re-enabled before showPageView runs, so anything that method
                // triggers already sees isCanClick as true.
                isCanClick = true;
                showPageView();
            }
        });
        ll_up_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the same toggle as the grid click handler. Keep the icon, the panel
                // visibility and isShowCity changing together, or the next toggle will show the
                // wrong state.
                isShowCity = !isShowCity;
                if(isShowCity){
                    iv_up_down.setImageResource(R.drawable.ic_down);
                    ll_city.setVisibility(View.VISIBLE);
                }else{
                    iv_up_down.setImageResource(R.drawable.ic_up);
                    ll_city.setVisibility(View.GONE);
                }
            }
        });
    }
}
