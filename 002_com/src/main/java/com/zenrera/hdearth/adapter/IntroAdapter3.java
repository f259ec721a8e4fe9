/*
 * Supplies a ViewPager2 with a fixed five pages. Each page is a ViewFragment3 built only from its
 * position, so the fragment decides what to show from that index.
 */
package com.zenrera.hdearth.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zenrera.hdearth.fragment.ViewFragment3;

public class IntroAdapter3 extends FragmentStateAdapter {

    public IntroAdapter3(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return ViewFragment3.newInstance(position);
    }

    @Override
    public int getItemCount() {
        // Positions passed to createFragment therefore run only from 0 to 4.
        return 5; // The number of pages you have
    }
}
