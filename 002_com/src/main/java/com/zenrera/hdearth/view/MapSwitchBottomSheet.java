/*
 * Bottom-sheet dialog for picking the map source and the map display switches; choices are saved
 * to the "app_prefs" SharedPreferences and announced to the host activity through integer codes on
 * a shared ViewModel. onViewCreated binds the views, restores the selected tile and the switch
 * states from saved keys, and builds the custom-layer grid. Tile clicks go through selectMapItem,
 * which maps the view to a MapType and then to a stored key code. Custom layers and the six
 * built-in tiles are mutually exclusive: choosing either one clears the other's selection.
 * onResume rebuilds the layer list so that layers added in other screens appear when the sheet is
 * shown again.
 */
package com.zenrera.hdearth.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.CustomLayerActivity;
import com.zenrera.hdearth.activity.Membership2Activity;
import com.zenrera.hdearth.activity.ModfiyLayerActivity;
import com.zenrera.hdearth.adapter.CustomLayerAdapter;
import com.zenrera.hdearth.entity.LayerInfo;
import com.zenrera.hdearth.fragment.HdMapPayDialogFragment;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.SharedViewModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapSwitchBottomSheet extends BottomSheetDialogFragment {

    /**
     * The six built-in map tiles, in layout order. The map from tile to key code is not in order;
     * see getSelectedMapType.
     */
    private FrameLayout mapItem1, mapItem2, mapItem3, mapItem4, mapItem5, mapItem6;
    private List<FrameLayout> mapItems;
    private ImageView closeButton;
    private ImageView switch_hd_button;
    private ImageView switch_tag_button;
    private ImageView switch_rotate_button;
    private ImageView switch_cross_button;

    /**
     * Switch states mirror the prefs keys hd_keys, tag_keys, rotate_keys and cross_keys, where a
     * stored 0 means on and 1 means off.
     */
    private boolean hdEnabled;
    private boolean hdSupported;
    private boolean tagEnabled;
    private boolean rotateEnabled;
    private boolean crossEnabled;

    private LinearLayout ll_custom;
    private SharedViewModel viewModel;
    private SharedPreferencesManager spm;

    private TextView txt_modify_layer;

    private CustomLayerAdapter customLayerAdapter;

    /**
     * Backing list for the custom-layer grid, rebuilt by addData as spacer entry, stored layers,
     * then the "add" entry.
     */
    private List<LayerInfo> layerInfos;

    private RecyclerView recyclerview_custom;

    // 定义地图类型枚举
    private enum MapType {
        ZK_SATELLITE,    // 中科卫星图
        TDT_SATELLITE,   // TDT影像
        GD_SATELLITE,    // 高德影像
        BD_SATELLITE,    // 百度影像
        TX_NORMAL_MAP,   // 腾讯普通地图
        JL_SATELLITE     // JL影像
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spm = new SharedPreferencesManager(getContext());

        // Scoped to the activity so the map screen observing the same SharedViewModel receives the
        // selectItem codes sent from this sheet.
        viewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);

        // 初始化地图项
        mapItem1 = view.findViewById(R.id.map_item_1);
        mapItem2 = view.findViewById(R.id.map_item_2);
        mapItem3 = view.findViewById(R.id.map_item_3);
        mapItem4 = view.findViewById(R.id.map_item_4);
        mapItem5 = view.findViewById(R.id.map_item_5);
        mapItem6 = view.findViewById(R.id.map_item_6);
        closeButton = view.findViewById(R.id.btn_close);
        switch_hd_button = view.findViewById(R.id.switch_hd_button);
        switch_tag_button = view.findViewById(R.id.switch_tag_button);
        switch_rotate_button = view.findViewById(R.id.switch_rotate_button);
        switch_cross_button = view.findViewById(R.id.switch_cross_button);

        txt_modify_layer = view.findViewById(R.id.txt_modify_layer);
        txt_modify_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When GlobalConstants.EXAMINE_STATUS is set, the layer editor opens with no
                // membership check. Otherwise only spm's isVip flag is checked, not the deadline
                // test in isVipActive, and non-members are sent to the membership screen.
                if (GlobalConstants.EXAMINE_STATUS) {
                    Intent intent = new Intent(getContext(), ModfiyLayerActivity.class);
                    startActivity(intent);
                } else {
                    if (spm.getUserInfo().isVip()) {
                        Intent intent = new Intent(getContext(), ModfiyLayerActivity.class);
                        startActivity(intent);
                    } else {
                        // 开通会员
                        Intent intent = new Intent(getContext(), Membership2Activity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        // 初始化地图项列表
        mapItems = Arrays.asList(mapItem1, mapItem2, mapItem3, mapItem4, mapItem5, mapItem6);

        // 设置点击事件
        setupClickListeners();

        SharedPreferences forLoad = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // Restores the highlighted tile from the saved key, for example 7 selects the third tile
        // and 4 selects the sixth, matching getSelectedMapType. The default 0 selects the first
        // tile. Keys 2 and 3, or any other value, leave no tile selected.
        int mapKeys = forLoad.getInt("map_keys", 0);
        if (mapKeys == 0) {
            mapItem1.setSelected(true);
        } else if (mapKeys == 1) {
            mapItem2.setSelected(true);
        } else if (mapKeys == 7) {
            mapItem3.setSelected(true);
        } else if (mapKeys == 5) {
            mapItem4.setSelected(true);
        } else if (mapKeys == 6) {
            mapItem5.setSelected(true);
        } else if (mapKeys == 4) {
            mapItem6.setSelected(true);
        }

        // HD is always marked supported here, so the alpha below is always 1.
        hdSupported = true;
        SharedPreferences hdPrefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // HD counts as on only if it was saved as on (0) and the membership is still active. If it
        // was saved on but membership has lapsed, the pref is reset to 1 so the next read agrees
        // with the icon.
        hdEnabled = hdPrefs.getInt("hd_keys", 1) == 0 && isVipActive();
        if (!hdEnabled && hdPrefs.getInt("hd_keys", 1) == 0) {
            hdPrefs.edit().putInt("hd_keys", 1).apply();
        }
        updateSwitchIcon(switch_hd_button, hdEnabled);
        switch_hd_button.setAlpha(hdSupported ? 1f : 0.45f);

        SharedPreferences tagPrefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // Tag and cross default to on (missing key reads 0). Rotate defaults to off (missing key
        // reads 1).
        tagEnabled = tagPrefs.getInt("tag_keys", 0) == 0;
        updateSwitchIcon(switch_tag_button, tagEnabled);

        SharedPreferences rotatePrefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        rotateEnabled = rotatePrefs.getInt("rotate_keys", 1) == 0;
        updateSwitchIcon(switch_rotate_button, rotateEnabled);

        SharedPreferences crossPrefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        crossEnabled = crossPrefs.getInt("cross_keys", 0) == 0;
        updateSwitchIcon(switch_cross_button, crossEnabled);

        addData();

        // A saved custom layer with a name means a custom layer is the active map. This runs after
        // the tile restore above and clears that highlight.
        if (spm != null) {
            LayerInfo layerInfo = spm.getLayerData();
            if (layerInfo != null) {
                if (layerInfo.getName() != null) {
                    allUnselectMapItem();
                }
            }
        }

        ll_custom = view.findViewById(R.id.ll_custom);
        recyclerview_custom = view.findViewById(R.id.recyclerview_custom);
        // Three-column grid. The spacer entry that addData puts at index 0 takes the first cell.
        recyclerview_custom.setLayoutManager(new GridLayoutManager(getContext(), 3));

        customLayerAdapter = new CustomLayerAdapter(getContext(), layerInfos);
        customLayerAdapter.setOnItemClickListener(new CustomLayerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LayerInfo layerInfo) {
                // The trailing "add" entry opens the layer creator with type 0. Any other entry
                // becomes the active layer: tiles are cleared, the layer is saved, code 100 is
                // sent, and the sheet closes.
                if (layerInfo.getName().equals("add")) {
                    Intent intent = new Intent(getContext(), CustomLayerActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                } else {
                    allUnselectMapItem();
                    spm.saveLayerData(layerInfo);
                    viewModel.selectItem(100);
                    dismiss();
                }
            }
        });
        recyclerview_custom.setAdapter(customLayerAdapter);
    }

    /**
     * Rebuilds layerInfos from the stored layer list and wraps it with two synthetic entries. For
     * example, two stored layers give four entries: the spacer at 0, the layers at 1 and 2, and
     * "add" at 3. The clear acts on the previous list object before the field is reassigned to the
     * list returned by spm.
     */
    private void addData() {
        if (layerInfos == null) {
            layerInfos = new ArrayList<>();
        }
        // 清空列表
        layerInfos.clear();
        layerInfos = spm.getLayerDataList();

        LayerInfo emptyItem = new LayerInfo();
        emptyItem.setName("__layout_spacer");
        emptyItem.setUrl("");
        layerInfos.add(0, emptyItem);

        LayerInfo addLayerInfo = new LayerInfo();
        addLayerInfo.setName("add");
        addLayerInfo.setUrl("");
        layerInfos.add(addLayerInfo);
    }

    /**
     * Each toggle flips its flag, redraws its icon, sends an on/off code pair to the ViewModel,
     * and saves 0 (on) or 1 (off). The pairs are tag -2/-3, rotate -4/-5, cross -6/-7 and HD
     * -8/-9.
     */
    private void setupClickListeners() {
        mapItem1.setOnClickListener(v -> selectMapItem(mapItem1));
        mapItem2.setOnClickListener(v -> selectMapItem(mapItem2));
        mapItem3.setOnClickListener(v -> selectMapItem(mapItem3));
        mapItem4.setOnClickListener(v -> selectMapItem(mapItem4));
        mapItem5.setOnClickListener(v -> selectMapItem(mapItem5));
        mapItem6.setOnClickListener(v -> selectMapItem(mapItem6));
        closeButton.setOnClickListener(v -> dismiss());
        if (switch_tag_button != null) {
            switch_tag_button.setOnClickListener(v -> {
                tagEnabled = !tagEnabled;
                updateSwitchIcon(switch_tag_button, tagEnabled);
                if (tagEnabled) {
                    viewModel.selectItem(-2);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("tag_keys", 0)
                            .apply();
                } else {
                    viewModel.selectItem(-3);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("tag_keys", 1)
                            .apply();
                }
            });
        }
        if (switch_hd_button != null) {
            switch_hd_button.setOnClickListener(v -> {
                // HD can only be turned on by an active member. If the membership check fails or
                // throws, HD is forced off, nothing is saved, and the pay dialog is shown instead
                // of toggling.
                try {
                    if (!isVipActive()) {
                        hdEnabled = false;
                        updateSwitchIcon(switch_hd_button, hdEnabled);
                        HdMapPayDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), "hdmap_pay_dialog");
                        return;
                    }
                } catch (Exception e) {
                    hdEnabled = false;
                    updateSwitchIcon(switch_hd_button, hdEnabled);
                    HdMapPayDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), "hdmap_pay_dialog");
                    return;
                }
                hdEnabled = !hdEnabled;
                updateSwitchIcon(switch_hd_button, hdEnabled);
                if (hdEnabled) {
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("hd_keys", 0)
                            .apply();
                    viewModel.selectItem(-8);
                } else {
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("hd_keys", 1)
                            .apply();
                    viewModel.selectItem(-9);
                }
            });
        }
        if (switch_rotate_button != null) {
            switch_rotate_button.setOnClickListener(v -> {
                rotateEnabled = !rotateEnabled;
                updateSwitchIcon(switch_rotate_button, rotateEnabled);
                if (rotateEnabled) {
                    viewModel.selectItem(-4);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("rotate_keys", 0)
                            .apply();
                } else {
                    viewModel.selectItem(-5);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("rotate_keys", 1)
                            .apply();
                }
            });
        }
        if (switch_cross_button != null) {
            switch_cross_button.setOnClickListener(v -> {
                crossEnabled = !crossEnabled;
                updateSwitchIcon(switch_cross_button, crossEnabled);
                if (crossEnabled) {
                    viewModel.selectItem(-6);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("cross_keys", 0)
                            .apply();
                } else {
                    viewModel.selectItem(-7);
                    getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("cross_keys", 1)
                            .apply();
                }
            });
        }
    }

    /**
     * Returns false when there is no user or the user lacks the VIP flag. With the flag set, an
     * empty deadline, a non-numeric deadline, or one of 0 or less counts as active. Otherwise the
     * deadline is read as epoch milliseconds and must still be in the future. For example, "1000"
     * is long past, so the result is false.
     */
    private boolean isVipActive() {
        if (spm == null || spm.getUserInfo() == null || !spm.getUserInfo().isVip()) {
            return false;
        }
        String deadline = spm.getUserInfo().getVipDeadline();
        if (TextUtils.isEmpty(deadline)) {
            return true;
        }
        try {
            long deadlineMillis = Long.parseLong(deadline.trim());
            return deadlineMillis <= 0 || System.currentTimeMillis() < deadlineMillis;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * The null check lets callers pass optional switch views without testing them first.
     */
    private void updateSwitchIcon(ImageView icon, boolean enabled) {
        if (icon == null) return;
        icon.setImageResource(enabled ? R.drawable.icon_switch_open : R.drawable.icon_switch_close);
    }

    /**
     * Clears every built-in tile highlight, used when a custom layer becomes the active map.
     */
    private void allUnselectMapItem() {
        for (FrameLayout item : mapItems) {
            item.setSelected(false);
        }
    }

    /**
     * Highlights only the clicked tile, saves its key code, clears any saved custom layer, sends
     * the code to the ViewModel and closes the sheet.
     */
    private void selectMapItem(FrameLayout selectedItem) {
        // 取消其他项的选择
        for (FrameLayout item : mapItems) {
            if (item == selectedItem) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }

        // 将选择的地图类型转换为枚举
        MapType selectedMapType = getSelectedMapType(selectedItem);

        int mapKeyCode = getMapKey(selectedMapType);
        // All six MapType values give a code of 0 or more, so this write runs for every tile. The
        // matching switch case then writes the same key again before notifying.
        if (mapKeyCode >= 0) {
            getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("map_keys", mapKeyCode)
                    .apply();

            spm.clearLayerDataKey();
        }

        // 使用switch处理不同的地图类型
        switch (selectedMapType) {
            case ZK_SATELLITE:
                // 处理中科卫星图选择
                getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("map_keys", 0)
                        .apply();
                spm.clearLayerDataKey();
                viewModel.selectItem(0);
                dismiss();
                break;
            case TDT_SATELLITE:
                // 处理TDT影像选择
                getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("map_keys", 1)
                        .apply();
                spm.clearLayerDataKey();
                viewModel.selectItem(1);
                dismiss();
                break;
            case GD_SATELLITE:
                // 处理高德影像选择
                getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("map_keys", 4)
                        .apply();
                spm.clearLayerDataKey();
                viewModel.selectItem(4);
                dismiss();
                break;
            case BD_SATELLITE:
                // 处理百度影像选择
                getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("map_keys", 5)
                        .apply();
                spm.clearLayerDataKey();
                viewModel.selectItem(5);
                dismiss();
                break;
            case TX_NORMAL_MAP:
                // 处理腾讯普通地图选择
                getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("map_keys", 6)
                        .apply();
                spm.clearLayerDataKey();
                viewModel.selectItem(6);
                dismiss();
                break;
            case JL_SATELLITE:
                getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("map_keys", 7)
                        .apply();
                spm.clearLayerDataKey();
                viewModel.selectItem(7);
                dismiss();
                break;
        }
    }

    /**
     * Key codes are not in enum order. Codes 2 and 3 are unused, and -1 is returned only if a new
     * enum value is added without a case here.
     */
    private int getMapKey(MapType selectedMapType) {
        int mapKeyCode = -1;

        switch (selectedMapType) {
            case ZK_SATELLITE:
                mapKeyCode = 0;
                break;
            case TDT_SATELLITE:
                mapKeyCode = 1;
                break;
            case GD_SATELLITE:
                mapKeyCode = 4;
                break;
            case BD_SATELLITE:
                mapKeyCode = 5;
                break;
            case TX_NORMAL_MAP:
                mapKeyCode = 6;
                break;
            case JL_SATELLITE:
                mapKeyCode = 7;
                break;
        }

        return mapKeyCode;
    }

    // 将地图项View转换为枚举类型
    private MapType getSelectedMapType(FrameLayout selectedItem) {
        if (selectedItem == mapItem1) {
            return MapType.ZK_SATELLITE;
        } else if (selectedItem == mapItem2) {
            return MapType.TDT_SATELLITE;
        } else if (selectedItem == mapItem3) {
            return MapType.JL_SATELLITE;
        } else if (selectedItem == mapItem4) {
            return MapType.BD_SATELLITE;
        } else if (selectedItem == mapItem5) {
            return MapType.TX_NORMAL_MAP;
        } else if (selectedItem == mapItem6) {
            return MapType.GD_SATELLITE;
        }

        throw new IllegalArgumentException("Unknown map item selected");
    }


    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume so that layers created in the layer or custom-layer activities
        // show up without recreating the sheet.
        addData();

        if (customLayerAdapter != null) {
            // Detaching and reattaching the adapter makes the RecyclerView rebind all its cells
            // before the new list is passed in.
            recyclerview_custom.setAdapter(null);
            recyclerview_custom.setAdapter(customLayerAdapter);
            customLayerAdapter.updateData(layerInfos);
        }

        // Consumes a one-shot flag set elsewhere when a layer was just added. The flag is reset
        // first so the tile clear and code 100 happen only once per addition.
        if (com.zenrera.hdearth.utils.GlobalConstants.mapIsAdd) {
            com.zenrera.hdearth.utils.GlobalConstants.mapIsAdd = false;
            allUnselectMapItem();
            viewModel.selectItem(100);
        }
    }
}
