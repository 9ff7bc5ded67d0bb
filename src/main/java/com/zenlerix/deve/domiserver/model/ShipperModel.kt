/*
 * A shipper record: key, name, phone, available and active flags, and the keys of the restaurants
 * it serves.
 */
package com.zenlerix.deve.domiserver.model

class ShipperModel {
    var key: String? = null
    var name: String? = null
    var phone: String? = null
    var available: Boolean = false
    var active: Boolean = false
    var restaurant: List<String>? = null
}
