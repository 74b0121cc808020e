/*
 * Sends the app's requests through one APIService proxy held in the companion object, which every
 * APIUtility instance shares. The constructor rebuilds it with "Bearer " plus the stored AUTH
 * preference. Authenticate and Login swap in a differently authenticated proxy before sending and
 * rebuild it again afterwards. ValidateUnlock, Authenticate and Login return early with an alert
 * when there is no network. Otherwise they show an optional blocking dialog, enqueue the call,
 * dismiss the dialog in both callbacks and hand results to an APIResponseListener. SendLogs and
 * SendBTLogs upload the stored log list and clear it only after a successful status.
 */
package com.lorroren.smarllock.Retrofit.Helper

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.gson.Gson
import com.lorroren.smarllock.Bean.LoginResponse
import com.lorroren.smarllock.Bean.SendLogRequest
import com.lorroren.smarllock.Bean.SendLogResponse
import com.lorroren.smarllock.Bean.ValidateResponse
import com.lorroren.smarllock.Preference.Preferences
import com.lorroren.smarllock.R
import com.lorroren.smarllock.Retrofit.APIService
import com.lorroren.smarllock.Utilities.CommonUtils
import com.lorroren.smarllock.Utilities.Constants
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class APIUtility (context: Context) {

    init {
        // Runs on every construction, so creating an APIUtility resets the shared proxy to the
        // currently stored AUTH value.
        mApiService=APIServiceGenerator.createService(APIService::class.java,"Bearer "+Preferences.getPreference(context,"AUTH"))
    }

    /**
     * Called only on success statuses; on errors or failures the listener is never called.
     */
    interface APIResponseListener<T> {
        fun onReceiveResponse(response: T?)
    }

    companion object {
        private var mApiService: APIService?=null
        private const val TAG = "APIUtility"
    }

    //region Send Logs
    fun SendLogs(context: Context){
        // A null or empty stored list sends nothing. The preference is re-read on each call rather
        // than cached.
        if(Preferences.loadLogs(context)!=null){
            if(Preferences.loadLogs(context).size>0){
                try{
                    // The lock_id comes from the first stored entry only, while the whole list is
                    // sent; the size check above keeps index 0 valid. The try only catches
                    // exceptions raised while building or enqueueing the call, not ones from the
                    // callbacks.
                    mApiService!!.SendLogs(Preferences.loadLogs(context)[0].lock_id,Preferences.loadLogs(context)).enqueue(object : Callback<SendLogResponse> {
                        override fun onResponse(
                            call: Call<SendLogResponse>,
                            response: Response<SendLogResponse>
                        ) {
                            CommonUtils.log(TAG, "Log Sent")
                            // onResponse also runs for non-2xx statuses, so stored logs are
                            // cleared only when the server accepted them. Otherwise, as after
                            // onFailure, they stay for a later send.
                            if (response.isSuccessful) Preferences.storeLogs(context,ArrayList<SendLogRequest>())
                            // Logs what is stored after the callback, which shows whether the
                            // clear above took effect.
                            CommonUtils.log("APIUtility - Logs", Gson().toJson(Preferences.loadLogs(context)))
                        }

                        override fun onFailure(call: Call<SendLogResponse>, t: Throwable) {
                            CommonUtils.log(TAG, "Log Failure : ${t.message}")
                        }
                    })
                }catch (e:Exception){
                    CommonUtils.log(TAG, "Log Failure : ${e.message}")
                }
            }
        }
    }
    //endregion

    //region Send BT Logs
    fun SendBTLogs(context: Context){
        if(Preferences.loadLogs(context)!=null){
            if(Preferences.loadLogs(context).size>0){
                try{
                    // Unlike SendLogs, no lock_id is sent, only the whole list.
                    val request: ArrayList<SendLogRequest> = Preferences.loadLogs(context)
                    mApiService!!.SendBTLogs(request).enqueue(object : Callback<SendLogResponse> {
                        override fun onResponse(
                            call: Call<SendLogResponse>,
                            response: Response<SendLogResponse>
                        ) {
                            CommonUtils.log(TAG, "Log Sent")
                            if (response.isSuccessful) Preferences.storeLogs(context,ArrayList<SendLogRequest>())
                            CommonUtils.log("APIUtility - Logs", Gson().toJson(Preferences.loadLogs(context)))
                        }

                        override fun onFailure(call: Call<SendLogResponse>, t: Throwable) {
                            CommonUtils.log(TAG, "Log Failure : ${t.message}")
                        }
                    })
                }catch (e:Exception){
                    CommonUtils.log(TAG, "Log Failure : ${e.message}")
                }
            }
        }
    }
    //endregion

    //region Validate Unlock
    fun ValidateUnlock(context: Context,isDialog:Boolean,id:String,lat:String?,lng:String?,listener: APIResponseListener<ValidateResponse>){

        if (!CommonUtils.isNetworkAvailable(context)) {
            CommonUtils.alert(context,context.getString(R.string.network))
            return
        }

        showDialog(context,isDialog)
        mApiService!!.validateUnlock(id,lat,lng).enqueue(object : Callback<ValidateResponse> {
            override fun onResponse(call: Call<ValidateResponse>, response: Response<ValidateResponse>) {
                dismissDialog(isDialog)
                if (response.isSuccessful) {
                    listener.onReceiveResponse(response.body())
                    // Rebuilt after the listener runs, so an AUTH value the listener stores is
                    // picked up here.
                    mApiService=APIServiceGenerator.createService(APIService::class.java,"Bearer "+Preferences.getPreference(context,"AUTH"))
                } else if(response.code()==401){
                    LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(Constants.ACTION_LOGOUT))
                }
                else   {
                    CommonUtils.alert(context,"Device unauthorized for unlock [${response.code()}]")
                }
            }
            override fun onFailure(call: Call<ValidateResponse>, t: Throwable) {
                dismissDialog(isDialog)
                CommonUtils.log(TAG, t.message)
            }
        })
    }
    //endregion

    //region Authenticate
    fun Authenticate(context: Context,isdialog:Boolean,mGoogleSignInClient:GoogleSignInClient,token:String,listener:APIResponseListener<String>){

        if (!CommonUtils.isNetworkAvailable(context)) {
            CommonUtils.alert(context,context.getString(R.string.network))
            return
        }

        showDialog(context,isdialog)
        // Replaces the shared proxy before the request, so other calls made while this one is in
        // flight also carry this token.
        mApiService=APIServiceGenerator.createService(APIService::class.java,token)

        mApiService!!.Authenticate("https://auth-function.example/login",SendLogResponse()).enqueue(object : Callback<String> {
            override fun onResponse(
                call: Call<String>,
                response: Response<String>
            ) {
                dismissDialog(isdialog)
                if (response.isSuccessful) {
                    listener.onReceiveResponse("")
                } else {
                    mGoogleSignInClient.signOut()
                    if (response.code() == 403) {
                        CommonUtils.alert(context, "This Google Account is not authorized")
                    }else{
                        CommonUtils.alert(context, "ERROR CODE "+response.code())
                    }
                }
                // Runs on success and error alike, as does the matching line in onFailure. It
                // leaves a proxy with no auth interceptor until the constructor, ValidateUnlock or
                // Login rebuilds it.
                mApiService=APIServiceGenerator.createService(APIService::class.java, "")
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                mGoogleSignInClient.signOut()
                dismissDialog(isdialog)
                CommonUtils.log(TAG, "Log Failure")
                mApiService=APIServiceGenerator.createService(APIService::class.java, "")
            }
        })
    }
    //endregion

    //region Login
    fun Login(context: Context,isDialog:Boolean,username:String,pass:String,listener:APIResponseListener<LoginResponse>){

        if (!CommonUtils.isNetworkAvailable(context)) {
            CommonUtils.alert(context,context.getString(R.string.network))
            return
        }

        showDialog(context,isDialog)
        // Empty username or password yields a proxy without the Basic header, though the form
        // fields below still carry both values.
        mApiService=APIServiceGenerator.createService(APIService::class.java, username, pass)
        mApiService!!.Login("https://auth.identity.example/auth/realms/app/protocol/openid-connect/token","password",username,pass,"YOUR_CLIENT_ID").enqueue(object : Callback<LoginResponse> {
            override fun onResponse(
                call: Call<LoginResponse>,
                response: Response<LoginResponse>
            ) {
                dismissDialog(isDialog)
                if (response.isSuccessful) {
                    listener.onReceiveResponse(response.body())
                    mApiService=APIServiceGenerator.createService(APIService::class.java,"Bearer "+Preferences.getPreference(context,"AUTH"))
                } else {
                    when (response.code()) {
                        400 -> {
                            CommonUtils.alert(context,"Invalid Credentials")
                        }
                        401 -> CommonUtils.alert(context, "Invalid Credentials")
                        403 -> CommonUtils.alert(context, "Invalid Credentials")
                        else -> CommonUtils.alert(context, "ERROR CODE " + response.code()+" "+response.message())
                    }
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                dismissDialog(isDialog)
                CommonUtils.log(TAG, t.message)
            }
        })
    }
    //endregion

    //region Process Dialog Handle
    fun showDialog(context: Context,isDialog:Boolean){
        if(isDialog){
            ProcessDialog.start(context)
        }
    }

    fun dismissDialog(isDialog: Boolean){
        if(isDialog){
            ProcessDialog.dismiss()
        }
    }
    //endregion
}
