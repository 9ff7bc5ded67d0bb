/*
 * Shows orders as rows with number, customer, time and total. Each row's four buttons post sticky
 * EventBus events that carry the row's order: edit, print, locate and call. An edit tap first
 * records the row in editPosition, which the screen handling the event can read through
 * getEditPosition. removeItem changes only the backing list, so a caller must notify the adapter
 * itself.
 */
package com.zenlerix.deve.domiserver.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlerix.deve.domiserver.R
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.OrderModel
import com.zenlerix.deve.domiserver.model.eventbus.CallUserEvent
import com.zenlerix.deve.domiserver.model.eventbus.EditOrderEvent
import com.zenlerix.deve.domiserver.model.eventbus.LocateOrderEvent
import com.zenlerix.deve.domiserver.model.eventbus.PrintOrderRequestEvent
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat

class MyOrderAdapter(internal var context: Context, internal var orderList: MutableList<OrderModel>) :
    RecyclerView.Adapter<MyOrderAdapter.MyViewHolder>() {

    /**
     * Default time zone and a 24-hour clock, so 3 pm prints as 15:00.
     */
    private val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy HH:mm")
    /**
     * Starts at 0, so before any edit tap getEditPosition returns the first row.
     */
    private var editPosition = 0

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txt_order_number = itemView.findViewById<TextView>(R.id.txt_order_number)
        val txt_name = itemView.findViewById<TextView>(R.id.txt_name)
        val txt_time = itemView.findViewById<TextView>(R.id.txt_time)
        val txt_total = itemView.findViewById<TextView>(R.id.txt_total)
        val btn_edit = itemView.findViewById<ImageButton>(R.id.btn_edit)
        val btn_print = itemView.findViewById<ImageButton>(R.id.btn_print)
        val btn_direction = itemView.findViewById<ImageButton>(R.id.btn_direction)
        val btn_call = itemView.findViewById<ImageButton>(R.id.btn_call)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder =
        MyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_order_item, parent, false))

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val orderModel = orderList[position]
        // The order key serves as the order number shown.
        holder.txt_order_number.text = orderModel.key
        holder.txt_name.text = orderModel.userName
        holder.txt_time.text = simpleDateFormat.format(orderModel.createDate)
        holder.txt_total.text = StringBuilder("$").append(orderModel.totalPayment)

        holder.btn_edit.setOnClickListener {
            // Recorded before the event is posted, so a handler that reads getEditPosition gets
            // this row; it is -1 if the row is being removed.
            editPosition = holder.adapterPosition
            EventBus.getDefault().postSticky(EditOrderEvent(orderModel))
        }
        holder.btn_print.setOnClickListener {
            // Every print request names the same path: the app's external files directory followed
            // by FILE_PRINT.
            EventBus.getDefault().postSticky(PrintOrderRequestEvent(Common.getAppPath(context) + Common.FILE_PRINT, orderModel))
        }
        // Like the other buttons, this posts sticky, so the last event of each type stays in
        // EventBus for late subscribers until it is removed.
        holder.btn_direction.setOnClickListener { EventBus.getDefault().postSticky(LocateOrderEvent(orderModel)) }
        holder.btn_call.setOnClickListener { EventBus.getDefault().postSticky(CallUserEvent(orderModel)) }
    }

    override fun getItemCount(): Int = orderList.size

    // Position of the row whose edit button was last tapped
    fun getEditPosition(): Int = editPosition

    fun removeItem(pos: Int) {
        // Does not notify the adapter, so the rows after pos keep their old views until the caller
        // does. An out-of-range pos throws IndexOutOfBoundsException.
        orderList.removeAt(pos)
    }
}
