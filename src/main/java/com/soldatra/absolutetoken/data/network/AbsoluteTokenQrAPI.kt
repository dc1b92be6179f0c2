/*
 * Declares endpoints that take their full target address on each call, and builds the client for
 * them, so they work without any stored server URL. invoke sets up TLS on the bundled certificate
 * exactly as AbsoluteTokenAPI does and adds the same interceptor and 120-second timeouts. Unlike
 * that interface, it reads no preferences and uses a default, non-lenient Gson converter.
 */
package com.soldatra.absolutetoken.data.network

import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.base.AbsoluteTokenApplication
import com.soldatra.absolutetoken.data.network.response.AbsoluteResponse

import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

import okhttp3.OkHttpClient

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface AbsoluteTokenQrAPI {

    @POST
    suspend fun getJWTToken(@Url serverUrl: String, @Query("userId") userId: String): Response<AbsoluteResponse>

    /**
     * Unlike activateMobileToken in AbsoluteTokenAPI, this version sends no appId.
     */
    @POST
    suspend fun activateMobileToken(
        @Url serverUrl: String,
        @Header("authToken") authToken: String,
        @Query("userId") userId: String,
        @Query("clientPayload") clientPayload: String
    ): Response<AbsoluteResponse>

    @POST
    suspend fun activatePushToken(
        @Url serverUrl: String,
        @Header("authToken") authToken: String,
        @Query("userId") userId: String,
        @Query("deviceToken") deviceToken: String,
        @Query("deviceType") deviceType: String,
        @Query("deviceName") deviceName: String,
        @Query("deviceId") deviceId: String,
        @Query("deviceVersion") deviceVersion: String,
        @Query("appId") appId: String
    ): Response<AbsoluteResponse>

    /**
     * Takes only a token and no authToken header, so it can be called before any JWT has been
     * obtained.
     */
    @GET
    suspend fun getRegistrationDetailsUsingToken(
        @Url serverUrl: String,
        @Query("token") token: String
    ): Response<AbsoluteResponse>

    @GET
    suspend fun getMobileTrustLicenseKey(
        @Url serverUrl: String,
        @Header("authToken") authToken: String,
        @Query("type") type: String,
        @Query("appId") appId: String
    ): Response<AbsoluteResponse>

    companion object {
        operator fun invoke(
            networkConnectionInterceptor: NetworkConnectionInterceptor
        ):AbsoluteTokenQrAPI{

            // Same trust setup as AbsoluteTokenAPI: the store holds only the bundled certificate,
            // so only chains that verify against it are accepted.
            val certificateFactory = CertificateFactory.getInstance("X.509")
            val inputStream = AbsoluteTokenApplication.appContext.resources.openRawResource(R.raw.certificate)
            val certificate = try { certificateFactory.generateCertificate(inputStream) } finally { inputStream.close() }
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            keyStore.load(null, null)
            keyStore.setCertificateEntry("ca", certificate)
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(keyStore)

            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustManagerFactory.trustManagers, null)

            val okHttpClient = OkHttpClient.Builder()
                .sslSocketFactory(sslContext.socketFactory)
                .addInterceptor(networkConnectionInterceptor)
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
            // Retrofit requires some base URL even though each call supplies its own. The default
            // GsonConverterFactory parses strictly, so a body the lenient client in
            // AbsoluteTokenAPI would accept can fail to convert here.
            return Retrofit.Builder()
                .client(okHttpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl("http://localhost/")
                .build()
                .create(AbsoluteTokenQrAPI::class.java)
        }
    }
}
