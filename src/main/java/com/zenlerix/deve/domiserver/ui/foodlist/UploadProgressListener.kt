/*
 * Shows upload progress by rewriting the fragment's dialog message with the percentage
 * transferred.
 */
package com.zenlerix.deve.domiserver.ui.foodlist

import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.UploadTask

internal class UploadProgressListener(private val parent: UpdateFoodConfirmListener) : OnProgressListener<UploadTask.TaskSnapshot> {

    override fun onProgress(taskSnapshot: UploadTask.TaskSnapshot) {

        // For example, 512 of 2048 bytes gives 25.0, which is shown unrounded.
        val progress = 100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount
        parent.fragment.dialog.setMessage("Subido $progress%")

    }
}
