/*
 * The request body posted by IFCMService: a "to" target and string key-value data.
 */
package com.zenlerix.deve.domiserver.model

class FCMSendData(var to: String, var data: Map<String, String>)
