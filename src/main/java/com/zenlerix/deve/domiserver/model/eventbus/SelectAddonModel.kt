/*
 * Wraps a single AddonModel in a mutable property and adds no behaviour.
 */
package com.zenlerix.deve.domiserver.model.eventbus

import com.zenlerix.deve.domiserver.model.AddonModel

class SelectAddonModel(var addonModel: AddonModel) {
}
