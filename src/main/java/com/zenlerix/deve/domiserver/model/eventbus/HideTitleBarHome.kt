/*
 * Holds one mutable Boolean, isHide, which is supplied at construction and can be changed
 * afterwards.
 */
package com.zenlerix.deve.domiserver.model.eventbus

class HideTitleBarHome(var isHide:Boolean) {
}
