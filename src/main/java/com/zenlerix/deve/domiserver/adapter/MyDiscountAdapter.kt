/*
 * Binds discount records to rows showing the code, the percent and the last valid day. The adapter
 * only displays data and has no click handling.
 */
package com.zenlerix.deve.domiserver.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlerix.deve.domiserver.R
import com.zenlerix.deve.domiserver.model.DiscountModel
import java.text.SimpleDateFormat

class MyDiscountAdapter(internal var context: Context, internal var discountModelList: List<DiscountModel>) :
    RecyclerView.Adapter<MyDiscountAdapter.MyViewHolder>() {

    /**
     * One formatter for the whole adapter, used only from binds on the UI thread. It uses the
     * device's default time zone, so a moment at 23:30 UTC prints as the next day in a zone ahead
     * of UTC.
     */
    private val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txt_code = itemView.findViewById<TextView>(R.id.txt_code)
        val txt_percent = itemView.findViewById<TextView>(R.id.txt_percent)
        val txt_valid = itemView.findViewById<TextView>(R.id.txt_valid)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder =
        MyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_discount_item, parent, false))

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val discountModel = discountModelList[position]
        // The record's key is what appears as the code.
        holder.txt_code.text = StringBuilder("Codigo: ").append(discountModel.key)
        // The percent is appended as stored, followed by a percent sign, e.g. 15 shows as
        // Porcentaje: 15%.
        holder.txt_percent.text = StringBuilder("Porcentaje: ").append(discountModel.percent).append("%")
        // untilDate goes through DateFormat.format, which accepts a Date or a Number of epoch
        // milliseconds.
        holder.txt_valid.text = StringBuilder("Valido hasta: ").append(simpleDateFormat.format(discountModel.untilDate))
    }

    override fun getItemCount(): Int = discountModelList.size
}
