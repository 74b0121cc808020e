/*
 * Keeps one mutable login flag, false until set, shared process-wide.
 */
package com.lorroren.smarllock.Utilities

object AppSingleton {
    var safeLockSdk_Is_logged_in: Boolean = false
}
