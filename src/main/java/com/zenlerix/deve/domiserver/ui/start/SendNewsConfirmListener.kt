/*
 * Confirm handler for the send-news dialog that calls fragment.sendNews with the title and
 * content. A third argument depends on which radio button is checked: none, the typed link, or the
 * download URL of an uploaded image. For upload, the image at fragment.imgUri goes to storage
 * under news/<random UUID> while a dialog shows progress. sendNews runs only after the download
 * URL is fetched. If no option is checked, or upload is chosen with no image, nothing is sent.
 */
package com.zenlerix.deve.domiserver.ui.start

import android.content.DialogInterface
import android.net.Uri
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.tasks.OnSuccessListener
import java.util.UUID

internal class SendNewsConfirmListener(

    private val fragment: StartFragment,
    private val rdiNone: RadioButton,
    private val edtTitle: EditText,
    private val edtContent: EditText,
    private val rdiLink: RadioButton,
    private val edtLink: EditText,
    private val rdiUpload: RadioButton
) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        // The buttons are tested in this order, so the first checked one decides the mode.
        if(rdiNone.isChecked)
        {
            fragment.sendNews(edtTitle.text.toString(),edtContent.text.toString())
        }
        else if(rdiLink.isChecked)
        {
            fragment.sendNews(edtTitle.text.toString(),edtContent.text.toString(),edtLink.text.toString())
        }
        else if(rdiUpload.isChecked)
        {
            if(fragment.imgUri != null)
            {
                val dialog = AlertDialog.Builder(fragment.requireContext())
                    .setMessage("Uploading...")
                    .create()

                dialog.show()

                // A fresh UUID per upload keeps each news image under its own storage path.
                val fileName = UUID.randomUUID().toString()
                val newsImage = fragment.storageReference!!.child("news/$fileName")

                newsImage.putFile(fragment.imgUri!!)
                    .addOnFailureListener { e ->
                        dialog.dismiss()
                        Toast.makeText(fragment.context,e.message,Toast.LENGTH_SHORT).show()
                    }
                    .addOnSuccessListener {
                        // The dialog closes as soon as the upload finishes. The news is sent only
                        // if the separate download URL request then succeeds.
                        dialog.dismiss()

                        newsImage.downloadUrl
                            .addOnSuccessListener(object : OnSuccessListener<Uri>{
                                override fun onSuccess(uri: Uri?) {
                                    fragment.sendNews(
                                        edtTitle.text.toString(),
                                        edtContent.text.toString(),
                                        uri!!.toString())
                                }

                            })
                    }
                    .addOnProgressListener { taskSnapshot ->
                        val progress = Math.round(100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount).toDouble()
                        // Progress is a rounded percentage shown as a double; for example, 512 of
                        // 2048 bytes gives 25.0, displayed as "Uploading: 25.0 %".
                        dialog.setMessage("Uploading: $progress %")
                    }
            }
        }
    }

}
