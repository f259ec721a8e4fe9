package com.zenrera.hdearth.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.activity.Membership2Activity;

/**
 * 高清地图开通提示：非会员打开高清开关时弹出，购买按钮进入会员页（第 0 页即高清地图）。
 */
public class HdMapPayDialogFragment extends DialogFragment {

    public static HdMapPayDialogFragment newInstance() {
        return new HdMapPayDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_hd_map_pay, container, false);
        view.findViewById(R.id.closeButton).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.purchaseButton).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), Membership2Activity.class);
            intent.putExtra("type", "vip");
            intent.putExtra("showindex", 0);
            startActivity(intent);
            dismiss();
        });
        return view;
    }
}
