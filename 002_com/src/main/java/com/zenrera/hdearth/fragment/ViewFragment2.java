/*
 * Displays one image, chosen by position from a list of image strings and loaded with Glide.
 * newInstance stores the position and a copy of the list in the arguments, and also sets a static
 * list shared by all instances. When the view is created, initializeView uses the static list if
 * it is set, otherwise the argument copy, and loads the entry at that position.
 */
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
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ViewFragment2 extends Fragment {
    private static final String ARG_POSITION = "position";
    private static final String ARG_IMGS = "imgs";
    private ImageView imageView;
    /**
     * The field is static, so each newInstance call replaces it for every instance of this class,
     * including ones already created.
     */
    private static List<String> imgsList;

    public static ViewFragment2 newInstance(int position, List<String> listImgs) {
        ViewFragment2 fragment = new ViewFragment2();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        // putStringArrayList needs an ArrayList, so the list is copied; a null list is stored as
        // null.
        args.putStringArrayList(ARG_IMGS, listImgs == null ? null : new ArrayList<>(listImgs));
        fragment.setArguments(args);

        imgsList = listImgs;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view2, container, false);

        imageView = view.findViewById(R.id.imageView);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initializeView();
    }

    public void initializeView() {
        // The position must be a valid index into the list, and arguments exist only when the
        // fragment was built through newInstance.
        int position = getArguments().getInt(ARG_POSITION);
        // The argument copy is used only when the static list is null, as in a new process where
        // the framework restores arguments but static fields start empty.
        List<String> imgs = imgsList != null ? imgsList : getArguments().getStringArrayList(ARG_IMGS);

        // Glide.with(this) ties the load to this fragment's lifecycle; for example, position 2
        // with three strings loads the third.
        Glide.with(this).load(imgs.get(position)).into(imageView);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
