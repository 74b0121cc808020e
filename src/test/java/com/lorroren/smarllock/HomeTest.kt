/*
 * Opens HomeActivity under Robolectric and checks its lock type buttons, search button, Bluetooth
 * request and logout. The binding is rebuilt from rg_type's parent to reach the views the activity
 * shows. Each type button stores a LockType name under LOCK_TYPE, and a freshly opened
 * HomeActivity must check the button that matches the stored value.
 */
package com.lorroren.smarllock

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import com.lorroren.smarllock.BlUnlock.DeviceListActivity
import com.lorroren.smarllock.BlUnlock.LockType
import com.lorroren.smarllock.Preference.Preferences
import com.lorroren.smarllock.databinding.ActivityHomeBinding
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private fun open(): Pair<HomeActivity, ActivityHomeBinding> {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        return activity to ActivityHomeBinding.bind(activity.findViewById<View>(R.id.rg_type)!!.parent as View)
    }

    @Test
    fun `the lock types are exclusive, stored and restored`() {
        enableBluetooth()
        val (_, binding) = open()
        binding.rbTypeTt.performClick()
        // Two clicks in a row check that the later button unchecks the earlier one.
        binding.rbTypePass.performClick()
        assertTrue(binding.rbTypePass.isChecked)
        assertFalse(binding.rbTypeTt.isChecked || binding.rbTypeNoPass.isChecked || binding.rbTypeDhanukaLock.isChecked)
        assertEquals(LockType.PASSCODE_LOCK.name, Preferences.getPreference(app, "LOCK_TYPE"))
        binding.rbTypeDhanukaLock.performClick()
        assertEquals(LockType.TT_BLE_LOCK.name, Preferences.getPreference(app, "LOCK_TYPE"))
        val (_, reopened) = open()
        assertTrue(reopened.rbTypeDhanukaLock.isChecked)
        assertFalse(reopened.rbTypePass.isChecked)
    }

    @Test
    fun `search opens the device list, or the BT lock screen for BT_LOCK`() {
        enableBluetooth()
        val (_, binding) = open()
        passTime()
        binding.btnSearchForDevice.performClick()
        // Each check lists only what the last click started. The second click reads LOCK_TYPE
        // afresh, so the changed value sends it to another screen.
        assertEquals(listOf(DeviceListActivity::class.java.name), startedActivities())
        Preferences.setPreference(app, "LOCK_TYPE", LockType.BT_LOCK.name)
        binding.btnSearchForDevice.performClick()
        assertEquals(listOf(ScanUnlockActivity::class.java.name), startedActivities())
    }

    @Test
    fun `with Bluetooth off Home asks to enable it`() {
        val (activity, _) = open()
        // enableBluetooth is not called, so the first request for a result is the one asking to
        // turn Bluetooth on.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun `logout clears the preferences and returns to Login`() {
        enableBluetooth()
        Preferences.setPreference(app, "IS_LOGIN", true)
        Preferences.setPreference(app, "AUTH", "token")
        val (activity, binding) = open()
        binding.tvLogout.performClick()
        // Both the flag and AUTH are gone, so the logout cleared the stored values rather than
        // only leaving the screen.
        assertFalse(Preferences.getPreference_boolean(app, "IS_LOGIN"))
        assertEquals(null, Preferences.getPreference(app, "AUTH"))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // CLEAR_TASK must be set, so Home does not stay in the task under LoginActivity.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
