/*
 * Home screen that lets the user pick a lock type and opens the device screen that matches it. The
 * chosen type is kept as an enum name in Preferences under Constants.LOCK_TYPE. onCreate restores
 * the radio selection from it through setType, and the radio listeners overwrite it. The search
 * button reads it at click time to choose between ScanUnlockActivity and DeviceListActivity. When
 * the screen is created, it also asks the system to turn Bluetooth on if the adapter is off.
 */
package com.lorroren.smarllock

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.lorroren.smarllock.BlUnlock.DeviceListActivity
import com.lorroren.smarllock.BlUnlock.LockType
import com.lorroren.smarllock.Preference.Preferences
import com.lorroren.smarllock.Utilities.CommonUtils
import com.lorroren.smarllock.Utilities.Constants
import com.lorroren.smarllock.databinding.ActivityHomeBinding

class HomeActivity : BaseActivity() {
    private lateinit var binding: ActivityHomeBinding

    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED; onCreate is what launches it.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        // Result of the system "enable Bluetooth" request.
        if (result.resultCode == RESULT_OK) {
            // Only a granted request shows an alert; a refused request does nothing.
            CommonUtils.alert(this, "Bluetooth Enabled")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnSearchForDevice.setOnClickListener {
            // The preference is read on each click, so a type picked after onCreate applies; an
            // unset value, if returned as null, becomes the text "null" and takes the else branch.
            if (Preferences.getPreference(this, Constants.LOCK_TYPE).toString() == LockType.BT_LOCK.name){
                startActivity(
                    Intent(
                        this, ScanUnlockActivity::class.java
                    )
                )
            } else
                if (issingleClick()) {
                    startActivity(Intent(this, DeviceListActivity::class.java))
                }
        }
        binding.tvLogout.setOnClickListener {
            logout()
        }
        try {
            val bluetoothManager =
                getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
            val bluetoothAdapter = bluetoothManager.adapter
            // Shows the system enable dialog only when the adapter is off; the user's answer
            // arrives in resultLauncher.
            if (!bluetoothAdapter.isEnabled) {
                val enableBluetoothIntent: Intent =
                    Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                resultLauncher.launch(enableBluetoothIntent)
            }
        } catch (e: Exception) {

        }
        CommonUtils.log(TAG,Preferences.getPreference(this, Constants.LOCK_TYPE).toString())
        // Restores the checked button from the stored type; a value with no button here, such as
        // BT_LOCK, leaves every button unchecked.
        setType()
        handleRadioButtons()
    }

    /**
     * Makes the four buttons mutually exclusive by hand: a click unchecks the other three, then
     * stores the lock type for the clicked id. None of the buttons stores BT_LOCK, and
     * rbTypeDhanukaLock stores TT_BLE_LOCK.
     */
    private fun handleRadioButtons() {
        val rbPass = binding.rbTypePass
        val rbNoPass = binding.rbTypeNoPass
        val rbTt = binding.rbTypeTt
        val rbDhanuka = binding.rbTypeDhanukaLock
        val rbs = listOf(rbPass, rbNoPass, rbTt, rbDhanuka)
        for (rb in rbs) {
            rb.setOnClickListener { v ->
                for (r in rbs) {
                    // v is the clicked view, so it keeps its checked state.
                    if (r != v) {
                        r.isChecked = false
                    }
                }
                when (v.id) {
                    R.id.rb_type_pass -> {
                        Preferences.setPreference(this, Constants.LOCK_TYPE, LockType.PASSCODE_LOCK.name)
                    }
                    R.id.rb_type_no_pass -> {
                        Preferences.setPreference(this, Constants.LOCK_TYPE, LockType.NON_PASSCODE_LOCK.name)
                    }
                    R.id.rb_type_tt -> {
                        Preferences.setPreference(this, Constants.LOCK_TYPE, LockType.TT_LOCK.name)

                    }
                    R.id.rb_type_dhanuka_lock -> {
                        Preferences.setPreference(this, Constants.LOCK_TYPE, LockType.TT_BLE_LOCK.name)
                    }
                }
            }
        }

    }

    private fun setType() {
        val lockType = Preferences.getPreference(this, Constants.LOCK_TYPE)
        if (lockType != null) {
            when (lockType) {
                LockType.PASSCODE_LOCK.name -> {
                    binding.rbTypePass.isChecked = true
                }
                LockType.NON_PASSCODE_LOCK.name -> {
                    binding.rbTypeNoPass.isChecked = true
                }
                LockType.TT_LOCK.name -> {
                    binding.rbTypeTt.isChecked = true
                }
                LockType.TT_BLE_LOCK.name -> {
                    binding.rbTypeDhanukaLock.isChecked = true
                }
            }
        }
    }

    /**
     * Both lifecycle callbacks call BaseActivity's hideProgressDialog, so it runs when the screen
     * returns to the foreground and again when it leaves.
     */
    override fun onResume() {
        super.onResume()
        hideProgressDialog()
    }

    override fun onPause() {
        super.onPause()
        hideProgressDialog()
    }

    companion object{
        /**
         * Log tag for the stored lock type written in onCreate.
         */
        private const val TAG = "HomeActivity"
    }
}
