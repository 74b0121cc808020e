/*
 * Supplies getCurrentLocation with a token that cannot cancel the request.
 */
package com.lorroren.smarllock.BlUnlock

import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnTokenCanceledListener

// Token that never requests cancellation of the location request
internal class FetchLocationCancellationToken : CancellationToken() {
    /**
     * Listeners are never stored or called; a fresh, unused token is returned.
     */
    override fun onCanceledRequested(listener: OnTokenCanceledListener): CancellationToken {
        return CancellationTokenSource().token
    }

    override fun isCancellationRequested(): Boolean {
        return false
    }
}
