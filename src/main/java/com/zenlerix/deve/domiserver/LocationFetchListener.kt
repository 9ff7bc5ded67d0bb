/*
 * Writes the device's last known location under the current user's restaurant in Firebase Realtime
 * Database. LocationSavedListener or LocationFailedListener then reports the outcome, and each
 * reaches the activity back through this listener.
 */
package com.zenlerix.deve.domiserver

import android.location.Location
import android.widget.Toast
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.FirebaseDatabase
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.RestaurantLocationModel

class LocationFetchListener (val permissionListener: LocationPermissionListener) : OnSuccessListener<Location> {
    override fun onSuccess(location: Location?) {
        // The last known location may be null; then nothing is written and only a retry toast is
        // shown.
        if(location!=null) {
            // Path is RESTAURANT_REF, then the user's restaurant key, then LOCATION_REF; setValue
            // replaces any location already stored there.
            FirebaseDatabase.getInstance()
                .getReference(Common.RESTAURANT_REF)
                .child(Common.currentServerUser!!.restaurant!!)
                .child(Common.LOCATION_REF)
                .setValue(RestaurantLocationModel(location.latitude, location.longitude))
                .addOnSuccessListener(LocationSavedListener(this))
                .addOnFailureListener(LocationFailedListener(this))
        }else{
            Toast.makeText(permissionListener.clickListener.activity,
            "Localizacion nula, intentalo nuevamente!",Toast.LENGTH_SHORT).show()
        }
    }
}
