package com.zenrera.hdearth.utils;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 公共服务 /publicService/* 的 Retrofit 客户端（ApiManager.makeApiCall2）。
 */
public class RetrofitClient2 {
    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(RetrofitClient.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // 回调在主线程执行，与 Retrofit 在 Android 上的默认一致（Robolectric 下它认不出 Android）
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
