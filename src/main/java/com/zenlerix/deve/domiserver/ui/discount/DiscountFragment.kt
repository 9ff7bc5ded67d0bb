/*
 * Lists the current restaurant's discount coupons in a RecyclerView and lets the server user
 * create, update and delete them in Firebase Realtime Database. DiscountViewModel supplies the
 * list and any error through LiveData, and each emission dismisses the loading dialog that
 * initViews shows. Callers set Common.discountSelected before calling showUpdateDialog or
 * showDeleteDialog, as DeleteButtonCallback does. Those dialogs use that shared selection to
 * target the node RESTAURANT_REF/restaurant/DISCOUNT/key. Every successful write reloads the list
 * through viewModel.loadDiscount and posts a ToastEvent on the default EventBus.
 */
package com.zenlerix.deve.domiserver.ui.discount

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.icu.util.Calendar
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.FirebaseDatabase
import com.zenlerix.deve.domiserver.R
import com.zenlerix.deve.domiserver.adapter.MyDiscountAdapter
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.common.DismissDialogListener
import com.zenlerix.deve.domiserver.model.DiscountModel
import com.zenlerix.deve.domiserver.model.eventbus.HideBackButton
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarCategories
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarDiscounts
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarFood
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarHome
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarShippers
import com.zenlerix.deve.domiserver.model.eventbus.ToastEvent

import dmax.dialog.SpotsDialog

import java.text.SimpleDateFormat

import org.greenrobot.eventbus.EventBus

class DiscountFragment : Fragment() {

    private lateinit var viewModel: DiscountViewModel
    /**
     * Null until the first emission. The same instance is handed to MyDiscountAdapter, so swipe
     * callbacks that index it by row position see the rows in the order shown.
     */
    var discountModelList: MutableList<DiscountModel>?=null
    var layoutAnimationController:  LayoutAnimationController?=null
    var adapter:MyDiscountAdapter?=null
    /**
     * Loading spinner created and shown in initViews, then dismissed on each emission of either
     * LiveData.
     */
    var dialog:android.app.AlertDialog?=null

    var recycler_discount: RecyclerView?=null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewModel = ViewModelProvider(this).get(DiscountViewModel::class.java)

        val root=inflater.inflate(R.layout.discount_fragment, container, false)
        // Must run before the observers are registered, because they use dialog!! and
        // recycler_discount!!, which initViews assigns.
        initViews(root)
        // An error also closes the non-cancelable spinner, so a failed load doesn't leave the
        // screen blocked.
        viewModel.messageError.observe(viewLifecycleOwner, Observer { s -> Toast.makeText(context,s,Toast.LENGTH_SHORT).show()
        dialog!!.dismiss()
        })
        viewModel.discountMutableLiveData.observe(viewLifecycleOwner, Observer { discountModels ->
            dialog!!.dismiss()
            // A null emission becomes an empty list, so the adapter always receives a non-null
            // list.
            if (discountModels!=null){
                 discountModelList=discountModels.toMutableList()
            }
            else{
                discountModelList=ArrayList()

            }
            // A fresh adapter is built for every emission instead of updating the old one, and the
            // from-left layout animation is set again each time.
            adapter= MyDiscountAdapter(requireContext(),discountModelList!!)
            recycler_discount!!.adapter=adapter
            recycler_discount!!.layoutAnimation=layoutAnimationController

        })

        return root
    }

    private fun initViews(root:View?) {
        // Not cancelable, so the user can't dismiss it before data or an error arrives.
        dialog= SpotsDialog.Builder().setContext(requireContext()).setCancelable(false).build()
        dialog!!.show()
        // Without this call, onCreateOptionsMenu isn't invoked and the create action never
        // appears.
        setHasOptionsMenu(true)
        layoutAnimationController= AnimationUtils.loadLayoutAnimation(requireContext(),R.anim.layout_item_from_left)
        recycler_discount=root!!.findViewById<View>(R.id.recycler_discount) as RecyclerView
        val layoutManager=LinearLayoutManager(requireContext())
        recycler_discount!!.setLayoutManager(layoutManager)
        recycler_discount!!.addItemDecoration(DividerItemDecoration(requireContext(),layoutManager.orientation))

        // Adds the swipe buttons to the discount list
        DiscountSwipeHelper(this,requireContext(),recycler_discount!!,200)
    }

    private fun showAddDialog() {
        // Both the format and the calendar are passed to dateSetListener. The positive button
        // later reads this calendar, not the one created inside the pickDate click handler.
        var format= SimpleDateFormat("dd/MM/yyyy")
        // Starts at the current moment, so if dateSetListener never changes it, untilDate becomes
        // the time the dialog was opened.
        var calendar=Calendar.getInstance()
        var builder=androidx.appcompat.app.AlertDialog.Builder(requireContext())
        builder.setTitle("Crear")
        builder.setMessage("Por favor, llena toda la informacion")

        // Inflated with no parent because the AlertDialog hosts it through setView.
        var itemView=LayoutInflater.from(requireContext()).inflate(R.layout.layout_update_discount,null)
        var edt_code=itemView.findViewById<View>(R.id.edt_code)as EditText
        var edt_percent=itemView.findViewById<View>(R.id.edt_percent)as EditText
        var edt_valid=itemView.findViewById<View>(R.id.edt_valid)as EditText
        var pickDate=itemView.findViewById<View>(R.id.pickDate)as ImageView

        var dateSetListener=DateSetListener(calendar,edt_valid,format)

        pickDate.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val calendar=Calendar.getInstance()
                // This local calendar only seeds the picker with today's date. Calendar.MONTH is
                // zero-based, which matches what DatePickerDialog expects.
                val dialog=DatePickerDialog(requireContext(),dateSetListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH))
                dialog.show()
            }

        })

        builder.setView(itemView)
        builder.setNegativeButton("CANCELAR",DismissDialogListener)

        builder.setPositiveButton("CREAR",{dialogInterface, _ ->
            var discountModel=DiscountModel()
            // The code is lowercased and used as the child key, so "ABC" and "abc" address the
            // same node, and setValue replaces any discount already stored there.
            discountModel.key=edt_code.text.toString().toLowerCase()
            // A blank or non-numeric percent stops the handler without writing anything. The
            // dialog still closes, because builder buttons dismiss it by default.
            val percent=readPercent(edt_percent) ?: return@setPositiveButton
            discountModel.percent=percent
            discountModel.untilDate=calendar.timeInMillis

            createDiscount(discountModel)

        })

        var dialog=builder.create()
        dialog.show()

    }

    /**
     * Writes the whole model under the restaurant's DISCOUNT node, keyed by discountModel.key.
     * Both the model and its key must be non-null.
     */
    private fun createDiscount(discountModel: DiscountModel?) {
        FirebaseDatabase.getInstance().getReference(Common.RESTAURANT_REF)
            .child(Common.currentServerUser!!.restaurant!!)
            .child(Common.DISCOUNT)
            .child(discountModel!!.key!!)
            .setValue(discountModel)
            .addOnFailureListener {
                Toast.makeText(requireContext(),it.message,Toast.LENGTH_SHORT).show()
            }.addOnSuccessListener {
                // Reloads so the list shows the new node, then announces a successful CREATE
                // through ToastEvent.
                viewModel.loadDiscount()
                EventBus.getDefault().post(ToastEvent(Common.ACTION.CREATE,true))
            }
    }


    // The typed percent, or null once the user is asked to fill it in
    private fun readPercent(edt_percent: EditText): Int? {
        // "15" parses to 15, while "" or "15.5" gives null. Any integer passes, including
        // negatives and values above 100.
        val percent=edt_percent.text.toString().toIntOrNull()
        if (percent==null)
            Toast.makeText(requireContext(),"Por favor, llena toda la informacion",Toast.LENGTH_SHORT).show()
        return percent
    }

    /**
     * Requires Common.discountSelected to be set. The fields are prefilled from it, and the code
     * field is disabled because it is the node key that updateDiscount targets.
     */
    fun showUpdateDialog() {
        var format= SimpleDateFormat("dd/MM/yyyy")
        var calendar=Calendar.getInstance()
        var builder=androidx.appcompat.app.AlertDialog.Builder(requireContext())
        builder.setTitle("Actualizar")
        builder.setMessage("Por favor, llena toda la informacion")

        var itemView=LayoutInflater.from(requireContext()).inflate(R.layout.layout_update_discount,null)
        var edt_code=itemView.findViewById<View>(R.id.edt_code)as EditText
        var edt_percent=itemView.findViewById<View>(R.id.edt_percent)as EditText
        var edt_valid=itemView.findViewById<View>(R.id.edt_valid)as EditText
        var pickDate=itemView.findViewById<View>(R.id.pickDate)as ImageView

        edt_code.setText(Common.discountSelected!!.key)
        edt_code.isEnabled=false
        // Appending to a StringBuilder turns the Int percent into text for setText.
        edt_percent.setText(StringBuilder("").append(Common.discountSelected!!.percent))
        // untilDate is epoch milliseconds rendered as dd/MM/yyyy; for example, midnight local time
        // on the 5th of March 2030 shows as 05/03/2030.
        edt_valid.setText(StringBuilder("").append(format.format(Common.discountSelected!!.untilDate)))
        // Seeding the calendar with the stored date means saving without picking a new one keeps
        // the old untilDate.
        calendar.timeInMillis=Common.discountSelected!!.untilDate

        var dateSetListener=DateSetListener(calendar,edt_valid,format)

        pickDate.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val calendar=Calendar.getInstance()
                val dialog=DatePickerDialog(requireContext(),dateSetListener,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH))
                dialog.show()
            }

        })

        builder.setView(itemView)
        builder.setNegativeButton("CANCELAR",DismissDialogListener)

        builder.setPositiveButton("Actualizar",{dialogInterface, _ ->
      var updateData= HashMap<String,Any>()
            val percent=readPercent(edt_percent) ?: return@setPositiveButton
            updateData.put("percent",percent)
            updateData.put("untilDate",calendar.timeInMillis)
            updateDiscount(updateData)

        })

        var dialog=builder.create()
        dialog.show()
    }

    /**
     * Entry point for DeleteButtonCallback. Only the ELIMINAR button goes on to delete
     * Common.discountSelected.
     */
    fun showDeleteDialog() {
        var builder=AlertDialog.Builder(requireContext())
        builder.setTitle("Eliminar")
        builder.setMessage("Seguro que deseas eliminar este cupon?")

        builder.setNegativeButton("CANCELAR",DismissDialogListener)

        builder.setPositiveButton("ELIMINAR"){dialogInterface,_ ->
            deleteDiscount()
        }

        var dialog=builder.create()
        dialog.show()

    }

    /**
     * Targets the node of Common.discountSelected rather than taking a key, so the selection must
     * not change while the dialog is open.
     */
    private fun updateDiscount(updateData:Map<String,Any>) {
        FirebaseDatabase.getInstance().getReference(Common.RESTAURANT_REF)
            .child(Common.currentServerUser!!.restaurant!!)
            .child(Common.DISCOUNT)
            .child(Common.discountSelected!!.key!!)
            .updateChildren(updateData)
            .addOnFailureListener {
                Toast.makeText(requireContext(),it.message,Toast.LENGTH_SHORT).show()
            }.addOnSuccessListener {
                viewModel.loadDiscount()
                EventBus.getDefault().post(ToastEvent(Common.ACTION.UPDATE,true))
            }
    }

    /**
     * Removes the whole node of the selected discount. On success the list is reloaded and a
     * DELETE ToastEvent is posted.
     */
    private fun deleteDiscount() {
        FirebaseDatabase.getInstance().getReference(Common.RESTAURANT_REF)
            .child(Common.currentServerUser!!.restaurant!!)
            .child(Common.DISCOUNT)
            .child(Common.discountSelected!!.key!!)
            .removeValue()
            .addOnFailureListener {
                Toast.makeText(requireContext(),it.message,Toast.LENGTH_SHORT).show()
            }.addOnSuccessListener {
                viewModel.loadDiscount()
                EventBus.getDefault().post(ToastEvent(Common.ACTION.DELETE,true))
            }
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.discount_menu,menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Only the create action is handled here. Every item, including that one, still returns
        // the superclass result.
        if(item.itemId==R.id.action_create){
            showAddDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Sticky posts keep the latest value, so subscribers that register later still receive it.
        // Of the six flags, only the back button and the discounts title bar get false; the home,
        // categories, food and shippers title bars get true.
        EventBus.getDefault().postSticky(HideBackButton(false))
        EventBus.getDefault().postSticky(HideTitleBarHome(true))
        EventBus.getDefault().postSticky(HideTitleBarCategories(true))
        EventBus.getDefault().postSticky(HideTitleBarFood(true))
        EventBus.getDefault().postSticky(HideTitleBarShippers(true))
        EventBus.getDefault().postSticky(HideTitleBarDiscounts(false))

    }

}
