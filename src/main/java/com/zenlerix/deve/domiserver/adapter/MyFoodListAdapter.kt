/*
 * Lists the foods with name and price. A tapped row goes straight back to the owning
 * FoodListFragment through showUpdateDialog, instead of through an event, so this adapter works
 * only with that fragment type.
 */
package com.zenlerix.deve.domiserver.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlerix.deve.domiserver.R
import com.zenlerix.deve.domiserver.model.FoodModel
import com.zenlerix.deve.domiserver.ui.foodlist.FoodListFragment

class MyFoodListAdapter(private val fragment: FoodListFragment, private val foodList: List<FoodModel>) :
    RecyclerView.Adapter<MyFoodListAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txt_food_name = itemView.findViewById<TextView>(R.id.txt_food_name)
        val txt_food_price = itemView.findViewById<TextView>(R.id.txt_food_price)
    }

    /**
     * Inflates with the parent's context, so the adapter needs no Context of its own.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder =
        MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_food_item, parent, false))

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val foodModel = foodList[position]
        holder.txt_food_name.text = foodModel.name
        // The price is appended after a dollar sign with no rounding or decimal formatting.
        holder.txt_food_price.text = StringBuilder("$").append(foodModel.price)
        // adapterPosition is read at tap time, not at bind time, so it follows moves since the
        // bind; it is -1 while the row is being removed.
        holder.itemView.setOnClickListener { fragment.showUpdateDialog(holder.adapterPosition, foodModel) }
    }

    override fun getItemCount(): Int = foodList.size
}
