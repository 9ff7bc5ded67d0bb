/*
 * Has no properties, so an instance carries no data beyond its type.
 */
package com.zenlerix.deve.domiserver.model.eventbus

class MenuItemBack {

}
