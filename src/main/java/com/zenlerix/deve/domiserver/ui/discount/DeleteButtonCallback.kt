/*
 * Delete swipe button handler: stores the tapped row's discount in Common.discountSelected, then
 * has the owner's fragment show its delete confirmation.
 */
package com.zenlerix.deve.domiserver.ui.discount

import com.zenlerix.deve.domiserver.callback.IMyButtonCallback
import com.zenlerix.deve.domiserver.common.Common

class DeleteButtonCallback(private val owner:DiscountSwipeHelper): IMyButtonCallback {
    override fun onClick(pos: Int) {
        Common.discountSelected=owner.fragment.discountModelList!!.get(pos)
        owner.fragment.showDeleteDialog()
    }

}
