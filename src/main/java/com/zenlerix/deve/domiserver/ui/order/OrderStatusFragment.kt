/*
 * Lists the orders matching one status code, which each subclass fixes through the constructor.
 * onCreateView sets up a vertical list with dividers, shows load errors as toasts, rebuilds the
 * adapter on each result, and starts one load filtered by that code.
 */
package com.zenlerix.deve.domiserver.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlerix.deve.domiserver.R
import com.zenlerix.deve.domiserver.adapter.MyOrderAdapter

// One tab of OrderActivity: the restaurant's orders with the given status
open class OrderStatusFragment(private val status: Int) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_order, container, false)
        val recycler_order = root.findViewById<RecyclerView>(R.id.recycler_order)
        val layoutManager = LinearLayoutManager(requireContext())
        recycler_order.layoutManager = layoutManager
        recycler_order.addItemDecoration(DividerItemDecoration(requireContext(), layoutManager.orientation))

        // ViewModelProvider(this) scopes the view model to this fragment, so tabs with different
        // codes never share a list.
        val orderViewModel = ViewModelProvider(this).get(OrderViewModel::class.java)
        orderViewModel.messageError.observe(viewLifecycleOwner, Observer {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })
        orderViewModel.orderModelList.observe(viewLifecycleOwner, Observer { orderList ->
            recycler_order.adapter = MyOrderAdapter(requireContext(), orderList.toMutableList())
        })
        orderViewModel.loadOrderByStatus(status)
        return root
    }
}
