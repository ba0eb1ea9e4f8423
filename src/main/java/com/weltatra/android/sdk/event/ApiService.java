/*
 * Retrofit interface with two calls that take a full URL via @Url and send a User-Agent1 header.
 * One puts the map in the query string as already encoded; the other posts it as a form body.
 */
package com.weltatra.android.sdk.event;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    //get请求
    @GET
    Call<JSONObject> getQuery(@Header("User-Agent1") String ua, @Url String url, @QueryMap(encoded = true) HashMap<String, String> map);

    //post提交表单,send方法调用
    @FormUrlEncoded
    @POST
    Call<JSONObject> postForm(@Header("User-Agent1") String ua, @Url String url, @FieldMap HashMap<String, String> map);


}
