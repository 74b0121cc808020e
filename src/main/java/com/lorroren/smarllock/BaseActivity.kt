/*
 * Base activity for the app's screens. On create it stores itself in the shared mContext, takes
 * the API helper, update manager and analytics from IntuApplication, listens for the local logout
 * broadcast and asks the Play update service whether an immediate update is available. While
 * started it watches the system Bluetooth state, and on resume and on each off event it requests
 * that Bluetooth be turned on unless a subclass returns false from isBluetoothRequired. Results of
 * the update flow and the Bluetooth request both return through onActivityResult. The isActive
 * flag, set in onResume and cleared in onPause, makes a paused instance ignore logout broadcasts,
 * and subclasses share helpers for dialogs, toasts and tap debouncing.
 */
package com.lorroren.smarllock

import android.app.NotificationManager
import android.app.ProgressDialog
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorroren.smarllock.Preference.Preferences
import com.lorroren.smarllock.Retrofit.Helper.APIUtility
import com.lorroren.smarllock.Retrofit.IntuApplication
import com.lorroren.smarllock.Utilities.CommonUtils
import com.lorroren.smarllock.Utilities.Constants

open class BaseActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; reading it in a subclass before super.onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var apiUtility: APIUtility
    var account: GoogleSignInAccount? = null
    /**
     * Both ad and dialog are rebuilt on every logout broadcast received while the activity is
     * active.
     */
    internal var ad: AlertDialog.Builder? = null
    internal lateinit var dialog: AlertDialog
    /**
     * Starts at 0, so the first issingleClick call passes because elapsed time since boot is far
     * above 1500 ms.
     */
    var mLastClickTime: Long = 0
    var mLastClickTimeUnlock : Long = 0
    /**
     * Never assigned here, so a subclass must set it before any read or Kotlin throws.
     */
    lateinit var mGoogleSignInClient: GoogleSignInClient
   private lateinit var appUpdateManager: AppUpdateManager
    private var progressDialog: ProgressDialog? = null
    private var firebaseAnalytics: FirebaseAnalytics? = null


    /**
     * Used both for the first check and for resuming an interrupted update in onResume.
     */
    private val appUpdateType = AppUpdateType.IMMEDIATE // Default update flow

    /**
     * Registered in onCreate and unregistered in onDestroy; on DOWNLOADED it asks Play to install
     * the downloaded update.
     */
    private val installStateUpdateListener = InstallStateUpdatedListener { state: InstallState ->
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            Toast.makeText(this@BaseActivity.applicationContext,"Successfully updated! Restarting app.",Toast.LENGTH_LONG).show()

            // Update completed, complete the update process
            appUpdateManager.completeUpdate()
        }
    }


    ////////////// bluetooth detection modification ///////////////
    private val bluetoothAdapter by lazy {
        // Lazy, so the adapter is fetched on first use; it is null on devices without Bluetooth,
        // which checkBluetoothEnabled handles.
        BluetoothAdapter.getDefaultAdapter()
    }

    // Receiver for Bluetooth on/off
    private val btReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED == intent?.action) {
                // A missing extra yields ERROR, which matches no branch and is ignored.
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                // Only the off state re-prompts. STATE_TURNING_OFF, which comes just before it,
                // would stack a second request. Turning Bluetooth on needs no action.
                if (state == BluetoothAdapter.STATE_OFF) {
                    if(isBluetoothRequired())
                        checkBluetoothEnabled()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        // Paired with the unregister in onStop, so the receiver only runs while the activity is
        // started; unregistering without a matching register throws IllegalArgumentException.
        registerReceiver(btReceiver, filter)
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(btReceiver)
    }

    ////////////////////////////////////////////////////////////////

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds whichever BaseActivity was created most recently, replacing any earlier one, until
        // it is destroyed.
        mContext = this
        // The double bang throws a NullPointerException if IntuApplication has not set the helper
        // yet.
        apiUtility = IntuApplication.apiUtility!!

        //broadcast receiver
        LocalBroadcastManager.getInstance(applicationContext)
                    .registerReceiver(logoutReceiver, IntentFilter(Constants.ACTION_LOGOUT))

        appUpdateManager = IntuApplication.appUpdateManager
        firebaseAnalytics = IntuApplication.firebaseAnalytics

        // listener for updated state
        appUpdateManager.registerListener(installStateUpdateListener)

        // Runs on every creation, including recreation after a configuration change.
        checkInAppUpdate()

    }

    private fun checkInAppUpdate(){
        // The check is asynchronous; the listeners below run later, after onCreate has returned.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            val isUpdateAvailable =
                appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
            // With appUpdateType set to IMMEDIATE, the IMMEDIATE branch runs, so an update
            // proceeds only if Play allows an immediate update.
            val isUpdateAllowed = when (appUpdateType) {
                AppUpdateType.FLEXIBLE -> appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                AppUpdateType.IMMEDIATE -> appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                else -> false
            }
            if (isUpdateAvailable && isUpdateAllowed) {
                try {
                    // The outcome of this flow returns in onActivityResult under APP_UPDATE_CODE.
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        appUpdateType,
                        this@BaseActivity,
                        Constants.APP_UPDATE_CODE
                    )
                } catch (e: IntentSender.SendIntentException) {
                    // A failure only logs, so the activity keeps running the installed version.
                    Log.e("Base", "Error occurred while starting update flow: $e")
                }
            }
        }.addOnFailureListener { e: Exception ->
            Log.e(
                "Base",
                "Failed to check for update: $e"
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            Constants.APP_UPDATE_CODE -> {
                // Only a cancel is handled; any other result code for the update falls through
                // with no action.
                if (resultCode == RESULT_CANCELED) {
                    Log.e("Base", "User tried to cancel the update!")
                    Toast.makeText(
                        this,
                        "Need to update app!",
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            }
            REQ_ENABLE_BT -> {
                if (resultCode != RESULT_OK) {
                    // onActivityResult runs before the following onResume, so setting the flag
                    // here stops checkBluetoothEnabled in onResume from launching the enable
                    // request again behind this dialog.
                    is_BT_dialog_showing = true
                    AlertDialog.Builder(this)
                        .setTitle("Bluetooth required")
                        .setMessage("You must enable Bluetooth to use this app.")
                        .setCancelable(false)
                        .setPositiveButton("Exit") { _, _ ->
                            is_BT_dialog_showing = false
                            // Closes this activity and the ones below it in the task that share
                            // its affinity.
                            finishAffinity()
                        }
                        .show()
                }
            }
        }
    }


    internal var logoutReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A paused activity ignores the broadcast; the resumed one shows the prompt.
            if (isActive) {
                ad = AlertDialog.Builder(this@BaseActivity)
                ad!!.setTitle(getString(R.string.app_name))
                ad!!.setMessage("Authorization expired. Please Sign in Again.")
                    .setCancelable(false)
                    .setPositiveButton("ok"){ _, _ ->
                        logout()
                    }

                dialog = ad!!.create()
                dialog.setCancelable(false)
                if(!dialog.isShowing)
                    dialog.show()
            }
        }
    }

    // receiver
    internal var forceLogoutReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (isActive) {
                logout()
            }
        }
    }


    //Logout Method
    internal fun logout() {
        // Clears all stored preferences, then cancels every notification this app has posted.
        ClearPrefs()
        val manager =
            applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        manager.cancelAll()

        val intent = Intent(this@BaseActivity, LoginActivity::class.java)
        // CLEAR_TASK with NEW_TASK empties the current task, so Back from the login screen cannot
        // return to signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

       // flag to indicate isactive or not
    // activity commonly used for check activity is in foreground
    internal var isActive = true

    override fun onDestroy() {
        super.onDestroy()
        appUpdateManager.unregisterListener(installStateUpdateListener)
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(logoutReceiver)
        // Falls back to the application context so the companion does not hold a destroyed
        // activity; the identity check keeps a newer instance in place when an older one is
        // destroyed.
        if (mContext === this) mContext = applicationContext
    }

    override fun onPause() {
        super.onPause()
        isActive = false
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the return from the system enable prompt.
        if(isBluetoothRequired())
            checkBluetoothEnabled()

        isActive = true
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
            val updateAvailable =
                appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            if (updateAvailable) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        appUpdateType,
                        this@BaseActivity,
                        Constants.APP_UPDATE_CODE
                    )
                } catch (e: IntentSender.SendIntentException) {
                    Log.e("Base", "Error occurred while starting update flow: $e")
                }
            }
        }
            .addOnFailureListener {
                Log.e(
                    "Boom",
                    "onResume: " + it.message,
                    it
                )
            }
    }

    protected fun showProgressDialog(message: String) {
        // Dismissing the previous dialog first keeps at most one referenced by the field.
        if (progressDialog != null) progressDialog!!.dismiss()
        progressDialog = ProgressDialog.show(
            this,
            getString(R.string.app_name), message
        )
    }

    protected fun showProgressDialog() {
        if (progressDialog != null) progressDialog!!.dismiss()
        progressDialog = ProgressDialog.show(
            this,
            getString(R.string.app_name),
            getString(R.string.prg_dial_pleaseWait)
        )
    }

    /**
     * The field is cleared only when the dialog was showing; a dialog that is not showing stays
     * referenced.
     */
    protected fun hideProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }
            }
        } catch (e: Exception) {
            CommonUtils.log("BaseActivity", e.message)
        }

    }

    fun cancelProgressDialog() {
        // Unlike hideProgressDialog, this dismisses without clearing the field.
        progressDialog!!.dismiss()
    }


    fun issingleClick(): Boolean {
        // Example: an accepted tap at 10000 ms stores 10000; a tap at 11000 gives 1000, below
        // 1500, so it returns false and leaves the stored time unchanged; a tap at 11600 gives
        // 1600 and is accepted.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1500) {
            return false
        }
        mLastClickTime = SystemClock.elapsedRealtime()
        return true
    }

    fun issingleClickUnlock(): Boolean {
        // Same rule as issingleClick with a 10000 ms window, so an unlock tap is accepted at most
        // once every ten seconds.
        if (SystemClock.elapsedRealtime() - mLastClickTimeUnlock < 10000) {
            return false
        }
        mLastClickTimeUnlock = SystemClock.elapsedRealtime()
        return true
    }


    fun hideKeyboard() {
        try {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Any exception here, including one from the double bang when no view has focus, is
            // caught and ignored.
            if (inputManager.isAcceptingText) {
                inputManager.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,
                    0
                )
            }
        } catch (e: Exception) {
        }

    }


    /**
     * The message is a string resource id; the title is always the app name.
     */
    fun callAlertDialog(message: Int, context: Context) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message).setTitle(resources.getString(R.string.app_name))
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()
    }

    fun callAlertDialog(message: String, context: Context) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message).setTitle(resources.getString(R.string.app_name))
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()
    }

    fun showSnackBar(view : View, message : String){
        val snackbar: Snackbar = Snackbar.make(view,message, Snackbar.LENGTH_SHORT)
        snackbar.show()
    }

    fun ClearPrefs(){
        // Removes every stored preference through the Preferences helper, using the application
        // context.
        Preferences.removeAllPreference(applicationContext)
    }

    //Custom Toast
    fun makeToast(content : String){
        val toast: Toast = Toast.makeText(this, content, Toast.LENGTH_LONG)
        toast.show()
    }

    fun showConnectLockToast(){
        val content = "start connect lock..."
        makeToast(content)
    }

    ////////////////////////////////////////////////////////////////
    //////////// bluetooth detection modification //////////////////
    private fun checkBluetoothEnabled() {
        // Without an adapter the app cannot continue, so the only button closes the task.
        if (bluetoothAdapter == null) {
            AlertDialog.Builder(this)
                .setTitle("Bluetooth not supported")
                .setMessage("This device does not support Bluetooth. The app cannot run.")
                .setCancelable(false)
                .setPositiveButton("Exit") { _, _ ->
                    finishAffinity()
                }
                .show()
        } else if (!bluetoothAdapter!!.isEnabled && !is_BT_dialog_showing) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableBtIntent, REQ_ENABLE_BT)
        }
    }

    companion object {
        /**
         * Reading it before any BaseActivity has run onCreate throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mContext: Context
        /**
         * Request code that routes the enable-Bluetooth result to its branch in onActivityResult.
         */
        private const val REQ_ENABLE_BT = 1001
    }
    /**
     * Set when the user refuses to enable Bluetooth and cleared when the Exit button is pressed.
     */
    private var is_BT_dialog_showing = false

    /**
     * Subclasses override this to return false on screens that should not force Bluetooth on.
     */
    open fun isBluetoothRequired(): Boolean = true

    ///////////////////////////////////////////////////////////////////
 }
