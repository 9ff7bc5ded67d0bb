/*
 * Holds one mutable Boolean, isHide, which is set at construction and can be reassigned later.
 */
package com.zenlerix.deve.domiserver.model.eventbus

class HideBackButton(var isHide:Boolean) {
}
