package yoda.location

import com.lorvinor.customer.ui.search.SearchLocationType

/**
 * Resolves the search source of a location from its type.
 */
class LocationUtils {

    companion object {

        //resolve the search source for the location identified by the tag
        @JvmStatic
        fun resolveSource(tag:String?): SearchLocationType {
           // A null or unknown tag falls to the else branch, as PLACES does.
           return when(tag) {
                "HOME","WORK","OTHER" -> {
                    // All three saved-place tags map to one source.
                    SearchLocationType.FAVOURITES
                }
                "RECENT" -> SearchLocationType.RECENTS
                "PLACES" -> SearchLocationType.GOOGLE
                else -> SearchLocationType.GOOGLE
            }
        }
    }
}
