/*
 * Creates the referral view models for ViewModelProvider. ReferralViewModel gets a
 * ReferralRepository built on a ReferralApi service from BookingRepository. ShareSheetViewModel
 * gets a ShareAppsRepository that holds appContext through a WeakReference. Any other requested
 * class throws IllegalArgumentException.
 */
package yoda.ui.factories

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import yoda.rearch.core.BookingRepository
import yoda.ui.referral.ReferralRepository
import yoda.ui.referral.ReferralApi
import yoda.ui.referral.ReferralViewModel
import yoda.ui.referral.ShareAppsRepository
import yoda.ui.referral.ShareSheetViewModel
import java.lang.ref.WeakReference

class ReferralViewModelFactory(private val appContext: Context?) : ViewModelProvider.NewInstanceFactory() {

    /**
     * The cast to T cannot be checked at runtime because of type erasure; the isAssignableFrom
     * checks decide which instance is returned.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // This also matches when modelClass is a supertype of ReferralViewModel, so asking for
        // ViewModel itself returns a ReferralViewModel.
        if (modelClass.isAssignableFrom(ReferralViewModel::class.java)) {
            val referralApi: ReferralApi = BookingRepository.getInstance().createService(ReferralApi::class.java)
            val referralRepository = ReferralRepository(referralApi)
            return ReferralViewModel(referralRepository) as T
        } else if (modelClass.isAssignableFrom(ShareSheetViewModel::class.java)) {
            // A null appContext is wrapped just the same, so ShareAppsRepository can receive an
            // empty reference.
            val shareAppsRepository = ShareAppsRepository(WeakReference(appContext))
            return ShareSheetViewModel(shareAppsRepository) as T
        } else {
            throw IllegalArgumentException("ViewModel not defined in ReferralViewModelFactory")
        }
    }
}
