/*
 * Reads every order of the current restaurant once, keeps those with one status code, newest
 * first, and publishes them as LiveData. A cancelled read publishes its message instead. Filtering
 * happens on the device, so every order is downloaded on each load.
 */
package com.zenlerix.deve.domiserver.ui.order

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.OrderModel

class OrderViewModel : ViewModel() {
    val orderModelList = MutableLiveData<List<OrderModel>>()
    val messageError = MutableLiveData<String>()

    fun loadOrderByStatus(status: Int) {
        FirebaseDatabase.getInstance()
            .getReference(Common.RESTAURANT_REF)
            .child(Common.currentServerUser!!.restaurant!!)
            .child(Common.ORDER_REF)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val tempList = ArrayList<OrderModel>()
                    for (itemSnapshot in snapshot.children) {
                        val orderModel = itemSnapshot.getValue(OrderModel::class.java)!!
                        // The key comes from the snapshot rather than the stored value, so it is
                        // set on each order before filtering.
                        orderModel.key = itemSnapshot.key
                        if (orderModel.orderStatus == status) tempList.add(orderModel)
                    }
                    // The sort is descending by createDate, e.g. times 300, 100, 200 come out as
                    // 300, 200, 100.
                    tempList.sortByDescending { it.createDate }
                    orderModelList.value = tempList
                }

                override fun onCancelled(error: DatabaseError) {
                    messageError.value = error.message
                }
            })
    }
}
