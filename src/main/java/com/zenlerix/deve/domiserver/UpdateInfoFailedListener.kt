/*
 * Shows the error from the restaurant open-state update as a short toast on the activity.
 */
package com.zenlerix.deve.domiserver

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener

class UpdateInfoFailedListener(val clickListener: UpdateInfoConfirmListener):OnFailureListener {
    override fun onFailure(e: Exception) {
        Toast.makeText(clickListener.activity, "" + e.message, Toast.LENGTH_SHORT).show()
    }
}
