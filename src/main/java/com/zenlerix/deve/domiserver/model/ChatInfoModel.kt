/*
 * A chat summary holding the creator's name and the last message text.
 */
package com.zenlerix.deve.domiserver.model

class ChatInfoModel {
    var createName: String? = null
    var lastMessage: String? = null
}
