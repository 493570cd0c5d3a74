/*
 * Retrofit service whose single call sends a PUT to a full URL given per call, ignoring any
 * response body.
 */
package com.fenlelio.core.Task;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface IUpdateImageListener {
    @PUT
    Call<Void> updateImage(@Url String file, @Body RequestBody body);
}
