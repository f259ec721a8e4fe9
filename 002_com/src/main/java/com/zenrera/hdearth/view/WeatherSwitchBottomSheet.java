package com.zenrera.hdearth.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.WeatherLayerAdapter;
import com.zenrera.hdearth.entity.WeatherData;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.SharedViewModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the weather layer of the weather screen. A picked layer is saved and announced as 101;
 * the wind row flips wind_keys (0 on, 1 off, default off) and announces 200 (add wind) or 201
 * (remove wind). The weather screen fills in each layer's URL and times from its name.
 */
public class WeatherSwitchBottomSheet extends BottomSheetDialogFragment {
    // 与 WeatherEarthActivity 的图层名一致
    private static final String[] NAMES = {"温度", "气压", "风", "降雪量", "风浪", "总降水量", "能见度", "总云量", "阵风", "海浪", "涌浪", "积雪深度", "湿度", "对流性降水"};
    private static final int[] IMAGES = {R.drawable.weather_tem, R.drawable.weather_pres, R.drawable.weather_wind, R.drawable.weather_snow_fall,
            R.drawable.weather_shww, R.drawable.weather_tp, R.drawable.weather_vis, R.drawable.weather_tcdc, R.drawable.weather_gust,
            R.drawable.weather_swh, R.drawable.weather_shts, R.drawable.weather_snow_dpt, R.drawable.weather_rh, R.drawable.weather_cp};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weather_switch_bottom_sheet_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SharedPreferencesManager spm = new SharedPreferencesManager(requireContext());
        SharedViewModel viewModel = new ViewModelProvider(requireActivity()).get(SharedViewModel.class);
        List<WeatherData> layers = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            WeatherData data = new WeatherData();
            data.setName(NAMES[i]);
            data.setImageId(IMAGES[i]);
            layers.add(data);
        }
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        WeatherLayerAdapter adapter = new WeatherLayerAdapter(requireContext(), layers);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(item -> {
            spm.saveWeatherLayerData(item);
            viewModel.selectItem(101);
            dismiss();
        });

        SharedPreferences prefs = requireContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        View windSwitch = view.findViewById(R.id.ll_check);
        windSwitch.setSelected(prefs.getInt("wind_keys", 1) == 0);
        windSwitch.setOnClickListener(v -> {
            boolean windOn = !v.isSelected();
            v.setSelected(windOn);
            prefs.edit().putInt("wind_keys", windOn ? 0 : 1).apply();
            viewModel.selectItem(windOn ? 200 : 201);
        });
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }
}
