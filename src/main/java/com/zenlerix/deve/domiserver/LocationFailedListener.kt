/*
 * Shows the error message from the location write as a short toast, reaching the activity through
 * the fetch, permission and click listeners.
 */
package com.zenlerix.deve.domiserver

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener

class LocationFailedListener (val fetchListener: LocationFetchListener) : OnFailureListener {
    override fun onFailure(p0: Exception) {
        Toast.makeText(fetchListener.permissionListener.clickListener.activity,
        p0.message, Toast.LENGTH_SHORT).show()
    }
}
