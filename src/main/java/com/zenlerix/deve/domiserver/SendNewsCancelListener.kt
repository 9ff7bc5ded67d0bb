package com.zenlerix.deve.domiserver

import android.content.DialogInterface

object SendNewsCancelListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        di!!.dismiss()
    }

}
