/*
 * Shows the invite offer details in a bottom sheet, and any debounced click closes it. onCreate
 * gets the activity-scoped ReferralViewModel and sets the dialog style. onCreateView inflates the
 * bound layout and passes it the view model and this fragment as click listener. onViewCreated
 * then fills the recycler view once from the template's desc.
 */
package yoda.ui.referral

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.ReferralBinding2
import yoda.ui.factories.ReferralViewModelFactory
import quanolor.clicklistener.DebounceClickListener

class KnowMoreInviteOfferBottomSheet : BottomSheetDialogFragment(), DebounceClickListener {

    /**
     * Obtained from the activity's ViewModelProvider, so this sheet shares one ReferralViewModel,
     * and its template, with other screens of that activity.
     */
    lateinit var referralViewModel: ReferralViewModel

    private var binding: ReferralBinding2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val factory: ViewModelProvider.Factory = ReferralViewModelFactory(
            context
        )
        referralViewModel = ViewModelProvider(requireActivity(), factory).get(
            ReferralViewModel::class.java
        )
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.bottomSheetDialogStyle
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding =
            DataBindingUtil.inflate<ReferralBinding2>(
                inflater,
                R.layout.know_more_invite_offer_layout, null, false
            )
        binding?.run {
            this.setViewModel(referralViewModel)
            this.setClickListener(this@KnowMoreInviteOfferBottomSheet)
        }
        return binding?.root
    }

    /**
     * Any click that the binding routes to this listener closes the sheet.
     */
    override fun deBounceOnClick(v: View) {
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.recyclerView?.run {
            val inviteReferralAdapter = InviteReferralAdapter()
            // The template is read only once. If setTemplateModel has not delivered a value yet,
            // the adapter gets null, and later template changes do not reach this list.
            inviteReferralAdapter.setInvitees(referralViewModel.template.value?.desc)
            adapter = inviteReferralAdapter
            this.layoutManager = LinearLayoutManager(activity)
        }
    }

    companion object {
        fun newInstance(): KnowMoreInviteOfferBottomSheet = KnowMoreInviteOfferBottomSheet()
    }
}
