/*
 * Completes an image-backed food update once the upload succeeds: it closes the edit dialog,
 * fetches the file's download URL, stores it on the item and saves the list through the fragment.
 */
package com.zenlerix.deve.domiserver.ui.foodlist

import android.content.DialogInterface
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.zenlerix.deve.domiserver.common.Common
import com.zenlerix.deve.domiserver.model.FoodModel

internal class UploadSuccessListener(private val parent: UpdateFoodConfirmListener, private val dialogInterface: DialogInterface, private val imageFolder: StorageReference, private val updateFood: FoodModel) : OnSuccessListener<UploadTask.TaskSnapshot> {

    override fun onSuccess(snapshot: UploadTask.TaskSnapshot) {

        dialogInterface.dismiss()

        // The progress dialog stays open until this second asynchronous request returns.
        imageFolder.downloadUrl.addOnSuccessListener { uri ->
            parent.fragment.dialog.dismiss()
            updateFood.image = uri.toString()
            // The item goes back into the same position pos before the list is saved.
            Common.categorySelected!!.foods!![parent.pos] = updateFood
            parent.fragment.updateFood(Common.categorySelected!!.foods!!, Common.ACTION.UPDATE)
        }

    }


}
