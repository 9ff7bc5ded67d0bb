/*
 * Pairs a ShipperModel with a Boolean active flag; both are mutable properties.
 */
package com.zenlerix.deve.domiserver.model.eventbus

import com.zenlerix.deve.domiserver.model.ShipperModel

class UpdateActiveEvent(var shipperModel: ShipperModel, var active: Boolean) {
}
