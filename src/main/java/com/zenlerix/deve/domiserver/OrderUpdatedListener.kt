/*
 * Reacts to a successful order write by telling the order's customer and refreshing the order
 * screens. onSuccess shows a blocking progress dialog and reads the customer's token record once,
 * keyed by the order's userId. If the record exists, it sends a push message through the
 * activity's FCM service on an IO thread and handles the reply on the main thread. Each outcome
 * dismisses the dialog and shows a toast. Without waiting for that lookup, it removes the item at
 * pos from the list adapter, rebuilds the four status tabs and clears the sticky EditOrderEvent.
 */
package com.zenlerix.deve.domiserver

import android.widget.Toast

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.FCMResponse
import com.zenlerix.deve.domiserver.model.FCMSendData
import com.zenlerix.deve.domiserver.model.OrderModel
import com.zenlerix.deve.domiserver.model.TokenModel
import com.zenlerix.deve.domiserver.model.eventbus.EditOrderEvent
import com.zenlerix.deve.domiserver.ui.order.AcceptFragment
import com.zenlerix.deve.domiserver.ui.order.CancelledFragment
import com.zenlerix.deve.domiserver.ui.order.DeliveredFragment
import com.zenlerix.deve.domiserver.ui.order.OnWayFragment

import dmax.dialog.SpotsDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

internal class OrderUpdatedListener(
    private val activity: OrderActivity,
    private val orderModel: OrderModel,
    private val status: Int,
    private val pos: Int
) : OnSuccessListener<Void?> {

    override fun onSuccess(aVoid: Void?) {
        // The dialog cannot be cancelled, so it stays up until one of the callback branches below
        // dismisses it.
        val dialog = SpotsDialog.Builder().setContext(activity).setCancelable(false).build()
        dialog.show()

        // When update success, just send notification to user
        FirebaseDatabase.getInstance().getReference(
            Common.TOKEN_REF
        )
            .child(orderModel.userId!!)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // A missing token record means the customer cannot be reached, so the else
                    // branch only reports it and skips sending.
                    if (snapshot.exists()) {
                        val tokenModel = snapshot.getValue(
                            TokenModel::class.java
                        )
                        val notiData: MutableMap<String, String> = HashMap()
                        notiData["title"] = "Pedido Actualizado"
                        // The status number goes through Common.convertStatusToString, giving text
                        // like "Tu pedido esta <status text>, del restaurante: <server name>".
                        // This needs Common.currentServerUser to be set, or the !! throws.
                        notiData["content"] = (
                            "Tu pedido" + " esta " + Common.convertStatusToString(status) +
                                ", del restaurante: " + Common.currentServerUser!!.name
                            )
                        val sendData = FCMSendData(tokenModel!!.token!!, notiData)
                        // The subscription is added to the activity's compositeDisposable, so the
                        // network call is tied to the activity's disposable set and not left
                        // unowned.
                        activity.compositeDisposable.add(
                            activity.ifcmService
                                .sendNotification(sendData)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Consumer<FCMResponse> {
                                    override fun accept(fcmResponse: FCMResponse) {
                                        dialog.dismiss()
                                        // Only a success value of exactly 1 shows the success
                                        // toast; 0 or any other value shows the failure toast. The
                                        // order itself is already updated either way.
                                        if (fcmResponse.success == 1) {
                                            Toast.makeText(
                                                activity,
                                                "Update order successful",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        } else Toast.makeText(
                                            activity,
                                            "Failed to send notification",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }, object : Consumer<Throwable> {
                                    override fun accept(throwable: Throwable) {
                                        dialog.dismiss()
                                        Toast.makeText(
                                            activity,
                                            "" + throwable.message,
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                })
                        )
                    } else {
                        dialog.dismiss()
                        Toast.makeText(activity, "Token not found", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    dialog.dismiss()
                    Toast.makeText(activity, "" + error.message, Toast.LENGTH_SHORT).show()
                }
            })
        // This runs right after the lookup is registered, not after it finishes, so the row is
        // removed even if the notification later fails. pos must still be a valid index in the
        // adapter at this point.
        activity.adapter!!.removeItem(pos)
        activity.adapter!!.notifyItemRemoved(pos)

        // refresh all data in fragment after update
        activity.fragmentAdapter.refreshFragment(0, AcceptFragment())
        activity.fragmentAdapter.refreshFragment(1, OnWayFragment())
        activity.fragmentAdapter.refreshFragment(2, DeliveredFragment())
        activity.fragmentAdapter.refreshFragment(3, CancelledFragment())

        // To remove last click item in event bus
        EventBus.getDefault().removeStickyEvent(EditOrderEvent::class.java)
    }
}
