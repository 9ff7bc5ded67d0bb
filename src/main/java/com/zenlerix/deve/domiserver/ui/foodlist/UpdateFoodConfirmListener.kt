/*
 * Applies a dialog's edited fields to a food item and saves it through the fragment, either
 * directly or after uploading a newly picked image, in which case UploadSuccessListener completes
 * the save.
 */
package com.zenlerix.deve.domiserver.ui.foodlist

import android.content.DialogInterface
import android.text.TextUtils
import android.widget.EditText
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.FoodModel
import java.util.UUID

internal class UpdateFoodConfirmListener(val fragment: FoodListFragment, private val foodModel: FoodModel, private val edtFoodName: EditText, private val edtFoodPrice: EditText, private val edtFoodDescription: EditText, val pos: Int) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {

        // apply mutates foodModel in place, so model is the same object.
        val model = foodModel.apply {

            name = edtFoodName.text.toString()
            // An empty price field becomes 0, while non-numeric text makes toLong throw.
            price = if (TextUtils.isEmpty(edtFoodPrice.text))
                0
            else
                edtFoodPrice.text.toString().toLong()
            description = edtFoodDescription.text.toString()
        }

        if (fragment.imageUri != null) {
            fragment.dialog.setMessage("Subiendo...")
            fragment.dialog.show()
            // A random UUID gives each upload its own path under images/.
            val imageName = UUID.randomUUID().toString()
            val imageFolder = fragment.storageReference.child("images/$imageName")
            imageFolder.putFile(fragment.imageUri!!)
                    .addOnFailureListener(UploadFailedListener(this))
                    .addOnProgressListener(UploadProgressListener(this))
                    .addOnSuccessListener(UploadSuccessListener(this, di, imageFolder, model))
        } else {
            // Without a new image, the item replaces position pos in the shared list and keeps its
            // previous image.
            Common.categorySelected!!.foods!![pos] = model
            fragment.updateFood(Common.categorySelected!!.foods!!, Common.ACTION.UPDATE)
        }

    }

}
