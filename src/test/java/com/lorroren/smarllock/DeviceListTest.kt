/*
 * Drives DeviceListActivity under Robolectric, feeding scan results straight into the activity's
 * one registered ScanCallback. It then reads the rows of new_devices, the scan button and the
 * dialogs. A tapped lock goes through location and the server: where the grant succeeds, the
 * passcode lands under DEVICE_PASS and UnlockActivity is started with the address; elsewhere a
 * refusal dialog shows. Denied location, disabled providers and an expired AUTH value each stop
 * the tap in their own way.
 */
package com.lorroren.smarllock

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.pm.PackageManager
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorroren.smarllock.BlUnlock.DeviceListActivity
import com.lorroren.smarllock.Preference.Preferences
import com.lorroren.smarllock.Retrofit.Helper.APIUtility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeviceListTest {

    @Before
    fun bluetoothAndPermissions() {
        // Without the BLE feature the activity closes in onCreate, so each test sets it first.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT)
    }

    private fun open(): DeviceListActivity {
        enableBluetooth()
        return Robolectric.buildActivity(DeviceListActivity::class.java).setup().get()
    }

    private fun device(address: String, name: String?): BluetoothDevice =
        ShadowBluetoothDevice.newInstance(address).also { shadowOf(it).setName(name) }

    /** The scan reports a device, as the BLE scanner does. */
    private fun report(device: BluetoothDevice, rssi: Int) {
        val scanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner
        // single fails unless exactly one scan is running when a result is reported.
        val callback: ScanCallback = shadowOf(scanner).scanCallbacks.single()
        callback.onScanResult(0, ScanResult(device, null, rssi, 0))
        idle()
    }

    private fun rows(activity: DeviceListActivity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.new_devices)!!
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Null for a view that is not VISIBLE, so a hidden paired label reads as null.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.let { if (it.visibility == View.VISIBLE) it.text.toString() else null }

    @Test
    fun `the scan lists each named device once with its address, RSSI and paired label`() {
        val activity = open()
        val bonded = device("00:11:22:33:44:55", "SmartLock-01").also { shadowOf(it).setBondState(BluetoothDevice.BOND_BONDED) }
        report(bonded, -60)
        report(bonded, -60)
        report(device("00:11:22:33:44:66", null), -50)
        report(device("00:11:22:33:44:77", "SmartLock-02"), -70)
        val rows = rows(activity)
        // Reporting the bonded device twice and an unnamed one must still give two rows: the
        // repeat is merged and the nameless device is left out.
        assertEquals(2, rows.size)
        assertEquals(listOf("SmartLock-01", "00:11:22:33:44:55", "-60", "paired"),
            listOf(R.id.name, R.id.address, R.id.rssi, R.id.paired).map { rows[0].text(it) })
        // The second device is not bonded, so its paired label must be hidden.
        assertEquals(listOf("SmartLock-02", "-70", null), listOf(R.id.name, R.id.rssi, R.id.paired).map { rows[1].text(it) })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty)!!.visibility)
    }

    @Test
    fun `the button shows Cancel while scanning, it stops itself after 60 s, a tap toggles it`() {
        val activity = open()
        val button = activity.findViewById<TextView>(R.id.btn_cancel)!!
        assertEquals("Cancel", button.text.toString())
        // Advancing the main looper by 60 seconds runs the scan's stop timer without any real
        // waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("Scan", button.text.toString())
        button.performClick()
        assertEquals("Cancel", button.text.toString())
        button.performClick()
        assertEquals("Scan", button.text.toString())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `with Bluetooth off the list shows Bluetooth Missing`() {
        // open() is skipped, so Bluetooth stays off.
        val activity = Robolectric.buildActivity(DeviceListActivity::class.java).setup().get()
        assertTrue(dialogText().contains("Bluetooth Missing"))
        clickDialogButton("OK")
        assertTrue(activity.isFinishing)
    }

    /** Taps the listed lock after the scan found it. */
    private fun tapLock(name: String): DeviceListActivity {
        val activity = open()
        report(device("00:11:22:33:44:55", name), -60)
        // single also checks that the scan gave exactly one row.
        rows(activity).single().performClick()
        return activity
    }

    @Test
    fun `a lock that the server grants here stores its passcode and opens UnlockActivity`() {
        signIn()
        // The grant test and the refusal test differ only in the location set before the tap.
        setLocation(51.5008, -0.1247)
        tapLock("SmartLock-01")
        waitFor { Preferences.getPreference(app, "DEVICE_PASS") != null }
        assertEquals("482913", Preferences.getPreference(app, "DEVICE_PASS"))
        // The started intent must be UnlockActivity with the tapped address under EXTRA_DEVICE,
        // the extra that UnlockActivity reads in onCreate.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(UnlockActivity::class.java.name, next.component!!.className)
        assertEquals("00:11:22:33:44:55", next.getStringExtra(BluetoothDevice.EXTRA_DEVICE))
    }

    @Test
    fun `a lock that this user may not open here is refused`() {
        signIn()
        setLocation(48.8584, 2.2945)
        tapLock("SmartLock-01")
        waitFor { dialogText().contains("You are not authorized to unlock this device") }
        assertNull(Preferences.getPreference(app, "DEVICE_PASS"))
    }

    @Test
    fun `without location permission the spinner does not stay`() {
        // Only fine location is denied. The latest dialog, the spinner shown for the tap, must not
        // still be showing.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        tapLock("SmartLock-01")
        idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun `with location off the GPS prompt is asked for and nothing is sent`() {
        signIn()
        val manager = app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val activity = tapLock("SmartLock-01")
        idle()
        // With both providers off, the activity asks to turn location on through an intent sender.
        // The sleep and second idle give a stray request time to show up before the test checks
        // that no passcode was stored and no authorization dialog appeared.
        assertNotNull(shadowOf(activity).lastIntentSenderRequest)
        Thread.sleep(300)
        idle()
        assertNull(Preferences.getPreference(app, "DEVICE_PASS"))
        assertFalse(dialogText().contains("authorized"))
    }

    @Test
    fun `an expired token logs out from the screen in front`() {
        Preferences.setPreference(app, "AUTH", "expired-token")
        // Built after AUTH is set, so the new APIUtility starts from the expired value.
        APIUtility(app)
        setLocation(51.5008, -0.1247)
        tapLock("SmartLock-01")
        waitFor { dialogText().contains("Authorization expired") }
        // Confirming the dialog clears AUTH and starts LoginActivity, even though the tap came
        // from the device list.
        clickDialogButton("ok")
        assertEquals(null, Preferences.getPreference(app, "AUTH"))
        assertTrue(LoginActivity::class.java.name in startedActivities())
    }
}
