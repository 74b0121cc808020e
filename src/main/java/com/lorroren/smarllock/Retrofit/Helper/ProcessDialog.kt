/*
 * Keeps at most one blocking, non-cancelable progress dialog for the whole process. start shows it
 * only when none is showing, and dismiss closes it and always drops the reference so the next
 * start builds a new one.
 */
package com.lorroren.smarllock.Retrofit.Helper

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.lorroren.smarllock.R

object ProcessDialog {

    private var progressDialog: Dialog?=null

    val isShowing: Boolean
        get() {
            return if (progressDialog != null) {
                progressDialog!!.isShowing
            } else {
                false
            }
        }

    fun start(context: Context) {
        // When a dialog is already showing, the cast is skipped; otherwise the context must be an
        // Activity or the cast throws.
        if (!isShowing && !(context as Activity).isFinishing) {
            progressDialog = Dialog(context)
            progressDialog!!.setCancelable(false)
            progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog!!.setContentView(R.layout.view_progress_dialog)
            progressDialog!!.show()
        }
    }

    fun dismiss() {
        try {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
        } finally {
            // Cleared even when dismiss throws, so a broken dialog cannot block later start calls.
            progressDialog = null
        }
    }
}
