package com.zenrera.hdearth.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrera.hdearth.R;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Opens one region picked in TianyanActivity: the "tianyan_title" extra is the title and
 * "tianyan_url" the page. Only an https URL with a host is loaded, the same rule TianyanActivity
 * applies to its entries.
 */
public class TianyanWebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tianyan_web);
        TextView title = findViewById(R.id.tianyan_web_title);
        ProgressBar progress = findViewById(R.id.tianyan_web_progress);
        webView = findViewById(R.id.tianyan_web_view);
        title.setText(getIntent().getStringExtra("tianyan_title"));
        findViewById(R.id.tianyan_web_back).setOnClickListener(v -> finish());

        String url = getIntent().getStringExtra("tianyan_url");
        Uri parsed = url == null ? null : Uri.parse(url);
        if (parsed == null || !"https".equalsIgnoreCase(parsed.getScheme()) || parsed.getHost() == null) {
            Toast.makeText(this, R.string.tianyan_link_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
