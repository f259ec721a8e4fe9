/*
 * Supplies a ViewPager2 with a fixed two pages. Each page is a VideoFragment built only from its
 * position, so the fragment decides from that index what to play or show.
 */
package com.zenrera.hdearth.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zenrera.hdearth.fragment.VideoFragment;

public class Intro2Adapter extends FragmentStateAdapter {

    public Intro2Adapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return VideoFragment.newInstance(position);
    }

    @Override
    public int getItemCount() {
        // Positions passed to createFragment therefore run only from 0 to 1.
        return 2; // The number of pages you have
    }
}
