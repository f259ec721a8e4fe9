package com.zenrera.hdearth.view;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenrera.hdearth.R;

/**
 * 申请权限前的说明弹窗。同意后关闭并运行宿主设置的回调（由宿主发起系统权限请求），取消只关闭。
 */
public class CustomPermissionDialogFragment extends DialogFragment {
    private static final String ARG_PERMISSION = "permission";
    private static final String ARG_REQUEST_CODE = "request_code";
    private Runnable permissionRequestCallback;

    public static CustomPermissionDialogFragment newInstance(String permission, int requestCode) {
        CustomPermissionDialogFragment fragment = new CustomPermissionDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PERMISSION, permission);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPermissionRequestCallback(Runnable callback) {
        this.permissionRequestCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_custom_permission, container, false);
        TextView permissionTextView = view.findViewById(R.id.permissionTextView);
        String permission = getArguments().getString(ARG_PERMISSION);
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            permissionTextView.setText("需要获取您的位置信息，用于在地图上定位到您所在的位置、查看附近的公交和景点。");
        } else {
            permissionTextView.setText("需要授予权限：" + permission);
        }
        view.findViewById(R.id.agreeButton).setOnClickListener(v -> {
            dismiss();
            if (permissionRequestCallback != null) {
                permissionRequestCallback.run();
            }
        });
        view.findViewById(R.id.cancelButton).setOnClickListener(v -> dismiss());
        return view;
    }
}
