/*
 * An order record: key, customer fields, total, creation time, integer status and cart lines,
 * which are empty by default.
 */
package com.zenlerix.deve.domiserver.model

class OrderModel {
    var key: String? = null
    var userId: String? = null
    var userName: String? = null
    var userPhone: String? = null
    var totalPayment: Double = 0.0
    var createDate: Long = 0
    var orderStatus: Int = 0
    var cartItemList: List<CartItem> = ArrayList()
}
