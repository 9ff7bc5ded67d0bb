/*
 * Confirm-button handler for a dialog that stores the device's last known position as the current
 * server user's restaurant location in Firebase Realtime Database. A click starts an asynchronous
 * Dexter check for fine location permission. On grant, it reads the fused provider's last location
 * and writes its latitude and longitude under that restaurant's node. Every outcome is reported
 * only as a toast. Common.currentServerUser and its restaurant must be set before the click,
 * because the `!!` on them throws if either is null.
 */
package com.zenlerix.deve.domiserver.ui.start

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.database.FirebaseDatabase
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.RestaurantLocationModel

internal class LocationConfirmListener(
    private val fragment: StartFragment
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The check runs asynchronously, and only one of the permission callbacks below runs for
        // each check.
        Dexter.withContext(fragment.context)
            .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            .withListener(object : PermissionListener {
                override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                    val fusedLocationProviderClient = LocationServices
                        .getFusedLocationProviderClient(fragment.context!!)

                    // lastLocation needs a location permission at the call site. If neither fine
                    // nor coarse is held here, the method returns silently and shows no toast.
                    if(ActivityCompat.checkSelfPermission(fragment.context!!,
                            Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(fragment.context!!,
                            Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED
                        )
                        return

                    // The task can succeed with a null location when the device has no cached fix.
                    // That case takes the else branch, which asks the user to retry.
                    fusedLocationProviderClient.lastLocation
                        .addOnSuccessListener { location ->
                            if (location != null)
                            {
                                // Writes to RESTAURANT_REF/<restaurant>/LOCATION_REF. setValue
                                // replaces the whole node with the model's two coordinates.
                                FirebaseDatabase.getInstance()
                                    .getReference(Common.RESTAURANT_REF)
                                    .child(Common.currentServerUser!!.restaurant!!)
                                    .child(Common.LOCATION_REF)
                                    .setValue(RestaurantLocationModel(location.latitude, location.longitude))
                                    .addOnSuccessListener {
                                        // The write can finish after the fragment is detached. In
                                        // that case context is null and the toast is skipped
                                        // rather than shown.
                                        Toast.makeText(
                                            fragment.context ?: return@addOnSuccessListener,
                                            "Localizacion asignada!",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                    .addOnFailureListener {
                                        Toast.makeText(
                                            fragment.context ?: return@addOnFailureListener,
                                            it.message,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                            }
                            else
                            Toast.makeText(
                                fragment.context,
                                "Localizacion nula, intentalo nuevamente!",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        .addOnFailureListener(object : OnFailureListener{
                            override fun onFailure(e: Exception) {
                                Toast.makeText(fragment.context,e.message,Toast.LENGTH_SHORT).show()
                            }
                        })
                }

                override fun onPermissionRationaleShouldBeShown(
                    request: PermissionRequest?,
                    token: PermissionToken?
                ) {
                    // Continues the request so the system prompt appears again instead of a custom
                    // rationale.
                    token?.continuePermissionRequest()
                }

                // Denial only shows a toast, and no location is read or written.
                override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                    Toast.makeText(fragment.context,"Debes aceptar los permisos",Toast.LENGTH_SHORT).show()
                }

            })
            .check()
    }
}
