/*
 * Retrofit interface with one GET request whose full URL is supplied per call through @Url and
 * whose body comes back as a String.
 */
package com.callatra.water.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface IGoogleAPI {
    @GET
    Call<String> getPath(@Url String url);
}
