/*
 * Calls APIUtility against StubServer and reads the results from the stored preferences, the
 * server's kept logs and Robolectric's log. Each test stores a single SendLogRequest with a known
 * event so it can be found again. An accepted send must empty the stored list, while a refused or
 * unreachable server must leave it as it was.
 */
package com.lorroren.smarllock

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.lorroren.smarllock.Bean.SendLogRequest
import com.lorroren.smarllock.Preference.Preferences
import com.lorroren.smarllock.Retrofit.Helper.APIUtility
import com.lorroren.smarllock.Retrofit.IntuApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import stubs.StubServer

/** APIUtility's log sending and Google account check against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    /**
     * A getter, so each use reads the APIUtility that the application holds at that moment.
     */
    private val api get() = IntuApplication.apiUtility!!

    private fun storeLog(event: String) =
        Preferences.storeLogs(app, arrayListOf(SendLogRequest("demo", "phone", event, 1L, "id", arrayListOf(1.0, 2.0), "LOCK-9")))

    @Test
    fun `SendLogs and SendBTLogs post the stored logs and clear them`() {
        signIn()
        storeLog("EVENT_SENT_BY_SENDLOGS")
        api.SendLogs(app)
        waitFor { Preferences.loadLogs(app).isEmpty() }
        storeLog("EVENT_SENT_BY_SENDBTLOGS")
        api.SendBTLogs(app)
        waitFor { Preferences.loadLogs(app).isEmpty() }
        // The two sends must be the last two logs the server kept, in the order they were sent.
        val kept = keptLogs().takeLast(2)
        assertTrue(kept[0].contains("EVENT_SENT_BY_SENDLOGS") && kept[0].contains("LOCK-9"))
        assertTrue(kept[1].contains("EVENT_SENT_BY_SENDBTLOGS"))
    }

    @Test
    fun `logs stay stored when the server refuses them or can't be reached`() {
        storeLog("EVENT_KEPT")
        api.SendLogs(app) // not signed in: the server answers 401
        api.SendBTLogs(app)
        // Waiting for two "Log Sent" lines shows that both refused calls have finished, since the
        // stored list does not change to signal it.
        waitFor { ShadowLog.getLogsForTag("APIUtility").count { it.msg == "Log Sent" } == 2 }
        assertEquals(listOf("EVENT_KEPT"), Preferences.loadLogs(app).map { it.event })
        signIn()
        // The test signs in and then stops the server, so the requests fail to connect rather than
        // being refused.
        StubServer.stop()
        api.SendLogs(app)
        api.SendBTLogs(app)
        // No answer arrives to wait on, so a fixed sleep gives the failing requests time before
        // the check.
        Thread.sleep(1500)
        idle()
        assertEquals(listOf("EVENT_KEPT"), Preferences.loadLogs(app).map { it.event })
    }

    @Test
    fun `Authenticate calls back for an authorized Google account and refuses others`() {
        enableBluetooth()
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val client = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_SIGN_IN)
        var answered = false
        val listener = object : APIUtility.APIResponseListener<String> {
            override fun onReceiveResponse(response: String?) {
                answered = true
            }
        }
        api.Authenticate(activity, false, client, "google-id-token-demo", listener)
        waitFor { answered }
        answered = false
        api.Authenticate(activity, false, client, "some-other-token", listener)
        waitFor { dialogText().contains("This Google Account is not authorized") }
        assertTrue(!answered)
    }
}
