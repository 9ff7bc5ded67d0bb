package com.zenlerix.deve.domiserver.ui.start

import android.content.DialogInterface

internal object StartFragmentShowUpdateInfoDialogClosure : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.dismiss()
    }

}
