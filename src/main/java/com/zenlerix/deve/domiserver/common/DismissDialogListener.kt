/*
 * Click listener shared by dialogs whose button should simply dismiss them.
 */
package com.zenlerix.deve.domiserver.common

import android.content.DialogInterface

object DismissDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
