/*
 * Lists shippers with a switch for their active flag. Flipping the switch posts an
 * UpdateActiveEvent with the shipper and the new state. The adapter does not change shipperModel
 * itself, so the list shows the new state only if the handler updates the model.
 */
package com.zenlerix.deve.domiserver.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.zenlerix.deve.domiserver.R
import com.zenlerix.deve.domiserver.model.ShipperModel
import com.zenlerix.deve.domiserver.model.eventbus.UpdateActiveEvent
import org.greenrobot.eventbus.EventBus

class MyShipperAdapter(internal var context: Context, internal var shipperList: List<ShipperModel>) :
    RecyclerView.Adapter<MyShipperAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txt_name = itemView.findViewById<TextView>(R.id.txt_name)
        val txt_phone = itemView.findViewById<TextView>(R.id.txt_phone)
        val btn_enable = itemView.findViewById<SwitchCompat>(R.id.btn_enable)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder =
        MyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_shipper_item, parent, false))

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val shipperModel = shipperList[position]
        holder.txt_name.text = shipperModel.name
        holder.txt_phone.text = shipperModel.phone
        // Clears the old listener first: a recycled holder still carries the previous row's
        // listener, and setting isChecked would fire it and post an UpdateActiveEvent for that
        // other shipper.
        holder.btn_enable.setOnCheckedChangeListener(null)
        // Set while no listener is attached, so binding alone never posts an event.
        holder.btn_enable.isChecked = shipperModel.active
        // A plain post, not sticky: only subscribers registered at the moment of the flip receive
        // it.
        holder.btn_enable.setOnCheckedChangeListener { _, isChecked ->
            EventBus.getDefault().post(UpdateActiveEvent(shipperModel, isChecked))
        }
    }

    override fun getItemCount(): Int = shipperList.size
}
