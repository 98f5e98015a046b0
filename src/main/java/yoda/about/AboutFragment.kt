/*
 * Shows the About screen: it inflates a data-bound layout, binds a formatted version string and an
 * AboutLinks click handler, and styles the two headings. The handler gets an anonymous host whose
 * callbacks are read at click time and return this fragment, its activity, its navigator and the
 * DataManager session. The bottom navigation is hidden while the fragment is resumed and shown
 * again on pause. Once the view exists, its top padding comes from the insets value.
 */
package yoda.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.lorvinor.customer.R
import com.lorvinor.customer.app.DataManager
import com.lorvinor.customer.databinding.AboutBinding
import com.lorvinor.customer.model.CustomerSession
import com.squareup.phrase.Phrase
import daltetia.utils.setAppCompatTextViewHeading
import yoda.rearch.core.NewMainActivity
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.RideServiceViewModel
import yoda.rearch.models.Insets
import yoda.rearch.navigation.core.NavigationController

class AboutFragment : BaseFragment() {
    private lateinit var rideServiceViewModel: RideServiceViewModel

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?) : View {

        val binding = DataBindingUtil.inflate<AboutBinding>(
                inflater, R.layout.fragment_about, container, false)

        // The host methods are called only when a link is clicked, so getActivity can return null
        // if the fragment has detached by then; AboutLinks passes that null on unchecked.
        val aboutLinks = AboutLinks(object : AboutLinks.AboutLinksHost {
            override fun getActivity(): FragmentActivity? {
                return this@AboutFragment.activity
            }
            override fun getFragment(): BaseFragment {
                return this@AboutFragment
            }
            override fun getNavigator(): NavigationController? {
                return navigator
            }
            override fun getUser(): CustomerSession? {
                // The session is DataManager's currentBooking, looked up through the fragment's
                // context on each call.
                return DataManager.getInstance(context).currentBooking
            }
        })

        binding.viewModel = AboutViewData(version)
        binding.handler = aboutLinks

        // Apply heading style to the text views
        binding.title.setAppCompatTextViewHeading()
        binding.header.setAppCompatTextViewHeading()

        rideServiceViewModel =
                ViewModelProviders.of(requireActivity()).get(RideServiceViewModel::class.java)

        return binding.root
    }

    override fun onPause() {
        super.onPause()
        this.setNavigationVisible(true)
    }

    /**
     * Hiding here and showing again in onPause keeps the bottom bar off only while this screen is
     * in the foreground.
     */
    override fun onResume() {
        super.onResume()
        this.setNavigationVisible(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyInsets(insets)
    }

    /**
     * Only top padding is set; a null insets value gives 0, which clears any earlier top padding,
     * and requestLayout makes the change take effect.
     */
    private fun applyInsets(value: Insets?) {
        view?.setPadding(0, value?.top ?: 0, 0, 0)
        view?.requestLayout()
    }

    /**
     * Recomputed on every read: formats the version_with_number resource through Phrase, filling
     * its version_number key with the literal 7.3.4.
     */
    private val version: String
        get() = Phrase.from(getString(R.string.version_with_number))
                .put("version_number", "7.3.4")
                .format()
                .toString()

    /**
     * The cast is nullable, so a null activity does nothing, while an activity of another type
     * throws ClassCastException.
     */
    private fun setNavigationVisible(isShow: Boolean) {
        val activity = activity as NewMainActivity?
        activity?.let {
            if (isShow) {
                it.showBottomNavigation()
            } else {
                it.hideBottomNavigation()
            }
        }
    }
}
