/*
 * Holds one mutable Boolean, isHide, which is given at construction and is the only state.
 */
package com.zenlerix.deve.domiserver.model.eventbus

class HideTitleBarShippers(var isHide:Boolean) {
}
