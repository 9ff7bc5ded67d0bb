/*
 * Drives the order screen's edit dialog into its shipping choice and checks what assigning a
 * shipper writes and sends. shippingDialog taps the edit button of the order at index 0, which the
 * assertions show is order1, and clicks the shipping radio button to reveal the shipper list. The
 * success test counts FCM messages before acting, so the shipper's and the customer's messages can
 * be found by index afterwards. The refusal test presses OK with no shipper picked and expects
 * orderStatus to stay at 0.
 */
package com.zenlerix.deve.domiserver

import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.zenlerix.deve.domiserver.adapter.MyShipperSelectedAdapter
import org.junit.Assert.assertEquals
import org.junit.Test

class AssignShipperTest : AppTest() {

    private fun shippingDialog(order: OrderActivity): View {
        tapOrder(order, 0, R.id.btn_edit)
        // Any view in the dialog leads to its root, and the radio buttons and shipper list are
        // found from there.
        val view = dialog().findViewById<View>(R.id.btn_ok).rootView
        view.findViewById<RadioButton>(R.id.rdi_shipping).performClick()
        return view
    }

    @Test
    fun assigningAShipperShipsTheOrder() {
        val order = orders()
        // Earlier messages are skipped: index sent is the shipper's message and sent + 1 is the
        // customer's.
        val sent = fcm.received().size
        val view = shippingDialog(order)
        val shippers = view.findViewById<RecyclerView>(R.id.recycler_shipper)
        // The list holds only shp1, so position 0 below is that shipper.
        assertEquals(listOf("shp1"), (shippers.adapter as MyShipperSelectedAdapter).shipperList.map { it.key })
        shippers.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        view.findViewById<View>(R.id.btn_ok).performClick()
        waitFor { toast() == "Update order successful" }

        assertEquals("Pedro", read("ShippingOrder/order1/shipperName")!!.asString)
        assertEquals("3201234567", read("ShippingOrder/order1/shipperPhone")!!.asString)
        assertEquals("rest1", read("ShippingOrder/order1/restaurantKey")!!.asString)
        assertEquals(false, read("ShippingOrder/order1/startTrip")!!.asBoolean)
        // The new ShippingOrder starts with startTrip false and currentLat -1.0, compared exactly
        // with a delta of 0.0.
        assertEquals(-1.0, read("ShippingOrder/order1/currentLat")!!.asDouble, 0.0)
        assertEquals("Carlos Perez", read("ShippingOrder/order1/orderModel/userName")!!.asString)
        assertEquals("token-shp1", fcm.received()[sent]["to"].asString)
        assertEquals("¡Nuevo Pedido!", fcm.received()[sent]["data"].asJsonObject["title"].asString)
        assertEquals("token-cust1", fcm.received()[sent + 1]["to"].asString)
        // Assigning marks shp1 unavailable and moves order1 to status 1, so it now follows order2
        // in list 1.
        assertEquals(false, read("Shippers/shp1/available")!!.asBoolean)
        assertEquals(1, read("Restaurant/rest1/Order/order1/orderStatus")!!.asInt)
        assertEquals(listOf("order2", "order1"), keys(order, 1))
    }

    @Test
    fun shippingWithoutAShipperIsRefused() {
        val order = orders()
        shippingDialog(order).findViewById<View>(R.id.btn_ok).performClick()
        assertEquals("Selecciona un repartidor", toast())
        assertEquals(0, read("Restaurant/rest1/Order/order1/orderStatus")!!.asInt)
    }
}
