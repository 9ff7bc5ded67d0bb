/*
 * A category record with its key, its name and an optional list of foods.
 */
package com.zenlerix.deve.domiserver.model

class CategoryModel {
    var key: String? = null
    var name: String? = null
    var foods: MutableList<FoodModel>? = null
}
