/*
 * Holds a nullable list of AddonModel, which stays null unless the list is passed to the secondary
 * constructor.
 */
package com.zenlerix.deve.domiserver.model.eventbus

import com.zenlerix.deve.domiserver.model.AddonModel

class UpdateAddonModel() {

    var addonModelList:List<AddonModel> ?= null
    constructor(addonModelList: List<AddonModel>?) : this() {
        this.addonModelList = addonModelList
    }


}
