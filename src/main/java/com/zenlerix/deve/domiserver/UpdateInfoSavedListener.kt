/*
 * Copies the saved open flag into the cached current user once the database write succeeds.
 */
package com.zenlerix.deve.domiserver

import com.google.android.gms.tasks.OnSuccessListener
import com.zenlerix.deve.domiserver.common.Common

class UpdateInfoSavedListener(val updateData: HashMap<String, Any>):OnSuccessListener<Void> {
    override fun onSuccess(p0: Void?) {
        // The Boolean is stored as Any, so it goes true to "true" to true.
        Common.currentServerUser!!.open = updateData["open"].toString().toBoolean()
    }
}
