/*
 * Builds Retrofit service proxies that share one Gson converter and one Retrofit.Builder fixed to
 * Constants.API_BASE_URL. Each createService call makes a fresh OkHttpClient with logging, an
 * optional auth interceptor, 40-second timeouts and a network interceptor that adds the shared
 * headers, then puts it into the builder and rebuilds retrofit. Proxies made earlier keep their
 * own client, but all of them read the same headers map.
 */
package com.lorroren.smarllock.Retrofit.Helper

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lorroren.smarllock.Utilities.Constants
import com.welrotec.intutracksct.Retrofit.Helper.AuthenticationInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.Credentials
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object APIServiceGenerator {

    /**
     * Written only by setBaseUrl; the builder below uses Constants.API_BASE_URL.
     */
    private var BASE_URL: String? = null

    fun setBaseUrl(url:String){
        BASE_URL = url
    }

    /**
     * Lenient parsing accepts slightly malformed JSON, and serializeNulls writes null fields
     * instead of dropping them.
     */
    private val gson: Gson = GsonBuilder()
        .enableComplexMapKeySerialization()
        .serializeNulls()
        .setPrettyPrinting()
        .setLenient()
        .setVersion(1.0)
        .create()

    private val builder: Retrofit.Builder = Retrofit.Builder()
        .baseUrl(Constants.API_BASE_URL)
        .addConverterFactory(GsonConverterFactory.create(gson))

    private var retrofit: Retrofit = builder.build()

    private var httpClient = OkHttpClient.Builder()

    /**
     * Read on every request, so entries added later also reach clients built earlier; adding an
     * existing key overwrites its value.
     */
    val headers = HashMap<String, String>()
    fun addHeader(key: String,value: String){
        headers[key]= value
    }

    /**
     * Both values must be non-empty to get a Basic header from Credentials.basic; ("user", "")
     * falls through to an empty token and so an unauthenticated client.
     */
    fun <S> createService(serviceClass: Class<S>, username: String, password: String): S {
        return if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)){
            val authToken = Credentials.basic(username, password)
            createService(serviceClass, authToken)
        }else
            createService(serviceClass,"")
    }
    fun <S> createService(serviceClass: Class<S>, authToken: String?): S {
        httpClient = OkHttpClient.Builder()
        val interceptor = HttpLoggingInterceptor()
        // BASIC keeps credentials and tokens out of the log
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)

        // A null or empty token skips the auth interceptor, so the !! below only runs on a
        // non-null value.
        if (!TextUtils.isEmpty(authToken)) {
            val authenticationInterceptor = AuthenticationInterceptor(authToken!!)
            if (!httpClient.interceptors().contains(authenticationInterceptor)) {
                httpClient.addInterceptor(authenticationInterceptor)
            }
        }
        if (!httpClient.interceptors().contains(interceptor)) {
            httpClient.addInterceptor(interceptor)
        }
        httpClient.retryOnConnectionFailure(true)
        httpClient.connectTimeout(40, TimeUnit.SECONDS)
        httpClient.readTimeout(40, TimeUnit.SECONDS)
        // requestBuilder.addHeader appends, so it does not replace a same-named header already on
        // the request.
        httpClient.addNetworkInterceptor { chain ->
            val original = chain.request()
            val requestBuilder = original.newBuilder()
            for (key in headers.keys) {
                requestBuilder.addHeader(key, headers[key])
            }
            requestBuilder.method(original.method(), original.body())
            val request = requestBuilder.build()
            chain.proceed(request)
        }
        builder.client(httpClient.build())
        retrofit = builder.build()
        return retrofit.create(serviceClass)
    }
}
