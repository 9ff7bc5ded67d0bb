/*
 * Acts on the send-news dialog's confirm button by picking one of three radio options: text only,
 * text with a typed link, or an image uploaded to Firebase Storage first. For an upload it shows a
 * progress dialog and attaches the progress, failure and success listeners, which all share that
 * dialog. The success listener ends the flow by calling sendNews with the image URL.
 */
package com.zenlerix.deve.domiserver

import android.content.DialogInterface
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import java.util.UUID

class SendNewsConfirmListener(val activity: HomeActivity,
                            val rdi_none: RadioButton,
                            val edt_title: EditText,
                            val edt_content: EditText,
                            val rdi_link: RadioButton,
                            val edt_link: EditText,
                            val rdi_upload: RadioButton) : DialogInterface.OnClickListener{
    override fun onClick(di: DialogInterface?, i: Int) {
        // The options are tested in this order; if none is checked, nothing happens.
        if(rdi_none.isChecked)
            activity.sendNews(edt_title.text.toString(), edt_content.text.toString())
        else if(rdi_link.isChecked){
            activity.sendNews(edt_title.text.toString(),edt_content.text.toString(),
                    edt_link.text.toString())
        }else if(rdi_upload.isChecked){
            // If no image has been chosen, the upload option does nothing and shows no message.
            if(activity.imgUri!=null){
                val dialogView: AlertDialog = AlertDialog.Builder(activity)
                        .setMessage("Uploading...").create()
                dialogView.show()
                // A random UUID name gives each upload its own file under news/.
                val imageName = UUID.randomUUID().toString()
                val newsImage = activity.storageReference!!.child("news/$imageName")
                // The failure and success listeners each dismiss this dialog, and the progress
                // listener updates its message until then.
                newsImage.putFile(activity.imgUri!!)
                        .addOnFailureListener(NewsUploadFailedListener(this,dialogView))
                        .addOnSuccessListener(NewsUploadSuccessListener(this,dialogView, newsImage))
                        .addOnProgressListener(NewsUploadProgressListener(dialogView))
            }
        }
    }

}
