package com.mfnsadjes.anbnseg.wakmndesg

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Starts work in the view model's scope, so it is cancelled when the view model is cleared.
 */
open class BaseViewModel : ViewModel() {
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(block = block)

    // Like launch, but an exception from the request is printed instead of crashing the app.
    fun launchRequest(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch {
        try {
            block()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
