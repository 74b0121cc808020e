/*
 * Lists the lock kinds whose names HomeActivity stores as the chosen lock type.
 */
package com.lorroren.smarllock.BlUnlock

enum class LockType {
    PASSCODE_LOCK,
    NON_PASSCODE_LOCK,
    TT_LOCK,
    BT_LOCK,
    TT_BLE_LOCK
}
