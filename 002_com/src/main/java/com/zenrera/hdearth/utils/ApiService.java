/*
 * Declares the generic Retrofit calls that ApiManager uses: the endpoint is passed whole via @Url,
 * and the token travels in a header named "token".
 */
package com.zenrera.hdearth.utils;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    // GET 请求，支持动态路径和可选参数
    @GET
    Call<ResponseBody> get(@Header("token") String token, @Url String endpoint, @QueryMap Map<String, Object> options);

    /**
     * The RequestBody is sent as-is, so its content type comes from the caller.
     */
    @POST
    Call<ResponseBody> post(@Header("token") String token, @Url String endpoint, @Body RequestBody requestBody);
}
