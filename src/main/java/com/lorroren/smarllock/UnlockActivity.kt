/*
 * Holds one GATT connection to the lock for the life of the screen and turns a tap into a write of
 * the stored passcode. gattCallback fills lockCharacteristic once services are found and clears it
 * on disconnect. unlock reads that field, so a tap before discovery ends fails at once. Callback
 * results arrive off the main thread and are posted to it before views change.
 */
package com.lorroren.smarllock

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.os.Bundle
import com.lorroren.smarllock.Bean.SendLogRequest
import com.lorroren.smarllock.Preference.Preferences
import com.lorroren.smarllock.Utilities.Constants
import com.lorroren.smarllock.databinding.ActivityUnlockBinding
import java.util.UUID

/**
 * Connects to the lock whose address DeviceListActivity passes in the extras and unlocks it with the
 * passcode that the server granted (DEVICE_PASS). An attempt's click and result are stored as logs
 * and sent together once the result is stored.
 */
@SuppressLint("MissingPermission")
class UnlockActivity : BaseActivity() {
    private lateinit var binding: ActivityUnlockBinding
    private var address: String? = null
    private var gatt: BluetoothGatt? = null
    private var lockCharacteristic: BluetoothGattCharacteristic? = null

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                lockCharacteristic = null
                runOnUiThread { makeToast("Lock disconnected") }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // The lock's service is one of the two that DeviceListActivity scans for.
            val service = LOCK_SERVICES.firstNotNullOfOrNull { gatt.getService(it) } ?: return
            // Takes the first characteristic with either write flag. The two flags are ORed into a
            // mask and then ANDed with the properties, so a characteristic with only
            // write-no-response still matches. If none matches, lockCharacteristic stays null.
            lockCharacteristic = service.characteristics.firstOrNull {
                it.properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
            }
            runOnUiThread { makeToast("Lock connected") }
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt,
            characteristic: BluetoothGattCharacteristic,
            status: Int
        ) {
            // Any finished write ends the attempt, and only GATT_SUCCESS counts as unlocked.
            runOnUiThread { showUnlockResult(status == BluetoothGatt.GATT_SUCCESS) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityUnlockBinding.inflate(layoutInflater)
        setContentView(binding.root)
        address = intent.getStringExtra(BluetoothDevice.EXTRA_DEVICE)
        binding.tvDevice.text = address
        binding.btnToggleLock.setOnClickListener {
            // When issingleClickUnlock returns false, the tap is dropped and nothing is logged.
            if (issingleClickUnlock()) unlock()
        }
        binding.btnDisconnect.setOnClickListener { finish() }
        val adapter = (getSystemService(BLUETOOTH_SERVICE) as BluetoothManager).adapter
        showConnectLockToast()
        gatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback)
    }

    @Suppress("DEPRECATION")
    private fun unlock() {
        // Logged before the characteristic check, so a tap while disconnected still stores a click
        // followed by a failure.
        logEvent(Constants.EVENT_UNLOCK_CLICK)
        val characteristic = lockCharacteristic
        if (characteristic == null) {
            showUnlockResult(false)
            return
        }
        // The passcode string goes out as its UTF-8 bytes. Success is reported later by
        // onCharacteristicWrite, while a write request that is refused fails at once.
        characteristic.value = Preferences.getPreference(this, "DEVICE_PASS").toString().toByteArray()
        if (gatt?.writeCharacteristic(characteristic) != true) showUnlockResult(false)
    }

    private fun showUnlockResult(success: Boolean) {
        binding.ivUnlock.setImageResource(if (success) R.drawable.ic_unlock else R.drawable.ic_lock)
        makeToast(if (success) "Unlocked" else "Unlock failed")
        logEvent(if (success) Constants.EVENT_UNLOCK_SUCCESS else Constants.EVENT_UNLOCK_FAILED)
        // Runs after the result log is stored, because the send takes whatever logs are stored at
        // that moment.
        apiUtility.SendLogs(this)
    }

    private fun logEvent(event: String) {
        // The whole list is loaded, appended to and rewritten for each event. The location is
        // whatever storeLoc last saved and may be empty.
        val logs = Preferences.loadLogs(this)
        logs.add(
            SendLogRequest(
                Preferences.getPreference(this, "USERNAME"),
                Preferences.getPreference(this, "DEVICE"),
                event,
                System.currentTimeMillis(),
                Preferences.getPreference(this, "ANDROID_ID"),
                Preferences.loadLoc(this),
                address
            )
        )
        Preferences.storeLogs(this, logs)
    }

    override fun onDestroy() {
        super.onDestroy()
        gatt?.disconnect()
        gatt?.close()
        gatt = null
    }

    companion object {
        /**
         * Tried in this order, and the first service the lock exposes is used.
         */
        private val LOCK_SERVICES = listOf(
            UUID.fromString("8E400001-F315-4F60-9FB8-838830DAEA50"),
            UUID.fromString("00000001-0000-1000-8000-00805F9B34FB")
        )
    }
}
