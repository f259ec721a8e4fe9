/*
 * Login screen that answers clicks with local feedback. The login button shows a centered tip
 * whose text depends on whether the agreement box is checked. The verification-code field's
 * right-hand text shows a sent tip. Each agreement label opens WebViewActivity with a title and
 * URL extra, and back closes the screen.
 */
package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.utils.ToolUtils;
import com.zenrera.hdearth.view.VerificationCodeEditText;

/**
 * 登录页面。
 */
public class LoginActivity extends BaseActivity {

    private EditText etPhoneNumber;
    private VerificationCodeEditText etVerificationCode;
    private Button btnLogin;
    private CheckBox cbAgree;
    private ImageView btnWeChatLogin, btnBack;
    private TextView tvUserAgreement, tvPrivacyPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // 初始化视图
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        // VerificationCodeEditText supplies the right-hand text whose click listener calls
        // sendVerificationCode below.
        etVerificationCode = findViewById(R.id.etVerificationCode);
        btnLogin = findViewById(R.id.btnLogin);
        cbAgree = findViewById(R.id.cbAgree);
        btnWeChatLogin = findViewById(R.id.btnWeChatLogin);
        btnBack = findViewById(R.id.btnBack);
        tvUserAgreement = findViewById(R.id.tvUserAgreement);
        tvPrivacyPolicy = findViewById(R.id.tvPrivacyPolicy);

        // 返回按钮点击事件
        btnBack.setOnClickListener(v -> {
            finish();
        });

        // 登录按钮点击事件
        btnLogin.setOnClickListener(v -> {
            // The checkbox is the only thing this handler checks; the phone number and code fields
            // are not read here.
            if (cbAgree.isChecked()) {
                ToolUtils.showTipInCenter(this, "登录成功");
            } else {
                ToolUtils.showTipInCenter(this, "请先同意用户协议和隐私政策");
            }
        });

        // 获取验证码按钮点击事件
        etVerificationCode.setOnRightTextClickListener(v -> {
            sendVerificationCode();
        });

        // 用户协议和隐私政策点击事件
        tvUserAgreement.setOnClickListener(v -> {
            // WebViewActivity gets its page from the title and url extras, and both agreement
            // links use the same two keys.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "用户协议");
            intent.putExtra("url", "https://legal.example/user_agreement.html");
            startActivity(intent);
        });

        tvPrivacyPolicy.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("url", "https://legal.example/privacy.html");
            startActivity(intent);
        });

        // 微信登录点击事件
        btnWeChatLogin.setOnClickListener(v -> {
        });
    }

    /**
     * Shows the confirmation tip without reading the phone number field.
     */
    private void sendVerificationCode() {
        ToolUtils.showTipInCenter(this, "验证码已发送");
    }
}
