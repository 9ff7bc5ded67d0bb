package com.zenlerix.deve.domiserver

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class OrderActivitySpecialInlinedViewModelsClosure2(
    private val activity: ComponentActivity
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
