/*
 * Shows the user's referral invitees in a paged list and handles the back, copy-code and share
 * actions on that screen. The first page comes from the template already held by the
 * activity-scoped ReferralViewModel. Later pages are requested by the scroll listener, which adds
 * a progress row and calls loadPage, and their results come back through the observed pageResult
 * into applyInvitesResponse. The view model, the adapter and the pagination listener are shared
 * state, so the setup steps must create them in order before any loading.
 */
package yoda.ui.referral

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.ReferralInvitesBinding
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.utils.StringUtils
import yoda.extensions.applyStatusBarBlend
import yoda.rearch.BottomSheetMessageDialog
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.base.BaseFragment
import yoda.ui.PaginationScrollListener
import yoda.ui.factories.ReferralViewModelFactory
import yoda.ui.referral.model.ApplyReferralCodeTemplateModel
import yoda.utils.ObjectsUtils
import quanolor.clicklistener.DebounceClickListener

class YourInvitesFragment : BaseFragment(), DebounceClickListener {

    /**
     * It comes from the activity's ViewModelProvider, so it is the same instance the activity's
     * other fragments use, including its already-loaded template.
     */
    lateinit var referralViewModel: ReferralViewModel
    lateinit var fragmentYourInvitesBinding: ReferralInvitesBinding
    private var paginationListener: PaginationScrollListener? = null
    lateinit var bottomMessageDialog: BottomSheetMessageDialog
    val inviteeAdapter = YourInviteeReferralAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is logged in onCreate, so it fires once per fragment instance, not each time the
        // view is rebuilt.
        ReferralAnalytics.trackYourInvitesPageLoaded()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fragmentYourInvitesBinding = DataBindingUtil.inflate(inflater,
                R.layout.fragment_your_invites, container, false)
        // Order matters: the recycler setup binds the view model and creates the pagination
        // listener, and loadInitialInvites needs both to set paging and to observe results.
        setupViewModel()
        setupRecyclerView()
        loadInitialInvites()
        activity.applyStatusBarBlend(R.color.status_bar_trans, R.color.white, 0.9f)
        return fragmentYourInvitesBinding.root
    }

    override fun onNavigationPrepared() {
        super.onNavigationPrepared()
        activity.applyStatusBarBlend(R.color.status_bar_trans, R.color.white, 0.9f)
    }

    /**
     * Every response first removes the progress row added by onLoadMore. A null response, or any
     * state other than SUCCESS or FAILURE, changes nothing else.
     */
    private fun applyInvitesResponse(response: Resource<ApplyReferralCodeTemplateModel, HttpsErrorCodes>?) {
        inviteeAdapter.removeProgressItem()
        if(ObjectsUtils.isNonNull(response)) {
            when(response?.state) {
                "SUCCESS" -> {
                    response?.getData()?.myInvites?.getRefereeDetails()?.let ({ inviteesList ->
                        paginationListener?.setPaginate(!referralViewModel.isLastPage(inviteesList.size))
                        val adapterSizeBeforeAddition = inviteeAdapter.items.size
                        inviteeAdapter.items.addAll(inviteesList.filterNotNull())
                        // Only the appended range is notified, after nulls are dropped. With 10
                        // items already loaded and 20 new non-null invitees, positions 10 to 29
                        // are inserted.
                        inviteeAdapter.notifyItemRangeInserted(adapterSizeBeforeAddition, inviteeAdapter.items.size - adapterSizeBeforeAddition)
                    })
                }
                "FAILURE" -> {
                    bottomMessageDialog.showOkMessageWithImage(getString(R.string.generic_failure_header),
                            getString(R.string.generic_failure_desc), R.drawable.icr_failure_dialog_image_shadow)
                    // Closing the failure dialog navigates back off this screen.
                    bottomMessageDialog.setCloseListener {
                        navigator.goBack()
                    }
                }
            }
        }
    }

    private fun loadInitialInvites() {
        // The list is seeded from the template already in the view model. Paging starts only if
        // that first batch holds 20 or more invitees.
        val template = referralViewModel.template.value as ApplyReferralCodeTemplateModel?
        template?.myInvites?.getRefereeDetails()?.let { initialInvitees ->
            inviteeAdapter.items.addAll(initialInvitees.filterNotNull())
            // a full first page of 20 means more invites may follow
            paginationListener?.setPaginate(initialInvitees.size >= 20)
        }

        // The observer is bound to this fragment's view lifecycle, so it is removed when the view
        // is destroyed.
        activity?.let ({ frgActivity ->
            referralViewModel.pageResult.observe(viewLifecycleOwner, Observer({ response ->
                applyInvitesResponse(response)
            }))
        })

    }

    private fun setupViewModel() {
        referralViewModel = ViewModelProvider(requireActivity(),
                ReferralViewModelFactory(context)).get(ReferralViewModel::class.java)
    }

    private fun setupRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(context)
        bottomMessageDialog = BottomSheetMessageDialog(requireContext())
        fragmentYourInvitesBinding.referralList.layoutManager = linearLayoutManager
        paginationListener = InviteePaginationListener(linearLayoutManager, this)
        fragmentYourInvitesBinding.referralList.addOnScrollListener(paginationListener!!)
        fragmentYourInvitesBinding.setViewModel(referralViewModel)
        fragmentYourInvitesBinding.setClickListener(this)
        // The header gets the template's myInvites only once, when the view is created, and later
        // pages do not update it.
        fragmentYourInvitesBinding.setReferralInfo((referralViewModel.template.value as ApplyReferralCodeTemplateModel?)?.myInvites)
        fragmentYourInvitesBinding.referralList.adapter = inviteeAdapter
    }

    /**
     * Clicks are dispatched by view id, and other ids are ignored.
     */
    override fun deBounceOnClick(v: View) {
        when(v.id) {
            R.id.back_arrow -> {
                navigator.goBack()
            }

            R.id.copy_referral_code -> {
                // This copies the code as it is currently shown in the included header view, not a
                // value read from the view model.
                val inviteCode = fragmentYourInvitesBinding.includedBinding.messageText.text.toString()
                StringUtils.copyToClipboard(activity, inviteCode,
                        getString(R.string.referral_code_copy), getString(R.string.coupon_copied))
                ReferralAnalytics.trackCopyCodeClick()
            }

            R.id.action_share_code -> {
                // Sharing does nothing when the template has no share text or the fragment has no
                // activity.
                val shareText = (referralViewModel.template.value as ApplyReferralCodeTemplateModel?)?.shareText
                shareText?.let {
                    activity?.let { activity ->
                        ShareInfoBottomDialogSheet.create(it).
                        show(activity.supportFragmentManager, null)
                    }
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // On leaving, the window stops drawing system bar backgrounds and returns to a translucent
        // status bar.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    private class InviteePaginationListener internal constructor(layoutManager: LinearLayoutManager,
                                                                 private val fragment: YourInvitesFragment) : PaginationScrollListener(layoutManager) {
        /**
         * The progress row is added before the page is requested, and applyInvitesResponse removes
         * it when the result arrives, whether it succeeded or failed.
         */
        override fun onLoadMore(nextPageIndex: Int, recyclerView: RecyclerView) {
            fragment.inviteeAdapter.addProgressItem()
            fragment.referralViewModel.loadPage(nextPageIndex)

        }
    }
}
