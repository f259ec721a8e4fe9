package com.zenrera.hdearth.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.PayAdapter;

/**
 * VIP offer dialog for non-VIP users (the history entry on the home tab): PayAdapter's pages in a
 * pager, and a close button.
 */
public class PayDialogFragment extends DialogFragment {
    private ViewPager2 viewPager;

    public static PayDialogFragment newInstance() {
        return new PayDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pay, container, false);
        viewPager = view.findViewById(R.id.pay_dialog_content);
        viewPager.setAdapter(new PayAdapter(requireActivity()));
        view.findViewById(R.id.closeButton).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onDestroyView() {
        // PayAdapter 的页面挂在 Activity 的 FragmentManager 上：等本次事务执行完再解绑适配器，页面随之移除
        FragmentActivity activity = requireActivity();
        ViewPager2 pager = viewPager;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isDestroyed()) {
                pager.setAdapter(null);
            }
        });
        super.onDestroyView();
    }
}
