/*
 * Saves the open switch's state to the current user's restaurant in the database when the dialog
 * is confirmed. The in-memory user is updated only after the write succeeds, through
 * UpdateInfoSavedListener.
 */
package com.zenlerix.deve.domiserver

import android.content.DialogInterface
import androidx.appcompat.widget.SwitchCompat
import com.google.firebase.database.FirebaseDatabase
import com.zenlerix.deve.domiserver.common.Common

class UpdateInfoConfirmListener(val activity: HomeActivity,val btn_enable: SwitchCompat):DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        // updateChildren changes only the keys in this map, so the restaurant's other fields stay
        // as they are.
        val updateData = HashMap<String, Any>()
        updateData["open"] = btn_enable.isChecked

        FirebaseDatabase.getInstance()
                .getReference(Common.RESTAURANT_REF)
                .child(Common.currentServerUser!!.restaurant!!)
                .updateChildren(updateData)
                .addOnFailureListener(UpdateInfoFailedListener(this))
                .addOnSuccessListener(UpdateInfoSavedListener(updateData))

    }

}
