package com.zenlerix.deve.domiserver.model.eventbus

import com.zenlerix.deve.domiserver.model.OrderModel

class PrintOrderEvent2(var path:String, var orderModel: OrderModel) {
}
