/*
 * Builds the search screen's LocationSource from the four values the factory was given, for any
 * requested class that LocationSource can be assigned to, so asking for OneSearchViewModel or
 * ViewModel also returns a LocationSource.
 */
package yoda.olaone.search

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lorvinor.customer.model.UserProfile
import yoda.rearch.core.rideservice.ServicesViewModel

/**
 * Makes the search screen's [LocationSource] (an [OneSearchViewModel]) for the selected category.
 */
class OneSearchViewModelFactory(
        private val servicesViewModel: ServicesViewModel?,
        private val selectedCategory: String?,
        private val userInfo: UserProfile?,
        private val preferences: SharedPreferences?
) : ViewModelProvider.Factory {

    /**
     * The cast holds because the isAssignableFrom check proves that a LocationSource is a T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(LocationSource::class.java)) {
            return LocationSource(servicesViewModel, selectedCategory, userInfo, preferences) as T
        }
        // Any other class, such as an unrelated ViewModel, is rejected here.
        throw IllegalArgumentException("Unknown view model " + modelClass.name)
    }
}
