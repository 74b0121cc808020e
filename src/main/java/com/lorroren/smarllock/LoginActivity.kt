/*
 * The login screen asks for Bluetooth and location permissions on start, then signs the user in in
 * one of three ways: username and password through the API, Google Sign-In, or a biometric prompt
 * that replays credentials saved from an earlier API login. Every successful path ends in Login(),
 * which writes IS_LOGIN, AUTH and USERNAME into Preferences and then calls checkLogin() to jump to
 * HomeActivity. A location fix is read from the permission callback and stored through
 * Preferences.storeLoc. The encrypted SharedPreferences must be opened in onCreate before the
 * stored-credential check, and the biometric icon becomes visible only when both credential keys
 * hold stored values and BiometricManager reports success.
 */
package com.lorroren.smarllock

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.app.ActivityCompat
import androidx.transition.TransitionManager

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnTokenCanceledListener
import com.google.android.gms.tasks.Task
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.lorroren.smarllock.Bean.LoginResponse
import com.lorroren.smarllock.Preference.Preferences
import com.lorroren.smarllock.Retrofit.Helper.APIUtility
import com.lorroren.smarllock.Utilities.CommonUtils
import com.lorroren.smarllock.Utilities.EncryptedSharedPreference
import com.lorroren.smarllock.Utilities.PermissionUtils.askMultiplePermissionsLauncher
import com.lorroren.smarllock.databinding.ActivityLoginBinding
import com.lorroren.smarllock.databinding.DialogAlertBinding
import com.welrotec.epod.Location.GPS

import java.util.Locale

class LoginActivity : BaseActivity(), View.OnClickListener {


    /**
     * The list depends on the SDK level: from Android 12 (S) Bluetooth access needs the runtime
     * SCAN, CONNECT and ADVERTISE permissions, while older releases use the legacy BLUETOOTH
     * permission; fine location is requested in both cases.
     */
    private val permissions: List<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_FINE_LOCATION,
            )
        } else {
            listOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH
            )
        }
    private var mBtAdapter: BluetoothAdapter? = null
    private lateinit var sharedPreferences: SharedPreferences

    /**
     * The result map pairs each requested permission with whether it was granted. For the location
     * key, fetchLocation runs whether or not it was granted, because that method checks the grant
     * itself and returns early. Denied entries are gathered so the dialog can list them all
     * together.
     */
    private val multiplePermissions =
        askMultiplePermissionsLauncher { permissions: Map<String, Boolean> ->
            val deniedPermission: MutableList<String> = ArrayList()
            for ((key, value) in permissions) {
                Log.d(TAG, "multiple Permissions: key : $key, value: $value")
                if (key == Manifest.permission.ACCESS_FINE_LOCATION || key == Manifest.permission.ACCESS_COARSE_LOCATION) {
                    fetchLocation()
                }
                if (!value) {
                    deniedPermission.add(key)
                    Log.d(TAG, "Permission Denied : $key")
                }
            }
            // Any denial reopens the dialog, so the request cycle repeats until every permission
            // is granted.
            if (deniedPermission.isNotEmpty()) {
                showPermissionRequestDialog(deniedPermission.joinToString())
            }
        }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and OK launches the full
     * permission list again, not just the denied ones. For example, if BLUETOOTH_SCAN and
     * ACCESS_FINE_LOCATION were refused, the body reads "android.permission.BLUETOOTH_SCAN,
     * android.permission.ACCESS_FINE_LOCATION", because joinToString separates entries with a
     * comma and a space.
     */
    private fun showPermissionRequestDialog(deniedPermissions: String) {
        val dialog: AlertDialog = MaterialAlertDialogBuilder(this).create()
        dialog.setCancelable(false)
        val binding: DialogAlertBinding = DialogAlertBinding.inflate(dialog.layoutInflater)
        dialog.setView(binding.root)
        binding.btnOk.text = "OK"
        binding.btnOk.setOnClickListener {
            dialog.dismiss()
            multiplePermissions.launch(permissions.toTypedArray())
        }
        binding.tvWarningTitle.text = resources.getString(R.string.permission_required)
        binding.tvWarningBody.text =
            "Permissions Missing: $deniedPermissions\nPlease Allow these Permissions to continue further, If denied please allow permissions in Settings (App Info) of the App"
        dialog.show()
    }

    private lateinit var promptInfo: BiometricPrompt.PromptInfo


    private lateinit var binding: ActivityLoginBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces light mode for the app, whatever the system theme is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The request runs asynchronously, so its callback, and with it fetchLocation, fires only
        // after the rest of onCreate has set up locationManager.
        multiplePermissions.launch(permissions.toTypedArray())
        // This must be assigned before the stored-credential check further down reads from it.
        sharedPreferences = EncryptedSharedPreference.getOrCreateEncryptedSharedPreferences(this)
        TransitionManager.beginDelayedTransition(binding.root as ViewGroup)
        mBtAdapter = BluetoothAdapter.getDefaultAdapter()
        // If the user is already logged in, HomeActivity starts here, but the rest of onCreate
        // still runs.
        checkLogin()
        locationManager = this.getSystemService(LOCATION_SERVICE) as LocationManager
        Preferences.setPreference(this, "DEVICE", deviceName)
        Preferences.setPreference(
            this,
            "ANDROID_ID",
            Settings.Secure.getString(
                this.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        )
        binding.tvId.text = "Version "
        // Asks Google Sign-In for an ID token for the configured web client, plus the email;
        // handleSignInResult later stores these as AUTH and USERNAME.
        mGoogleSignInClient = GoogleSignIn.getClient(
            this, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build()
        )
        binding.signInButton.setOnClickListener { signIn() }
        binding.btnLogin.setOnClickListener {
            try {
                // A null adapter, meaning no Bluetooth on the device, counts the same as a
                // disabled one and shows the alert instead of validating.
                if (mBtAdapter?.isEnabled == true) validate() else CommonUtils.alert(
                    this,
                    "Bluetooth is required for the use of this application. Please turn on your bluetooth"
                )
            } catch (ignored: Exception) {
            }
        }

        binding.tvForgotPassword.setOnClickListener {
            // Opens the credential-reset page in an external viewer through ACTION_VIEW.
            if (issingleClick()) startActivity(
                Intent(Intent.ACTION_VIEW).setData(
                    Uri.parse(
                        "https://auth.smartlock.example/auth/realms/intracity/login-actions/reset-credentials?client_id=intracity"
                    )
                )
            )
        }

        // The icon stays hidden until checkBiometricAuthentication confirms the device can
        // authenticate.
        binding.ivBiometrics.visibility = View.INVISIBLE
        // The defaults are the key names themselves, so reading back the key name means nothing is
        // stored. On a fresh install the read returns "USER_NAME_KEY", the comparison matches, and
        // only the log line runs.
        if (!sharedPreferences.getString(USER_NAME_KEY, USER_NAME_KEY).equals(USER_NAME_KEY)) {
            if (!sharedPreferences.getString(USER_PASS_KEY, USER_PASS_KEY)
                    .equals(USER_PASS_KEY)
            ) {
                //Already Stored Credentials are there so we can check for biometrics and login
                checkBiometricAuthentication()
            }
            else{
                Log.d("Login", "onCreate: No User Data is Present")
            }
        }
        else{
            Log.d("Login", "onCreate: No User Data is Present")
        }
        // The prompt only needs to exist by the time the icon is tapped, so creating it after
        // checkBiometricAuthentication has made the icon visible is enough.
        biometricPrompt = BiometricPrompt(this@LoginActivity,
            object : BiometricPrompt.AuthenticationCallback() {

                //Called when a biometric is presented but not recognized.
                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    Log.d("Login", "onAuthenticationFailed: Authentication Failed")
                    Toast.makeText(this@LoginActivity, "Authentication Failed", Toast.LENGTH_SHORT)
                        .show()
                }


                //It will be called when a non-recoverable error has been encountered during authentication.
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    Toast.makeText(
                        this@LoginActivity,
                        "Error code:" + errorCode + ",message:" + errString,
                        Toast.LENGTH_SHORT
                    ).show()
                }

                //It will be called when a biometric is recognized.
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    Log.d("Login", "onAuthenticationSucceeded: ")
                    // Success replays the saved username and password through UserLogin, so every
                    // biometric login gets a fresh token from the API.
                    val userName =
                        sharedPreferences.getString(USER_NAME_KEY, USER_NAME_KEY)
                    val userPass =
                        sharedPreferences.getString(USER_PASS_KEY, USER_PASS_KEY)


                    if (userPass != null) {

                        if (userName != null) {
                            UserLogin(userName, userPass)
                        }
                    } else {
                        CommonUtils.alert(
                            this@LoginActivity,
                            "Something went wrong when accessing stored creds"
                        )
                    }

                }
            })


        //creating a variable for prompt info
        //which is required to show on UI
        promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Authentication Required")
            .setSubtitle("Unlock SmartLocks")
            .setNegativeButtonText("Cancel")
            .build()

        // display the biometric dialog on button click
        binding.ivBiometrics.setOnClickListener {
            // Uses the prompt and promptInfo built above; both are lateinit fields that onCreate
            // assigns before this listener can fire.
            biometricPrompt.authenticate(promptInfo)
        }
    }




    /**
     * Called from onCreate and again from Login. The CLEAR_TASK and NEW_TASK flags remove this
     * activity from the stack, so Back from HomeActivity does not return to the login screen.
     */
    private fun checkLogin() {
        if (Preferences.getPreference_boolean(applicationContext, "IS_LOGIN")) {
            startActivity(Intent(this, HomeActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * If the model already begins with the manufacturer name, the model alone is used. For
     * example, "Google" with "Pixel 7" gives "Google Pixel 7", while "motorola" with "motorola
     * edge" gives "Motorola edge".
     */
    private val deviceName: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            if (model.lowercase(Locale.getDefault())
                    .startsWith(manufacturer.lowercase(Locale.getDefault()))
            ) {
                return capitalize(model)
            } else {
                return capitalize(manufacturer) + " " + model
            }
        }

    /**
     * Null or empty input gives "". Otherwise only the first character is uppercased and the rest
     * is kept as it is: "samsung" becomes "Samsung" and "iPhone" becomes "IPhone".
     */
    private fun capitalize(s: String?): String {
        if (s == null || s.isEmpty()) {
            return ""
        }
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else {
            Character.toUpperCase(first).toString() + s.substring(1)
        }
    }

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var locationManager: LocationManager? = null
    var isGPS = false
    /**
     * Holds exactly two entries, latitude then longitude, after each successful fix.
     */
    private var loc = ArrayList<Double>()

    /**
     * Returns silently unless fine or coarse location has been granted. When both the GPS and
     * network providers are off, control goes to the GPS helper and only isGPS records its answer,
     * so no location is read on that path.
     */
    private fun fetchLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        val gpsEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (!gpsEnabled && !networkEnabled) {
            GPS(this).turnGPSOn(object : GPS.onGpsListener {
                override fun gpsStatus(isGPSEnable: Boolean) {
                    isGPS = isGPSEnable
                }
            })
        } else {
            // Balanced-power accuracy is used, and the inline token never reports cancellation, so
            // the request runs until the client delivers a result.
            fusedLocationClient.getCurrentLocation(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY,
                object : CancellationToken() {
                    override fun onCanceledRequested(p0: OnTokenCanceledListener): CancellationToken {
                        return CancellationTokenSource().token
                    }

                    override fun isCancellationRequested(): Boolean {
                        return false
                    }
                }).addOnSuccessListener { location: Location? ->
                hideProgressDialog()
                // A null location, meaning no fix was available, produces a toast and leaves any
                // previously stored location in place.
                if (location == null) Toast.makeText(
                    this,
                    "Cannot get location.", Toast.LENGTH_SHORT
                ).show() else {
                    // Clearing first keeps the list at two entries. A fix at 51.5, -0.12 is stored
                    // and logged as [51.5,-0.12].
                    loc.clear()
                    loc.add(location.latitude)
                    loc.add(location.longitude)
                    Preferences.storeLoc(this@LoginActivity, loc)
                    CommonUtils.log(TAG, Gson().toJson(loc))
                }
            }
        }
    }

    /**
     * Registered when the activity is constructed, as the Activity Result API requires this before
     * the activity is STARTED. An OK result from the enroll screen runs the capability check
     * again, so the icon can appear right away.
     */
    private val startActivityForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                // Biometric Enroll Intent Returned Result
                Log.d("Login", "Enroll Intent: Enroll Intent Result is OK")
                checkBiometricAuthentication()
            }
        }

    /**
     * Used by both the API path and the Google path. IS_LOGIN is set to true before checkLogin
     * runs, so the call always moves on to HomeActivity.
     */
    fun Login(username: String, token: String, isGoogle: Boolean) {
        Preferences.setPreference(this, "USERNAME", username)

        Preferences.setPreference(applicationContext, "IS_LOGIN", true)
        Preferences.setPreference(
            applicationContext, "AUTH", token
        )
        checkLogin()
    }

    override fun isBluetoothRequired(): Boolean = false


    /**
     * Only the Google button is handled here; onCreate also gives it its own lambda listener,
     * which is the one that fires.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.sign_in_button -> signIn()
        }
    }

    /**
     * The request code matched in onActivityResult to pick out the Google sign-in result.
     */
    private var RC_SIGN_IN: Int = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            // Passes the finished sign-in task on, where the account is read or the failure is
            // reported.
            handleSignInResult(task)
        }
    }

    private fun signIn() {
        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * getResult throws ApiException when sign-in failed, and its status code is shown in an alert.
     * A null email or token passes through toString as the text "null".
     */
    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            val id = account.idToken
            Login(account.email.toString(), id.toString(), true)
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            CommonUtils.log("Login", "signInResult:failed code=" + e.statusCode)
            CommonUtils.alert(this, "signInResult:failed code=" + e.statusCode)
        }
    }

    /**
     * Both fields are checked so both errors can show at once. Focus goes to the last failing
     * field, which is the password when both are empty, and focusView is always set whenever
     * cancel is true.
     */
    private fun validate() {
        var cancel = false
        var focusView: View? = null
        binding.etUser.error = null
        binding.etPass.error = null
        if (TextUtils.isEmpty(binding.etUser.text.toString())) {
            binding.etUser.error = "Enter a Username"
            focusView = binding.etUser
            cancel = true
        }

        if (TextUtils.isEmpty(binding.etPass.text.toString())) {
            binding.etPass.error = "Enter a Password"
            focusView = binding.etPass
            cancel = true
        }

        if (cancel) {
            focusView!!.requestFocus()
        } else {
            // Trimming happens after the emptiness check, so input made only of spaces passes
            // validation and is sent as an empty string.
            val username = binding.etUser.text.toString().trim()
            val password = binding.etPass.text.toString().trim()

            Log.d("Login", "validate: $username")
            UserLogin(username, password)
        }
    }

    var pass = "4567"
    private var passList = ArrayList<String>()

    //Logs in through the API with the given credentials.
    fun UserLogin(username: String, password: String) {
        apiUtility.Login(
            this,
            true,
            username,
            password,
            object : APIUtility.APIResponseListener<LoginResponse> {
                override fun onReceiveResponse(response: LoginResponse?) {
                    // Kept only once the server has accepted them, for the biometric sign-in.
                    sharedPreferences.edit().putString(USER_NAME_KEY, username).putString(
                        USER_PASS_KEY, password
                    ).apply()
                    // The access token becomes the AUTH preference. A null response throws here
                    // because of the non-null assertion.
                    Login(username, response!!.access_token, false)
                }
            })
    }


    /**
     * Allowing DEVICE_CREDENTIAL alongside BIOMETRIC_STRONG means a device with only a PIN,
     * pattern or password can still report success. Only BIOMETRIC_SUCCESS shows the icon; the
     * other outcomes either log or send the user to enroll.
     */
    private fun checkBiometricAuthentication() {

        // on below line we are creating a variable for our biometric manager
        val biometricManager = BiometricManager.from(this)

        // on below line we are checking different cases and printing a log message in each case.

        // on below line we are checking that if the
        // case is success or not and showing button
        val canAuthenticate = biometricManager.canAuthenticate(BIOMETRIC_STRONG or DEVICE_CREDENTIAL)
        when (canAuthenticate) {
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE, BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED, BiometricManager.BIOMETRIC_STATUS_UNKNOWN -> {
                if (canAuthenticate == BiometricManager.BIOMETRIC_STATUS_UNKNOWN) {
                    Log.d("Login", "checkBiometricAuthentication: Error Unknown Status")
                } else if (canAuthenticate == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE) {
                    Log.d(
                        "Login",
                        "checkBiometricAuthentication: Biometric features are currently unavailable."
                    )
                } else {
                    Log.d("Login", "checkBiometricAuthentication: Security Update required")

                }
            }

            BiometricManager.BIOMETRIC_SUCCESS -> {
                binding.ivBiometrics.visibility = View.VISIBLE
                Log.d("Login", "checkBiometricAuthentication: Biometric Success")

            }
            // no biometric enrolled: open the enroll screen where available, otherwise just log
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                // The enroll action exists from Android 11 (R). It is given the same authenticator
                // mask as the check, and its result comes back to startActivityForResult, which
                // runs this check again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    //Directly redirect user to biometric Enroll Activity
                    val enrollIntent: Intent =
                        Intent(Settings.ACTION_BIOMETRIC_ENROLL).putExtra(
                            Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                            BIOMETRIC_STRONG or DEVICE_CREDENTIAL
                        )
                    startActivityForResult.launch(enrollIntent)
                } else {
                    Log.d("Login", "checkBiometricAuthentication: Biometric is Not Enrolled")
                }

            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {

                Log.d(
                    "Login",
                    "checkBiometricAuthentication: No biometric features available on this device."
                )
            }
            // biometric feature is not supported: just log the error message
            BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED -> Log.d(
                "Login",
                "checkBiometricAuthentication: Error Unsupported"
            )
        }
    }


    /**
     * Each call creates a new signal and replaces the field; cancelling that signal shows a toast.
     */
    private fun getCancellationSignal(): CancellationSignal {
        cancellationSignal = CancellationSignal()
        cancellationSignal?.setOnCancelListener {
            CommonUtils.showToast(applicationContext, "Cancelled via signal")
        }
        return cancellationSignal!!
    }


    private var cancellationSignal: CancellationSignal? = null

    private lateinit var biometricPrompt: BiometricPrompt

    /**
     * USER_NAME_KEY and USER_PASS_KEY are public and equal their own names, which the
     * stored-credential checks in onCreate depend on as defaults.
     */
    companion object {
        private const val TAG = "LoginActivity"
        const val USER_NAME_KEY = "USER_NAME_KEY"
        const val USER_PASS_KEY = "USER_PASS_KEY"
        private const val CAMERA_REQUEST = 123
        private const val USER_NAME = "USER"
        private const val PASSWORD = "PASSWORD"
    }
}
