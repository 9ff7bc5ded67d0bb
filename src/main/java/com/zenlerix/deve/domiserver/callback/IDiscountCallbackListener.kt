/*
 * Callback pair for a discount load: the list on success, an error message on failure.
 */
package com.zenlerix.deve.domiserver.callback

import com.zenlerix.deve.domiserver.model.DiscountModel

interface IDiscountCallbackListener {
    fun onDiscountLoadSuccess(discountModelList: List<DiscountModel>)
    fun onDiscountLoadFailed(message: String)
}
