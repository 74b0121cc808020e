/*
 * Gathers app-wide endpoint URLs, login values, event and action names, and debug flags in one
 * object.
 */
package com.lorroren.smarllock.Utilities

object Constants {
    const val API_BASE_URL = "https://api.tracking.example/api/"
    const val SAFE_LOCK_USERNAME = "YOUR_SAFE_LOCK_USERNAME"
    const val SAFE_LOCK_PASSWORD = "YOUR_SAFE_LOCK_PASSWORD"

    const val LOGIN_URL = "https://auth.sso.example/auth/realms/intracity/protocol/openid-connect/token"

    const val LOCK_DATA = "LOCK_DATA"

    const val LOCK_TYPE = "LOCK_TYPE"

    /**
     * This is declared var rather than const, so any code can reassign it at runtime and later
     * readers see the new value.
     */
    var IS_PASSCODE_LOCK = "IS_PASSCODE_LOCK"

    const val EVENT_LOCK_CLICK = "EVENT_LOCK_CLICK"

    @JvmField
    var EVENT_UNLOCK_CLICK = "EVENT_UNLOCK_CLICK"

    var EVENT_UNLOCK_SUCCESS = "EVENT_UNLOCK_SUCCESS"

    var EVENT_UNLOCK_FAILED = "EVENT_UNLOCK_FAILED"

    var EVENT_BLE_SCANNER = "EVENT_BLE_SCANNER"

    var ACTION_LOGOUT = "ACTION_LOGOUT"


    @JvmField
    var isBypass: Boolean = false
    @JvmField
    var isDebug: Boolean = false
    var APP_UPDATE_CODE: Int = 784

}
