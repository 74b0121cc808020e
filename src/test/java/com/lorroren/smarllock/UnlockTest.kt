package com.lorroren.smarllock

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Intent
import com.lorroren.smarllock.Preference.Preferences
import com.lorroren.smarllock.Utilities.Constants
import com.lorroren.smarllock.databinding.ActivityUnlockBinding
import android.view.View
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class UnlockTest {
    /**
     * Serves as the Bluetooth address, and the first test also expects it as the shown device name
     * and as the lock id in logs.
     */
    private val address = "00:11:22:33:44:55"
    private lateinit var activity: UnlockActivity
    private lateinit var binding: ActivityUnlockBinding
    private lateinit var gatt: BluetoothGatt

    /** Opens the screen as DeviceListActivity does, with Robolectric's GATT shadow as the lock. */
    @Before
    fun connect() {
        enableBluetooth()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        Preferences.setPreference(app, "USERNAME", "demo")
        // The first test expects exactly the bytes of this text to be written to the lock.
        Preferences.setPreference(app, "DEVICE_PASS", "482913")
        val lock = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
        // Runs when the activity connects: the GATT gets one service with one writable
        // characteristic, whose UUID is random on each run.
        shadowOf(lock).setGattConnectionInterceptor { gatt ->
            val service = BluetoothGattService(UUID.fromString("8E400001-F315-4F60-9FB8-838830DAEA50"), 0)
            service.addCharacteristic(BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
            shadowOf(gatt).addDiscoverableService(service)
        }
        val intent = Intent(app, UnlockActivity::class.java).putExtra(BluetoothDevice.EXTRA_DEVICE, address)
        activity = Robolectric.buildActivity(UnlockActivity::class.java, intent).setup().get()
        // bind needs the root view of the unlock layout, and the toggle button's parent is taken
        // as that root.
        binding = ActivityUnlockBinding.bind(activity.findViewById<View>(R.id.btn_toggle_lock)!!.parent as View)
        // single() fails unless exactly one GATT connection to the lock was opened during setup.
        gatt = shadowOf(lock).bluetoothGatts.single()
        // Reports the connection as made to the activity's GATT callback, and idle() then runs
        // whatever that posts.
        shadowOf(gatt).notifyConnection(address)
        idle()
        // Moves the clock 11 s ahead so that each test's first tap falls outside the 10 s
        // double-tap window.
        passTime()
    }

    private fun events() = Preferences.loadLogs(app).map { it.event }

    @Test
    fun `an accepted tap writes the passcode, sends click and success once, and Disconnect closes`() {
        signIn()
        // The server's log file only ever grows, so the lines counted here are skipped and only
        // this test's batches are examined.
        val keptBefore = keptLogs().size
        assertEquals(address, binding.tvDevice.text.toString())
        binding.btnToggleLock.performClick()
        assertArrayEquals("482913".toByteArray(), shadowOf(gatt).latestWrittenBytes)
        assertEquals(listOf(Constants.EVENT_UNLOCK_CLICK, Constants.EVENT_UNLOCK_SUCCESS), events())
        val log = Preferences.loadLogs(app).last()
        assertEquals(listOf("demo", address), listOf(log.user, log.lock_id))
        // An empty local log is taken to mean the batch has been sent.
        waitFor { Preferences.loadLogs(app).isEmpty() }
        Thread.sleep(1000) // lets a second batch, were one sent, reach the server before counting
        val sent = keptLogs().drop(keptBefore).joinToString(" ")
        // The number of pieces minus one counts the occurrences: text holding the event once
        // splits into 2 pieces, giving 1, and a duplicate send would give 2.
        assertEquals(1, sent.split(Constants.EVENT_UNLOCK_CLICK).size - 1)
        assertEquals(1, sent.split(Constants.EVENT_UNLOCK_SUCCESS).size - 1)
        binding.btnDisconnect.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `a second tap within 10 s writes nothing`() {
        binding.btnToggleLock.performClick()
        binding.btnToggleLock.performClick()
        // These two events are the click and the result of the first tap; the second tap, inside
        // the window, adds nothing.
        assertEquals(2, events().size)
    }

    @Test
    fun `a failed write records EVENT_UNLOCK_FAILED`() {
        // The shadow reports failure for the next characteristic write, so FAILED is expected in
        // place of SUCCESS.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE)
        binding.btnToggleLock.performClick()
        assertEquals(listOf(Constants.EVENT_UNLOCK_CLICK, Constants.EVENT_UNLOCK_FAILED), events())
    }
}
