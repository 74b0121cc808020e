/*
 * Starts the app the way a phone's launcher does and checks the sign-in screen. The launch helper
 * resolves the package's launcher intent, asserts that it names LoginActivity, and builds that
 * activity with Robolectric. The three tests all go through launch. The first checks that the
 * form's views are shown, that a DEVICE preference is stored and that a permission request was
 * made. The second grants that request and expects the location to be stored, and the third
 * expects a stored login to go straight to Home.
 */
package com.lorroren.smarllock

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import com.lorroren.smarllock.Preference.Preferences
import com.lorroren.smarllock.Retrofit.IntuApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun launch(): LoginActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        // setup() takes the activity through create, start and resume, so whatever LoginActivity
        // records while starting (a permission request, a started activity) is already there when
        // launch returns.
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    @Test
    fun `the manifest's application starts and the launcher shows the sign-in form`() {
        assertTrue(app is IntuApplication)
        assertNotNull(IntuApplication.apiUtility)
        val activity = launch()
        for (id in listOf(R.id.et_user, R.id.et_pass, R.id.btn_login, R.id.sign_in_button)) {
            assertTrue(activity.findViewById<View>(id)!!.isShown)
        }
        assertTrue(Preferences.getPreference(app, "DEVICE")!!.isNotBlank())
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.isNotEmpty())
    }

    @Test
    fun `once location is permitted the current location is stored`() {
        // Set before launch: GPS is enabled with this fix as its last known location, and the
        // stored list must equal these two numbers exactly.
        setLocation(51.5007, -0.1246)
        val activity = launch()
        val request = shadowOf(activity).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Robolectric records the request but never answers it, so the test calls the callback
        // itself, granting every permission that was asked for.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // Runs work that was posted to the main looper after the grant, so loadLoc reads the
        // result.
        idle()
        assertEquals(listOf(51.5007, -0.1246), Preferences.loadLoc(app))
    }

    @Test
    fun `a signed-in user goes straight to Home`() {
        Preferences.setPreference(app, "IS_LOGIN", true)
        val activity = launch()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        // The CLEAR_TASK flag makes Home replace the sign-in screen in the task instead of opening
        // on top of it.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
