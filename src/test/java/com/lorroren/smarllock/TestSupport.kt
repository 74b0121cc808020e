package com.lorroren.smarllock

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.lorroren.smarllock.Bean.LoginResponse
import com.lorroren.smarllock.Preference.Preferences
import com.lorroren.smarllock.Retrofit.Helper.APIUtility
import com.lorroren.smarllock.Retrofit.IntuApplication
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import stubs.StubServer
import java.nio.file.Files
import java.time.Duration

val app: Application get() = RuntimeEnvironment.getApplication()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds, while the stand-in server answers. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Moves the clock past the app's double-tap windows, as time since boot does on a phone. */
fun passTime() = ShadowSystemClock.advanceBy(Duration.ofSeconds(11))

fun enableBluetooth() = shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)

fun setLocation(lat: Double, lng: Double) {
    val manager = app.getSystemService(LocationManager::class.java)
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        time = System.currentTimeMillis()
    })
}

/** Signs in against the stand-in server and stores the token as LoginActivity.Login does. */
fun signIn(user: String = "demo", password: String = "demo-pass") {
    IntuApplication.apiUtility!!.Login(app, false, user, password, object : APIUtility.APIResponseListener<LoginResponse> {
        override fun onReceiveResponse(response: LoginResponse?) {
            Preferences.setPreference(app, "USERNAME", user)
            Preferences.setPreference(app, "AUTH", response!!.access_token)
        }
    })
    waitFor { Preferences.getPreference(app, "AUTH") != null }
}

/** The log batches that the stand-in server kept, one line each. */
fun keptLogs(): List<String> = if (Files.exists(StubServer.KEPT_LOGS)) Files.readAllLines(StubServer.KEPT_LOGS) else emptyList()

/** The activities started since the last call, as the class names they name. */
fun startedActivities(): List<String> =
    generateSequence { shadowOf(app).nextStartedActivity }.mapNotNull { it.component?.className }.toList()

private fun views(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

/** The texts of the dialog shown last. */
fun dialogText(): String = ShadowDialog.getLatestDialog()?.window?.decorView?.let { root ->
    views(root).filterIsInstance<TextView>().filter { it.visibility == View.VISIBLE }.joinToString("\n") { it.text }
} ?: ""

fun clickDialogButton(text: String) {
    val root = ShadowDialog.getLatestDialog().window!!.decorView
    views(root).filterIsInstance<Button>().first { it.text.toString().equals(text, ignoreCase = true) }.performClick()
    idle()
}
