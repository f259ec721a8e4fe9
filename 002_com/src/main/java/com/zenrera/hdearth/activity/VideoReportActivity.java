/*
 * Collects a report about one video: a category chosen from radio buttons built at runtime, a
 * description and a contact, then posts them as JSON through ApiManager with the stored token. The
 * video id comes from the "videoId" intent extra and is sent as an integer. addRadioButtons sets
 * type to the first option and updates it on each click, so requestFeedback sends whichever option
 * was picked last. On a response that holds a "data" string, the form clears, shows that message
 * and closes; request failures are only logged.
 */
package com.zenrera.hdearth.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.utils.ApiManager;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

//视频举报
public class VideoReportActivity extends BaseActivity {

    private LinearLayout ll_feedback; // 根布局
    private RelativeLayout rl_back;//返回
    private Button bt_commit;

    /**
     * Set to the first option's label when the buttons are built, then overwritten on each radio
     * click.
     */
    private String type;//类型
    private String content;//举报内容
    private String mobile;//联系方式
    private EditText et_content, et_phonenum;

    private RadioGroup feedback_radioGroup;

    private String videoId;

    private SharedPreferencesManager spm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videoreport);
        spm = new SharedPreferencesManager(this);

        videoId = getIntent().getStringExtra("videoId");
        ll_feedback = findViewById(R.id.ll_feedback);
        ll_feedback.setBackground(ToolUtils.getGradientDrawable(this));
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        feedback_radioGroup = findViewById(R.id.feedback_radioGroup);
        // Three fixed categories; the first is preselected by addRadioButtons.
        List<String> mockData = new ArrayList<>();
        mockData.add("政治敏感");
        mockData.add("内容低俗");
        mockData.add("其他");
        addRadioButtons(feedback_radioGroup, mockData);
        et_content = findViewById(R.id.et_content);
        et_phonenum = findViewById(R.id.et_phonenum);

        bt_commit = findViewById(R.id.bt_commit);
        bt_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFeedback();
            }
        });
    }

    /**
     * Clears the group, then inflates one button per label in list order, so repeated calls do not
     * pile up buttons.
     */
    private void addRadioButtons(RadioGroup radioGroup, List<String> dataList) {
        radioGroup.removeAllViews(); // 清除现有的所有RadioButton
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < dataList.size(); i++) {
            final RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.item_radio_button, radioGroup, false);
            // RadioGroup tracks the checked button by id, and inflated buttons would otherwise
            // share the layout's id, so each one needs a unique id for exclusive selection.
            radioButton.setId(View.generateViewId()); // 生成唯一的ID
            radioButton.setText(dataList.get(i)); // 设置文本
            radioGroup.addView(radioButton);

            // Checked after addView so the group registers the initial selection.
            if (i == 0) {
                radioButton.setChecked(true); // 预选第一个选项
                type = radioButton.getText().toString();
            }
            // 添加点击监听器
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 记录选中的类型
                    type = radioButton.getText().toString();
                }
            });
        }
    }

    private void requestFeedback() {
        // The checks run in order and the first empty field shows its tip and stops. Text made
        // only of spaces passes, because only length is checked.
        if (TextUtils.isEmpty(et_content.getText())) {
            ToolUtils.showTipInCenter(this, "举报内容不能为空！");
            return;
        }
        if (TextUtils.isEmpty(et_phonenum.getText())) {
            ToolUtils.showTipInCenter(this, "联系方式不能为空！");
            return;
        }

        content = et_content.getText().toString();
        mobile = et_phonenum.getText().toString();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("content", content);
            jsonBody.put("mobile", mobile);
            jsonBody.put("type", type);
            // The extra is sent as a JSON number; for example, "42" becomes 42.
            jsonBody.put("videoId", Integer.parseInt(videoId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 将JSON转换为RequestBody
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonBody.toString());

        // 调用公共方法
        ApiManager.makeApiCall(spm.getStringToken(), "/vrInfo/report", "POST", null, body, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String responseData) {
                // 在这里处理成功响应
                try {
                    // The fields are cleared only after the response is parsed. If the response has
                    // no "data" string, a tip is shown and the form keeps its input.
                    JSONObject jsonObject = new JSONObject(responseData);
                    String msg = jsonObject.getString("data");
                    et_content.setText("");
                    et_phonenum.setText("");
                    ToolUtils.showTipInCenter(VideoReportActivity.this, msg);
                    // The screen closes after the server's message is shown.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToolUtils.showTipInCenter(VideoReportActivity.this, "举报失败，请稍后重试！");
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // 在这里处理错误
                Log.e("API", "Error: " + error.getMessage());
            }
        });
    }
}
