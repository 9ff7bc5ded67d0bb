/*
 * Reads every shipper once and keeps those whose restaurant list includes the current user's
 * restaurant. It publishes them in read order, unsorted, or publishes the read error's message.
 */
package com.zenlerix.deve.domiserver.ui.shipper

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.ShipperModel

class ShipperViewModel : ViewModel() {
    val shipperList = MutableLiveData<List<ShipperModel>>()
    val messageError = MutableLiveData<String>()

    // The shippers who work for this restaurant
    fun loadShippers() {
        FirebaseDatabase.getInstance()
            .getReference(Common.SHIPPER_REF)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val tempList = ArrayList<ShipperModel>()
                    for (itemSnapshot in snapshot.children) {
                        val shipperModel = itemSnapshot.getValue(ShipperModel::class.java)!!
                        shipperModel.key = itemSnapshot.key
                        // "== true" drops shippers with no restaurant list, and the match is
                        // exact, e.g. [r1, r2] matches r2 but not R2. currentServerUser must be
                        // set, or !! throws inside the callback.
                        if (shipperModel.restaurant?.contains(Common.currentServerUser!!.restaurant) == true)
                            tempList.add(shipperModel)
                    }
                    shipperList.value = tempList
                }

                override fun onCancelled(error: DatabaseError) {
                    messageError.value = error.message
                }
            })
    }
}
