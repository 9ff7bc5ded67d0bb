/*
 * Wraps a single OrderModel in a mutable property and adds no other behaviour.
 */
package com.zenlerix.deve.domiserver.model.eventbus

import com.zenlerix.deve.domiserver.model.OrderModel

class CallUserEvent(var orderModel: OrderModel) {
}
