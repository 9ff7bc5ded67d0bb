package com.zenlerix.deve.domiserver.ui.discount

import android.content.DialogInterface

internal object DeleteCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }
}
