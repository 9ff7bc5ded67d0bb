/*
 * A size option with a name and a whole-number price, zero by default.
 */
package com.zenlerix.deve.domiserver.model

class SizeModel {
    var name: String? = null
    var price: Long = 0
}
