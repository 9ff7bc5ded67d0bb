/*
 * A device token for a uid, flagged as belonging to a server or to a shipper.
 */
package com.zenlerix.deve.domiserver.model

class TokenModel(
    var uid: String? = null,
    var token: String? = null,
    var serverToken: Boolean = false,
    var shipperToken: Boolean = false
)
