/*
 * Pairs a ServerUserModel with a Boolean active flag; both are mutable properties.
 */
package com.zenlerix.deve.domiserver.model.eventbus

import com.zenlerix.deve.domiserver.model.ServerUserModel

class UpdateActiveEventRes(var serverModel: ServerUserModel, var active: Boolean) {
}
