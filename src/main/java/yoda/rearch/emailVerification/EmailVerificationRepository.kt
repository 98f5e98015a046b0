/*
 * Wraps the email-verification API in LiveData. Each call creates a fresh MutableLiveData and sets
 * it to loading, then enqueues the request with a callback that later replaces that value with
 * success or failure. The caller observes the returned LiveData for the outcome.
 */
package yoda.rearch.emailVerification

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.LoginResponse
import com.ixtatix.network.ResponseCallback
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.arch.Resource
import yoda.rearch.models.emailverification.TriggerEmailResponse
import java.util.HashMap

class EmailVerificationRepository {

    /**
     * The service is not built until emailVerificationApiService is first read, and later reads
     * reuse the same instance.
     */
    private val apiServiceLazy = lazy(ApiServiceProvider)
    private val emailVerificationApiService: EmailVerificationApi
        get() = apiServiceLazy.value

    /**
     * Kept as a named Function0 so lazy() can take it as its initializer; it asks the shared
     * BookingRepository to create the Retrofit service.
     */
    private object ApiServiceProvider : Function0<EmailVerificationApi> {
        override fun invoke(): EmailVerificationApi =
            BookingRepository.getInstance()
                .createService(EmailVerificationApi::class.java)
    }

    fun fetchVerificationStatus(params: HashMap<String, String>): LiveData<Resource<LoginResponse, HttpsErrorCodes>> {
        val response = MutableLiveData<Resource<LoginResponse, HttpsErrorCodes>>()
        // Uses setValue, so this method has to be called on the main thread. Observers see loading
        // before any network result.
        response.value = Resource.loading()

        // If the API returns null, nothing is enqueued and the LiveData stays at loading.
        emailVerificationApiService
            .getVerificationStatus(params)
            ?.enqueue("EMAIL_VERIFICATION_POLLING", LoginStatusCallback(response))

        return response
    }

    fun triggerVerificationEmail(params: HashMap<String, String>): LiveData<Resource<TriggerEmailResponse, HttpsErrorCodes>> {
        val response = MutableLiveData<Resource<TriggerEmailResponse, HttpsErrorCodes>>()
        response.value = Resource.loading()

        emailVerificationApiService
            .triggerEmail(params)
            ?.enqueue("TRIGGER_EMAIL", TriggerEmailCallback(response))

        return response
    }

    /**
     * Each callback writes to the same MutableLiveData the repository method returned. onFailure
     * drops the Throwable and passes only errorResponse, which may be null, to Resource.failure.
     */
    private class LoginStatusCallback(private val data: MutableLiveData<Resource<LoginResponse, HttpsErrorCodes>>) : ResponseCallback<LoginResponse, HttpsErrorCodes> {
        override fun onFailure(t: Throwable?, errorResponse: HttpsErrorCodes?) {
            data.value = Resource.failure(errorResponse)
        }

        override fun onSuccess(response: LoginResponse) {
            data.value = Resource.success(response)
        }
    }

    private class TriggerEmailCallback(private val data: MutableLiveData<Resource<TriggerEmailResponse, HttpsErrorCodes>>) : ResponseCallback<TriggerEmailResponse, HttpsErrorCodes> {
        override fun onFailure(t: Throwable?, errorResponse: HttpsErrorCodes?) {
            data.value = Resource.failure(errorResponse)
        }

        override fun onSuccess(response: TriggerEmailResponse) {
            data.value = Resource.success(response)
        }
    }
}
