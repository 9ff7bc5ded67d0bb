/*
 * Holds a nullable list of SizeModel, which stays null unless the list is given to the secondary
 * constructor.
 */
package com.zenlerix.deve.domiserver.model.eventbus

import com.zenlerix.deve.domiserver.model.SizeModel

class UpdateSizeModel() {

    var sizeModelList:List<SizeModel> ?= null
    constructor(sizeModelList: List<SizeModel>?) : this() {
        this.sizeModelList = sizeModelList
    }


}
