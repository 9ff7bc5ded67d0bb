/*
 * Lists the shippers tied to the current restaurant and saves changes to their active flag.
 * UpdateActiveEvent posts reach onUpdateActiveEvent on the main thread, but only between onStart
 * and onStop. That handler writes the flag to the shipper's node and, after success, copies it
 * into the model and toasts. onResume posts sticky events that choose which title bars and back
 * button are shown.
 */
package com.zenlerix.deve.domiserver.ui.shipper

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
import com.google.firebase.database.FirebaseDatabase
import com.zenlerix.deve.domiserver.R
import com.zenlerix.deve.domiserver.adapter.MyShipperAdapter
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.eventbus.HideBackButton
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarCategories
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarDiscounts
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarHome
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarShippers
import com.zenlerix.deve.domiserver.model.eventbus.UpdateActiveEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShipperFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_shipper, container, false)
        val recycler_shipper = root.findViewById<RecyclerView>(R.id.recycler_shipper)
        recycler_shipper.layoutManager = LinearLayoutManager(requireContext())

        val shipperViewModel = ViewModelProvider(this).get(ShipperViewModel::class.java)
        shipperViewModel.messageError.observe(viewLifecycleOwner, Observer {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })
        shipperViewModel.shipperList.observe(viewLifecycleOwner, Observer { shippers ->
            recycler_shipper.adapter = MyShipperAdapter(requireContext(), shippers)
        })
        shipperViewModel.loadShippers()
        return root
    }

    override fun onStart() {
        super.onStart()
        // The subscriber is not marked sticky, so an UpdateActiveEvent posted while this fragment
        // is stopped never reaches it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        // Each register in onStart has this matching unregister, and EventBus throws if the same
        // subscriber registers twice.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().postSticky(HideBackButton(false))
        EventBus.getDefault().postSticky(HideTitleBarHome(true))
        EventBus.getDefault().postSticky(HideTitleBarCategories(true))
        EventBus.getDefault().postSticky(HideTitleBarDiscounts(true))
        // Unlike CategoryFragment, this also posts the discounts and shippers bars and leaves
        // HideTitleBarFood untouched.
        EventBus.getDefault().postSticky(HideTitleBarShippers(false))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateActiveEvent(event: UpdateActiveEvent) {
        // Only the active child is written; updateChildren leaves the shipper's other fields
        // alone.
        val updateData = HashMap<String, Any>()
        updateData["active"] = event.active
        FirebaseDatabase.getInstance()
            .getReference(Common.SHIPPER_REF)
            .child(event.shipperModel.key!!)
            .updateChildren(updateData)
            .addOnFailureListener { e -> Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show() }
            .addOnSuccessListener {
                // The in-memory model changes only after the write succeeds, so a failed write
                // leaves it as it was.
                event.shipperModel.active = event.active
                Toast.makeText(context, "Estado actualizado: " + (if (event.active) "activo" else "inactivo"), Toast.LENGTH_SHORT).show()
            }
    }
}
