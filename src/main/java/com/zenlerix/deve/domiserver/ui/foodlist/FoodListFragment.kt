/*
 * Shows the selected category's foods and lets the user edit one. onCreateView creates the view
 * model, a progress dialog, a storage reference and the list, and rebuilds the adapter on each
 * food-list change, using an empty list for null. showUpdateDialog fills an edit dialog from one
 * food, and a picture picked there returns through onActivityResult into imageUri and the preview.
 * updateFood writes the whole food list back and posts the action as a sticky ToastEvent.
 */
package com.zenlerix.deve.domiserver.ui.foodlist

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.zenlerix.deve.domiserver.R
import com.zenlerix.deve.domiserver.adapter.MyFoodListAdapter
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.FoodModel
import com.zenlerix.deve.domiserver.model.eventbus.HideBackButton
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarCategories
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarFood
import com.zenlerix.deve.domiserver.model.eventbus.HideTitleBarHome
import com.zenlerix.deve.domiserver.model.eventbus.MenuItemBack
import com.zenlerix.deve.domiserver.model.eventbus.ToastEvent
import dmax.dialog.SpotsDialog
import org.greenrobot.eventbus.EventBus

class FoodListFragment : Fragment() {

    /**
     * Any value works, as long as onActivityResult compares against the same one.
     */
    private val PICK_IMAGE_REQUEST = 1234

    private lateinit var foodListViewModel: FoodListViewModel
    /**
     * The image view of the latest dialog; it stays null until showUpdateDialog runs, which is why
     * onActivityResult uses ?.
     */
    private var img_food: ImageView? = null

    internal var imageUri: Uri? = null
    internal lateinit var dialog: AlertDialog
    internal lateinit var storageReference: StorageReference

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        foodListViewModel = ViewModelProvider(this).get(FoodListViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_food_list, container, false)
        // The dialog cannot be cancelled, so whoever shows it must also dismiss it on every
        // outcome, as UploadFailedListener does on failure.
        dialog = SpotsDialog.Builder().setContext(requireContext()).setCancelable(false).build()
        storageReference = FirebaseStorage.getInstance().reference
        val recycler_food_list = root.findViewById<RecyclerView>(R.id.recycler_food_list)
        recycler_food_list.layoutManager = LinearLayoutManager(requireContext())
        foodListViewModel.mutableFoodModelListData.observe(viewLifecycleOwner, Observer { foods ->
            recycler_food_list.adapter = MyFoodListAdapter(this, foods ?: ArrayList())
        })
        return root
    }

    internal fun showUpdateDialog(pos: Int, foodModel: FoodModel) {
        val itemView = LayoutInflater.from(context).inflate(R.layout.layout_update_food, null)
        val edt_food_name = itemView.findViewById<EditText>(R.id.edt_food_name)
        val edt_food_price = itemView.findViewById<EditText>(R.id.edt_food_price)
        val edt_food_description = itemView.findViewById<EditText>(R.id.edt_food_description)
        img_food = itemView.findViewById(R.id.img_food_image)

        edt_food_name.setText(foodModel.name)
        edt_food_price.setText(foodModel.price.toString())
        edt_food_description.setText(foodModel.description)
        img_food!!.setOnClickListener {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST)
        }

        // The confirm listener receives the EditText views themselves, so it sees whatever the
        // user typed before tapping, along with the food and its row position.
        androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setTitle("Actualizar")
            .setMessage("Por favor, llena toda la informacion")
            .setView(itemView)
            .setNegativeButton("CANCELAR") { dialogInterface, _ -> dialogInterface.dismiss() }
            .setPositiveButton("ACTUALIZAR", UpdateFoodConfirmListener(this, foodModel,
                edt_food_name, edt_food_price, edt_food_description, pos))
            .create().show()
    }

    // Writes the category's foods back to the database
    fun updateFood(foods: MutableList<FoodModel>?, action: Common.ACTION) {
        // Only the foods child is replaced, with the given list as a whole, and the category's
        // other children are left alone; callers therefore pass the full list with their change
        // applied.
        val updateData = HashMap<String, Any?>()
        updateData["foods"] = foods
        FirebaseDatabase.getInstance()
            .getReference(Common.RESTAURANT_REF)
            .child(Common.currentServerUser!!.restaurant!!)
            .child(Common.CATEGORY_REF)
            .child(Common.categorySelected!!.key!!)
            .updateChildren(updateData)
            .addOnFailureListener { e -> Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show() }
            .addOnSuccessListener {
                foodListViewModel.mutableFoodModelListData // shows the changed foods
                // The event is sticky, so a subscriber that registers after this write still
                // receives it.
                EventBus.getDefault().postSticky(ToastEvent(action, true))
            }
    }

    /**
     * Other request codes, a cancelled pick and an empty result all leave imageUri and the preview
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data?.data != null) {
            imageUri = data.data
            img_food?.setImageURI(imageUri)
        }
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().postSticky(HideBackButton(false))
        EventBus.getDefault().postSticky(HideTitleBarHome(true))
        EventBus.getDefault().postSticky(HideTitleBarCategories(true))
        EventBus.getDefault().postSticky(HideTitleBarFood(false))
    }

    override fun onDestroy() {
        // The event is sticky, so it is still delivered to a subscriber that registers after this
        // fragment is gone.
        EventBus.getDefault().postSticky(MenuItemBack())
        super.onDestroy()
    }
}
