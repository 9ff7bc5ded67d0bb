/*
 * The Gson target for the notification POST reply: the message_id and success fields.
 */
package com.zenlerix.deve.domiserver.model

class FCMResponse {
    var message_id: Long = 0
    var success: Int = 0
}
