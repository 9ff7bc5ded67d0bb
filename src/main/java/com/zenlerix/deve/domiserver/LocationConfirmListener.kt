/*
 * Starts the location-saving chain when the dialog is confirmed. It asks Dexter for fine location
 * permission and passes the result to LocationPermissionListener, which keeps this listener as its
 * path back to the activity.
 */
package com.zenlerix.deve.domiserver

import android.content.DialogInterface
import com.karumi.dexter.Dexter

class LocationConfirmListener(val activity:HomeActivity) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        Dexter.withContext(activity)
                .withPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(LocationPermissionListener(this))
                .check()
    }

}
