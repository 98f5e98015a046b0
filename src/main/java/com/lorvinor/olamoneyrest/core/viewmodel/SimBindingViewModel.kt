/*
 * Starts a background request for a given request ID through a Repository and records the outcome
 * as the string "Success" or "Failure" in a shared field. cancelSimBinding launches the work in
 * viewModelScope on the IO dispatcher, so it is cancelled when the view model is cleared, and
 * installs CoroutineErrorHandler in the coroutine context. The repository is taken from
 * Repository.getInstance() once, at construction. setStatus lets callers overwrite the recorded
 * value directly.
 */
package com.lorvinor.olamoneyrest.core.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinor.olamoneyrest.core.Repository
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class SimBindingViewModel(application: Application) : AndroidViewModel(application) {


    private var repository: Repository
    /**
     * Volatile because the coroutine writes it on an IO thread while callers read it from their
     * own thread.
     */
    @Volatile
    private var status = ""

    class CoroutineErrorHandler(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.message
        }
    }

    init {
        repository = Repository.getInstance()
    }

    // The status is updated asynchronously; this returns the value known at call time.
    fun cancelSimBinding(requestID: String): String {
        viewModelScope.launch (Dispatchers.IO + CoroutineErrorHandler(CoroutineExceptionHandler)){
            // An exception from the repository call becomes "Failure" and ends the coroutine
            // early, and any response other than NetworkStatus.Success is also recorded as
            // "Failure".
            val response = try {
                repository.fetchReceipt(requestID)
            } catch (e: Exception) {
                status = "Failure"
                return@launch
            }
            if (response is NetworkStatus.Success) {
                    status = "Success"
            } else {
                response.error
                status = "Failure"
            }
        }
        return status
    }

    fun getRepository(): Repository {
        return repository
    }

    fun setStatus(status: String) {
        this.status = status
    }
}
