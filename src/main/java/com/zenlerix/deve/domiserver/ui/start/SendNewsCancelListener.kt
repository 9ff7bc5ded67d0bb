package com.zenlerix.deve.domiserver.ui.start

import android.content.DialogInterface

internal object SendNewsCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }

}
