/*
 * Reads the chat node under the signed-in server user's restaurant once and shows each room as a
 * two-line row. The query is built from Common.currentServerUser, so that field must be set before
 * this screen opens, as MainActivity.goToHomeActivity does. The listener fires once and does not
 * refresh when rooms change later.
 */
package com.zenlerix.deve.domiserver

import android.os.Bundle
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.ChatInfoModel

// The restaurant's chat rooms: the customer's name and the last message of each
class ChatListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_list)
        val list_chat = findViewById<ListView>(R.id.list_chat)
        val txt_empty = findViewById<TextView>(R.id.txt_empty)

        // Reads Restaurant/<restaurant>/Chat; the !! throws if the server user or its restaurant
        // is unset.
        FirebaseDatabase.getInstance()
            .getReference(Common.RESTAURANT_REF)
            .child(Common.currentServerUser!!.restaurant!!)
            .child(Common.CHAT_REF)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    val rooms = ArrayList<Map<String, String?>>()
                    for (itemSnapshot in snapshot.children) {
                        val chatInfo = itemSnapshot.getValue(ChatInfoModel::class.java)!!
                        // The keys name and message must match the from array given to
                        // SimpleAdapter below; a null field shows as empty text.
                        rooms.add(mapOf("name" to chatInfo.createName, "message" to chatInfo.lastMessage))
                    }
                    // simple_list_item_2 puts the first key in text1 and the second in text2, so
                    // the customer name goes on top and the last message under it.
                    list_chat.adapter = SimpleAdapter(this@ChatListActivity, rooms, android.R.layout.simple_list_item_2,
                        arrayOf("name", "message"), intArrayOf(android.R.id.text1, android.R.id.text2))
                    // With no children under the chat node, rooms is empty and the ListView shows
                    // txt_empty instead.
                    list_chat.emptyView = txt_empty
                }

                override fun onCancelled(error: DatabaseError) {
                    // A failed read only shows a toast, and the list is left with no adapter.
                    Toast.makeText(this@ChatListActivity, error.message, Toast.LENGTH_SHORT).show()
                }
            })
    }
}
