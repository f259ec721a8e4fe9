/*
 * Backs a ViewPager2 with exactly one page, built by PayFragment.newInstance(0).
 * FragmentStateAdapter creates that fragment and ties it to the host activity's lifecycle.
 */
package com.zenrera.hdearth.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zenrera.hdearth.fragment.PayFragment;

public class PayAdapter extends FragmentStateAdapter {

    public PayAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return PayFragment.newInstance(position);
    }

    @Override
    public int getItemCount() {
        return 1; // 返回标签页数量
    }
}
