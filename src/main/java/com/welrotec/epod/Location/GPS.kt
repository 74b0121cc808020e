/*
 * Makes sure high-accuracy location is switched on and reports success to a listener. The
 * constructor builds one location settings request up front. turnGPSOn first checks the GPS
 * provider directly, and only if it is off sends that request to the Play services settings
 * client. When the failure can be resolved, the system dialog starts and its result goes to the
 * hosting activity's onActivityResult with request code GPS_REQUEST. Once GPS is off, the context
 * must be an Activity.
 */
package com.welrotec.epod.Location

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import android.util.Log
import android.widget.Toast

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient

class GPS(private val context: Context) {
    private val locationManager: LocationManager
    private val mSettingsClient: SettingsClient
    private val mLocationSettingsRequest: LocationSettingsRequest

    init {
        locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        mSettingsClient = LocationServices.getSettingsClient(context)
        // The 10 s interval and 2 s fastest interval only state needs that are checked against the
        // device settings; no location updates are requested here.
        val locationRequest = LocationRequest.create()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = 10000
        locationRequest.fastestInterval = 2000
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        // This asks for the resolution dialog to be shown without a "never" choice.
        builder.setAlwaysShow(true)
        mLocationSettingsRequest = builder.build()
    }

    fun turnGPSOn(listener: onGpsListener?) {
        // On this fast path the Play services call is skipped and the listener gets true at once.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // GPS is already on
            listener?.gpsStatus(true)
        } else {
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(context as Activity) {
                    listener?.gpsStatus(true)
                }
                .addOnFailureListener(context as Activity) { e ->
                    when ((e as ApiException).statusCode) {
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                            // Show the dialog by calling startResolutionForResult().
                            val rae = e as ResolvableApiException
                            // The user's choice returns to the activity's onActivityResult under
                            // GPS_REQUEST (2), not to the listener.
                            rae.startResolutionForResult(context as Activity, GPS_REQUEST)
                        } catch (sie: IntentSender.SendIntentException) {
                            Log.i(TAG, "PendingIntent unable to execute request.")
                        }

                        LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                            val errorMessage =
                                "Location settings are inadequate, and cannot be fixed here. Fix in Settings."
                            Log.e(TAG, errorMessage)
                            // The user is left to change settings by hand, and nothing is retried.
                            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                        }
                    }
                }
        }
    }

    interface onGpsListener {
        fun gpsStatus(isGPSEnable: Boolean)
    }

    companion object {
        private const val TAG = "GPS"
        const val GPS_REQUEST: Int = 2
    }
}
