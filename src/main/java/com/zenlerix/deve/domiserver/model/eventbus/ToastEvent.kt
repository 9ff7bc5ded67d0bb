/*
 * Pairs a Common.ACTION value with a Boolean isBackFromFoodList; both are mutable.
 */
package com.zenlerix.deve.domiserver.model.eventbus

import com.zenlerix.deve.domiserver.common.Common

class ToastEvent(var action: Common.ACTION, var isBackFromFoodList: Boolean) {
}
