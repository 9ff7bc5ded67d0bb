/*
 * Checks the order screen's four status lists and what the edit dialog does to an order. edit
 * opens an order's dialog, picks a choice, presses OK and returns the status line shown in the
 * dialog. The stored orders place order1 in list 0, order2 in list 1, order3 in list 2 and the
 * cancelled order4 in list 3. Each test checks the stored orderStatus, the toast, any FCM message
 * and how the lists change.
 */
package com.zenlerix.deve.domiserver

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class OrdersTest : AppTest() {

    // Opens the order's edit dialog, picks a choice and presses OK
    private fun edit(order: OrderActivity, index: Int, choice: Int): String {
        tapOrder(order, index, R.id.btn_edit)
        val view = dialog().findViewById<View>(R.id.btn_ok).rootView
        view.findViewById<RadioButton>(choice).performClick()
        view.findViewById<View>(R.id.btn_ok).performClick()
        idle()
        // The returned text names the order's status as it was when the dialog opened, not the new
        // choice, as the cancel test's Pendiente shows.
        return view.findViewById<TextView>(R.id.txt_status).text.toString()
    }

    @Test
    fun tabsListOrdersByStatusAndBackGoesHome() {
        val order = orders()
        assertEquals(listOf("order1"), keys(order, 0))
        assertEquals(listOf("order2"), keys(order, 1))
        assertEquals(listOf("order3"), keys(order, 2))
        assertEquals(listOf("order4"), keys(order, 3))
        order.findViewById<View>(R.id.btn_back_home).performClick()
        // Only the component of the recorded intent is checked.
        assertEquals(HomeActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun cancellingAPlacedOrderNotifiesTheCustomerAndMovesIt() {
        val order = orders()
        // The customer's message is the first one sent after this count.
        val sent = fcm.received().size
        assertEquals("Estado del Pedido (Pendiente)", edit(order, 0, R.id.rdi_cancelled))
        waitFor { toast() == "Update order successful" }
        // Cancelling stores -1, and order1 then joins order4 in list 3.
        assertEquals(-1, read("Restaurant/rest1/Order/order1/orderStatus")!!.asInt)
        val message = fcm.received()[sent]
        assertEquals("token-cust1", message["to"].asString)
        assertEquals("Pedido Actualizado", message["data"].asJsonObject["title"].asString)
        assertEquals(listOf<String>(), keys(order, 0))
        assertEquals(listOf("order1", "order4"), keys(order, 3))
    }

    @Test
    fun restoringACancelledOrderPlacesItAgain() {
        val order = orders()
        edit(order, 3, R.id.rdi_restore_placed)
        waitFor { toast() == "Update order successful" }
        // Restoring stores status 0, and order4 then shows in list 0 after order1.
        assertEquals(0, read("Restaurant/rest1/Order/order4/orderStatus")!!.asInt)
        assertEquals(listOf("order1", "order4"), keys(order, 0))
    }

    @Test
    fun deletingACancelledOrderRemovesIt() {
        val order = orders()
        edit(order, 3, R.id.rdi_delete)
        // Deletion shows its toast without a wait and removes the whole order node.
        assertEquals("Update Order Success", toast())
        assertNull(read("Restaurant/rest1/Order/order4"))
        assertEquals(listOf<String>(), keys(order, 3))
    }

    @Test
    fun customerWithoutTokenIsReported() {
        val order = orders()
        assertEquals("Estado del Pedido (En Camino)", edit(order, 1, R.id.rdi_shipped))
        // order2's customer has no token, yet status 2 is still written and the order moves to
        // list 2.
        assertEquals("Token not found", toast())
        assertEquals(2, read("Restaurant/rest1/Order/order2/orderStatus")!!.asInt)
        assertEquals(listOf("order2", "order3"), keys(order, 2))
    }
}
