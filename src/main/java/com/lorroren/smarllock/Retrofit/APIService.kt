/*
 * Retrofit interface for the lock backend: login, sending lock logs, authentication and checking
 * whether a device may be unlocked. Login and Authenticate take a full URL through @Url, while the
 * other calls use paths resolved against the Retrofit base URL.
 */
package com.lorroren.smarllock.Retrofit

import com.lorroren.smarllock.Bean.LoginResponse
import com.lorroren.smarllock.Bean.SendLogRequest
import com.lorroren.smarllock.Bean.SendLogResponse
import com.lorroren.smarllock.Bean.ValidateResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface APIService {
    /**
     * Sends an OAuth-style password grant as form fields rather than a JSON body.
     */
    @FormUrlEncoded
    @POST
    fun Login(@Url url: String,
              @Field("grant_type") grant_type:String,
              @Field("username") username:String,
              @Field("password") password:String,
              @Field("client_id") client_id:String): Call<LoginResponse>

    @POST("v1/devices/event")
    fun SendBTLogs(@Body request:ArrayList<SendLogRequest>): Call<SendLogResponse>


    @POST
    fun Authenticate(@Url url:String,@Body request:SendLogResponse): Call<String>

    @POST("v1/devices/{id}/smartlock-logs")
    fun SendLogs(@Path("id")id: String,@Body request:ArrayList<SendLogRequest>): Call<SendLogResponse>

    /**
     * Retrofit leaves lat or long out of the query string when it is passed as null.
     */
    @GET("v2/devices/{id}/unlockable")
    fun validateUnlock(@Path("id")id: String,@Query("lat")lat:String?,@Query("long")lng:String?): Call<ValidateResponse>
}
