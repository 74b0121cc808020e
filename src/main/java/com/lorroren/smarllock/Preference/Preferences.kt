/*
 * Keeps the app's settings in one private SharedPreferences file: strings and booleans under keys
 * the callers choose, plus the location and the pending logs stored as JSON strings through Gson.
 * Every write goes through apply, which changes the in-memory values at once and writes to disk in
 * the background. Gson gives null for a null string, so loadLoc and loadLogs fall back to an empty
 * list and callers can load, append and store back with no null check.
 */
package com.lorroren.smarllock.Preference

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorroren.smarllock.Bean.SendLogRequest

/**
 * The app's plain preferences: string and boolean values, the last stored location and the logs
 * that wait to be sent.
 */
object Preferences {
    private const val PREFS_NAME = "smarllock_prefs"
    private const val LOCATION = "LOCATION"
    private const val LOGS = "LOGS"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun setPreference(context: Context, key: String, value: String?) {
        prefs(context).edit().putString(key, value).apply()
    }

    fun setPreference(context: Context, key: String, value: Boolean) {
        prefs(context).edit().putBoolean(key, value).apply()
    }

    /** Null when the key was never stored. */
    fun getPreference(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun getPreference_boolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun storeLoc(context: Context, loc: ArrayList<Double>) {
        setPreference(context, LOCATION, Gson().toJson(loc))
    }

    /** Latitude then longitude; empty when no location was stored. */
    fun loadLoc(context: Context): ArrayList<Double> =
        Gson().fromJson(getPreference(context, LOCATION), object : TypeToken<ArrayList<Double>>() {}.type)
            ?: ArrayList()

    fun storeLogs(context: Context, logs: ArrayList<SendLogRequest>) {
        setPreference(context, LOGS, Gson().toJson(logs))
    }

    fun loadLogs(context: Context): ArrayList<SendLogRequest> =
        Gson().fromJson(getPreference(context, LOGS), object : TypeToken<ArrayList<SendLogRequest>>() {}.type)
            ?: ArrayList()

    /**
     * Clears every key, including the stored location and the pending logs, not only the login
     * values.
     */
    fun removeAllPreference(context: Context) {
        prefs(context).edit().clear().apply()
    }
}
