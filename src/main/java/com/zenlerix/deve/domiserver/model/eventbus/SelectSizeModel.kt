/*
 * Wraps a single SizeModel in a mutable property and adds no behaviour.
 */
package com.zenlerix.deve.domiserver.model.eventbus

import com.zenlerix.deve.domiserver.model.SizeModel

class SelectSizeModel(var sizeModel: SizeModel) {
}
