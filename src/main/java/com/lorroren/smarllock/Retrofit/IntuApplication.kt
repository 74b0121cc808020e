/*
 * Builds process-wide singletons in onCreate and exposes them through the companion object. The
 * lateinit fields throw if read before onCreate has run. apiUtility stays null until then, and
 * only this class can set it.
 */
package com.lorroren.smarllock.Retrofit

import android.app.Application
import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.lorroren.smarllock.Retrofit.Helper.APIUtility

class IntuApplication : Application() {


    companion object {
        lateinit var firebaseAnalytics: FirebaseAnalytics
        lateinit var appUpdateManager: AppUpdateManager
        private var context: Context? = null
        var apiUtility: APIUtility? = null
            private set
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so context is set before the singletons are
        // built.
        context = base
    }

    override fun onCreate() {
        super.onCreate()
        apiUtility = APIUtility(applicationContext)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this)
    }


}
