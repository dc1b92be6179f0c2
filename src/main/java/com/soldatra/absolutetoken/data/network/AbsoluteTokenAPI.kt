/*
 * Declares the Retrofit endpoints the app calls on its configured server, and builds the client
 * for them. The companion invoke loads the certificate from R.raw.certificate into an empty key
 * store and makes it the only TLS trust anchor. It wraps that in an OkHttp client with the
 * connectivity interceptor and 120-second timeouts, then binds every relative path to the server
 * URL read from PreferenceProvider at that moment. Suspend methods are called from coroutines and
 * return Response. The Call variants hit the same paths for callers that execute or enqueue the
 * request themselves.
 */
package com.soldatra.absolutetoken.data.network

import com.soldatra.absolutetoken.R
import com.soldatra.absolutetoken.base.AbsoluteTokenApplication
import com.soldatra.absolutetoken.data.network.response.AbsoluteResponse
import com.soldatra.absolutetoken.data.network.response.ListDeviceResponse
import com.soldatra.absolutetoken.data.preferences.PreferenceProvider
import com.google.gson.GsonBuilder

import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

import okhttp3.MultipartBody
import okhttp3.OkHttpClient

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.Call
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Paths are relative, so they resolve against the base URL fixed when invoke built this instance;
 * a later change of the stored server URL only reaches an instance built afterwards. With a
 * Response return, a non-2xx status does not throw: callers must check isSuccessful, since body()
 * is then null, while connection failures still throw.
 */
interface AbsoluteTokenAPI {

    @POST("getJWTToken")
    suspend fun getJWTToken(@Query("userId") userId: String): Response<AbsoluteResponse>

    @POST("activateMobileToken")
    suspend fun activateMobileToken(
        @Header("authToken") authToken: String,
        @Query("userId") userId: String,
        @Query("clientPayload") clientPayload: String,
        @Query("appId") appId: String
    ): Response<AbsoluteResponse>

    @POST("activatePushTokenV1")
    suspend fun activatePushToken(
        @Header("authToken") authToken: String,
        @Query("userId") userId: String,
        @Query("deviceToken") deviceToken: String,
        @Query("deviceType") deviceType: String,
        @Query("deviceName") deviceName: String,
        @Query("deviceId") deviceId: String,
        @Query("deviceVersion") deviceVersion: String,
        @Query("appId") appId: String,
    ): Response<AbsoluteResponse>

    @GET("getVideosList")
    fun getVideosList(
        @Header("authToken") jwtToken: String,
        @Query("userId") userId: String,
        @Query("appId") appId: String
    ): Call<AbsoluteResponse>

    @POST("getCurrentDeviceStatus")
    suspend fun getCurrentDeviceStatus(
        @Header("authToken") jwtToken: String,
        @Query("userId") userId: String,
        @Query("deviceId") deviceId: String,
        @Query("appId") appId: String
    ): Response<AbsoluteResponse>

    @POST("itsNotMe")
    fun itsNotMeCall(
        @Header("authToken") jwtToken: String,
        @Query("userId") userId: String,
        @Query("pushId") pushId: String,
        @Query("deviceId") deviceId: String,
        @Query("appId") appId: String
    ): Call<AbsoluteResponse>

    /**
     * When appId is null, Retrofit leaves the appId key out of the query string rather than
     * sending an empty value; itsNotMeCall takes a non-null appId and so always sends it.
     */
    @POST("itsNotMe")
    suspend fun itsNotMe(
        @Header("authToken") jwtToken: String,
        @Query("userId") userId: String,
        @Query("pushId") pushId: String,
        @Query("deviceId") deviceId: String,
        @Query("appId") appId: String?
    ): Response<AbsoluteResponse>

    /**
     * Same endpoint as getJWTToken, but returned as a Call that the caller must execute or enqueue
     * itself.
     */
    @POST("getJWTToken")
    fun getJWTTokenCall(@Query("userId") userId: String): Call<AbsoluteResponse>


    /**
     * otp, pushPlus and appId may be null and are then dropped from the query;
     * approvePushRequestCall requires all three.
     */
    @POST("approvePushRequest")
    suspend fun approvePushRequest(
        @Header("authToken") jwtToken: String,
        @Query("userId") userId: String,
        @Query("pushId") pushId: String,
        @Query("deviceId") deviceId: String,
        @Query("otp") otp: String?,
        @Query("pushPlus") pushPlus: String?,
        @Query("appId") appId: String?
    ): Response<AbsoluteResponse>

    @POST("approvePushRequest")
    fun approvePushRequestCall(
        @Header("authToken") jwtToken: String,
        @Query("userId") userId: String,
        @Query("pushId") pushId: String,
        @Query("deviceId") deviceId: String,
        @Query("otp") otp: String,
        @Query("pushPlus") pushPlus: String,
        @Query("appId") appId: String
    ): Call<AbsoluteResponse>

    @POST("updateMessageResponse")
    fun updateMessageResponse(
        @Header("authToken") jwtToken: String,
        @Query("userId") userId: String,
        @Query("pushId") pushId: String,
        @Query("deviceId") deviceId: String,
        @Query("appId") appId: String,
        @Query("otp") otp: String,
        @Query("pushPlus") pushPlus: String,
        @Query("response") response: String
    ): Call<AbsoluteResponse>

    @GET("getReadingText")
    suspend fun getReadingText(
        @Header("authToken") jwtToken: String,
        @Query("userId") userId: String,
        @Query("pushId") pushId: String
    ): Response<AbsoluteResponse>

    @POST("pushOTPPlus")
    suspend fun pushOTPPlus(
        @Header("authToken") authToken: String,
        @Query("userId") userId: String,
        @Query("otp") otp: String,
        @Query("otpPlus") otpPlus: String,
        @Query("type") type: String,
        @Query("appId") appId: String?
    ): Response<AbsoluteResponse>

    /**
     * Same shape as pushOTPPlus, but the values go out under the sotp and sotpPlus keys while the
     * Kotlin parameters keep the otp names.
     */
    @POST("pushSOTPPlus")
    suspend fun pushSOTPPlus(
        @Header("authToken") authToken: String,
        @Query("userId") userId: String,
        @Query("sotp") otp: String,
        @Query("sotpPlus") otpPlus: String,
        @Query("type") type: String,
        @Query("appId") appId: String?
    ): Response<AbsoluteResponse>

    @GET("getLicenseKey")
    suspend fun getMobileTrustLicenseKey(
        @Header("authToken") authToken: String,
        @Query("type") type: String,
        @Query("appId") appId: String
    ): Response<AbsoluteResponse>

    @GET("listDevices")
    suspend fun getDeviceList(
        @Header("authToken") jwtToken: String,
        @Query("userId") userId: String,
        @Query("appId") appId: String,
        @Query("deviceId") deviceId: String
    ): Response<ListDeviceResponse>

    @GET("deleteDevice")
    suspend fun logoutFromDevice(
        @Header("authToken") authToken: String,
        @Query("userId") userId: String,
        @Query("appId") appId: String,
        @Query("deviceId") deviceId: String
    ): Response<AbsoluteResponse>

    /**
     * status is sent through toString, so the query carries the literal true or false.
     */
    @POST("multiDeviceSelection")
    suspend fun multiDeviceSelection(
        @Header("authToken") authToken: String,
        @Query("userId") userId: String,
        @Query("deviceId") deviceId: String,
        @Query("status") status: Boolean,
        @Query("appId") appId: String
    ): Response<AbsoluteResponse>


    @POST("sendRegistrationCode")
    suspend fun sendRegistrationCode(
        @Header("authToken") jwtToken: String,
        @Query("userId") userId: String,
        @Query("appId") appId: String
    ): Response<AbsoluteResponse>

    @POST("verifyRegistrationCode")
    suspend fun verifyRegistrationCode(
        @Header("authToken") jwtToken: String,
        @Query("userId") userId: String,
        @Query("registrationCode") registrationCode: String,
        @Query("appId") appId: String
    ): Response<AbsoluteResponse>


    /**
     * Parts have no name in the annotation, so each must be a complete MultipartBody.Part that
     * carries its own form-data name. A null part is skipped, but if all three are null the body
     * has no parts and OkHttp fails while building the request.
     */
    @Multipart
    @POST("updateUserDocs")
    suspend fun updateUserDocs(
        @Header("authToken") jwtToken: String,
        @Query("userId") userId: String,
        @Query("pushId") pushId: String,
        @Part identityDoc: MultipartBody.Part?,
        @Part addressDoc: MultipartBody.Part?,
        @Part aLiveDoc: MultipartBody.Part?,
        @Query("appId") appId: String?
    ): Response<AbsoluteResponse>

    /**
     * A null signature leaves the multipart body with no parts, which OkHttp rejects when the
     * request is built.
     */
    @Multipart
    @POST("updateHandSignature")
    suspend fun updateHandSignature(
        @Header("authToken") jwtToken: String,
        @Query("userId") userId: String,
        @Query("pushId") pushId: String,
        @Part signature: MultipartBody.Part?,
        @Query("appId") appId: String?
    ): Response<AbsoluteResponse>

    /**
     * rooted is sent as true or false; the query key is spelled lattitude, and renaming it changes
     * what the server receives.
     */
    @POST("receiveEndpointDetails")
    suspend fun receiveEndpointDetails(
        @Header("authToken") jwtToken: String,
        @Query("userId") userId: String,
        @Query("intIP") intIP: String,
        @Query("extIP") extIP: String,
        @Query("rooted") rooted: Boolean,
        @Query("lattitude") lattitude: String,
        @Query("longitude") longitude: String,
        @Query("deviceId") deviceId: String,
        @Query("allowedOS") allowedOS: String,
        @Query("timezone") timezone: String,
        @Query("appId") appId: String,
    ): Response<AbsoluteResponse>

    /**
     * An absolute serverUrl replaces the base URL for this call, so this can reach a host other
     * than the configured server. The String body still passes through the Gson converter, so its
     * parsing follows the lenient setting built in invoke.
     */
    @GET
    suspend fun getExternalIP(
        @Url serverUrl: String,
        @Query("temp") token: String
    ): Response<String>

    companion object {
        operator fun invoke(
            networkConnectionInterceptor: NetworkConnectionInterceptor,
            preferenceProvider: PreferenceProvider
        ): AbsoluteTokenAPI {

            val certificateFactory = CertificateFactory.getInstance("X.509")
            val inputStream = AbsoluteTokenApplication.appContext.resources.openRawResource(R.raw.certificate)
            // The finally block closes the raw resource stream even when certificate parsing
            // throws.
            val certificate = try { certificateFactory.generateCertificate(inputStream) } finally { inputStream.close() }
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // Loading with null creates an empty store; setCertificateEntry throws on a store that
            // was never loaded.
            keyStore.load(null, null)
            keyStore.setCertificateEntry("ca", certificate)
            // The trust managers come only from this one-entry store, so handshakes succeed only
            // when the server chain verifies against the bundled certificate, not against the
            // device's system CAs.
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(keyStore)

            val sslContext = SSLContext.getInstance("TLS")
            // Null key managers means no client certificate is offered; a null SecureRandom uses
            // the default source.
            sslContext.init(null, trustManagerFactory.trustManagers, null)

            // The builder is left unbuilt so each branch below calls build(). The three timeouts
            // apply separately to connecting, reading and writing, and the interceptor, added as
            // an application interceptor, sees every call.
            val okHttpClient = OkHttpClient.Builder()
                .sslSocketFactory(sslContext.socketFactory)
                .addInterceptor(networkConnectionInterceptor)
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)

            // Create a Gson instance with setLenient()
            val gson = GsonBuilder().setLenient().create()

            val serverUrl = preferenceProvider.getServerUrl()
            return if(!serverUrl.isNullOrEmpty()) Retrofit.Builder()
                .client(okHttpClient.build())
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(AbsoluteTokenAPI::class.java)
                else
                    Retrofit.Builder()
                        .client(okHttpClient.build())
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .baseUrl("https://localhost/")
                        .build()
                        .create(AbsoluteTokenAPI::class.java)
                        
        }
    }
}
