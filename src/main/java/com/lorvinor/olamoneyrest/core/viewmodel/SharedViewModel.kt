/*
 * Creates two private String LiveData holders and an empty pending text inside a plain ViewModel;
 * nothing outside the class can read them.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class SharedViewModel : ViewModel() {
    private var textLiveData: MutableLiveData<String>
    private var statusLiveData: MutableLiveData<String>
    private var pendingText: String = ""

    init {
        textLiveData = MutableLiveData<String>()
        statusLiveData = MutableLiveData<String>()
    }
}
