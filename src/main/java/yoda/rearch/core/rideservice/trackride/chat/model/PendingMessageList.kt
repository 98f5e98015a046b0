/*
 * Meets OrigParamsTrackable with fixed answers: the status is always SUCCESS, every parameter map
 * counts as valid, and original parameters and timestamps passed in are ignored.
 */
package yoda.rearch.core.rideservice.trackride.chat.model

import com.lorvinor.customer.model.OrigParamsTrackable
import yoda.rearch.core.rideservice.trackride.chat.ChatAdapter

class PendingMessageList : OrigParamsTrackable {
    private var messages = ArrayList<ChatAdapter.ChatModel>()
    override fun getStatus(): String {
        return "SUCCESS"
    }

    override fun isValid(currentParams: MutableMap<String, String>?): Boolean {
        return true
    }

    override fun setOrigParams(originalParams: MutableMap<String, String>?) {

    }

    override fun setOrigTimeStamp(timeStamp: Long) {

    }
}
