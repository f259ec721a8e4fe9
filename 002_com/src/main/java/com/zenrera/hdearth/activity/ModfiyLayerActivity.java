/*
 * Lists the user's custom layers, read from SharedPreferencesManager, in a wrapping flexbox grid.
 * It opens CustomLayerActivity either to add a layer (extra "type" 0) or to edit a tapped one
 * (type 1, plus its name, url and scheme). onResume reloads the stored list into the adapter, so
 * layers saved in CustomLayerActivity appear when the user returns.
 */
package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.ModifyLayerAdapter;
import com.zenrera.hdearth.entity.LayerInfo;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.List;

public class ModfiyLayerActivity extends BaseActivity {
    private RelativeLayout rl_back;
    private LinearLayout ll_addlayer;
    private SharedPreferencesManager spm;
    private TextView txt_title;
    private List<LayerInfo> layerInfoList;
    private ModifyLayerAdapter modifyLayerAdapter;
    private RecyclerView recyclerview_modify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifylayer);

        spm = new SharedPreferencesManager(this);

        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModfiyLayerActivity.this.finish();
            }
        });

        ll_addlayer = findViewById(R.id.ll_addlayer);

        ll_addlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ModfiyLayerActivity.this, CustomLayerActivity.class);
                intent.putExtra("type",0);
                startActivity(intent);
            }
        });

        txt_title = findViewById(R.id.txt_title);
        // The title shows only when the stored list has at least one entry; a null list is treated
        // the same as an empty one.
        layerInfoList = spm.getLayerDataList();
        if (layerInfoList != null && layerInfoList.size() > 0) {
            txt_title.setVisibility(View.VISIBLE);
        } else {
            txt_title.setVisibility(View.GONE);
        }


        recyclerview_modify = findViewById(R.id.recyclerview_modify);

        // Items flow left to right and wrap to a new row when a row is full. Each row starts at
        // its leading edge, and items stretch to the height of the tallest item in their row.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);//设置主轴排列方式
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);//设置是否换行
        flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);//设置项目对齐方式，上述同方向上的对齐方式。
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerview_modify.setLayoutManager(flexboxLayoutManager);
        modifyLayerAdapter = new ModifyLayerAdapter(this, layerInfoList);

        modifyLayerAdapter.setOnItemClickListener(new ModifyLayerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LayerInfo layer) {
                // Editing passes type 1 with the layer's current values; the add button passes
                // type 0 and no other extras.
                Intent intent = new Intent(ModfiyLayerActivity.this, CustomLayerActivity.class);
                intent.putExtra("type",1);
                intent.putExtra("name",layer.getName());
                intent.putExtra("url",layer.getUrl());
                intent.putExtra("scheme",layer.getScheme());
                startActivity(intent);
            }
        });

        recyclerview_modify.setAdapter(modifyLayerAdapter);


    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreate always creates the adapter before onResume can run. On first start, onResume
        // follows onCreate directly, so the stored list is read from preferences twice.
        if (modifyLayerAdapter != null) {
            List<LayerInfo> tempLayerList = spm.getLayerDataList();
            modifyLayerAdapter.updateData(tempLayerList);
            txt_title.setVisibility(tempLayerList != null && tempLayerList.size() > 0 ? View.VISIBLE : View.GONE);
        }

    }
}
