/*
 * Loads the current restaurant's discounts from Firebase Realtime Database once per request and
 * publishes them through LiveData. Results come back through discountCallbackListener, which
 * defaults to the view model itself, so onDiscountLoadSuccess and onDiscountLoadFailed fill
 * liveData or messageError. Common.currentServerUser and its restaurant must be set before any
 * load.
 */
package com.zenlerix.deve.domiserver.ui.discount

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.zenlerix.deve.domiserver.callback.IDiscountCallbackListener
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.DiscountModel

class DiscountViewModel : ViewModel(), IDiscountCallbackListener {
    private var liveData: MutableLiveData<List<DiscountModel>>? = null
    val messageError: MutableLiveData<String> = MutableLiveData()
    internal var discountCallbackListener: IDiscountCallbackListener = this

    /**
     * Every read creates liveData if needed and starts a fresh load, so observers are refreshed
     * each time this property is accessed.
     */
    val discountMutableLiveData: MutableLiveData<List<DiscountModel>>
        get() {
            if(liveData == null) {
                liveData = MutableLiveData()
            }
            loadDiscount()
            return liveData!!
        }

    fun loadDiscount() {
        // A new list on each call keeps repeated loads from piling up entries.
        val temp: MutableList<DiscountModel> = ArrayList()

        val discountRef = FirebaseDatabase.getInstance().getReference(Common.RESTAURANT_REF)
            .child(Common.currentServerUser!!.restaurant!!)
            .child(Common.DISCOUNT)

        discountRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A node with no children is reported as a failure, using the fixed message that
                // onDiscountLoadFailed checks for.
                if(snapshot.children.iterator().hasNext()) {
                    for(discountSnapshot in snapshot.children) {
                        val model = discountSnapshot.getValue(DiscountModel::class.java)!!
                        // The database key is copied onto the model so each discount carries the
                        // id of its child node.
                        model.key = discountSnapshot.key
                        temp.add(model)
                    }
                    discountCallbackListener.onDiscountLoadSuccess(temp)
                }
                else {
                    discountCallbackListener.onDiscountLoadFailed("No hay cupones")
                }
            }

            override fun onCancelled(error: DatabaseError) {
                discountCallbackListener.onDiscountLoadFailed(error.message)
            }

        })
    }

    override fun onDiscountLoadSuccess(discountModelList: List<DiscountModel>) {
        liveData!!.value = discountModelList
    }

    override fun onDiscountLoadFailed(message: String) {
        // An empty discount list clears the current data
        if(message == "No hay cupones")
            liveData!!.value = null

        messageError.value = message
    }
}
