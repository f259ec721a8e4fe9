/*
 * Collects a feedback text and a contact number and posts them as JSON to the feedback endpoint
 * with the stored token. onCreate builds a radio group from three fixed option labels at run time
 * and wires the submit button to requestFeedback, which checks both fields before sending. On
 * success, the reply's data string is shown as a tip and the screen closes; a failure is only
 * logged.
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
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity{
    private RelativeLayout rl_back;
    private LinearLayout ll_feedback;
    private EditText et_content, et_phonenum;
    private String content, mobile;
    private RadioGroup feedback_radioGroup;
    private Button bt_commit;
    private SharedPreferencesManager spm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        GlobalConstants.isInternalActivity = true;
        spm = new SharedPreferencesManager(FeedbackActivity.this);
        ll_feedback = findViewById(R.id.ll_feedback);
        ll_feedback.setBackground(ToolUtils.getGradientDrawable(FeedbackActivity.this));
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        feedback_radioGroup = findViewById(R.id.feedback_radioGroup);
        // 动态添加 RadioButton
        List<String> options = new ArrayList<>();
        options.add("政治敏感");
        options.add("内容低俗");
        options.add("其他");
        addRadioButtons(feedback_radioGroup, options);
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
     * Clears the group first, so calling this again replaces the options instead of appending to
     * them. Each button is inflated from item_radio_button without attaching, given a new id, and
     * then added. The first one added is checked, so the first label from onCreate starts
     * selected.
     */
    private void addRadioButtons(RadioGroup radioGroup, List<String> options) {
        radioGroup.removeAllViews(); // 确保 RadioGroup 为空
        LayoutInflater inflater = LayoutInflater.from(this);// 初始化 LayoutInflater

        for (int i = 0; i < options.size(); i++) {
            // 使用 XML 布局来创建 RadioButton
            RadioButton radioButton = (RadioButton) inflater.inflate( R.layout.item_radio_button, radioGroup, false );
            // RadioGroup keeps its one-checked rule by view id, so each inflated button needs a
            // distinct id.
            radioButton.setId( View.generateViewId() ); // 动态生成唯一 ID
            radioButton.setText(options.get(i)); // 设置文字

            radioGroup.addView(radioButton); // 将 RadioButton 添加到 RadioGroup 中
            // 默认选中第一个选项
            if (i == 0) {
                radioButton.setChecked(true);
            }
            radioButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            } );
        }
    }

    /**
     * Content is checked before contact, so with both empty only the content tip appears and
     * nothing is sent.
     */
    private void requestFeedback(){
        if(TextUtils.isEmpty(et_content.getText())){
            ToolUtils.showTipInCenter(FeedbackActivity.this, "反馈内容不能为空！");
            return;
        }
        if(TextUtils.isEmpty(et_phonenum.getText())){
            ToolUtils.showTipInCenter(FeedbackActivity.this, "联系方式不能为空！");
            return;
        }
        // TextUtils.isEmpty only rejects zero length, so a value of only spaces passes and is sent
        // as typed.
        content = et_content.getText().toString();
        mobile = et_phonenum.getText().toString();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("content", content);
            jsonObject.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        String apiPath = "/mine/feedback";
        String apiMethod = "POST";
        // The stored token goes in the token position and the query map is null, since the data
        // travels in the JSON body.
        ApiManager.makeApiCall(spm.getStringToken(), apiPath, apiMethod, null, requestBody, new ApiManager.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Both fields are cleared only after the response is parsed, so they keep
                    // their input if "data" is missing. The screen then stays open.
                    // 解析 JSON 字符串为 JSONObject
                    JSONObject jsonObject = new JSONObject(response);
                    String data = jsonObject.getString("data");
                    et_content.setText("");
                    et_phonenum.setText("");
                    // The tip shows the server's data string itself, so the confirmation wording
                    // comes from the reply.
                    ToolUtils.showTipInCenter(FeedbackActivity.this, data );
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // On failure the fields keep their input and the screen stays open, with no
                // message to the user beyond the log.
                Log.e("API", "Error: " + throwable.getMessage());
            }
        });
    }

}
