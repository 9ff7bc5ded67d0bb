/*
 * Handles Dexter's fine location permission result. On grant it reads the fused provider's last
 * known location and passes it to LocationFetchListener; on denial it shows a toast. The click
 * listener field is the link back to the activity that every later listener in this chain follows.
 */
package com.zenlerix.deve.domiserver

import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnFailureListener
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener

class LocationPermissionListener(val clickListener: LocationConfirmListener):PermissionListener {
    override fun onPermissionRationaleShouldBeShown(p0: PermissionRequest?, p1: PermissionToken?) {
        TODO("Not yet implemented")
    }

    /**
     * On denial the user is only told; no location is read and nothing is written.
     */
    override fun onPermissionDenied(p0: PermissionDeniedResponse?) {
        Toast.makeText(clickListener.activity,
                "Debes aceptar los permisos",
                Toast.LENGTH_SHORT).show()
    }

    override fun onPermissionGranted(p0: PermissionGrantedResponse?) {
        val fusedLocationProviderClient=
                LocationServices.getFusedLocationProviderClient(clickListener.activity)
        // The location API call requires this explicit check; the read goes ahead if either fine
        // or coarse location is granted.
        if(ActivityCompat.checkSelfPermission(clickListener.activity,
                android.Manifest.permission.ACCESS_FINE_LOCATION)!=
                PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(clickListener.activity,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION)!=
                PackageManager.PERMISSION_GRANTED
        ){
            // Neither permission is held, so the callback ends without any message.
            return
        }
        // lastLocation returns a cached fix rather than asking for a new one; a success goes to
        // LocationFetchListener, which gets this listener as its way back to the activity.
        fusedLocationProviderClient.lastLocation
                .addOnSuccessListener(LocationFetchListener(this))
                .addOnFailureListener(object : OnFailureListener {
                    // This covers only a failed location read; a failed database write is reported
                    // by LocationFailedListener.
                    override fun onFailure(p0: Exception) {
                        Toast.makeText(clickListener.activity,p0.message,
                        Toast.LENGTH_SHORT).show()
                    }
                })
    }

}
