/*
 * Confirms with a short toast that the restaurant location was stored, finding the activity
 * through the chain of listeners.
 */
package com.zenlerix.deve.domiserver

import android.widget.Toast
import com.google.android.gms.tasks.OnSuccessListener

class LocationSavedListener (val fetchListener: LocationFetchListener) : OnSuccessListener<Void>{
    override fun onSuccess(p0: Void?) {
        Toast.makeText(fetchListener.permissionListener.clickListener.activity,
        "Localizacion asignada!",Toast.LENGTH_SHORT).show()
    }
}
