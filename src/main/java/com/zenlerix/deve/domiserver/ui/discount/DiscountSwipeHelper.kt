/*
 * Adds two swipe buttons to each row of the discount list. One deletes through
 * DeleteButtonCallback. The other selects the row's discount and opens the fragment's update
 * dialog. The row position passed to onClick indexes the fragment's discountModelList.
 */
package com.zenlerix.deve.domiserver.ui.discount

import android.content.Context
import android.graphics.Color

import androidx.recyclerview.widget.RecyclerView

import com.zenlerix.deve.domiserver.callback.IMyButtonCallback
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.common.MySwipeHelper

class DiscountSwipeHelper(val fragment: DiscountFragment,
    context: Context?, view: RecyclerView?, areasNum: Int
) : MySwipeHelper(context, view, areasNum) {
    override fun instantiateMyButton(
        viewHolder: RecyclerView.ViewHolder,
        buffer: MutableList<MyButton>
    ) {
        buffer.add(
            MyButton(fragment.requireContext(),
                "Eliminar",
                30,
                0,
                Color.parseColor("#d7201e"),
                DeleteButtonCallback(this)
            )
        )

        buffer.add(MyButton(fragment.requireContext(),"Actualizar", 30, 0,
            Color.parseColor("#414243"), object : IMyButtonCallback {
            override fun onClick(pos: Int) {
                // The selected discount is stored in Common before showUpdateDialog runs, because
                // that method takes no arguments and reads the selection from there.
                Common.discountSelected = fragment.discountModelList!![pos]
                fragment.showUpdateDialog()
            }
        }))
    }
}
