/*
 * Confirm handler that writes the switch state to the "open" child of the current user's
 * restaurant node. It uses updateChildren, so the node's other children stay as they are. On
 * success, it copies the value into the cached Common.currentServerUser.
 */
package com.zenlerix.deve.domiserver.ui.start

import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import com.google.firebase.database.FirebaseDatabase
import com.zenlerix.deve.domiserver.common.Common
import java.util.HashMap

internal class UpdateInfoConfirmListener(
    private val fragment: StartFragment,
    private val btnEnable: SwitchCompat
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val updateData = HashMap<String, Any>()
        updateData["open"] = btnEnable.isChecked

        FirebaseDatabase.getInstance()
            .getReference(Common.RESTAURANT_REF)
            .child(Common.currentServerUser!!.restaurant!!)
            .updateChildren(updateData)
            .addOnFailureListener { e ->
                Toast.makeText(fragment.context,""+e.message,Toast.LENGTH_SHORT).show()
            }
            .addOnSuccessListener {
                // The cached flag changes only after the server write succeeds, so a failed write
                // leaves it unchanged. The stored Boolean is read back through toString, so true
                // becomes "true" and then true again.
                Common.currentServerUser!!.open =
                    updateData["open"].toString().toBoolean()
            }
    }

}
