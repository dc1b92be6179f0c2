package com.soldatra.absolutetoken.data.network;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit client of the external IP service, which answers the caller's address as plain text.
 * Its address is the system property "absolutetoken.externalIpUrl" when set; the client is built
 * again when that setting changes.
 */
public class RetrofitClient {

    public static final String BASE_URL = "https://api.ipify.org/";

    private static RetrofitClient instance = null;
    private final String baseUrl;
    private final ApiGetExternalIp myApi;

    private RetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        myApi = retrofit.create(ApiGetExternalIp.class);
    }

    public static synchronized RetrofitClient getInstance() {
        String url = System.getProperty("absolutetoken.externalIpUrl", BASE_URL);
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new RetrofitClient(url);
        }
        return instance;
    }

    public ApiGetExternalIp getMyApi() {
        return myApi;
    }
}
