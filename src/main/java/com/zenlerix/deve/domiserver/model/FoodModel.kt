/*
 * A menu food with a name, a whole-number price, a description and an image string.
 */
package com.zenlerix.deve.domiserver.model

class FoodModel {
    var name: String? = null
    var price: Long = 0
    var description: String? = null
    var image: String? = null
}
