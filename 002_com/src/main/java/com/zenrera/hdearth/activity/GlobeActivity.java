package com.zenrera.hdearth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrera.hdearth.R;
import com.zenrera.hdearth.adapter.GlobeAdapter;
import com.zenrera.hdearth.entity.GlobeData;
import com.zenrera.hdearth.utils.GlobalConstants;
import com.zenrera.hdearth.utils.SharedPreferencesManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Globe views from the bundled globe/globes.json ({img, name}); each entry is the page
 * globe/&lt;img&gt;.html and its thumbnail the drawable named img. The first view is free; as in
 * GlobeAdapter's badge, the others need VIP outside review mode.
 */
public class GlobeActivity extends BaseActivity {
    private static final String ASSET_ROOT = "file:///android_asset/globe/";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_globe);
        SharedPreferencesManager spm = new SharedPreferencesManager(this);
        findViewById(R.id.ll_back).setOnClickListener(v -> finish());
        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        List<GlobeData> globes;
        try (Reader reader = new InputStreamReader(getAssets().open("globe/globes.json"), StandardCharsets.UTF_8)) {
            globes = new Gson().fromJson(reader, new TypeToken<List<GlobeData>>() {}.getType());
        } catch (Exception e) {
            Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        GlobeAdapter adapter = new GlobeAdapter(this, globes);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(data -> {
            if (!GlobalConstants.EXAMINE_STATUS && globes.indexOf(data) > 0 && !spm.getUserInfo().isVip()) {
                Intent intent = new Intent(this, Membership2Activity.class);
                intent.putExtra("type", "vip");
                startActivity(intent);
                return;
            }
            webView.loadUrl(ASSET_ROOT + data.getImg() + ".html");
        });
        if (!globes.isEmpty()) {
            webView.loadUrl(ASSET_ROOT + globes.get(0).getImg() + ".html");
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
