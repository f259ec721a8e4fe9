package com.zenrera.hdearth.activity;

import android.os.Bundle;

import com.zenrera.hdearth.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 境外街景：按 "street_view_latitude"/"street_view_longitude" 打开该点的 Google 街景
 * （Google Maps URLs 的 pano 动作）。
 */
public class AbroadStreetViewActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abroad_street_view);
        webView = findViewById(R.id.abroadStreetViewWebView);
        findViewById(R.id.abroadStreetViewBackButton).setOnClickListener(v -> finish());
        double latitude = getIntent().getDoubleExtra("street_view_latitude", 0);
        double longitude = getIntent().getDoubleExtra("street_view_longitude", 0);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=" + latitude + "," + longitude);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
