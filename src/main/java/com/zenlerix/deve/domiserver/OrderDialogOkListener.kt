/*
 * Applies the option chosen in an order dialog when its confirm view is clicked. onClick checks
 * the radio buttons in a fixed order and acts on the first checked one, treating a null button as
 * unchecked. Most options dismiss the dialog and pass the order and its list position to the
 * activity's updateOrder or deleteOrder. The shipping option instead writes a shipping record to
 * Firebase, reads the chosen shipper's token, sends a push notification through the activity's FCM
 * service and marks the shipper unavailable, all through chained asynchronous callbacks.
 */
package com.zenlerix.deve.domiserver

import android.app.AlertDialog
import android.view.View
import android.widget.RadioButton
import android.widget.Toast

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.FCMSendData
import com.zenlerix.deve.domiserver.model.OrderModel
import com.zenlerix.deve.domiserver.model.ShipperModel
import com.zenlerix.deve.domiserver.model.ShippingOrderModel
import com.zenlerix.deve.domiserver.model.TokenModel
import com.zenlerix.deve.domiserver.model.eventbus.EditOrderEvent
import com.zenlerix.deve.domiserver.ui.order.CancelledFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import org.greenrobot.eventbus.EventBus

/**
 * pos is handed unchanged to updateOrder and deleteOrder, and dialogAlert is asserted non-null
 * wherever a branch dismisses it.
 */
class OrderDialogOkListener(
    private val activity: OrderActivity,
    private val rdiCancelled: RadioButton?,
    private val dialogAlert: AlertDialog?,
    private val pos: Int,
    private val orderModel: OrderModel,
    private val rdiShipping: RadioButton?,
    private val rdiShipped: RadioButton?,
    private val rdiRestorePlaced: RadioButton?,
    private val rdiDelete: RadioButton?
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The codes passed to updateOrder are -1 here, 1 after a shipping notification succeeds, 2
        // for shipped and 0 for restore. If no button is checked, nothing happens and the dialog
        // stays open.
        if (rdiCancelled != null && rdiCancelled.isChecked) {
            dialogAlert!!.dismiss()
            activity.updateOrder(pos, orderModel, -1)
        } else if (rdiShipping != null && rdiShipping.isChecked) {
            var shipperModel: ShipperModel? = null
            // With no shipper adapter, the shipping branch does nothing: it shows no message and
            // leaves the dialog open.
            if (activity.myShipperSelectedAdapter != null) {
                shipperModel = activity.myShipperSelectedAdapter!!.selectedShipper
                if (shipperModel != null) {
                    // The record starts with startTrip false and both coordinates at -1.0. It is
                    // stored under the order's own key, so assigning the same order again
                    // overwrites it. This throws if no server user or restaurant is set.
                    val shippingOrderModel =
                        ShippingOrderModel()
                    shippingOrderModel.restaurantKey = Common.currentServerUser!!.restaurant!!
                    shippingOrderModel.shipperName = shipperModel.name
                    shippingOrderModel.shipperPhone = shipperModel.phone
                    shippingOrderModel.orderModel = orderModel
                    shippingOrderModel.startTrip = false
                    shippingOrderModel.currentLat = -1.0
                    shippingOrderModel.currentLng = -1.0

                    // setValue runs asynchronously. On failure, both listeners fire: the failure
                    // listener shows the error, and the complete listener skips its body because
                    // the task failed.
                    FirebaseDatabase.getInstance()
                        .getReference(Common.SHIPPING_ORDER_REF)
                        .child(orderModel.key!!)
                        .setValue(shippingOrderModel)
                        .addOnFailureListener { e ->
                            dialogAlert!!.dismiss()
                            Toast.makeText(activity, "" + e.message, Toast.LENGTH_SHORT).show()
                        }
                        .addOnCompleteListener { task ->
                            if (task.isSuccessful) {
                                dialogAlert!!.dismiss()
                                // The token is read once, and nothing after this call waits for
                                // it, so the fragment refresh and the sticky-event removal run as
                                // soon as the write succeeds, even if the notification fails
                                // later.
                                FirebaseDatabase.getInstance()
                                    .getReference(Common.TOKEN_REF)
                                    .child(shipperModel.key!!)
                                    .addListenerForSingleValueEvent(object : ValueEventListener {

                                        override fun onCancelled(error: DatabaseError) {
                                            dialogAlert.dismiss()
                                            Toast.makeText(activity, "" + error.message, Toast.LENGTH_SHORT).show()
                                        }

                                        override fun onDataChange(snapshot: DataSnapshot) {
                                            if (snapshot.exists()) {
                                                // A snapshot that exists but holds no token field
                                                // makes the !! below throw inside this callback.
                                                val tokenModel = snapshot.getValue(
                                                    TokenModel::class.java
                                                )
                                                val notificationData = HashMap<String, String>()
                                                notificationData["title"] = "¡Nuevo Pedido!"
                                                notificationData["content"] =
                                                    "Pedido del restaurante " + Common.currentServerUser!!.name
                                                val sendData = FCMSendData(tokenModel!!.token!!, notificationData)
                                                // The request runs on the io scheduler and reports
                                                // on the main thread. Only its success moves the
                                                // order to code 1, and adding it to the activity's
                                                // composite disposable lets the activity cancel it.
                                                activity.compositeDisposable.add(
                                                    activity.ifcmService
                                                        .sendNotification(sendData)
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread())
                                                        .subscribe(
                                                            {
                                                                dialogAlert.dismiss()
                                                                activity.updateOrder(pos, orderModel, 1)
                                                            },
                                                            { throwable ->
                                                                dialogAlert.dismiss()
                                                                Toast.makeText(
                                                                    activity,
                                                                    "" + throwable.message,
                                                                    Toast.LENGTH_SHORT
                                                                ).show()
                                                            }
                                                        )
                                                )

                                                // Mark the assigned shipper as no longer available
                                                val updateData = HashMap<String, Any?>()
                                                // This update starts right after the send is
                                                // subscribed, without waiting for it, so the shipper
                                                // is marked unavailable even if the notification
                                                // fails.
                                                updateData["available"] = false

                                                val shipperKey =
                                                    shipperModel.key
                                                if (shipperKey != null) {
                                                    FirebaseDatabase.getInstance()
                                                        .getReference(Common.SHIPPER_REF)
                                                        .child(shipperKey)
                                                        .updateChildren(updateData)
                                                        .addOnFailureListener { e ->
                                                            Toast.makeText(
                                                                activity,
                                                                "" + e.message,
                                                                Toast.LENGTH_SHORT
                                                            ).show()
                                                        }
                                                        .addOnSuccessListener {
                                                            // This copies the written flag into the in-memory
                                                            // shipper: "false".toBoolean() gives false, so the
                                                            // local object matches the database.
                                                            shipperModel.available =
                                                                updateData["available"].toString().toBoolean()
                                                        }
                                                }
                                            } else {
                                                // Without a token, no notification is sent and
                                                // updateOrder is not called, although the shipping
                                                // record is already written.
                                                dialogAlert.dismiss()
                                                Toast.makeText(activity, "Token not found", Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                    })
                                // This replaces the page at index 0 with a new CancelledFragment
                                // and drops the sticky EditOrderEvent, so later subscribers no
                                // longer receive it.
                                activity.fragmentAdapter.refreshFragment(0, CancelledFragment())
                                EventBus.getDefault().removeStickyEvent(
                                    EditOrderEvent::class.java
                                )
                            }
                        }

                    // The dialog is dismissed as soon as the write starts, before any callback
                    // runs, so results reach the user only as toasts or as the list update.
                    dialogAlert!!.dismiss()
                } else {
                    // A shipper must be picked in the adapter first. The dialog stays open so that
                    // one can be chosen.
                    Toast.makeText(activity, "Selecciona un repartidor", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        } else if (rdiShipped != null && rdiShipped.isChecked) {
            dialogAlert!!.dismiss()
            activity.updateOrder(pos, orderModel, 2)
        } else if (rdiRestorePlaced != null && rdiRestorePlaced.isChecked) {
            dialogAlert!!.dismiss()
            activity.updateOrder(pos, orderModel, 0)
        } else if (rdiDelete != null && rdiDelete.isChecked) {
            dialogAlert!!.dismiss()
            activity.deleteOrder(pos, orderModel)
        }
    }
}
