/*
 * Supplies a ViewPager2 with a fixed three pages. Each page is a VideoFragment built only from its
 * position, so the fragment chooses its own content from that index.
 */
package com.zenrera.hdearth.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zenrera.hdearth.fragment.VideoFragment;

public class IntroAdapter extends FragmentStateAdapter {

    public IntroAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return VideoFragment.newInstance(position);
    }

    @Override
    public int getItemCount() {
        // Positions passed to createFragment therefore run only from 0 to 2.
        return 3; // The number of pages you have
    }
}
