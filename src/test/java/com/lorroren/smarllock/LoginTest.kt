/*
 * Drives LoginActivity under Robolectric through each way to sign in: username and password,
 * biometrics over credentials in the encrypted store, and Google sign-in answered with a built
 * account. Success is seen as HomeActivity started with IS_LOGIN true, while failures are read
 * from dialog text or field errors. The binding is rebuilt from ll_user_auth's parent to reach the
 * views.
 */
package com.lorroren.smarllock

import android.app.Activity
import android.content.Intent
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.lorroren.smarllock.Preference.Preferences
import com.lorroren.smarllock.Utilities.EncryptedSharedPreference
import com.lorroren.smarllock.databinding.ActivityLoginBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private fun open(): Pair<LoginActivity, ActivityLoginBinding> {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        return activity to ActivityLoginBinding.bind(activity.findViewById<View>(R.id.ll_user_auth)!!.parent as View)
    }

    /**
     * Bluetooth is enabled first, since with it off the login button shows an alert instead of
     * signing in.
     */
    private fun login(user: String, password: String): LoginActivity {
        enableBluetooth()
        val (activity, binding) = open()
        binding.etUser.setText(user)
        binding.etPass.setText(password)
        binding.btnLogin.performClick()
        return activity
    }

    /** The Google sign-in screen that the button started. */
    private fun signInRequest(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        .first { it.intent.component?.className?.endsWith("SignInHubActivity") == true }

    /**
     * Waits for HomeActivity to start before reading IS_LOGIN, so the flag is checked after
     * sign-in has finished.
     */
    private fun assertOpensHome() {
        waitFor { HomeActivity::class.java.name in startedActivities() }
        assertTrue(Preferences.getPreference_boolean(app, "IS_LOGIN"))
    }

    @Test
    fun `a right password stores the token and opens Home`() {
        val activity = login("demo", "demo-pass")
        assertOpensHome()
        assertEquals("demo", Preferences.getPreference(app, "USERNAME"))
        assertTrue(Preferences.getPreference(app, "AUTH")!!.isNotEmpty())
        // The password is kept in the encrypted store under USER_PASS_KEY, where biometric sign-in
        // reads it back.
        val stored = EncryptedSharedPreference.getOrCreateEncryptedSharedPreferences(app)
        assertEquals("demo-pass", stored.getString(LoginActivity.USER_PASS_KEY, null))
    }

    @Test
    fun `a wrong password shows Invalid Credentials`() {
        login("demo", "wrong")
        waitFor { dialogText().contains("Invalid Credentials") }
        assertNull(Preferences.getPreference(app, "AUTH"))
    }

    @Test
    fun `empty fields are refused before anything is sent`() {
        val activity = login("", "")
        val binding = ActivityLoginBinding.bind(activity.findViewById<View>(R.id.ll_user_auth)!!.parent as View)
        // One click checks both fields, so both errors show together.
        assertEquals("Enter a Username", binding.etUser.error.toString())
        assertEquals("Enter a Password", binding.etPass.error.toString())
        idle()
        // No dialog after idle means that neither a failure message nor a network message came up.
        assertEquals("", dialogText())
    }

    @Test
    fun `with Bluetooth off the login button shows the Bluetooth alert`() {
        // open() alone leaves Bluetooth off.
        val (_, binding) = open()
        binding.etUser.setText("demo")
        binding.etPass.setText("demo-pass")
        binding.btnLogin.performClick()
        idle()
        assertTrue(dialogText().contains("Bluetooth is required"))
    }

    @Test
    fun `a recognised biometric signs in with the stored credentials`() {
        EncryptedSharedPreference.getOrCreateEncryptedSharedPreferences(app).edit()
            .putString(LoginActivity.USER_NAME_KEY, "demo").putString(LoginActivity.USER_PASS_KEY, "demo-pass").commit()
        val (activity, binding) = open()
        // The icon is visible here because both credentials were stored before the activity
        // opened.
        assertEquals(View.VISIBLE, binding.ivBiometrics.visibility)
        binding.ivBiometrics.performClick()
        idle()
        // Completing the prompt makes the activity sign in with the stored name and password.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        assertOpensHome()
    }

    @Test
    fun `a Google account signs in with its e-mail and ID token`() {
        val (activity, binding) = open()
        binding.signInButton.getChildAt(0).performClick() // the button that a tap reaches
        val request = signInRequest(activity)
        // The account is built by reflection: the static method that takes one String and returns
        // a GoogleSignInAccount is called with a JSON description.
        val factory = GoogleSignInAccount::class.java.declaredMethods.first {
            java.lang.reflect.Modifier.isStatic(it.modifiers) && it.returnType == GoogleSignInAccount::class.java &&
                it.parameterTypes.contentEquals(arrayOf(String::class.java))
        }
        // expirationTime is in seconds and set an hour ahead, so the account has not expired.
        val account = factory.invoke(null, """{"id":"1","tokenId":"google-id-token-demo","email":"demo@example.com",
            "expirationTime":${System.currentTimeMillis() / 1000 + 3600},"obfuscatedIdentifier":"o","grantedScopes":[]}""")
        // The result goes back under the request's own code, with the account in the
        // googleSignInAccount extra.
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account as GoogleSignInAccount))
        assertOpensHome()
        assertEquals("demo@example.com", Preferences.getPreference(app, "USERNAME"))
        // For Google sign-in, the account's e-mail becomes USERNAME and the ID token itself is
        // stored as AUTH.
        assertEquals("google-id-token-demo", Preferences.getPreference(app, "AUTH"))
    }

    @Test
    fun `a cancelled Google sign-in shows the failure code`() {
        val (activity, binding) = open()
        binding.signInButton.getChildAt(0).performClick() // the button that a tap reaches
        val request = signInRequest(activity)
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, null)
        idle()
        // The dialog must show the status code of the failed sign-in result.
        assertTrue(dialogText().contains("signInResult:failed code=8"))
    }

    @Test
    fun `forgot password opens the reset page in a browser`() {
        val (activity, binding) = open()
        passTime()
        binding.tvForgotPassword.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // Only the path of the reset page is checked, not the host.
        assertTrue(intent.data.toString().contains("login-actions/reset-credentials"))
    }
}
