package com.soldatra.absolutetoken.data.network;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit client of the external IP service, which answers the caller's address as plain text.
 * Its address is the system property "absolutetoken.externalIpUrl" when set.
 */
public class RetrofitClient {

    public static final String BASE_URL = "https://api.ipify.org/";

    private static RetrofitClient instance = null;
    private final ApiGetExternalIp myApi;

    private RetrofitClient() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("absolutetoken.externalIpUrl", BASE_URL))
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        myApi = retrofit.create(ApiGetExternalIp.class);
    }

    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public ApiGetExternalIp getMyApi() {
        return myApi;
    }
}
