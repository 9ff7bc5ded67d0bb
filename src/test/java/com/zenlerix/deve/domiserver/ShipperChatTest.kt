/*
 * Covers the home screen's shipper list and chat button. The first test opens the shipper list,
 * expects Pedro and Maria from MyShipperAdapter, and turns on Maria's switch, which writes active
 * true for shp2. The second test launches the chat list from the intent the FAB started and builds
 * each row's view from the ListView adapter to read its two text lines.
 */
package com.zenlerix.deve.domiserver

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.zenlerix.deve.domiserver.adapter.MyShipperAdapter
import org.junit.Assert.assertEquals
import org.junit.Test

class ShipperChatTest : AppTest() {

    @Test
    fun shippersOfThisRestaurantCanBeActivated() {
        val home = home()
        home.findViewById<View>(R.id.btn_shippers).performClick()
        idle()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.txt_title_bar_shippers).visibility)
        val shippers = home.findViewById<RecyclerView>(R.id.recycler_shipper)
        assertEquals(listOf("Pedro", "Maria"), (shippers.adapter as MyShipperAdapter).shipperList.map { it.name })
        // Maria is at position 1 and starts inactive.
        val maria = shippers.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<SwitchCompat>(R.id.btn_enable)
        assertEquals(false, maria.isChecked)
        maria.performClick()
        idle()
        assertEquals(true, read("Shippers/shp2/active")!!.asBoolean)
        assertEquals("Estado actualizado: activo", toast())
    }

    @Test
    fun chatFabListsTheRestaurantsRooms() {
        home().findViewById<View>(R.id.fab_chat).performClick()
        val chats = launch(ChatListActivity::class.java, nextStarted()!!)
        val list = chats.findViewById<ListView>(R.id.list_chat)
        // getView is called directly, so the rows are read even if the ListView has not laid them
        // out.
        val rooms = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        assertEquals(listOf("Carlos Perez", "Sofia Gomez"), rooms.map { it.findViewById<TextView>(android.R.id.text1).text.toString() })
        assertEquals("Gracias!", rooms[1].findViewById<TextView>(android.R.id.text2).text.toString())
    }
}
