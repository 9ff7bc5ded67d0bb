/*
 * A staff user record: uid, name, phone, restaurant key, and open and active flags.
 */
package com.zenlerix.deve.domiserver.model

class ServerUserModel {
    var uid: String? = null
    var name: String? = null
    var phone: String? = null
    var restaurant: String? = null
    var open: Boolean = false
    var active: Boolean = false
}
