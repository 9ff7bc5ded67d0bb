package com.zenlerix.deve.domiserver.ui.discount

import com.zenlerix.deve.domiserver.callback.IMyButtonCallback
import com.zenlerix.deve.domiserver.common.Common

class DiscountFragmentInitViewsSwipeHelperInstantiateMyButtonClosure1x1(private val owner:DiscountFragmentInitViewsSwipeHelperClosure): IMyButtonCallback {
    override fun onClick(pos: Int) {
        Common.discountSelected=owner.fragment.discountModelList!!.get(pos)
        owner.fragment.showDeleteDialog()
    }

}
