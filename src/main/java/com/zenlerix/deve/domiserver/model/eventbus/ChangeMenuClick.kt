/*
 * Holds one mutable Boolean, isFromFoodList, and carries nothing else.
 */
package com.zenlerix.deve.domiserver.model.eventbus

class ChangeMenuClick(var isFromFoodList: Boolean) {

}
