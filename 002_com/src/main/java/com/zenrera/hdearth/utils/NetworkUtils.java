package com.zenrera.hdearth.utils;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 外部地址的异步请求。回调都在主线程执行，调用方可在 onSuccess 中直接更新界面。
 */
public class NetworkUtils {
    // 查询本机公网 IP 的服务，返回纯文本 IP
    private static final String PUBLIC_IP_URL = "https://api.ipify.org";
    // 天地图接口拒绝不带浏览器 User-Agent 的请求
    private static final String BROWSER_USER_AGENT =
            "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36";

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface UrlCallback {
        void onSuccess(String result);

        void onFailure(String error);
    }

    public interface IPCallback {
        void onSuccess(String ip);

        void onFailure(String errorMessage);
    }

    // GET
    public static void getUrlContent(UrlCallback callback, String url) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    // POST JSON
    public static void getUrlContent2(UrlCallback callback, String url, JSONObject json) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    // 天地图 GET
    public static void getUrlContentTdt(UrlCallback callback, String url) {
        enqueue(new Request.Builder().url(url).header("User-Agent", BROWSER_USER_AGENT).build(), callback);
    }

    public static void getPublicIP(IPCallback callback) {
        getUrlContent(new UrlCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result.trim());
            }

            @Override
            public void onFailure(String error) {
                callback.onFailure(error);
            }
        }, PUBLIC_IP_URL);
    }

    private static void enqueue(Request request, UrlCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onFailure(String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        mainHandler.post(() -> callback.onSuccess(body));
                    } else {
                        mainHandler.post(() -> callback.onFailure("HTTP " + response.code()));
                    }
                } catch (IOException e) {
                    mainHandler.post(() -> callback.onFailure(String.valueOf(e.getMessage())));
                } finally {
                    response.close();
                }
            }
        });
    }
}
