/*
 * Dismisses the wrapped AlertDialog on any click of the view it listens to.
 */
package com.zenlerix.deve.domiserver

import android.app.AlertDialog
import android.view.View

class OrderDialogCancelListener(
    private val dialogAlert: AlertDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        dialogAlert.dismiss()
    }
}
