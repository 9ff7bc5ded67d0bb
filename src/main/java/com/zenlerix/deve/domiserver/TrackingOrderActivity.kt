/*
 * Looks up the order held in Common.currentOrderSelected under ShippingOrder, keyed by the order's
 * key, and fills two text views from that single read. The field must be set before the activity
 * starts and the order must have a key, or onCreate throws. The position shown is a snapshot taken
 * when the screen opens, not a live track.
 */
package com.zenlerix.deve.domiserver

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.ShippingOrderModel

// Where the selected order is: its shipper and the shipper's last position
class TrackingOrderActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tracking_order)
        // Taken from shared state rather than the intent, so whatever starts this screen must set
        // it first.
        val orderModel = Common.currentOrderSelected!!
        findViewById<TextView>(R.id.txt_order_number).text = StringBuilder("Pedido: ").append(orderModel.key)
        val txt_shipper = findViewById<TextView>(R.id.txt_shipper)
        val txt_position = findViewById<TextView>(R.id.txt_position)

        // Read once, so the coordinates do not change while the screen stays open.
        FirebaseDatabase.getInstance()
            .getReference(Common.SHIPPING_ORDER_REF)
            .child(orderModel.key!!)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // No node under this key means no shipper has taken the order; txt_position
                    // keeps its layout text.
                    if (!snapshot.exists()) {
                        txt_shipper.text = "Ningun repartidor tiene este pedido todavia"
                        return
                    }
                    val shippingOrder = snapshot.getValue(ShippingOrderModel::class.java)!!
                    txt_shipper.text = StringBuilder("Repartidor: ").append(shippingOrder.shipperName)
                        .append(" (").append(shippingOrder.shipperPhone).append(")")
                    // Coordinates are shown only once startTrip is true; until then a waiting
                    // message takes their place.
                    txt_position.text = if (shippingOrder.startTrip)
                        StringBuilder("Posicion: ").append(shippingOrder.currentLat).append(", ").append(shippingOrder.currentLng)
                    else "El repartidor aun no ha iniciado el viaje"
                }

                override fun onCancelled(error: DatabaseError) {
                    // A failed read only shows a toast and leaves both text views as they were.
                    Toast.makeText(this@TrackingOrderActivity, error.message, Toast.LENGTH_SHORT).show()
                }
            })
    }
}
