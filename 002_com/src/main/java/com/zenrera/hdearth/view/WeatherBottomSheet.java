package com.zenrera.hdearth.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.WeatherEarthActivity;
import com.zenrera.hdearth.adapter.WeatherDayAdapter;
import com.zenrera.hdearth.adapter.WeatherHourAdapter;
import com.zenrera.hdearth.adapter.WeatherMinAdapter;
import com.zenrera.hdearth.entity.WeatherDayData;
import com.zenrera.hdearth.entity.WeatherHourData;
import com.zenrera.hdearth.utils.NetworkUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Weather at the map point: now, the next 24 hours and 7 days, from Open-Meteo's forecast (the
 * service the weather screen also queries). WMO weather codes are turned into the phenomenon
 * codes the weather adapters draw. The weather row opens the weather screen.
 */
public class WeatherBottomSheet extends BottomSheetDialogFragment {
    private static final String ARG_LONGITUDE = "longitude";
    private static final String ARG_LATITUDE = "latitude";
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private final List<WeatherHourData> hours = new ArrayList<>();
    private final List<WeatherDayData> days = new ArrayList<>();
    private int utcOffsetSeconds;

    public WeatherBottomSheet() {
    }

    public WeatherBottomSheet(Context context, double longitude, double latitude) {
        Bundle args = new Bundle();
        args.putDouble(ARG_LONGITUDE, longitude);
        args.putDouble(ARG_LATITUDE, latitude);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weather_bottom_sheet_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WeatherHourAdapter hourAdapter = new WeatherHourAdapter(requireContext(), hours);
        WeatherDayAdapter dayAdapter = new WeatherDayAdapter(requireContext(), days);
        WeatherMinAdapter minAdapter = new WeatherMinAdapter(requireContext(), days);
        setList(view, R.id.recyclerview_hour, hourAdapter);
        setList(view, R.id.recyclerview_day, dayAdapter);
        setList(view, R.id.recyclerview_min, minAdapter);
        view.findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.rl_weather).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), WeatherEarthActivity.class));
            dismiss();
        });

        double longitude = getArguments() == null ? 0 : getArguments().getDouble(ARG_LONGITUDE);
        double latitude = getArguments() == null ? 0 : getArguments().getDouble(ARG_LATITUDE);
        String url = String.format(Locale.US, "https://api.open-meteo.com/v1/forecast?latitude=%.4f&longitude=%.4f"
                        + "&hourly=temperature_2m,relative_humidity_2m,wind_speed_10m,weather_code&wind_speed_unit=ms&timezone=auto"
                        + "&forecast_days=7", latitude, longitude);
        NetworkUtils.getUrlContent(new NetworkUtils.UrlCallback() {
            @Override
            public void onSuccess(String result) {
                if (!isAdded()) {
                    return;
                }
                try {
                    JSONObject root = new JSONObject(result);
                    utcOffsetSeconds = root.getInt("utc_offset_seconds");
                    parse(root.getJSONObject("hourly"));
                } catch (Exception e) {
                    e.printStackTrace();
                    ((TextView) view.findViewById(R.id.txt_wp_content)).setText("天气获取失败");
                    return;
                }
                hourAdapter.updateData(hours);
                dayAdapter.updateData(days);
                minAdapter.updateData(days);
                if (!hours.isEmpty()) {
                    WeatherHourData now = hours.get(0);
                    ((TextView) view.findViewById(R.id.txt_tem)).setText(Math.round(now.getTem()) + "℃");
                    ((TextView) view.findViewById(R.id.txt_wp_content)).setText(now.getWp());
                    ((TextView) view.findViewById(R.id.txt_rh)).setText("湿度 " + now.getRh() + "%");
                    ((TextView) view.findViewById(R.id.txt_wind_speed)).setText(String.format(Locale.US, "风速 %.1fm/s", now.getWs()));
                }
                if (!days.isEmpty()) {
                    ((TextView) view.findViewById(R.id.txt_temmax_temmin)).setText(days.get(0).getTem_max() + "℃ / " + days.get(0).getTem_min() + "℃");
                }
            }

            @Override
            public void onFailure(String error) {
                if (isAdded()) {
                    ((TextView) view.findViewById(R.id.txt_wp_content)).setText("天气获取失败");
                }
            }
        }, url);
    }

    private void setList(View view, int id, RecyclerView.Adapter<?> adapter) {
        RecyclerView recyclerView = view.findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hours start at the current hour (24 of them); each day takes its max and min temperature
     * and the weather at noon, or its first hour when noon is missing.
     */
    private void parse(JSONObject hourly) throws Exception {
        JSONArray time = hourly.getJSONArray("time");
        JSONArray tem = hourly.getJSONArray("temperature_2m");
        JSONArray rh = hourly.getJSONArray("relative_humidity_2m");
        JSONArray ws = hourly.getJSONArray("wind_speed_10m");
        JSONArray code = hourly.getJSONArray("weather_code");
        LocalDateTime pointNow = LocalDateTime.now(ZoneOffset.ofTotalSeconds(utcOffsetSeconds));
        String nowHour = pointNow.format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:00"));
        hours.clear();
        days.clear();
        WeatherDayData day = null;
        for (int i = 0; i < time.length(); i++) {
            String t = time.getString(i);
            String[] wp = phenomenon((int) code.getDouble(i));
            if (t.compareTo(nowHour) >= 0 && hours.size() < 24) {
                WeatherHourData hour = new WeatherHourData();
                hour.setFc_time(t.substring(11, 16));
                hour.setTem(tem.getDouble(i));
                hour.setRh((int) Math.round(rh.getDouble(i)));
                hour.setWs(ws.getDouble(i));
                hour.setWp_code(wp[0]);
                hour.setWp(wp[1]);
                hours.add(hour);
            }
            int temperature = (int) Math.round(tem.getDouble(i));
            if (day == null || !t.startsWith(day.getFc_time().substring(0, 10))) {
                day = new WeatherDayData();
                LocalDate date = LocalDate.parse(t.substring(0, 10));
                day.setFc_time(t.substring(0, 10));
                day.setWeek(date.equals(pointNow.toLocalDate()) ? "今天" : WEEK[date.getDayOfWeek().getValue() - 1]);
                day.setTem_max(temperature);
                day.setTem_min(temperature);
                day.setWp_day_code(wp[0]);
                days.add(day);
            }
            day.setTem_max(Math.max(day.getTem_max(), temperature));
            day.setTem_min(Math.min(day.getTem_min(), temperature));
            if (t.endsWith("12:00")) {
                day.setWp_day_code(wp[0]);
            } else if (t.endsWith("00:00")) {
                day.setWp_night_code(wp[0]);
            }
        }
        // 显示为 月/日
        for (WeatherDayData d : days) {
            d.setFc_time(d.getFc_time().substring(5).replace('-', '/'));
        }
    }

    /**
     * WMO weather code to the phenomenon code and name used by the weather adapters' icons.
     */
    private static String[] phenomenon(int wmo) {
        switch (wmo) {
            case 0: return new String[]{"00", "晴"};
            case 1: case 2: return new String[]{"01", "多云"};
            case 3: return new String[]{"02", "阴"};
            case 45: case 48: return new String[]{"18", "雾"};
            case 80: case 81: case 82: return new String[]{"03", "阵雨"};
            case 95: return new String[]{"04", "雷阵雨"};
            case 96: case 99: return new String[]{"05", "雷阵雨伴有冰雹"};
            case 56: case 57: case 66: case 67: return new String[]{"19", "冻雨"};
            case 51: case 53: case 55: case 61: return new String[]{"07", "小雨"};
            case 63: return new String[]{"08", "中雨"};
            case 65: return new String[]{"09", "大雨"};
            case 71: case 77: case 85: return new String[]{"14", "小雪"};
            case 73: return new String[]{"15", "中雪"};
            case 75: case 86: return new String[]{"16", "大雪"};
            default: return new String[]{"01", "多云"};
        }
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }
}
