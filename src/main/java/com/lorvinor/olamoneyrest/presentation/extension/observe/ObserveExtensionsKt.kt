/*
 * Lets a lifecycle owner observe LiveData with a lambda wrapped in FunctionObserver.
 */
package com.lorvinor.olamoneyrest.presentation.extension.observe

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

fun <T, L : LiveData<T>> LifecycleOwner.observe(liveData: L, body: (T?) -> Unit) = liveData.observe(this, FunctionObserver(body))
