package com.zenlerix.deve.domiserver

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class OrderActivitySpecialInlinedViewModelsClosure(
    private val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
