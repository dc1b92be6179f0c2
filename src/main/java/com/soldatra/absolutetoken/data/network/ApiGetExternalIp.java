package com.soldatra.absolutetoken.data.network;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Interface for Retrofit to get external ip address.
 */
public interface ApiGetExternalIp {

    /**
     * The "." path resolves to the Retrofit base URL itself.
     */
    @GET(".")
    Call<String> getExternalIP();

}
