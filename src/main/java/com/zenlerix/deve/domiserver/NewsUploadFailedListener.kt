/*
 * Handles a failed news image upload by closing the shared progress dialog and showing the error
 * message.
 */
package com.zenlerix.deve.domiserver

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.tasks.OnFailureListener

class NewsUploadFailedListener (val clickListener: SendNewsConfirmListener,  val dialog: AlertDialog) :
        OnFailureListener {
    override fun onFailure(e: Exception) {
        // Dismissing first keeps the progress dialog from staying open once the upload has
        // stopped.
        dialog.dismiss()
        Toast.makeText(clickListener.activity, e.message, Toast.LENGTH_SHORT).show()
    }
}
