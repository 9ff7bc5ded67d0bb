/*
 * Shows one row per category name. Tapping a row stores the category in Common.categorySelected
 * and then posts a sticky CategoryClick event, so the shared field is already set when handlers
 * run. Because the event is sticky, a subscriber that registers after the tap still receives it.
 */
package com.zenlerix.deve.domiserver.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenlerix.deve.domiserver.R
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.CategoryModel
import com.zenlerix.deve.domiserver.model.eventbus.CategoryClick
import org.greenrobot.eventbus.EventBus

class MyCategoriesAdapter(internal var context: Context, internal var categoryList: List<CategoryModel>) :
    RecyclerView.Adapter<MyCategoriesAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txt_category_name = itemView.findViewById<TextView>(R.id.txt_category_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder =
        MyViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_category_item, parent, false))

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val categoryModel = categoryList[position]
        holder.txt_category_name.text = categoryModel.name
        // The listener captures this position's model, so it is replaced on every bind and follows
        // recycled holders.
        holder.itemView.setOnClickListener {
            Common.categorySelected = categoryModel
            // postSticky keeps this last CategoryClick in EventBus until it is removed, so it can
            // be delivered again to a new subscriber.
            EventBus.getDefault().postSticky(CategoryClick(true, categoryModel))
        }
    }

    override fun getItemCount(): Int = categoryList.size
}
