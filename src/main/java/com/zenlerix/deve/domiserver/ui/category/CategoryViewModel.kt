/*
 * Reads the category node under the signed-in user's restaurant once and publishes it as LiveData
 * sorted by name. A cancelled read publishes the error message instead. Common.currentServerUser
 * and its restaurant must be set before loadCategories, or the !! calls throw.
 */
package com.zenlerix.deve.domiserver.ui.category

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.CategoryModel

class CategoryViewModel : ViewModel() {
    val categoryList = MutableLiveData<List<CategoryModel>>()
    val messageError = MutableLiveData<String>()

    fun loadCategories() {
        FirebaseDatabase.getInstance()
            .getReference(Common.RESTAURANT_REF)
            .child(Common.currentServerUser!!.restaurant!!)
            .child(Common.CATEGORY_REF)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val tempList = ArrayList<CategoryModel>()
                    for (itemSnapshot in snapshot.children) {
                        val categoryModel = itemSnapshot.getValue(CategoryModel::class.java)!!
                        // The snapshot key is not part of the stored value, so it is copied in to
                        // let later code address this category.
                        categoryModel.key = itemSnapshot.key
                        tempList.add(categoryModel)
                    }
                    // sortedBy puts null names first and keeps the read order among equal names,
                    // e.g. [Pizza, null, Drinks] becomes [null, Drinks, Pizza].
                    categoryList.value = tempList.sortedBy { it.name }
                }

                override fun onCancelled(error: DatabaseError) {
                    messageError.value = error.message
                }
            })
    }
}
