/*
 * Shows the current restaurant's categories in a vertical list. onCreateView connects the view
 * model's LiveData to the RecyclerView and to a toast, then asks for one load, and each new list
 * replaces the adapter. Every resume posts sticky events that choose which title bars and back
 * button are shown.
 */
package com.zenlerix.deve.domiserver.ui.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenlerix.deve.domiserver.R
import com.zenlerix.deve.domiserver.adapter.MyCategoriesAdapter
import com.zenlerix.deve.domiserver.model.eventbus.HideBackButton
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarCategories
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarFood
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarHome
import org.greenrobot.eventbus.EventBus

class CategoryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_category, container, false)
        val recycler_menu = root.findViewById<RecyclerView>(R.id.recycler_menu)
        recycler_menu.layoutManager = LinearLayoutManager(requireContext())

        val categoryViewModel = ViewModelProvider(this).get(CategoryViewModel::class.java)
        categoryViewModel.messageError.observe(viewLifecycleOwner, Observer {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })
        // A fresh adapter is built for each emitted list, and the observers are bound to the view
        // lifecycle, so they stop when the view is destroyed.
        categoryViewModel.categoryList.observe(viewLifecycleOwner, Observer { categories ->
            recycler_menu.adapter = MyCategoriesAdapter(requireContext(), categories)
        })
        // The observers are attached before the load starts; LiveData would also replay any value
        // set earlier to a newly attached observer.
        categoryViewModel.loadCategories()
        return root
    }

    override fun onResume() {
        super.onResume()
        // Sticky posts stay on the bus, so a subscriber that registers later still gets the latest
        // state.
        EventBus.getDefault().postSticky(HideBackButton(false))
        EventBus.getDefault().postSticky(HideTitleBarHome(true))
        EventBus.getDefault().postSticky(HideTitleBarFood(true))
        EventBus.getDefault().postSticky(HideTitleBarCategories(false))
    }
}
