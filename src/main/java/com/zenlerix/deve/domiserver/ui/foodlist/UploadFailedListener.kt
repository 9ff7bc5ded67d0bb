/*
 * When a task fails, dismisses the progress dialog of the parent's fragment and toasts the
 * exception message.
 */
package com.zenlerix.deve.domiserver.ui.foodlist

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener

internal class UploadFailedListener(private val parent: UpdateFoodConfirmListener) : OnFailureListener {

    override fun onFailure(e: Exception) {
        parent.fragment.dialog.dismiss()
        Toast.makeText(parent.fragment.context, e.message, Toast.LENGTH_SHORT).show()
    }
}
