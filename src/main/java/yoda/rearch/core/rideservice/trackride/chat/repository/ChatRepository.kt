/*
 * Fetches the chat template from the server and reports the outcome as a Resource through the
 * caller's callback. The API call is made only inside the block handed to
 * AuthValidityFilterService.executeWhenAuthRefreshes, which is keyed by the template path. The
 * call is enqueued under the CHAT_TEMPLATE tag.
 */
package yoda.rearch.core.rideservice.trackride.chat.repository

import com.lorvinor.customer.model.HttpsErrorCodes
import com.ixtatix.network.ResponseCallback
import yoda.auth.AuthValidityFilterService
import yoda.extensions.ignoreMessage
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.api.ChatTemplateApi
import yoda.rearch.models.track.ChatTemplateResponseModel

class ChatRepository {

    /**
     * Built from the BookingRepository singleton on first use, not when ChatRepository is
     * constructed.
     */
    private val apiService: ChatTemplateApi by lazy {
        BookingRepository.getInstance().createService(ChatTemplateApi::class.java)
    }

    fun fetchChatTemplate(
        params: Map<String, String>,
        authToken: String,
        onResponse: (resource: Resource<ChatTemplateResponseModel, HttpsErrorCodes>) -> Unit
    ) {
        AuthValidityFilterService.getInstance()
            .executeWhenAuthRefreshes("/v1/chat/template") {
                val call = apiService.getChatTemplate(params, authToken)
                call.enqueue("CHAT_TEMPLATE", object : ResponseCallback<ChatTemplateResponseModel, HttpsErrorCodes> {
                    override fun onFailure(t: Throwable, errorResponse: HttpsErrorCodes?) {
                        // errorResponse may be null and is passed unchanged inside the failure
                        // Resource.
                        onResponse(Resource.failure(errorResponse))
                        "chat template failed".ignoreMessage()
                    }

                    override fun onSuccess(response: ChatTemplateResponseModel) {
                        onResponse(Resource.success(response))
                    }


                })
            }

    }


}
