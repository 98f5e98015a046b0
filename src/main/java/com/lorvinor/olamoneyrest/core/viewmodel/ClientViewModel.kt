/*
 * Holds one OlaClient taken from OlaClient.getInstance with the application, plus a String
 * LiveData for messages, and defines no methods.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.lorvinor.olamoneyrest.core.endpoints.OlaClient

class ClientViewModel(application: Application) : AndroidViewModel(application) {
    lateinit var olaClient: OlaClient
    val messageLiveData: MutableLiveData<String> = MutableLiveData()

    init {
        olaClient = OlaClient.getInstance(application)
    }
}
