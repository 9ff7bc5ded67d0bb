/*
 * Holds one mutable Boolean, isHide, which is set when constructed and carries no other data.
 */
package com.zenlerix.deve.domiserver.model.eventbus

class HideTitleBarCategories(var isHide:Boolean) {
}
