package com.zenlerix.deve.domiserver.ui.start

import android.content.DialogInterface

internal object SignOutCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        dialogInterface!!.dismiss()
    }

}
