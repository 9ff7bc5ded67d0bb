package com.zenlerix.deve.domiserver

import android.content.DialogInterface

object SignOutCancelListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        di!!.dismiss()
    }

}
