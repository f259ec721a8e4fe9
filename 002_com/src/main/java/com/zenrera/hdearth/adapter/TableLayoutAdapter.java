package com.zenrera.hdearth.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zenrera.hdearth.fragment.DiscoverFragment;
import com.zenrera.hdearth.fragment.FindFragment;
import com.zenrera.hdearth.fragment.FoodShopingFragment;

/**
 * The travel tab's four sub-tabs: 发现 (DiscoverFragment), 乐园古镇 (FindFragment), 美食购物
 * (FoodShopingFragment) and 爬山赶海, which has no fragment of its own and shows FindFragment's
 * scenic list.
 */
public class TableLayoutAdapter extends FragmentStateAdapter {

    public TableLayoutAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return new DiscoverFragment();
            case 2:
                return new FoodShopingFragment();
            default:
                return new FindFragment();
        }
    }

    @Override
    public int getItemCount() {
        return 4;
    }
}
