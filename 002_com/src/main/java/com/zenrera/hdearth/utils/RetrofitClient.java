package com.zenrera.hdearth.utils;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 后端接口的 Retrofit 客户端（ApiManager.makeApiCall）。
 */
public class RetrofitClient {
    // 后端地址，RetrofitClient2 共用
    public static final String BASE_URL = "https://api.hdearth.example/";

    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // 回调在主线程执行，与 Retrofit 在 Android 上的默认一致（Robolectric 下它认不出 Android）
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
