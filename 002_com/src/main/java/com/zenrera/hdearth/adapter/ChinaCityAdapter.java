package com.zenrera.hdearth.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.CityContentIntroActivity;
import com.zenrera.hdearth.entity.CountryCityData;
import com.zenrera.hdearth.utils.SharedPreferencesManager;

import java.util.List;

/**
 * One row per province or country (its name over a grid of its cities, MoreCityAdapter). Row i
 * matches SideBarAdapter's entry i, so the side bar can scroll to it. A city opens
 * CityContentIntroActivity, which reads the city saved in preferences (as SearchCityActivity does).
 */
public class ChinaCityAdapter extends RecyclerView.Adapter<ChinaCityAdapter.ViewHolder> {
    private final Context context;
    private final List<CountryCityData> items;
    private final SharedPreferencesManager spm;

    public ChinaCityAdapter(Context context, List<CountryCityData> items) {
        this.context = context;
        this.items = items;
        this.spm = new SharedPreferencesManager(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chinacity, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CountryCityData group = items.get(position);
        holder.txt_city.setText(group.getName());
        MoreCityAdapter cityAdapter = new MoreCityAdapter(context, group.getCityDataList());
        cityAdapter.setOnItemClickListener(cityData -> {
            spm.saveCityData(cityData);
            context.startActivity(new Intent(context, CityContentIntroActivity.class));
        });
        holder.recyclerView.setAdapter(cityAdapter);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_city;
        RecyclerView recyclerView;

        ViewHolder(View itemView) {
            super(itemView);
            txt_city = itemView.findViewById(R.id.txt_city);
            recyclerView = itemView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
        }
    }
}
