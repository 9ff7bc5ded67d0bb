/*
 * Writes the restaurant's open flag. Only after the write succeeds does it update the cached
 * restaurant and emit the new state; a failure emits the error message and changes nothing
 * locally.
 */
package com.zenlerix.deve.domiserver.ui.start

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.database.FirebaseDatabase
import com.zenlerix.deve.domiserver.common.Common

class StartViewModel : ViewModel() {
    val messageError = MutableLiveData<String>()
    val open = MutableLiveData<Boolean>()

    // Opens or closes the restaurant
    fun onChangeSwitch(isOpen: Boolean) {
        val updateData = HashMap<String, Any>()
        updateData["open"] = isOpen
        FirebaseDatabase.getInstance()
            .getReference(Common.RESTAURANT_REF)
            .child(Common.currentServerUser!!.restaurant!!)
            .updateChildren(updateData)
            .addOnFailureListener { e -> messageError.value = e.message }
            .addOnSuccessListener {
                // ?. skips the cache when no restaurant is loaded, but the open value is still
                // emitted.
                Common.currentRestaurant?.open = isOpen
                open.value = isOpen
            }
    }
}
