/*
 * Callbacks for loading shippers: a variant with only the list, and an overload that also carries
 * the order, its position, a dialog, its buttons and its status radio buttons, so the dialog's
 * state comes back with the result. All arguments of the overload are nullable.
 */
package com.zenlerix.deve.domiserver.callback

import android.app.AlertDialog
import android.widget.Button
import android.widget.RadioButton
import com.zenlerix.deve.domiserver.model.OrderModel
import com.zenlerix.deve.domiserver.model.ShipperModel

interface IShipperLoadCallbackListener {
    fun onShipperLoadSuccess(shipperList: List<ShipperModel>)
    fun onShipperLoadSuccess(
        pos: Int,
        orderModel: OrderModel?,
        shipperList: List<ShipperModel>?,
        dialog: AlertDialog?,
        ok: Button?,
        cancel: Button?,
        rdi_shipping: RadioButton?,
        rdi_shipped: RadioButton?,
        rdi_cancelled: RadioButton?,
        rdi_delete: RadioButton?,
        rdi_restore_placed: RadioButton?
    )
    fun onShipperLoadFailed(message: String)
}
