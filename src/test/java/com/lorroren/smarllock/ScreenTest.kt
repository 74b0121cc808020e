/*
 * Runs ScanUnlockActivity and DeviceListActivity under Robolectric to check behaviour they get
 * from BaseActivity. Bluetooth left off makes a screen request it, and refusing leads to an Exit
 * dialog that finishes the screen. IntuApplication.appUpdateManager is replaced by a
 * FakeAppUpdateManager so an immediate update can be offered and rejected. A destroyed screen must
 * not react to ACTION_LOGOUT.
 */
package com.lorroren.smarllock

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.lorroren.smarllock.BlUnlock.DeviceListActivity
import com.lorroren.smarllock.Retrofit.IntuApplication
import com.lorroren.smarllock.Utilities.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** What every screen does through BaseActivity: Bluetooth, in-app updates and the logout broadcast. */
@RunWith(RobolectricTestRunner::class)
class ScreenTest {

    @Test
    fun `a screen that needs Bluetooth asks for it and refusing shows Exit`() {
        // enableBluetooth is not called, so the first request for a result is
        // ACTION_REQUEST_ENABLE.
        val activity = Robolectric.buildActivity(ScanUnlockActivity::class.java).setup().get()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(dialogText().contains("Bluetooth required"))
        clickDialogButton("Exit")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `an immediate update starts its flow and cancelling it closes the screen`() {
        enableBluetooth()
        val updates = FakeAppUpdateManager(app)
        // Version code 2 is offered as IMMEDIATE, and the fake reports the flow as visible once
        // the screen starts it.
        updates.setUpdateAvailable(2, AppUpdateType.IMMEDIATE)
        IntuApplication.appUpdateManager = updates
        val activity = Robolectric.buildActivity(ScanUnlockActivity::class.java).setup().get()
        idle()
        assertTrue(updates.isImmediateFlowVisible)
        updates.userRejectsUpdate()
        // The cancel comes back through onActivityResult under APP_UPDATE_CODE and must both show
        // a toast and finish the screen.
        shadowOf(activity).callOnActivityResult(Constants.APP_UPDATE_CODE, Activity.RESULT_CANCELED, null)
        assertEquals("Need to update app!", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `a screen that is gone no longer answers the logout broadcast`() {
        // Without BLE the device list closes in onCreate, before it is ever resumed.
        enableBluetooth()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false)
        // The activity is created and then destroyed without being resumed, and it must have
        // stopped listening for ACTION_LOGOUT by then.
        val gone = Robolectric.buildActivity(DeviceListActivity::class.java).create().destroy().get()
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(Constants.ACTION_LOGOUT))
        idle()
        // Screens left open by other tests still answer it, so only dialogs on this one count.
        val contexts = ShadowDialog.getShownDialogs()
            .flatMap { dialog -> generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }.toList() }
        // The contexts are each dialog's chain unwrapped through ContextWrapper.baseContext, so a
        // dialog whose context wraps the destroyed activity still counts.
        assertFalse(gone in contexts)
    }
}
