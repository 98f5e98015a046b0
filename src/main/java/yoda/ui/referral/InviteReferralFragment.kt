/*
 * Shows the referral invite screen. It asks a ReferralViewModel, shared across the activity, for
 * referral codes, shows the returned template through data binding, and lists inbox campaign cards
 * in a RecyclerView driven by ReferralGamificationController. onCreate loads configuration and the
 * view model. onCreateView binds views, builds the card chain (inbox container, then source
 * manager, then controller) and starts observing LiveData. onViewCreated requests codes only when
 * no result is cached, and campaign fetching runs from onStart to onStop.
 */
package yoda.ui.referral

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.lorvinor.customer.R
import com.lorvinor.customer.app.DataManager
import com.lorvinor.customer.databinding.ReferralBinding4
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.communication_hub.Campaign
import com.lorvinor.customer.ui.BackPressListener
import com.lorvinor.customer.ui.utils.OlaWebView
import com.lorvinor.customer.utils.DeepLinkHandler
import com.lorvinor.customer.utils.StringUtils

import java.lang.ref.WeakReference

import yoda.extensions.applyStatusBarBlend
import yoda.rearch.BottomSheetMessageDialog
import yoda.rearch.CustomScrollView
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.base.BaseFragment
import yoda.rearch.core.rideservice.discovery.InboxCardContainer
import yoda.rearch.feed.source.FeedSource
import yoda.rearch.feed.source.FeedSourceManager
import yoda.rearch.models.RideCard
import yoda.rearch.models.inboxcards.FeedbackInbox
import yoda.rearch.models.inboxcards.PendingPaymentInbox
import yoda.rearch.navigation.core.data.NavDestination
import yoda.rearch.navigation.core.model.NavResult
import yoda.ui.factories.ReferralViewModelFactory
import yoda.ui.referral.model.ApplyReferralCodeTemplateModel
import yoda.utils.ObjectsUtils

import com.lorvinor.garvoro.contracts.ContractListener

import quanolor.clicklistener.DebounceClickListener

class InviteReferralFragment : BaseFragment(), DebounceClickListener {
    /**
     * Null until onCreateView inflates the layout, so every access goes through a safe call.
     */
    private var binding: ReferralBinding4? = null
    private var viewModel: ReferralViewModel? = null
    /**
     * Filled from the host activity's intent extra "referral_code" in onCreate, or "" when that
     * key is absent.
     */
    private var referralCode: String? = null
    private var configurationResponse: ConfigurationResponse? = null
    /**
     * Serves as a flag as well as a value: non-null means the left icon already has its raised
     * white circle, so onScrolledDown applies it once per move away from the top.
     */
    private var backgroundDrawable: Drawable? = null

    /**
     * These lateinit fields are assigned in setupViews, called from onCreateView. Reading any of
     * them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var bottomMessageDialog: BottomSheetMessageDialog
    lateinit var sourceManager: FeedSourceManager
    lateinit var inboxContainer: InboxCardContainer
    lateinit var cardObserver: ContractListener
    lateinit var referralGamificationController: ReferralGamificationController

    companion object


    /**
     * Kept in a field because the inbox container receives only a WeakReference to it, so the
     * fragment's strong reference is what keeps it alive. Only onActionClicked has a body.
     */
    private val inboxListener = object : InboxCardContainer.ActionListener {
        override fun onMobileNumberClicked(mobileNumber: String?) {
        }

        override fun onDeepLinkRequested(url: String?) {

        }

        override fun onWebViewRequested(webUrl: String?) {

        }

        // When StringUtils.isUrl accepts the string, it is handed to the deep-link handler.
        // Otherwise it opens in the web view without a toolbar, with the campaign's workflow and
        // theme serialized to JSON under the keys "workflow" and "theme".
        override fun onActionClicked(url: String, campaign: Campaign) {
            if (StringUtils.isUrl(url)) {
                DeepLinkHandler.handleDeepLinkString(this@InviteReferralFragment.context, url)
            } else {
                val postParams: MutableMap<String, String> = HashMap()
                postParams["workflow"] = Gson().toJson(campaign.attributes.workflow)
                postParams["theme"] = Gson().toJson(campaign.theme)
                OlaWebView.openWithoutToolbar(requireActivity(), url, postParams)
            }
        }

        override fun onPaymentRequested(pendingPaymentInfo: PendingPaymentInbox) {

        }

        override fun onFeedbackSubmitted(feedbackInfo: FeedbackInbox, rating: Float) {

        }

        override fun onRideCardClicked(rideCard: RideCard) {

        }

        override fun onReferralRequested() {

        }
    }


    /**
     * Gives null when onCreate found no configuration in the customer session. That null is passed
     * on unchanged to shareReferral.
     */
    private fun getTenantList(): ArrayList<String>? {
        return if (ObjectsUtils.isNonNull(configurationResponse)) {
            configurationResponse?.tenants
        } else null
    }

    /**
     * Clears loading before anything else, so the spinner stops on every outcome. "SUCCESS" stores
     * the template. "FAILURE" shows an error sheet whose close leaves the screen. A null response
     * leaves at once, and any other state string changes nothing beyond the loading flag.
     */
    private fun handleApplyResponse(response: Resource<ApplyReferralCodeTemplateModel, HttpsErrorCodes>?) {
        viewModel?.loading?.setValue(false)
        if (ObjectsUtils.isNonNull(response)) {
            when (response?.state) {
                "SUCCESS" -> {
                    response?.data?.let {
                        viewModel?.setTemplateModel(it)
                        // Makes the binding re-evaluate the bindable property with this generated
                        // id so the views tied to the new template refresh.
                        binding?.notifyPropertyChanged(37)
                    }
                }
                "FAILURE" -> {
                    bottomMessageDialog.showOkMessageWithImage(
                        getString(R.string.generic_failure_header),
                        getString(R.string.generic_failure_desc),
                        R.drawable.icr_failure_dialog_image_shadow
                    )
                    // The close listener is registered after the sheet is shown and leaves through
                    // handleBackPress.
                    bottomMessageDialog.setCloseListener {
                        handleBackPress()
                    }
                }
            }
        } else {
            handleBackPress()
        }
    }

    /**
     * Both observers are bound to viewLifecycleOwner, so they are dropped with the view and
     * re-added on the next onCreateView. LiveData hands a new observer its latest value, so a
     * cached share result is drawn again.
     */
    private fun observeViewModel() {
        viewModel?.shareResult?.observe(
            viewLifecycleOwner,
            Observer {
                handleApplyResponse(it)
            }
        )
        viewModel?.campaignFeed?.observe(
            viewLifecycleOwner,
            Observer {
                // Each emission replaces the container's campaigns, with an empty map as the
                // second argument.
                inboxContainer.updateCampaigns(it.cards, HashMap())
            }
        )
    }

    private fun setupViews() {
        binding?.setViewModel(viewModel)
        binding?.lifecycleOwner = viewLifecycleOwner
        binding?.setClickListener(this)
        bottomMessageDialog = BottomSheetMessageDialog(context)
        // Every card event rebuilds the RecyclerView models. onEvent reads
        // referralGamificationController, so that controller has to be assigned before any card
        // event arrives.
        cardObserver = object: ContractListener {
            override fun onEvent() {
                referralGamificationController.requestModelBuild()
            }

        }
        // Pipeline order: the inbox container feeds the source manager under FeedSource.INBOX, and
        // the controller built from that manager renders the cards.
        sourceManager = FeedSourceManager(cardObserver)
        inboxContainer =
            InboxCardContainer(
                requireActivity(),
                cardObserver,
                "OFR"
            )
        inboxContainer.setDataManager(
            DataManager.getInstance(
                context
            )
        )
        // The container holds the listener only weakly, so it relies on the inboxListener field
        // for lifetime.
        inboxContainer.setListenerRef(WeakReference<InboxCardContainer.ActionListener>(inboxListener))
        sourceManager.addContainer(FeedSource.INBOX, inboxContainer)
        referralGamificationController = ReferralGamificationController(sourceManager, CustomerSession.getSessionId())
        binding?.paymentMethodRV?.setController(referralGamificationController)
        // The spacing comes from dk_const_8, or 0f when the fragment has no context.
        binding?.paymentMethodRV?.addItemDecoration(
            Booking(
                context?.resources?.let { resources ->
                    context?.let {
                        resources.getDimension(R.dimen.dk_const_8)
                    }

                } ?: 0f,
                false,
                true
            )
        )

        binding?.topScrollView?.setScrollChangeListener(object
            : CustomScrollView.ScrollChangeListener {
            override fun onScrolledUp(l: Int, t: Int) {
                // back at the top: drop the icon's elevation and background
                if (binding?.topScrollView?.canScrollVertically(-1) != true) {
                    binding?.leftIcon?.let { ViewCompat.setElevation(it, 0f) }
                    backgroundDrawable = null
                    binding?.leftIcon?.background = backgroundDrawable
                }
            }

            override fun onScrolledDown(l: Int, t: Int) {
                // This runs only while no background is applied. Example: at scrollY 15 nothing
                // happens; at 25 the icon gets dk_const_4 elevation and circle_white. Later
                // downward scrolls skip this block until onScrolledUp clears the drawable at the
                // top.
                backgroundDrawable?:run {
                    if (binding?.topScrollView?.scrollY?:0 > Math.abs(20)) {
                        binding?.leftIcon?.let {
                            ViewCompat.setElevation(
                                it,
                                resources.getDimensionPixelSize(R.dimen.dk_const_4).toFloat()
                            )
                        }
                        backgroundDrawable = ContextCompat.getDrawable(
                                context!!,
                                R.drawable.circle_white
                        )

                        binding?.leftIcon?.background = backgroundDrawable
                    }
                }
            }
        })
    }

    /**
     * The view model is scoped to the activity, so it outlives this fragment's view and instance.
     * That is why shareResult can already hold a value in onViewCreated.
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(requireActivity(), ReferralViewModelFactory(context))[ReferralViewModel::class.java]
    }

    /**
     * With a non-empty child back stack, it returns the result of the first child that implements
     * BackPressListener, or false when none does. Otherwise, if the fragment is attached, the
     * navigator removes it and the method returns true. A fragment that is not added always
     * returns false.
     */
    private fun handleBackPress(): Boolean {
        if (isAdded) {
            val fragmentManager = childFragmentManager
            if (fragmentManager.backStackEntryCount > 0) {
                for (fragment in fragmentManager.fragments) {
                    if (fragment is BackPressListener) {
                        return (fragment as BackPressListener).onBackPressed()
                    }
                }
            } else if (this.fragmentManager != null) {
                navigator.removeFragment(this)
                return true
            }
        }
        return false
    }

    /**
     * The result comes back asynchronously through the shareResult observer into
     * handleApplyResponse.
     */
    private fun requestReferralCodes() {
        viewModel
                ?.shareReferral("create", "all", getTenantList())
    }

    override fun onNavResult(resultResponse: NavResult?) {
        super.onNavResult(resultResponse)
        if (resultResponse == null) return
        // Result code 1000 triggers a fresh request for codes. onActivityResult reacts to the same
        // code.
        if (resultResponse.resultCode == 1000) {
            requestReferralCodes()
        }
    }

    override fun onNavigationPrepared() {
        super.onNavigationPrepared()
        // Applies the same status-bar blend as onCreateView whenever navigation is prepared for
        // this screen.
        activity.applyStatusBarBlend(
            R.color.status_bar_trans,
            R.color.referral_heading_background, 0.9f
        )
    }

    override fun deBounceOnClick(view: View) {
        when (view.id) {
            R.id.know_more -> {
                activity?.let { parentActivity ->
                    parentActivity.supportFragmentManager.let {
                        KnowMoreInviteOfferBottomSheet.newInstance().show(it, null)
                        ReferralAnalytics.trackKnowMoreClick()
                    }
                }
            }
            R.id.copy_referral_code -> {
                // Copies the code text currently shown in the included layout, not the
                // referralCode field.
                val referralCode: String = binding?.includedLayout?.messageText?.text.toString()
                StringUtils.copyToClipboard(
                    activity,
                    referralCode,
                    getString(R.string.referral_code_copy),
                    getString(R.string.coupon_copied)
                )
                ReferralAnalytics.trackCopyCodeClick()
            }
            R.id.action_see_all -> {
                navigator.navigateTo(NavDestination.MY_INVITES, null)
                ReferralAnalytics.trackSeeAllClick()
            }
            // Nothing happens, and no analytics event is sent, unless the current template has
            // share text.
            R.id.action_share_code -> viewModel?.template?.value?.shareText?.let {
                activity?.supportFragmentManager?.let { fm ->
                    ShareInfoBottomDialogSheet.Factory.create(it).show(fm, null)
                }
                ReferralAnalytics.trackShareClicked("share_code")
            }
            R.id.back_arrow -> {
                // Routes the back arrow through the activity's normal back handling.
                requireActivity().onBackPressed()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 1000) {
            requestReferralCodes()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras come from the host activity's intent, while "source" comes from this fragment's
        // arguments and defaults to "" for analytics.
        val extras = activity?.intent?.extras
        val customerSession = CustomerSession.getInstance(requireActivity())
        configurationResponse = customerSession.configurationResponse
        if (extras != null) {
            referralCode = extras.getString("referral_code", "")
        }
        val source = arguments?.getString("source", "")
        initViewModel()
        ReferralAnalytics.trackPageLoaded(source)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_referral_invite, container, false)
        setupViews()
        observeViewModel()
        activity.applyStatusBarBlend(
            R.color.status_bar_trans,
            R.color.referral_heading_background, 0.9f
        )
        return binding?.root
    }


    override fun onDestroy() {
        super.onDestroy()
        // When the fragment is destroyed, the window is left with a translucent status bar and
        // without system-bar background drawing.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    override fun onStart() {
        super.onStart()
        // Campaign fetching is paired with stopCampaigns in onStop, so it runs only while the
        // fragment is started.
        viewModel?.fetchCampaigns()
    }

    override fun onStop() {
        super.onStop()
        viewModel?.stopCampaigns()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the cached share result from the activity-scoped view model. On the first visit it
        // is null, so codes are requested. When the fragment is recreated, the cached value is
        // shown through the observer instead of a new request.
        val cachedReferral = viewModel?.shareResult
            ?.takeIf { viewModel != null }
            ?.value
        when {
            cachedReferral == null -> {
                requestReferralCodes()
            }
            else -> {
                // The shareResult observer registered in onCreateView replays this value.
            }
        }
    }
}
