/*
 * Holds one mutable Boolean, isHide, which is passed in at construction with nothing else.
 */
package com.zenlerix.deve.domiserver.model.eventbus

class HideTitleBarFood(var isHide:Boolean) {
}
