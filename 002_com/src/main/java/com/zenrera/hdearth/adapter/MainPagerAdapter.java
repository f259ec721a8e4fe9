package com.zenrera.hdearth.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zenrera.hdearth.fragment.HomeFragment;

import java.util.List;

/**
 * MainActivity's tabs, one page per fragment of the list it is given.
 */
public class MainPagerAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments;

    public MainPagerAdapter(@NonNull FragmentActivity fragmentActivity, List<Fragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * 切换标签时暂停其他页的背景音乐（只有首页有音乐）。
     */
    public void pauseAllMusicExcept(int position) {
        for (int i = 0; i < fragments.size(); i++) {
            if (i != position && fragments.get(i) instanceof HomeFragment && fragments.get(i).isAdded()) {
                ((HomeFragment) fragments.get(i)).pauseMusic();
            }
        }
    }
}
