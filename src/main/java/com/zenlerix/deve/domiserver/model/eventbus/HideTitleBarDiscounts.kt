/*
 * Holds one mutable Boolean, isHide, which is fixed at construction but can be reassigned.
 */
package com.zenlerix.deve.domiserver.model.eventbus

class HideTitleBarDiscounts(var isHide:Boolean) {
}
