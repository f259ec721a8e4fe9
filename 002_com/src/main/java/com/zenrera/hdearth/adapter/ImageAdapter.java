/*
 * Feeds a ViewPager2 with one ViewFragment2 page per image string in the given list. Each page
 * gets its position and the whole list, and the page count follows the list size.
 */
package com.zenrera.hdearth.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zenrera.hdearth.fragment.ViewFragment2;

import java.util.List;

public class ImageAdapter extends FragmentStateAdapter {
    private List<String> imgsList;

    public ImageAdapter(@NonNull FragmentActivity fragmentActivity, List<String> imgsList) {
        super(fragmentActivity);
        // The list is kept by reference, so changes the caller makes later change getItemCount.
        this.imgsList = imgsList;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Passes the full list rather than a single entry, so each fragment picks its own image by
        // position.
        return ViewFragment2.newInstance(position, imgsList);
    }

    @Override
    public int getItemCount() {
        return imgsList.size();
    }
}
