/*
 * Checks the order row's call and direction buttons. The call test first denies the CALL_PHONE
 * request and expects a toast, then grants it and expects an ACTION_DIAL intent for the customer's
 * number. track taps the direction button and launches TrackingOrderActivity from the started
 * intent, and the test then reads the tracking screen's text views.
 */
package com.zenlerix.deve.domiserver

import android.Manifest
import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test

class CallLocateTest : AppTest() {

    @Test
    fun callDialsTheCustomerOnlyWithPermission() {
        val order = orders()
        tapOrder(order, 0, R.id.btn_call)
        permission(Manifest.permission.CALL_PHONE, false)
        assertEquals("Debes aceptar este permiso" + Manifest.permission.CALL_PHONE, toast())

        tapOrder(order, 0, R.id.btn_call)
        permission(Manifest.permission.CALL_PHONE, true)
        val dial = nextStarted()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The expected URI keeps the space after tel:, so any change to how the number string is
        // built breaks this match.
        assertEquals("tel: 3105556677", dial.data.toString())
    }

    private fun track(order: OrderActivity, index: Int): TrackingOrderActivity {
        tapOrder(order, index, R.id.btn_direction)
        // The started intent is only recorded, so the tracking activity is launched here from it.
        return launch(TrackingOrderActivity::class.java, nextStarted()!!)
    }

    @Test
    fun locateShowsTheShipperOrThatNoneHasIt() {
        val order = orders()
        val onTheWay = track(order, 1)
        assertEquals("Pedido: order2", onTheWay.findViewById<TextView>(R.id.txt_order_number).text.toString())
        assertEquals("Repartidor: Maria (3207654321)", onTheWay.findViewById<TextView>(R.id.txt_shipper).text.toString())
        assertEquals("Posicion: 4.6533, -74.0836", onTheWay.findViewById<TextView>(R.id.txt_position).text.toString())

        val placed = track(order, 0)
        // Index 0 is the placed order1, which no shipper holds yet.
        assertEquals("Ningun repartidor tiene este pedido todavia", placed.findViewById<TextView>(R.id.txt_shipper).text.toString())
    }
}
