/*
 * Pairs a String path with an OrderModel, the same two mutable properties as PrintOrderEvent.
 */
package com.zenlerix.deve.domiserver.model.eventbus

import com.zenlerix.deve.domiserver.model.OrderModel

class PrintOrderRequestEvent(var path:String, var orderModel: OrderModel) {
}
