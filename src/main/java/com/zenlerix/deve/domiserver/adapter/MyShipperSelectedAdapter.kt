/*
 * A single-choice list of shippers. Tapping a row makes it selectedShipper and redraws every row,
 * so only that row shows the check mark. The caller reads selectedShipper afterwards; it stays
 * null until a row is tapped.
 */
package com.zenlerix.deve.domiserver.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlerix.deve.domiserver.R
import com.zenlerix.deve.domiserver.model.ShipperModel

class MyShipperSelectedAdapter(internal var context: Context, internal var shipperList: List<ShipperModel>) :
    RecyclerView.Adapter<MyShipperSelectedAdapter.MyViewHolder>() {

    /**
     * Compared by identity, so it must be an element of shipperList; an equal copy would show no
     * check.
     */
    var selectedShipper: ShipperModel? = null

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txt_name = itemView.findViewById<TextView>(R.id.txt_name)
        val txt_phone = itemView.findViewById<TextView>(R.id.txt_phone)
        val img_checked = itemView.findViewById<ImageView>(R.id.img_checked)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder =
        MyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_shipper_selected, parent, false))

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val shipperModel = shipperList[position]
        holder.txt_name.text = shipperModel.name
        holder.txt_phone.text = shipperModel.phone
        // INVISIBLE rather than GONE keeps the row the same size whether it is checked or not.
        holder.img_checked.visibility = if (shipperModel === selectedShipper) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener {
            selectedShipper = shipperModel
            // A full refresh rebinds every row, which clears the check on the previously selected
            // one.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = shipperList.size
}
