package com.zenrera.hdearth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.Membership2Activity;

/**
 * One page of the VIP offer shown in the pay dialogs (PayAdapter). Its button opens the membership
 * screen and closes the dialog that holds the page.
 */
public class PayFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    private static final int[] BANNERS = {R.drawable.pay_banner_image0, R.drawable.pay_banner_image1, R.drawable.pay_banner_image2};

    public static PayFragment newInstance(int position) {
        PayFragment fragment = new PayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay, container, false);
        ImageView iv_pay_bg = view.findViewById(R.id.iv_pay_bg);
        iv_pay_bg.setImageResource(BANNERS[getArguments().getInt(ARG_POSITION) % BANNERS.length]);
        view.findViewById(R.id.iv_pay_bt).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), Membership2Activity.class);
            intent.putExtra("type", "vip");
            startActivity(intent);
            for (Fragment f : requireActivity().getSupportFragmentManager().getFragments()) {
                if (f instanceof PayDialogFragment) {
                    ((PayDialogFragment) f).dismiss();
                }
            }
        });
        return view;
    }
}
