/*
 * Lists nearby Bluetooth LE locks found by a filtered scan and, when one is tapped, checks
 * location and server permission before opening UnlockActivity with the device address. onCreate
 * confirms there is an enabled adapter. populateList then builds the shared deviceList and RSSI
 * map, binds them to the inner adapter and calls scanLeDevice, whose callback feeds addDevice on
 * the UI thread. A tap stops the scan and goes through fetchLocation, which reads the current
 * position and hands it to ValidateLock, or it opens UnlockActivity straight away when
 * Constants.isBypass is set. ValidateLock saves the passcode under DEVICE_PASS before starting
 * UnlockActivity.
 */
package com.lorroren.smarllock.BlUnlock

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.ParcelUuid
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lorroren.smarllock.BaseActivity
import com.lorroren.smarllock.Bean.ValidateResponse
import com.lorroren.smarllock.Preference.Preferences
import com.lorroren.smarllock.R
import com.lorroren.smarllock.Retrofit.Helper.APIUtility
import com.lorroren.smarllock.UnlockActivity
import com.lorroren.smarllock.Utilities.CommonUtils
import com.lorroren.smarllock.Utilities.Constants
import com.lorroren.smarllock.Utilities.GridSpacingItemDecoration
import com.lorroren.smarllock.databinding.DialogAlertBinding
import com.welrotec.epod.Location.GPS

import java.util.UUID

class DeviceListActivity : BaseActivity() {
    /**
     * Holds the same service UUID that getScanFilter matches on; it is filled only in
     * checkBluetoothAndContinue, and only when the adapter is enabled.
     */
    var MY_UUID = arrayOfNulls<UUID>(1)

    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * True from startScan until either the timed stop or a manual stop; the scan button reads it
     * to choose between starting and stopping.
     */
    private var mScanning = false
    /**
     * Created in onCreate with the no-argument constructor, so it posts to the looper of the
     * thread running onCreate; it carries the delayed scan stop that onDestroy clears.
     */
    private var mHandler: Handler? = null
    private var deviceAdapter: DeviceListAdapter? = null
    private var mEmptyList: TextView? = null

    /**
     * Same list instance as the adapter's devices, so adding here and calling notifyDataSetChanged
     * is enough to show a new row.
     */
    var deviceList: ArrayList<BluetoothDevice>? = null
    /**
     * Latest RSSI per device address, updated for every scan result, including devices that are
     * never listed, and read by onBindViewHolder.
     */
    var devRssiValues: MutableMap<String, Int>? = null
    private var onService: ServiceConnection? = null
    var locationManager: LocationManager? = null

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    var isGPS = false

    private val mLeScanCallback =
        BluetoothAdapter.LeScanCallback { device: BluetoothDevice, rssi: Int, scanRecord: ByteArray? ->
            runOnUiThread {
                addDevice(
                    device,
                    rssi
                )
            }
        }


    /**
     * Every start and stop call uses this one callback object; stopScan must receive the same
     * object to end the scan it started.
     */
    private val mLeScanCallback_new: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            super.onScanResult(callbackType, result)
            // Posting through runOnUiThread keeps every change to deviceList and the adapter on
            // the UI thread, whichever thread delivers the result.
            runOnUiThread {
                addDevice(
                    result.device,
                    result.rssi
                )
            }
        }

        // With the report delay of 0 set in getScanSettings, results arrive one at a time through
        // onScanResult, so batches need no handling here.
        override fun onBatchScanResults(results: List<ScanResult>) {
            super.onBatchScanResults(results)
        }

        override fun onScanFailed(errorCode: Int) {
            super.onScanFailed(errorCode)
            CommonUtils.alert(this@DeviceListActivity, "Scan Failed")
        }
    }


    companion object {
        const val TAG: String = "DeviceListActivity"
        /**
         * Scan length in milliseconds: 60000 ms means each started scan is stopped after 60
         * seconds unless it is stopped earlier.
         */
        private const val SCAN_PERIOD: Long = 60000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        setContentView(R.layout.device_list)
        mHandler = Handler()
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show()
            finish()
        }
        val mBluetoothManager =
            getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
        mBluetoothAdapter = mBluetoothManager.adapter
        // A null adapter means the device has no Bluetooth adapter; returning here keeps
        // checkBluetoothAndContinue from running without one.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // Any exception while setting up the list or the scan is only logged, and the activity
        // stays open.
        try {
            checkBluetoothAndContinue()
        } catch (e: Exception) {
            Log.e(TAG, "onCreate: ", e)
        }
    }

    private fun checkBluetoothAndContinue() {
        // The list and the scan are set up only when Bluetooth is already on; otherwise a dialog
        // that cannot be cancelled explains this, and its OK button closes the activity.
        if (mBluetoothAdapter != null && mBluetoothAdapter!!.isEnabled) {
            populateList()
            // populateList has already started the scan; mEmptyList is bound straight after,
            // before any posted scan result can reach addDevice.
            mEmptyList = findViewById<View>(R.id.empty) as TextView
            val btn_cancel = findViewById<View>(R.id.btn_cancel) as Button
            // The button toggles: while a scan runs it stops the scan and closes the activity,
            // otherwise it starts a new 60-second scan.
            btn_cancel.setOnClickListener { scanLeDevice(!mScanning) }
            MY_UUID[0] = UUID.fromString("8E400001-F315-4F60-9FB8-838830DAEA50")
        } else {
            val dialog: AlertDialog = MaterialAlertDialogBuilder(this).create()
            dialog.setCancelable(false)
            val binding = DialogAlertBinding.inflate(dialog.layoutInflater)
            dialog.setView(binding.root)
            binding.btnOk.text = "OK"
            binding.btnOk.setOnClickListener {
                dialog.dismiss()
                finish()
            }
            binding.tvWarningTitle.text = "Bluetooth Missing"
            binding.tvWarningBody.text =
                "Bluetooth is required for the use of this application. Please turn on your bluetooth"
            dialog.show()
        }
    }

    private fun populateList() {
        Log.d(TAG, "populateList")
        // Each call makes a fresh list, RSSI map and adapter, and the adapter is given this exact
        // list so that later additions show up.
        deviceList = ArrayList()
        deviceAdapter = DeviceListAdapter(this, deviceList)
        devRssiValues = HashMap()
        val newdevices = findViewById<View>(R.id.new_devices) as RecyclerView
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        newdevices.layoutManager = layoutManager
        newdevices.adapter = deviceAdapter
        newdevices.itemAnimator = DefaultItemAnimator()
        newdevices.addItemDecoration(
            GridSpacingItemDecoration(
                2,
                3,
                true
            )
        )
        // Scanning starts only after the RecyclerView has its adapter, so the first results have
        // somewhere to appear.
        scanLeDevice(true)
    }

    private fun scanLeDevice(enable: Boolean) {
        try {
            // The scanner and filters are prepared before the enabled check; reading the scanner
            // from a null adapter throws and lands in the catch below, which also shows a toast
            // and finishes.
            val bluetoothLeScanner = mBluetoothAdapter!!.bluetoothLeScanner
            val btn_cancel = findViewById<View>(R.id.btn_cancel) as Button
            val mScanFilterTC: ScanFilter = getScanFilter()
            val mScanFilterTT: ScanFilter = getScanFilterTT()
            // The two service UUID filters are passed together; a result is reported when it
            // matches either one.
            val mScanFilters = ArrayList<ScanFilter>()
            mScanFilters.add(mScanFilterTC)
            mScanFilters.add(mScanFilterTT)
            if (mBluetoothAdapter == null || !mBluetoothAdapter!!.isEnabled) {
                CommonUtils.showToast(applicationContext, "Bluetooth Error")
                finish()
                return
            }
            if (enable) {
                // Stop scanning automatically after SCAN_PERIOD
                mHandler!!.postDelayed({
                    mScanning = false
                    bluetoothLeScanner.stopScan(mLeScanCallback_new)
                    btn_cancel.setText(R.string.scan)
                }, SCAN_PERIOD)
                mScanning = true
                // startScan runs after the delayed stop is posted, so each started scan already
                // has a pending stop queued.
                bluetoothLeScanner.startScan(mScanFilters, getScanSettings(), mLeScanCallback_new)
                btn_cancel.setText(R.string.cancel)
            } else {
                mScanning = false
                bluetoothLeScanner.stopScan(mLeScanCallback_new)
                btn_cancel.setText(R.string.scan)
                // Stopping the scan also closes the screen; this path runs for the toggle button
                // and for onPause.
                finish()
            }
        } catch (e: Exception) {
            CommonUtils.showToast(applicationContext, "Bluetooth Error")
            finish()
            return
        }
    }

    private fun addDevice(device: BluetoothDevice, rssi: Int) {
        try {
            // Devices are matched by address, so repeated advertisements from one lock never add a
            // second row.
            var deviceFound = false
            for (listDev in deviceList!!) {
                if (listDev.address == device.address) {
                    deviceFound = true
                    break
                }
            }
            // The RSSI is stored before the name check, so a listed device's signal keeps
            // updating. For example, a lock first seen at -80 and later at -65 shows -65 the next
            // time its row is rebound.
            devRssiValues!![device.address] = rssi
            // Devices with no advertised name are left out of the list; notifyDataSetChanged
            // redraws every row.
            if (!deviceFound && device.name != null) {
                deviceList!!.add(device)
                mEmptyList!!.visibility = View.GONE
                deviceAdapter!!.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            CommonUtils.showToast(applicationContext, "Bluetooth Error")
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
    }

    override fun onStop() {
        super.onStop()
        try {
            // Stops the scan with the same callback object that started it; any exception is only
            // logged.
            mBluetoothAdapter!!.bluetoothLeScanner.stopScan(mLeScanCallback_new)
        } catch (e: Exception) {
            Log.e(TAG, "onStop: ", e)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending 60-second stop so it cannot run against a destroyed activity.
        mHandler?.removeCallbacksAndMessages(null)
        try {
            mBluetoothAdapter!!.bluetoothLeScanner.stopScan(mLeScanCallback_new)
        } catch (e: Exception) {
            Log.e(TAG, "onDestroy: ", e)
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground stops the scan, and scanLeDevice(false) also finishes the
        // activity.
        scanLeDevice(false)
    }

    inner class DeviceListAdapter(var context: Context, private var devices: ArrayList<BluetoothDevice>?) :
        RecyclerView.Adapter<DeviceListAdapter.DeviceListHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceListHolder {
            return DeviceListHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_devices, parent, false)
            )
        }

        override fun onBindViewHolder(holder: DeviceListHolder, position: Int) {
            // The position indexes devices, which is the same list as deviceList.
            val device = devices!![position]
            holder.tvrssi.visibility = View.VISIBLE
            // The !! holds because addDevice stores an RSSI before it lists a device. The value is
            // narrowed to a byte: a typical reading such as -67 fits and prints as -67, while 0
            // sets no text.
            val rssi = devRssiValues!![device.address]!!.toByte()
            if (rssi.toInt() != 0) {
                holder.tvrssi.text = rssi.toString()
            }
            holder.tvname.text = device.name
            holder.tvadd.text = device.address
            // Bonded devices show the paired label and others hide it; colours are set in both
            // branches because views are recycled between rows.
            if (device.bondState == BluetoothDevice.BOND_BONDED) {
                Log.i(TAG, "device::" + device.name)
                holder.tvname.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                holder.tvadd.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                holder.tvpaired.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_grey
                    )
                )
                holder.tvpaired.visibility = View.VISIBLE
                holder.tvpaired.setText(R.string.paired)
                holder.tvrssi.visibility = View.VISIBLE
                holder.tvrssi.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
            } else {
                holder.tvname.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                holder.tvadd.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
                holder.tvpaired.visibility = View.GONE
                holder.tvrssi.visibility = View.VISIBLE
                holder.tvrssi.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.text_primary
                    )
                )
            }
            // The listener reads deviceList at the bound position. When Constants.isBypass is set,
            // it skips the scan stop, the location check and the server check, and opens
            // UnlockActivity directly.
            holder.root.setOnClickListener {
                if (!Constants.isBypass) {
                    try {
                        mBluetoothAdapter!!.bluetoothLeScanner.stopScan(mLeScanCallback_new)
                        val device = deviceList!![position]
                        fetchLocation(device)
                    } catch (e: Exception) {
                        CommonUtils.showToast(applicationContext, "Bluetooth Error")
                        finish()
                    }
                } else {
                    val extras = Bundle()
                    extras.putString(BluetoothDevice.EXTRA_DEVICE, device.address)
                    val intent = Intent(this@DeviceListActivity, UnlockActivity::class.java)
                    intent.putExtras(extras)
                    if (device.address != null) {
                        startActivity(intent)
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return devices!!.size
        }

        fun addItem(device: BluetoothDevice) {
            devices!!.add(device)
            notifyDataSetChanged()
        }

        inner class DeviceListHolder(v: View) : RecyclerView.ViewHolder(
            v
        ) {
            val tvname: TextView
            val tvadd: TextView
            val tvpaired: TextView
            val tvrssi: TextView
            val root: LinearLayout

            /**
             * Views are looked up once per holder, so binding only sets their contents.
             */
            init {
                tvadd = v.findViewById<View>(R.id.address) as TextView
                tvname = v.findViewById<View>(R.id.name) as TextView
                tvpaired = v.findViewById<View>(R.id.paired) as TextView
                tvrssi = v.findViewById<View>(R.id.rssi) as TextView
                root = v.findViewById<View>(R.id.root) as LinearLayout
            }
        }
    }

    private fun showMessage(msg: String) {
        Toast.makeText(this@DeviceListActivity, msg, Toast.LENGTH_SHORT).show()
    }

    @SuppressLint("MissingPermission")
    private fun fetchLocation(device: BluetoothDevice) {
        showProgressDialog("Verifying Location")
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Returns quietly only when neither fine nor coarse location is granted; either one is
        // enough to go on.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            hideProgressDialog()
            return
        }


        // Location counts as on if either the GPS provider or the network provider is enabled.
        val gpsStatus =
            locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager!!.isProviderEnabled(
                LocationManager.NETWORK_PROVIDER
            )
        if (!gpsStatus) {
            // With both providers off, this asks for GPS to be turned on and records the reported
            // status in isGPS; nothing in this branch goes on to ValidateLock.
            GPS(this).turnGPSOn(object : GPS.onGpsListener {
                override fun gpsStatus(isGPSEnable: Boolean) {
                    // Remember whether location services were enabled
                    isGPS = isGPSEnable
                }
            })
        } else {
            // Asks for one current fix at low-power priority; the token passed here never cancels
            // the request itself.
            val currentLocationTask = fusedLocationClient.getCurrentLocation(
                LocationRequest.PRIORITY_LOW_POWER,
                FetchLocationCancellationToken()
            )
            currentLocationTask.addOnSuccessListener {
                hideProgressDialog()
                // A null location still goes to ValidateLock, with null latitude and longitude, so
                // validation runs without coordinates.
                if (it != null) {
                    ValidateLock(it.latitude.toString(), it.longitude.toString(), device.name, device)
                } else {
                    ValidateLock(null, null, device.name, device)
                }
            }.addOnFailureListener {
                hideProgressDialog()
                showMessage("Cannot get location.")
            }.addOnCanceledListener {
                hideProgressDialog()
                showMessage("Cannot get location.")
            }
        }
    }

    private fun ValidateLock(
        lati: String?,
        longi: String?,
        deviceName: String,
        device: BluetoothDevice
    ) {
        apiUtility.ValidateUnlock(this@DeviceListActivity, true, deviceName, lati, longi, object : APIUtility.APIResponseListener<ValidateResponse> {
            override fun onReceiveResponse(response: ValidateResponse?) {
                // Unlocking goes ahead only when results is non-empty and the first result's
                // unlockable is exactly true; a null unlockable counts as a refusal, and later
                // results are ignored.
                if (response!!.results.size > 0 && response.results[0].unlockable == true) {
                    // UnlockActivity receives only the address through extras, so the passcode is
                    // handed over through this preference. A reply without a passcode stores "0".
                    Preferences.setPreference(this@DeviceListActivity, "DEVICE_PASS", "${response.results[0].passcode}")
                    val extras = Bundle()
                    extras.putString(BluetoothDevice.EXTRA_DEVICE, device.address)
                    val intent = Intent(this@DeviceListActivity, UnlockActivity::class.java)
                    intent.putExtras(extras)
                    if (device.address != null) {
                        startActivity(intent)
                    }
                } else {
                    CommonUtils.alert(this@DeviceListActivity, "You are not authorized to unlock this device")
                }
            }
        })
    }

    private fun getScanSettings(): ScanSettings {
        val mScanSettingsBuilder = ScanSettings.Builder()
        // A report delay of 0 hands each match to onScanResult as soon as it is seen, instead of
        // batching them.
        mScanSettingsBuilder.setReportDelay(0)
        return mScanSettingsBuilder.build()
    }

    private fun getScanFilter(): ScanFilter {
        // Uses the same service UUID as MY_UUID; an advertisement matches only if it lists this
        // UUID among its service UUIDs.
        val SERVICE_UUID = ParcelUuid.fromString("8E400001-F315-4F60-9FB8-838830DAEA50")
        val mScanFilterBuilder = ScanFilter.Builder()
        mScanFilterBuilder.setServiceUuid(SERVICE_UUID)
        return mScanFilterBuilder.build()
    }

    private fun getScanFilterTT(): ScanFilter {
        // Second accepted service UUID; scanLeDevice combines this filter with the one from
        // getScanFilter.
        val SERVICE_UUID = ParcelUuid.fromString("00000001-0000-1000-8000-00805F9B34FB")
        val mScanFilterBuilder = ScanFilter.Builder()
        mScanFilterBuilder.setServiceUuid(SERVICE_UUID)
        return mScanFilterBuilder.build()
    }
}
