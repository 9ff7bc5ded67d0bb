package com.zenlerix.deve.domiserver

import android.content.DialogInterface

object HomeActivityShowSendNewsDialogClosure5 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        di!!.dismiss()
    }

}
