/*
 * A discount record: a key, an integer percent and a Long untilDate value.
 */
package com.zenlerix.deve.domiserver.model

class DiscountModel {
    var key: String? = null
    var percent: Int = 0
    var untilDate: Long = 0
}
