/*
 * Wraps runtime-permission checks and ActivityResult permission requests as ComponentActivity
 * extensions, along with SDK-level tests. A launcher must be registered before the activity
 * reaches STARTED and is then launched later. Results come back only through the callback supplied
 * at registration.
 */
package com.lorroren.smarllock.Utilities

import android.content.pm.PackageManager
import android.os.Build

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

object PermissionUtils {

    /**
     * Each of these checks is inclusive, so it is also true on the named release itself.
     */
    fun ifBuildVersionGreaterThanQ(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    fun ifBuildVersionGreaterThanT(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }

    fun ifBuildVersionGreaterThanR(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    fun ifBuildVersionGreaterThanM(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    /**
     * The callback gets true only if the single permission passed to launch() was granted.
     */
    fun ComponentActivity.askPermissionLauncher(isPermissionGranted: ((Boolean) -> Unit)): ActivityResultLauncher<String> {
        return registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            isPermissionGranted(it)
        }
    }

    /**
     * The callback's map has one entry per requested permission, keyed by permission name, with
     * true where it was granted.
     */
    fun ComponentActivity.askMultiplePermissionsLauncher(isPermissionGrantedMap: ((Map<String, Boolean>) -> Unit)): ActivityResultLauncher<Array<String>> {
        return registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            isPermissionGrantedMap(it)
        }
    }

    /**
     * This only reads the current grant state and never prompts the user.
     */
    fun ComponentActivity.checkPermission(permission: String) =
        checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED


    /**
     * An empty list yields true, because all() holds when there is nothing to check.
     */
    fun ComponentActivity.checkPermissions(permissions: List<String>) =
        permissions.all { checkPermission(it) }

}
