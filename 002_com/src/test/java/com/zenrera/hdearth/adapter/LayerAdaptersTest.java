package com.zenrera.hdearth.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.LayerInfo;
import com.zenrera.hdearth.entity.WeatherData;
import com.zenrera.hdearth.utils.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The map and weather switch sheets' layer grids light the saved layer's row, also in a recycled row. */
@RunWith(RobolectricTestRunner.class)
public class LayerAdaptersTest {

    @Test
    public void aRecycledRowShowsOnlyTheSavedLayerAsSelected() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesManager spm = new SharedPreferencesManager(context);
        FrameLayout parent = new FrameLayout(context);

        spm.saveWeatherLayerData(weather("风"));
        WeatherLayerAdapter weatherAdapter = new WeatherLayerAdapter(context, Arrays.asList(weather("温度"), weather("风")));
        WeatherLayerAdapter.GridViewHolder weatherRow = weatherAdapter.onCreateViewHolder(parent, 0);
        weatherAdapter.bindViewHolder(weatherRow, 1);
        assertTrue(weatherRow.itemView.isSelected());
        weatherAdapter.bindViewHolder(weatherRow, 0);
        assertFalse(weatherRow.itemView.isSelected());

        spm.saveLayerData(layer("卫星"));
        CustomLayerAdapter layerAdapter = new CustomLayerAdapter(context, Arrays.asList(layer("卫星"), layer("地形"), layer("add")));
        CustomLayerAdapter.GridViewHolder layerRow = layerAdapter.onCreateViewHolder(parent, 0);
        layerAdapter.bindViewHolder(layerRow, 0);
        assertTrue(layerRow.itemView.isSelected());
        layerAdapter.bindViewHolder(layerRow, 1);
        assertFalse(layerRow.itemView.isSelected());
        layerAdapter.bindViewHolder(layerRow, 0);
        layerAdapter.bindViewHolder(layerRow, 2);
        assertFalse(layerRow.itemView.isSelected());
    }

    private static WeatherData weather(String name) {
        WeatherData data = new WeatherData();
        data.setName(name);
        data.setImageId(R.drawable.weather_wind);
        return data;
    }

    private static LayerInfo layer(String name) {
        LayerInfo info = new LayerInfo();
        info.setName(name);
        return info;
    }
}
