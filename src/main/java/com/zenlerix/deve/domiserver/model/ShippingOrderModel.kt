/*
 * A delivery record: restaurant key, shipper name and phone, the wrapped order, a trip-started
 * flag and the current latitude and longitude.
 */
package com.zenlerix.deve.domiserver.model

class ShippingOrderModel {
    var restaurantKey: String? = null
    var shipperName: String? = null
    var shipperPhone: String? = null
    var orderModel: OrderModel? = null
    var startTrip: Boolean = false
    var currentLat: Double = 0.0
    var currentLng: Double = 0.0
}
