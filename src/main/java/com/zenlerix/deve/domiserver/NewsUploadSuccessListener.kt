/*
 * Runs after a news image upload succeeds. It closes the progress dialog, requests the stored
 * file's download URL and, once that arrives, sends the news through the activity with the title,
 * the content and the URL.
 */
package com.zenlerix.deve.domiserver

import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

class NewsUploadSuccessListener(val clickListener: SendNewsConfirmListener,
                                val dialog: AlertDialog,
                                val newsImage: StorageReference) : OnSuccessListener<UploadTask.TaskSnapshot> {
    override fun onSuccess(p0: UploadTask.TaskSnapshot) {
        dialog.dismiss()
        // The download URL comes from a second asynchronous call, and the news is sent only when
        // that call succeeds.
        newsImage.downloadUrl.addOnSuccessListener(object :OnSuccessListener<Uri>{
            override fun onSuccess(p0: Uri){
                // Title and content are read from the dialog fields at this point rather than when
                // the upload started.
                clickListener.activity.sendNews(
                        clickListener.edt_title.text.toString(),
                        clickListener.edt_content.text.toString(), p0.toString())
            }

        })
    }
}
