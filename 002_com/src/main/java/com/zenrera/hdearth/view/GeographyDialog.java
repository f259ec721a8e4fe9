package com.zenrera.hdearth.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.CountryInfoData;
import com.zenrera.hdearth.entity.GeographyData;

import java.util.List;

/**
 * Dialog for one GeographyData item together with a list of country info.
 */
public class GeographyDialog extends AlertDialog {

    private RecyclerView recyclerView;
    private List<CountryInfoData> listCInfo;
    private TextView title;
    private Button backButton, mapButton;
    private GeographyData item;

    public GeographyDialog(Context context, GeographyData item, List<CountryInfoData> listCInfo) {
        super(context);
        this.item = item;
        this.listCInfo = listCInfo;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // With a null parent, the layout params on the root of dialog_geography are not applied.
        View view = inflater.inflate(R.layout.dialog_geography, null);
        setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Sizes the dialog to 85% of the screen width and caps the list height at half the screen
     * height. recyclerView must be assigned before this is called. getHeight() is 0 until layout
     * has run, so calling this earlier always chooses WRAP_CONTENT.
     */
    private void adjustRecyclerViewHeight() {
        // Lấy kích thước của màn hình

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels; // Chiều rộng màn hình

        Window window = getWindow();
        if (window != null) {
            // Đặt chiều rộng cho cửa sổ dialog là 85% chiều rộng màn hình
            int dialogWidth = (int) (width * 0.85);
            window.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // System resources report the whole display, not this window. Example: 2400 px tall gives
        // maxHeight 1200.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int maxHeight = (int) (metrics.heightPixels * 0.5);
        // Lấy LayoutParams của RecyclerView
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // Kiểm tra chiều cao của RecyclerView so với maxHeight
        if (recyclerView.getHeight() > maxHeight) {
            // Nếu chiều cao lớn hơn maxHeight, đặt chiều cao là maxHeight
            params.height = maxHeight;
        } else {
            // Nếu không, đặt chiều cao theo nội dung
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Đặt lại LayoutParams
        recyclerView.setLayoutParams(params);
    }

}
