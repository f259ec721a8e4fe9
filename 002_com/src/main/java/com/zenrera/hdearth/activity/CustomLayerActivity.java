/*
 * Adds or edits one custom map tile source, saved in SharedPreferencesManager as a list of
 * LayerInfo entries that are keyed by their name. The "type" intent extra picks the mode (0 add, 1
 * edit). In edit mode the name, url and scheme extras prefill the form, and the original name is
 * used to find the stored entry. Saving a new layer also makes it the current layer. Editing or
 * deleting changes the list, and an edit updates the current layer only when that layer had the
 * original name. Add and update set GlobalConstants.mapIsAdd.
 */
package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.entity.LayerInfo;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;

import java.util.List;

public class CustomLayerActivity extends BaseActivity {

    private SharedPreferencesManager spm;
    private RelativeLayout rl_back;
    private LinearLayout ll_custom_layer;
    private EditText et_layer_content, et_layer_name;
    private RadioGroup rg_layer_scheme;
    private Button bt_commit,bt_del,bt_update;
    private TextView txt_title,txt_question;
    /**
     * Holds 0 for add or 1 for edit, read once in onCreate. It decides what both action buttons
     * do.
     */
    private int type;
    /**
     * Hold the original name and url from the intent, kept unchanged while the fields are edited.
     * In add mode both stay null.
     */
    private String name,url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customlayer);
        GlobalConstants.isInternalActivity = true;

        spm=new SharedPreferencesManager(this);

        ll_custom_layer=findViewById(R.id.ll_custom_layer);

        rl_back=findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        et_layer_content=findViewById(R.id.et_layer_content);
        et_layer_name=findViewById(R.id.et_layer_name);
        rg_layer_scheme=findViewById(R.id.rg_layer_scheme);
        bt_commit=findViewById(R.id.bt_commit);
        bt_del=findViewById(R.id.bt_del);
        // bt_commit and bt_update share the same dispatch. bt_commit is hidden in both modes, so
        // bt_update is the button users actually press.
        bt_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type==0){
                    addLayerInfo();
                }else{
                    updateLayerInfo();
                }
            }
        });
        bt_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLayerInfo();
            }
        });

        bt_update=findViewById(R.id.bt_update);
        bt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type==0){
                    addLayerInfo();
                }else{
                    updateLayerInfo();
                }
            }
        });

        txt_title=findViewById(R.id.txt_title);
        txt_question=findViewById(R.id.txt_question);

        //获取数据
        Intent get_Intent = getIntent();
        type = get_Intent.getIntExtra("type",0); //0:添加 1：编辑
        if (type==1){
            name = get_Intent.getStringExtra("name");
            url = get_Intent.getStringExtra("url");
            et_layer_name.setText(name);
            et_layer_content.setText(url);
            setLayerScheme(get_Intent.getStringExtra("scheme"));
            txt_title.setText("编辑高清地图");
            bt_commit.setVisibility(View.GONE);
            bt_del.setVisibility(View.VISIBLE);
            bt_update.setText("保存");
            bt_update.setVisibility(View.VISIBLE);
        }else{
            et_layer_name.setText("我的地图");
            setLayerScheme("xyz");
            txt_title.setText("添加高清地图");
            bt_commit.setText("添加高清地图");
            bt_commit.setVisibility(View.GONE);
            bt_del.setVisibility(View.GONE);
            bt_update.setText("确定");
            bt_update.setVisibility(View.VISIBLE);
        }

        txt_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(CustomLayerActivity.this, WebViewActivity.class);
                intent1.putExtra("title","自定义图源");
                intent1.putExtra("url","https://maps.example/prod/docs/map1_add_doc.html");
                startActivity(intent1);
            }
        });
    }

    /**
     * Only reachable in edit mode, since bt_del is hidden when adding. It removes the first entry
     * whose name equals the original name and saves the list.
     */
    private void deleteLayerInfo() {
        List<LayerInfo> layerDataList = spm.getLayerDataList();

        for (LayerInfo layerInfo:layerDataList){
            if (layerInfo.getName().equals(name)){
                layerDataList.remove(layerInfo);
                //保存
                spm.saveLayerDataList(layerDataList);
                finish();
                // The loop stops right after the removal, so the iterator is never advanced over
                // the changed list. If no name matches, nothing is saved and the screen stays
                // open.
                break;
            }
        }
    }

    /**
     * Checks that both fields are filled in, then finds the stored entry by its original name and
     * applies the new name, url and scheme to it.
     */
    private void updateLayerInfo() {
        if (et_layer_name.getText().toString().equals("")){
            ToolUtils.showTipInCenter(CustomLayerActivity.this, "请输入名称！");
            return;
        }
        if (et_layer_content.getText().toString().equals("")){
            ToolUtils.showTipInCenter(CustomLayerActivity.this, "请输入瓦片链接！");
            return;
        }
        List<LayerInfo> layerDataList = spm.getLayerDataList();//获取自定义图源

        for (LayerInfo layerInfo:layerDataList){
            if (layerInfo.getName().equals(name)){//更换了图表地址、关键字
                // A name equal to the original is always accepted. A different one is checked
                // against the whole list. For example, with entries "A" and "B", renaming "A" to
                // "B" is refused, while renaming it to "C" succeeds.
                if (!et_layer_name.getText().toString().equals(name)){   //名称可以和自己一样,但是不能比别人一样
                    if (isExist(layerDataList,et_layer_name.getText().toString())){ //已经存在
                        ToolUtils.showTipInCenter(CustomLayerActivity.this, "名称已存在！");
                        // This leaves the loop without saving or finishing, so nothing stored
                        // changes and the user stays on the form.
                        break;
                    }else{
                        layerInfo.setName(et_layer_name.getText().toString());
                    }
                }

                if (!et_layer_content.getText().toString().equals(url)){
                    layerInfo.setUrl(et_layer_content.getText().toString());
                }
                layerInfo.setScheme(getLayerScheme());
                //保存
                spm.saveLayerDataList(layerDataList);

                //比对名称，处理显示
                LayerInfo currentLayerData = spm.getLayerData();
                // The match uses the original name, so a current layer that pointed at the old
                // entry is replaced by the renamed one.
                if (name.equals(currentLayerData.getName())){
                    spm.saveLayerData(layerInfo);
                    GlobalConstants.mapIsAdd=true;
                }

                finish();
                break;
            }
        }
    }

    /**
     * Validates the name first, then the url, then rejects a duplicate name. On success the new
     * layer is appended and also saved as the current layer.
     */
    private void addLayerInfo() {
        List<LayerInfo> layerDataList = spm.getLayerDataList();//获取自定义图源
        LayerInfo layerInfo=new LayerInfo();
        if (!et_layer_name.getText().toString().equals("")){
            layerInfo.setName(et_layer_name.getText().toString());
            if (!et_layer_content.getText().toString().equals("")){
                layerInfo.setUrl(et_layer_content.getText().toString());
                layerInfo.setScheme(getLayerScheme());

                //查找存在就不添加
                if (isExist(layerDataList,layerInfo.getName())){
                    ToolUtils.showTipInCenter(CustomLayerActivity.this, "名称已存在！");
                }else{
                    layerDataList.add(layerInfo);
                    spm.saveLayerData(layerInfo);
                    spm.saveLayerDataList(layerDataList);
                    GlobalConstants.mapIsAdd=true;
                    finish();
                }
            }else{
                ToolUtils.showTipInCenter(CustomLayerActivity.this, "请输入瓦片链接！");
            }
        }else{
            ToolUtils.showTipInCenter(CustomLayerActivity.this, "请输入名称！");
        }
    }

    /**
     * Exact, case-sensitive name match. It returns false on an empty list.
     */
    private boolean isExist(List<LayerInfo> layerDataList, String name) {
        boolean isexist=false;
        for (LayerInfo layer:layerDataList){
            if (layer.getName().equals(name)){
                isexist=true;
                break;
            }
        }
        return isexist;
    }

    /**
     * Returns "xyz" when no radio button is checked or an unknown one is, so a scheme is always
     * stored.
     */
    private String getLayerScheme() {
        int checkId = rg_layer_scheme.getCheckedRadioButtonId();
        String check_str="xyz";
        if (checkId== R.id.rb_layer_scheme_xyz){
            check_str="xyz";
        }else if (checkId== R.id.rb_layer_scheme_tms){
            check_str="tms";
        }
        return check_str;
    }
    /**
     * Only "tms", in any letter case, selects TMS. Null or any other value selects XYZ, and
     * equalsIgnoreCase on the literal keeps a null argument from throwing.
     */
    private void setLayerScheme(String scheme){
        int checkId = R.id.rb_layer_scheme_xyz;
        if ("tms".equalsIgnoreCase(scheme)) {
            checkId = R.id.rb_layer_scheme_tms;
        }
        rg_layer_scheme.check(checkId);
    }
}
