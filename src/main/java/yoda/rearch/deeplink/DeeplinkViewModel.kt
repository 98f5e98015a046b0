/*
 * Exposes deeplink details to the UI by observing the repository's LiveData from construction and
 * splitting each resource into a success stream and an error stream. loadDeeplink starts the
 * fetch, and the result arrives asynchronously through handleDeeplinkResponse. clearObservers
 * detaches everything and resets all three values to null.
 */
package yoda.rearch.deeplink

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.lorvinor.customer.model.HttpsErrorCodes
import yoda.rearch.core.OlaViewModel
import yoda.rearch.core.arch.Resource as ApiResponse
import yoda.rearch.models.DeeplinkDetailsResponse

class DeeplinkViewModel(
    private val repo: DeeplinkRepository
) : OlaViewModel() {

    private val successData = MutableLiveData<DeeplinkDetailsResponse>()
    private val errorData = MutableLiveData<HttpsErrorCodes?>()

    init {
        observeRepository()
    }

    fun getErrorData(): MutableLiveData<HttpsErrorCodes?> {
        return errorData
    }

    fun getSuccessData(): MutableLiveData<DeeplinkDetailsResponse> {
        return successData
    }

    /**
     * Null resources, and any state other than the strings SUCCESS and FAILURE, are ignored and
     * leave both streams unchanged.
     */
    fun handleDeeplinkResponse(deeplinkData: ApiResponse<DeeplinkDetailsResponse, HttpsErrorCodes>?) {
        deeplinkData?.let { data ->
            when (data.state) {
                "SUCCESS" -> {
                    successData.value = data.data
                }
                "FAILURE" ->
                    errorData.value = data.error

            }
        }
    }

    fun clearObservers() {
        // Observers are removed before the value is set to null, so the reset is not delivered to
        // handleDeeplinkResponse. Repository updates then stay unhandled until observeRepository
        // is called again.
        repo.getDetailsLiveData().removeObservers(this)
        repo.getDetailsLiveData().value = null
        successData.removeObservers(this)
        successData.value = null
        errorData.removeObservers(this)
        errorData.value = null
    }

    fun observeRepository() {
        repo.getDetailsLiveData().observe(this, ::handleDeeplinkResponse)
    }

    fun loadDeeplink(deeplinkId: String) {
        repo.fetchDetails(deeplinkId)
    }

    class DeeplinkViewModelFactory(
        private val deeplinkRepository: DeeplinkRepository
    ) : ViewModelProvider.Factory {

        /**
         * modelClass is not checked, so every requested class gets a DeeplinkViewModel built on
         * the factory's repository.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            @Suppress("UNCHECKED_CAST")
            return DeeplinkViewModel(deeplinkRepository) as T
        }
    }

}
