/*
 * Exposes the selected category's food list as LiveData, creating the holder lazily and resetting
 * its value from Common.categorySelected on every read.
 */
package com.zenlerix.deve.domiserver.ui.foodlist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.FoodModel

class FoodListViewModel : ViewModel() {

    private var foodListData: MutableLiveData<List<FoodModel>>? = null

    val mutableFoodModelListData: MutableLiveData<List<FoodModel>>
        get() {
            if (foodListData == null)
                foodListData = MutableLiveData()
            // Each access overwrites the value, and throws if no category is selected.
            foodListData!!.setValue(Common.categorySelected!!.foods)
            return foodListData!!
        }
}
