/*
 * Sends GET or POST requests through one of two Retrofit services and reports the whole response
 * body as a string through ApiCallback. The method string picks the service call: GET uses the
 * query map, POST uses the request body, and any other method fails at once. Both public methods
 * share the same logic and differ only in which client built their service.
 */
package com.zenrera.hdearth.utils;

import java.io.IOException;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiManager {

    /**
     * Built once when the class is first loaded, so the client from RetrofitClient is fixed for
     * the life of the process; apiService2 does the same with RetrofitClient2.
     */
    private static final ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
    private static final ApiService apiService2 = RetrofitClient2.getClient().create(ApiService.class);

    /**
     * 调用带请求体或无请求体的 API
     *
     * @param token    API 密钥
     * @param endpoint API 端点（支持动态路径）
     * @param method   请求方法（GET 或 POST）
     * @param params   请求参数（仅适用于 GET）
     * @param body     请求体（仅适用于 POST）
     * @param callback 结果回调接口
     */
    public static void makeApiCall(String token, String endpoint, String method, Map<String, Object> params, RequestBody body, final ApiCallback callback) {
        Call<ResponseBody> call;

        // The comparison ignores case, so "get" and "Post" are accepted; body is ignored for GET
        // and params are ignored for POST.
        if ("GET".equalsIgnoreCase(method)) {
            call = apiService.get(token, endpoint, params);
        } else if ("POST".equalsIgnoreCase(method)) {
            call = apiService.post(token, endpoint, body);
        } else {
            // This failure is reported synchronously on the caller's thread before any request
            // exists, unlike every other outcome, which arrives later on Retrofit's callback
            // executor.
            callback.onFailure(new Exception("Unsupported HTTP method"));
            return;
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // string() reads the entire body into memory and closes it; a successful
                        // response with no body reaches onSuccess as an empty string rather than
                        // as a failure.
                        String rawResponse = response.body() != null ? response.body().string() : "";
                        callback.onSuccess(rawResponse);
                    } catch (IOException e) {
                        callback.onFailure(e);
                    }
                } else {
                    // Non-2xx responses report only the status code; the error body is never read.
                    callback.onFailure(new Exception("Request failed with code: " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    /**
     * Same flow as makeApiCall, but the request goes through apiService2.
     */
    public static void makeApiCall2(String token, String endpoint, String method, Map<String, Object> params, RequestBody body, final ApiCallback callback) {
        Call<ResponseBody> call;

        if ("GET".equalsIgnoreCase(method)) {
            call = apiService2.get(token, endpoint, params);
        } else if ("POST".equalsIgnoreCase(method)) {
            call = apiService2.post(token, endpoint, body);
        } else {
            callback.onFailure(new Exception("Unsupported HTTP method"));
            return;
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String rawResponse = response.body() != null ? response.body().string() : "";
                        callback.onSuccess(rawResponse);
                    } catch (IOException e) {
                        callback.onFailure(e);
                    }
                } else {
                    callback.onFailure(new Exception("Request failed with code: " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure(t);
            }
        });
    }

    /**
     * For each call, exactly one of the two methods is invoked once.
     */
    public interface ApiCallback {
        void onSuccess(String rawResponse);

        void onFailure(Throwable error);
    }
}
