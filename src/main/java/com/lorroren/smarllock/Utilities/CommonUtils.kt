/*
 * Small helpers shared by the screens: a debug log that prints a null message as "null", an OK
 * dialog titled with the app name, a short toast and a network check.
 */
package com.lorroren.smarllock.Utilities

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.lorroren.smarllock.R

object CommonUtils {

    fun log(tag: String, message: String?) {
        Log.d(tag, message.toString())
    }

    /** A message under the app's name with an OK button; context must be an Activity. */
    fun alert(context: Context, message: String) {
        AlertDialog.Builder(context)
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // False both when no network is active and when the active one is not connected.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
