/*
 * One cart line: food name, base and extra price, quantity, size and addon.
 */
package com.zenlerix.deve.domiserver.model

class CartItem {
    var foodName: String? = null
    var foodPrice: Double = 0.0
    var foodExtraPrice: Double = 0.0
    var foodQuantity: Int = 0
    var foodSize: String? = null
    var foodAddon: String? = null
}
