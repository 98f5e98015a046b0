/*
 * Names the non-fatal event tags, one enum constant per event. Each constant implements Taggable
 * by returning a fixed string that happens to equal its own name. Renaming a constant therefore
 * leaves its tag unchanged, so the two must be kept in step by hand.
 */
package yoda.rearch.models.log

import com.lorvinor.customer.app.nonfatal.Taggable

enum class NonFatalTag : Taggable {
    NF_TAB_IMAGE_CACHE {
        override fun getTag() = "NF_TAB_IMAGE_CACHE"
    },
    NF_TAB_API_NETWORK_ERROR {
        override fun getTag() = "NF_TAB_API_NETWORK_ERROR"
    },
    NF_TAB_API_CANCEL_ERROR {
        override fun getTag() = "NF_TAB_API_CANCEL_ERROR"
    },
    NF_TAB_API_VALIDATION_ERROR {
        override fun getTag() = "NF_TAB_API_VALIDATION_ERROR"
    },
    NF_TAB_API_FAILURE_ERROR {
        override fun getTag() = "NF_TAB_API_FAILURE_ERROR"
    },
    NF_CATEGORY_EXIT_ANIMATION_STATE_CHANGE {
        override fun getTag() = "NF_CATEGORY_EXIT_ANIMATION_STATE_CHANGE"
    },
    NF_FCM_TOKEN_NA {
        override fun getTag() = "NF_FCM_TOKEN_NA"
    },
    NF_MOVE_MAP_MARKER_AFTER_MAP_DESTROYED {
        override fun getTag() = "NF_MOVE_MAP_MARKER_AFTER_MAP_DESTROYED"
    }
}
