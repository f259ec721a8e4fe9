package com.zenrera.hdearth.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrera.hdearth.R;

/**
 * 引导页的一页：循环播放 raw/guide_bg&lt;position&gt;（IntroAdapter 3 页、Intro2Adapter 2 页）。
 */
public class VideoFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    private VideoView videoView;

    public static VideoFragment newInstance(int position) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        videoView = view.findViewById(R.id.videoview);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeVideo();
    }

    public void initializeVideo() {
        if (videoView == null) {
            return;
        }
        int position = getArguments().getInt(ARG_POSITION);
        videoView.setVideoURI(Uri.parse("android.resource://" + requireContext().getPackageName() + "/raw/guide_bg" + position));
        videoView.setOnPreparedListener(mediaPlayer -> {
            mediaPlayer.setLooping(true);
            videoView.start();
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }
}
