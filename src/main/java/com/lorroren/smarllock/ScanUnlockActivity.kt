/*
 * Empty BaseActivity screen that HomeActivity opens for BT_LOCK.
 */
package com.lorroren.smarllock

class ScanUnlockActivity : BaseActivity() {
}
