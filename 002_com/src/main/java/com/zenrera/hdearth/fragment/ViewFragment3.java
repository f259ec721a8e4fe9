package com.zenrera.hdearth.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrera.hdearth.R;

/**
 * 会员页顶部轮播的一页：按位置显示 top_banner_bg0..4（与下方 5 个缩略图一一对应）。
 */
public class ViewFragment3 extends Fragment {
    private static final String ARG_POSITION = "position";
    private static final int[] BANNERS = {R.drawable.top_banner_bg0, R.drawable.top_banner_bg1, R.drawable.top_banner_bg2,
            R.drawable.top_banner_bg3, R.drawable.top_banner_bg4};
    private ImageView imageView;

    public static ViewFragment3 newInstance(int position) {
        ViewFragment3 fragment = new ViewFragment3();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view, container, false);
        imageView = view.findViewById(R.id.imageView);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeView();
    }

    public void initializeView() {
        if (imageView != null) {
            imageView.setImageResource(BANNERS[getArguments().getInt(ARG_POSITION)]);
        }
    }
}
