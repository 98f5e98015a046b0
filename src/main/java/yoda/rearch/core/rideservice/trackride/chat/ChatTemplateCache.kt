/*
 * Keeps one shared chat template in a process-wide LiveData, first publishing any copy held by
 * CacheManager and then fetching a fresh one. ensureLoaded acts only while the LiveData has no
 * value: on a thread-pool task it reads and posts the cached copy, then makes a throwaway instance
 * whose loadTemplate requests the template for the current booking. A successful response is
 * written back to the cache, posted to the LiveData and marks the booking details as chat loaded.
 */
package yoda.rearch.core.rideservice.trackride.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lorvinor.customer.model.CacheManager
import yoda.extensions.logChatMessage
import yoda.rearch.core.BookingRepository
import yoda.rearch.core.rideservice.trackride.chat.repository.ChatRepository
import yoda.rearch.models.track.ChatTemplateResponseModel
import quanolor.utils.ThreadPools

class ChatTemplateCache private constructor() {
    private val repository by lazy { ChatRepository() }

    private fun loadTemplate(cacheManager: CacheManager) {
        // With no current booking id nothing is fetched, so the LiveData holds only the cached
        // copy, if there was one.
        val bookingId = BookingRepository.getInstance().getBookingIdLive().value ?: return
        val queryParams = hashMapOf(
            "lang" to "en",
        )
        repository.fetchChatTemplate(queryParams, bookingId) {
            // Any other state is ignored, which leaves an already posted cached template in place.
            if (it.state == "SUCCESS") {
                cacheManager.addToCache("chat_template_cache_key", it.getData())
                templateLiveData.postValue(it.getData())
                loading = false
                BookingRepository.getInstance().getDetailsLive().value?.setChatLoaded(true)
            }
        }
    }

    companion object {
        private val templateLiveData = MutableLiveData<ChatTemplateResponseModel>()
        private var loading = true
        fun getTemplateData(): LiveData<ChatTemplateResponseModel> {
            return templateLiveData
        }

        @JvmStatic
        fun ensureLoaded(cacheManager: CacheManager) {
            if (templateLiveData.value == null) {
                // Publish the cached template first, then refresh it from the network
                ThreadPools.INSTANCE.post("chat_template_cache_key") {
                    val cacheEntry = cacheManager.readFromCache(
                        "chat_template_cache_key",
                        ChatTemplateResponseModel::class.java, HashMap<String, String>()
                    ) as? ChatTemplateResponseModel
                    logChatMessage("Template cacheEntry version " + cacheEntry?.version)
                    if (cacheEntry != null) {
                        templateLiveData.postValue(cacheEntry)
                        logChatMessage("Template cache loaded")
                    }
                    ChatTemplateCache().loadTemplate(cacheManager)
                }
            }

        }
    }
}
