/*
 * Builds AppCrashViewModel for ViewModelProvider, creating a fresh repository from the supplied
 * context for each instance.
 */
package com.lorvinor.customer.app.room

import android.app.Application
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AppCrashViewModelFactory(private val context: Context) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AppCrashViewModel::class.java)) {
            val repository = AppCrashRepository(context)
            // The context must be the Application itself, because any other Context makes this
            // cast throw ClassCastException.
            return AppCrashViewModel(repository, context as Application) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
