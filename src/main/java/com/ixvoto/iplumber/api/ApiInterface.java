/*
 * Retrofit declaration of a multipart POST to update_plumber_pic.php. It sends each map entry as a
 * named part plus one file part and reads the reply as Response.
 */
package com.ixvoto.iplumber.api;

import com.ixvoto.iplumber.Model.Response;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface ApiInterface {
    @Multipart
    @POST("update_plumber_pic.php")
    Call<Response> uploadProfile(@PartMap() Map<String, RequestBody> params,
                                 @Part MultipartBody.Part file);
}
