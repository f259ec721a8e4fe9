/*
 * Shows the customer-service page: a back button, a dial button, a WeChat customer-service chat
 * button, the user's id with a copy action, and a link to a help page opened in WebViewActivity.
 * Dialing depends on a consent flag stored through SharedPreferencesManager. When the flag is
 * unset, showPrivacyPolicyDialog asks first, and its allow button stores the flag and then calls
 * openDialer, so later taps open the dialer directly. The WeChat API object is created and
 * registered in onCreate before any click can reach the chat listener that uses it.
 */
package com.zenrera.hdearth.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.zenrera.hdearth.utils.ToolUtils;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ServiceActivity extends BaseActivity {

    /**
     * Read for the stored user id and the call-consent flag; the dialog's allow button writes that
     * flag back.
     */
    private SharedPreferencesManager spm;
    private RelativeLayout rl_back;//返回
    private Button bt_call;//联系电话
    private Button bt_online;//在线客服
    private TextView txt_id;//用户唯一标识
    private TextView txt_copy;//复制用户唯一标识
    private LinearLayout ll_service; // 根布局
    private TextView txt_phonenum;
    private TextView txt_question;

    // IWXAPI 成员变量
    private IWXAPI api;
    private String userId;

    /**
     * Request code sent with the dial intent; onActivityResult here only forwards to super, so the
     * code is never checked.
     */
    private static final int REQUEST_DIAL = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);

        // 标记为内部跳转，防止 onPause 误杀音频
        GlobalConstants.isInternalActivity = true;

        spm = new SharedPreferencesManager(this);
        // Read once at creation, so the text in txt_id and the copied value stay the same until
        // the activity is recreated.
        userId = spm.getUserInfo().getId();

        // 初始化 IWX API
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // Must run before bt_online's listener, which queries the support level through api and
        // sends the chat request with it.
        api.registerApp("YOUR_WECHAT_APP_ID");

        ll_service = findViewById(R.id.ll_service);
        ll_service.setBackground(ToolUtils.getGradientDrawable(this));

        txt_phonenum = findViewById(R.id.txt_phonenum);
        rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        bt_call = findViewById(R.id.bt_call);
        bt_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先检查用户是否已同意拨号说明
                if(spm.getBooleanCall()) {
                    // 直接打开拨号器
                    openDialer();
                }else{
                    // Without stored consent nothing is dialed yet; the dialog's allow button
                    // dials and records consent, while cancel leaves the flag false so the dialog
                    // returns on the next tap.
                    showPrivacyPolicyDialog();
                }
            }
        });
        bt_online = findViewById(R.id.bt_online);
        // 设置点击事件监听器
        bt_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 检查微信是否支持打开客服
                if (api.getWXAppSupportAPI() >= 671090490) {
                    // Reached only when the installed WeChat reports a support level at or above
                    // the fixed threshold; below it the tap does nothing and shows no message.
                    WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
                    // 企业ID
                    req.corpId = "YOUR_CORP_ID";
                    // 客服url
                    req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
                    // 发送请求到微信
                    api.sendReq(req);
                }
            }
        });

        // 设置 TextView 的点击事件
        txt_id = findViewById(R.id.txt_id);
        txt_id.setText("您的用户唯一编号：" + userId);
        txt_copy = findViewById(R.id.txt_copy);
        txt_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the id captured in onCreate as plain text with a label, replacing the
                // current primary clip, then shows a centred tip.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // 创建一个ClipData对象来存放即将复制的文本
                ClipData clip = ClipData.newPlainText("复制ID", userId);
                // 将ClipData内容设置到系统的剪贴板中
                clipboard.setPrimaryClip(clip);

                // 显示提示反馈给用户
                ToolUtils.showTipInCenter(ServiceActivity.this, "ID已复制");
            }
        });
        txt_question = findViewById(R.id.txt_question);
        txt_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target screen receives its page title and address through the "title" and
                // "url" extras.
                Intent intent = new Intent(ServiceActivity.this, WebViewActivity.class);
                intent.putExtra("title", "自定义图源");
                intent.putExtra("url", "https://maps.example/prod/xymap/map1_add_doc.html");
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the number from whatever txt_phonenum shows at click time; for example, text "12345"
     * becomes "tel:12345". ACTION_DIAL opens the dialer with the number filled in rather than
     * placing the call.
     */
    private void openDialer() {
        // 添加拨号功能
        String phoneNumber = txt_phonenum.getText().toString();
        String uri = "tel:" + phoneNumber;
        Intent intent = new Intent(Intent.ACTION_DIAL); // 使用MakePhoneCall的可能需要CALL_PHONE权限
        intent.setData(Uri.parse(uri));

        // resolveActivity returns null when no installed app handles dial intents; the tap then
        // ends silently.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_DIAL);
        }
    }


    /**
     * Reuses the shared privacy-policy dialog layout, replacing its title, button label and
     * message for the call explanation.
     */
    private void showPrivacyPolicyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.RoundedAlertDialog);
        View v = getLayoutInflater().inflate(R.layout.dialog_privacy_policy, null);
        builder.setView(v);
        final AlertDialog dialog = builder.create();
        // 防止点击外部空白处关闭弹窗
        dialog.setCancelable(false);

        TextView titleText = v.findViewById(R.id.title);
        titleText.setText("拨打电话权限使用说明");
        TextView contentText = v.findViewById(R.id.content);
        // The layout's default content view is hidden; the explanation goes into txtContent
        // instead.
        contentText.setVisibility(View.GONE);

        Button agreeButton = v.findViewById(R.id.agreeButton);
        agreeButton.setText("允许");
        TextView cancelButton = v.findViewById(R.id.cancelButton);

        TextView txtContent = v.findViewById(R.id.txtContent);
        String content = "需要打开拨打电话权限，以便用户拨打客户电话咨询问题，是否允许？";
        txtContent.setText(content);

        // 为“允许”和“取消”设置点击事件
        agreeButton.setOnClickListener(v1 -> {
                    // The flag is saved before dialing, so consent stays recorded even when no
                    // dialer app resolves.
                    spm.saveBooleanCall(true);
                    openDialer();
                    dialog.dismiss();
                });
        cancelButton.setOnClickListener(v1 -> dialog.dismiss());
        dialog.show();
        // Sizing happens after show() so the width set here applies to the displayed window; on a
        // 1080 px wide screen the dialog is 918 px wide and as tall as its content.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        // 获取统一的Window对象（兼容所有版本）
        Window window = dialog.getWindow();
        if (window != null) {
            // 设置弹窗宽度（屏幕宽度85%）+ 自适应高度
            window.setLayout((int) (screenWidth * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Only forwards to super; the REQUEST_DIAL result is not inspected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
