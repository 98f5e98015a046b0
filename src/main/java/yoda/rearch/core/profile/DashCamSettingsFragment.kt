/*
 * Shows a dashcam consent settings screen built from the dashcam consent data on the customer
 * profile. onCreate loads the app component and profile, and onCreateView binds the header,
 * subheader, item list, consent switch and know-more link from that data. Flipping the switch
 * posts the new consent through ConsentService. The switch stays hidden behind a loader until
 * consentCallback either flips it back on failure or writes the opt-in value into the profile's
 * consent data on success. Back presses go first to child fragments that have a back stack, and
 * the insets given to newInstance push the back button and header down.
 */
package yoda.rearch.core.profile

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.R
import com.lorvinor.customer.app.AppComponent
import com.lorvinor.customer.progress.dialog.LoadingDialog
import com.lorvinor.customer.model.UserProfile
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.insurance.UpdateConsentResponse
import com.lorvinor.customer.ui.BackPressListener
import com.lorvinor.customer.ui.utils.WebLauncher
import quanolor.clicklistener.DebounceClickListener
import daltetia.loaders.ProgressLoader
import com.ixtatix.network.ResponseCallback
import yoda.rearch.category.core.ConsentService
import yoda.rearch.analytics.AnalyticsTracker
import yoda.rearch.category.core.ui.adapters.CarItemAdapter
import yoda.rearch.models.CameraConsentData
import yoda.rearch.models.CarDashCamConsent
import yoda.rearch.models.CarDashCamKnowMoreData
import yoda.rearch.models.CarDashcamHeader
import yoda.rearch.models.CarDashcamItems
import yoda.rearch.models.CarDashcamSubHeader
import yoda.rearch.models.ScreenInsets
import yoda.utils.StringUtils

/**
 * DashCam settings screen.
 */
class DashCamSettingsFragment : Fragment(), BackPressListener, DebounceClickListener {

    private lateinit var backNavigationButton: AppCompatImageView
    private lateinit var dashCamSwitch: ConstraintLayout
    private lateinit var dashCamSwitchText: AppCompatTextView
    private lateinit var dashCamSwitchToggle: SwitchCompat
    private lateinit var dashCamHeaderLayout: ConstraintLayout
    private lateinit var progressLoader: ProgressLoader
    private lateinit var rideCamItemList: RecyclerView

    /**
     * Loaded in onCreate; when null, bindViews binds no section and updateConsent sends the string
     * "null" as user_id, because calling toString on a null receiver gives "null".
     */
    private var userProfile: UserProfile? = null
    private var appContainer: AppComponent? = null
    private var consentService: ConsentService? = null

    /**
     * Taken from the profile in onCreateView; onSuccess changes its opt-in flag and assigns it
     * back to the profile.
     */
    private var dashCamConsentData: CameraConsentData? = null
    /**
     * Backing list handed to CarItemAdapter; bindItems clears and refills it.
     */
    private val dashCamItems = ArrayList<CarDashcamItems>()

    /**
     * Set only through newInstance, since the insets are not put in the arguments Bundle;
     * otherwise it stays all zeros.
     */
    private var insets = ScreenInsets(0, 0, 0, 0)

    /**
     * Kept in a field so consentCallback can detach it and reattach the same instance after
     * reverting the switch.
     */
    private val toggleListener =
            CompoundButton.OnCheckedChangeListener { _, isChecked -> updateConsent(isChecked) }

    private val consentCallback: ResponseCallback<UpdateConsentResponse, HttpsErrorCodes> =
            object : ResponseCallback<UpdateConsentResponse, HttpsErrorCodes> {
                override fun onFailure(t: Throwable, errorCode: HttpsErrorCodes?) {
                    // Revert the toggle
                    dashCamSwitchToggle.setOnCheckedChangeListener(null) // remove old listener
                    // With the listener detached, this flips the switch back to its value before
                    // the user's change without calling updateConsent and posting a second
                    // request.
                    dashCamSwitchToggle.toggle()
                    dashCamSwitchToggle.setOnCheckedChangeListener(toggleListener) // restore listener
                    progressLoader.hide()
                    // Shows the switch again, which updateConsent hid when it sent the request.
                    dashCamSwitchToggle.visibility = View.VISIBLE
                }

                override fun onSuccess(response: UpdateConsentResponse?) {
                    // The switch still holds the value that was posted, because only a user change
                    // triggers updateConsent and the callback.
                    AnalyticsTracker.trackConsentToggled(dashCamSwitchToggle.isChecked)
                    // Updates the opt-in flag only when both the consent data and its consent
                    // object exist.
                    dashCamConsentData?.let { it.consent?.let { it.isOptIn = dashCamSwitchToggle.isChecked } }
                    userProfile?.dashCamConsentData = dashCamConsentData
                    progressLoader.hide()
                    dashCamSwitchToggle.visibility = View.VISIBLE
                }
            }

    private fun handleBackPress(): Boolean {
        // Child fragments that have their own back stack get the back press first. The first child
        // that is a BackPressListener decides the result.
        return if (childFragmentManager != null && childFragmentManager.backStackEntryCount > 0) {
            val fragments = childFragmentManager.fragments
            for (frag in fragments) {
                if (frag is BackPressListener) {
                    return frag.onBackPressed()
                }
            }
            // A child back stack exists but no child handles back presses, so the press is
            // reported as not consumed.
            false
        } else {
            if (fragmentManager != null) {
                // Pops immediately and returns whether an entry was removed, so the caller knows
                // whether the press was consumed.
                return requireFragmentManager().popBackStackImmediate()
            }
            false
        }
    }

    /**
     * Assigns the lateinit views. It must run before onViewCreated, which reads the layout params
     * of backNavigationButton and dashCamHeaderLayout.
     */
    private fun bindViews(rootView: View) {
        backNavigationButton = rootView.findViewById(R.id.dashCam_profile_back)
        dashCamHeaderLayout = rootView.findViewById(R.id.dashCamHeaderLayout)
        dashCamSwitch = rootView.findViewById(R.id.dashCamConsentSwitch)
        dashCamSwitchText = rootView.findViewById(R.id.dashCamConsentSwitchText)
        dashCamSwitchToggle = rootView.findViewById(R.id.dashCamConsentSwitchToggle)
        progressLoader = rootView.findViewById(R.id.progress_loader)
        progressLoader.setLoaderColor(resources.getColor(R.color.dk_gray_c2))

        // When the profile or its consent data is null, no section is bound, rideCamItemList stays
        // unassigned and the switch gets no listener.
        userProfile?.dashCamConsentData?.let {
            bindHeader(rootView, it.header)
            bindSubHeader(rootView, it.subHeader)
            bindItems(rootView, it.items)
            bindConsent(rootView, it.consent)
            bindKnowMore(rootView, it.knowMoreData)
        }

        backNavigationButton.setOnClickListener(this)
    }

    /**
     * Fetches the service on first use. For example, checking the switch for user 42 posts user_id
     * "42", user_consent true and attribute_type "incar_dashcam" to v1/consent/update. If the
     * service is still null, no request is sent.
     */
    private fun updateConsent(isChecked: Boolean) {
        if (consentService == null) {
            consentService = appContainer?.getService(ConsentService::class.java)
        }

        val data = HashMap<String, Any>()
        data["user_id"] = userProfile?.userId.toString()
        data["user_consent"] = isChecked
        data["attribute_type"] = "incar_dashcam"
        consentService?.postConsent(data)?.execute("v1/consent/update", consentCallback)
        // Hides the switch while the request is in flight so it cannot be toggled again before the
        // callback answers.
        dashCamSwitchToggle.visibility = View.GONE
        progressLoader.show()
    }

    /**
     * Handles only the back button, popping asynchronously, whereas handleBackPress pops
     * immediately.
     */
    override fun deBounceOnClick(v: View) {
        when (v.id) {
            R.id.dashCam_profile_back -> {
                fragmentManager?.popBackStack()
            }
        }
    }

    fun debounceClick(view: View?) {
        lifeCycleOnClick(view)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
    }

    override fun onBackPressed(): Boolean {
        return handleBackPress()
    }

    companion object {
        @JvmStatic
        fun newInstance(insets: ScreenInsets): DashCamSettingsFragment {
            val args = Bundle()
            val fragment = DashCamSettingsFragment()
            fragment.insets = insets
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appContainer = AppComponent.getInstance(requireContext())
        userProfile = appContainer?.getCustomerProfile()
        LoadingDialog(requireContext())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.activity_ride_dashcam_profile, container, false)
        dashCamConsentData = userProfile?.dashCamConsentData
        // Reports the current opt-in state, or null when the consent data or its consent object is
        // missing.
        AnalyticsTracker.trackScreenViewed(dashCamConsentData?.let { it.consent?.isOptIn })

        bindViews(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adds the top inset to the existing margins of the back button and the header so both sit
        // below the top inset instead of under it.
        var params = backNavigationButton.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin += insets.top

        params = dashCamHeaderLayout.layoutParams as ViewGroup.MarginLayoutParams
        params.topMargin += insets.top
    }

    private fun bindKnowMore(view: View, data: CarDashCamKnowMoreData?) {
        val faqTextView = view.findViewById<AppCompatTextView>(R.id.faqTextView)
        faqTextView.text = data?.ctaText
        // Opens the link only when the URL is non-null and non-empty; otherwise the tap does
        // nothing.
        faqTextView.setOnClickListener {
            val ctaURL = data?.ctaUrl
            if (ctaURL != null && ctaURL.isNotEmpty()) {
                AnalyticsTracker.trackKnowMoreClicked(ctaURL)
                WebLauncher.open(requireActivity(), ctaURL, null)
            }
        }
    }

    private fun bindConsent(view: View, consentData: CarDashCamConsent?) {
        if (consentData != null) {
            dashCamSwitch.visibility = View.VISIBLE
            dashCamSwitchText.text = consentData.text
            // Sets the initial checked state before attaching the listener, so this setup sends no
            // request. When isOptIn is null, the switch keeps its layout default.
            consentData.isOptIn?.let { dashCamSwitchToggle.isChecked = it }
            dashCamSwitchToggle.setOnCheckedChangeListener(toggleListener)
        } else {
            dashCamSwitch.visibility = View.GONE
        }
    }

    private fun bindSubHeader(view: View, data: CarDashcamSubHeader?) {
        val headerText = view.findViewById<AppCompatTextView>(R.id.dashCamItemHeader)
        headerText.text = data?.text
    }

    private fun bindHeader(view: View, data: CarDashcamHeader?) {
        val headerTextView = view.findViewById<AppCompatTextView>(R.id.dashCamHeaderTextView)
        val headerIHeaderImageView = view.findViewById<AppCompatImageView>(R.id.dashCamHeaderImageView)
        headerTextView.text = data?.text
        // Loads the image only when a URL is present. The same drawable is shown while loading and
        // after a failed load.
        if (StringUtils.isNotEmpty(data?.imageUrl)) {
            val options = RequestOptions()
                    .placeholder(R.drawable.background_fill_new)
                    .error(R.drawable.background_fill_new)

            Glide.with(this)
                    .load(data?.imageUrl)
                    .apply(options)
                    .into(headerIHeaderImageView)
        }
    }

    private fun bindItems(view: View, items: List<CarDashcamItems>?) {
        rideCamItemList = view.findViewById(R.id.ride_dashcam_list)

        // Clears before refilling so a repeated bind does not duplicate entries. Null items leave
        // the list empty.
        dashCamItems.clear()
        items?.let {
            dashCamItems.addAll(it)
        }

        rideCamItemList.layoutManager = LinearLayoutManager(requireContext())
        rideCamItemList.addItemDecoration(
                SpacingDecoration(
                        requireContext(),
                        R.dimen.dk_margin_24
                )
        )


        val adapter = CarItemAdapter(dashCamItems)
        rideCamItemList.adapter = adapter
    }

    /**
     * Decorates spacing between items
     */
    class SpacingDecoration(
        private val spacing: Int
    ) : RecyclerView.ItemDecoration() {

        /**
         * Converts the dimension resource to whole pixels for the primary constructor.
         */
        constructor(context: Context, dimenRes: Int) : this(
                context.resources.getDimensionPixelSize(dimenRes)
        )

        /**
         * Adds bottom spacing to every item except the last. With 4 items, totalItems is 3, so
         * positions 0 to 2 get the spacing and position 3 gets none. When the adapter is null,
         * every item gets the spacing.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val totalItems = parent.adapter?.itemCount?.minus(1)
            val currentPosition = parent.getChildAdapterPosition(view)
            if (totalItems == null || currentPosition != totalItems) {
                outRect.bottom = spacing
            }
        }
    }
}
