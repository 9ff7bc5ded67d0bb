/*
 * A restaurant record: uid, name and an open flag, which is false by default.
 */
package com.zenlerix.deve.domiserver.model

class RestaurantModel {
    var uid: String? = null
    var name: String? = null
    var open: Boolean = false
}
