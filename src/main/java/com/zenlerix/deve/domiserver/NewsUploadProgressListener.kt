/*
 * Rewrites the upload dialog's message with the percent of bytes sent so far.
 */
package com.zenlerix.deve.domiserver

import androidx.appcompat.app.AlertDialog
import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.UploadTask

class NewsUploadProgressListener (val dialog: AlertDialog) :OnProgressListener<UploadTask.TaskSnapshot> {
    override fun onProgress(taskSnapshot: UploadTask.TaskSnapshot) {
        // Example: 512 of 2048 bytes gives 25.0; rounding gives 25, and converting back to Double
        // shows "Uploading: 25.0 %".
        val progress: Double =( 100.0* taskSnapshot.bytesTransferred/taskSnapshot.totalByteCount)
        dialog.setMessage(StringBuilder("Uploading: ")
                .append(Math.round(progress).toDouble()).append(" %"))
    }
}
