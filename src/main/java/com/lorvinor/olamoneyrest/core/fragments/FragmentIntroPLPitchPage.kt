package com.lorvinor.olamoneyrest.core.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvinor.olamoneyrest.ViewIds
import com.lorvinor.olamoneyrest.core.KYCActivity
import com.lorvinor.olamoneyrest.core.adapters.PitchPageAdapter
import com.lorvinor.olamoneyrest.databinding.PLFragmentBinding
import com.lorvinor.olamoneyrest.interfaces.WebUrlListener
import com.lorvinor.olamoneyrest.models.responses.PitchPageResponse
import com.lorvinor.olamoneyrest.presentation.PLViewModel
import com.lorvinor.olamoneyrest.utils.EventTagger
import com.lorvinor.olamoneyrest.utils.OMSessionInfo
import com.lorvinor.olamoneyrest.utils.Utils
import kotlinx.coroutines.flow.collect

/**
 * Acts as click listener for its own back and get-started views, and as the WebUrlListener handed
 * to each PitchPageAdapter, so link taps inside list rows arrive at openWebUrl.
 */
class FragmentIntroPLPitchPage : Fragment(), View.OnClickListener, WebUrlListener {

    private val TAG: String = FragmentIntroPLPitchPage::class.java.simpleName
    /**
     * Set in onCreateView and read only through safe calls, so UI updates made while no view
     * exists are skipped.
     */
    private var binding: PLFragmentBinding? = null

    // Falls back to an empty map when no journey parameters are stored
    private fun getJourneyIdParams(): HashMap<String, String> {
        val params: HashMap<String, String> = HashMap()
        val journeyParams = OMSessionInfo.getInstance().getmAfmJourneyID()
        // A non-empty stored map is returned as given; a null or empty one yields a new empty map,
        // which launchKycActivity treats as nothing to launch.
        return if (journeyParams != null && journeyParams.size > 0) {
            journeyParams
        } else {
            params
        }
    }

    private fun initViews() {
        // The fetch is requested before the observers in observePitchIntroData are attached; the
        // pitch result is shown once observation begins.
        getViewModel().fetchPitchPage()
        binding?.imageButton?.setOnClickListener(this)
        binding?.progressButton?.setOnClickListener(this)
        // Each list gets a vertical layout manager here, while renderAdapters attaches the
        // adapters on every pitch emission.
        binding?.recyclerView1?.layoutManager = LinearLayoutManager(requireContext())
        binding?.recyclerView2?.layoutManager = LinearLayoutManager(requireContext())
        binding?.recyclerView3?.layoutManager = LinearLayoutManager(requireContext())
    }

    /**
     * Scoped to the host activity, so this fragment shares one PLViewModel instance and its state
     * with anything else in that activity that uses the same provider.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(PLViewModel::class.java)
    }

    @JvmName("getPitchViewModel")
    private fun getViewModel(): PLViewModel {
        return viewModel
    }

    private fun observePitchIntroData() {

        // Each emission renders texts first, then rebuilds all three lists; a null state blanks
        // the step, body and FAQ texts but leaves the consent, logo and footer views unchanged.
        viewModel.pitchPage.observe(viewLifecycleOwner, { state ->
            renderTexts(state)
            renderAdapters(state)
        })

        viewModel.loading.observe(viewLifecycleOwner,  { isLoading ->
            binding?.view1?.apply {
                // view1 works as the loading indicator: visible while loading is true, removed
                // from layout otherwise.
                visibility = if (isLoading) View.VISIBLE else View.GONE
            }
        })

        // Runs on the view's lifecycle, so a recreated view has only one collector; every
        // binding access here uses safe calls.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            // If eventFlow is null, nothing is collected and the get-started button's spinner is
            // never started or stopped by events.
            getViewModel().eventFlow?.collect { event ->
                when (event) {

                    is PLViewModel.UiEvent.SmsConsentRequested -> {
                        // The spinner starts on a consent request and stops on Failure or
                        // InitiateApiResponse; every other event leaves it as it is.
                        binding?.progressButton?.startLoading()
                    }

                    is PLViewModel.UiEvent.Failure -> {
                        binding?.progressButton?.stopLoading()
                    }

                    is PLViewModel.UiEvent.InitiateApiResponse -> {
                        binding?.progressButton?.stopLoading()
                        // Earlier journey data is cleared before event.data is stored, so
                        // launchKyc reads only the new journey parameters.
                        OMSessionInfo.getInstance().clearAfmData()
                        OMSessionInfo.getInstance().setAfmJourneyID(event.data)
                        launchKyc()
                    }

                    else -> {}
                }
            }
        }

    }

    private fun launchKycActivity() {
        val params: HashMap<String, String> = HashMap()
        params.apply {
            val journeyParams: HashMap<String, String> = getJourneyIdParams()
            // With no stored journey parameters the KYC screen is not opened, and the flow stops
            // here after the spinner has already stopped.
            if (journeyParams.size > 0) {
                val actionParam = OMSessionInfo.getInstance().getmAfmJourneyID()
                // The map's "action" entry becomes the "url" extra, while the whole map is passed
                // as "params".
                val action = actionParam?.get("action")
                val intent = Intent(requireContext(), KYCActivity::class.java)
                // CLEAR_TOP with SINGLE_TOP reuses a KYCActivity already in the task and removes
                // activities above it, instead of stacking another copy.
                intent.flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                intent.putExtra("url", action)
                intent.putExtra("params", journeyParams)
                intent.putExtra("disable_screenshot", true)
                this@FragmentIntroPLPitchPage.startActivity(intent)
            }
        }
    }

    private fun renderAdapters(state: PitchPageResponse?) {
        // A fresh adapter is built on every emission; the tags "faq", "top" and "middle" tell
        // PitchPageAdapter which section each list shows.
        binding?.recyclerView1?.adapter = PitchPageAdapter()
        (binding?.recyclerView1?.adapter as PitchPageAdapter).updateData(
            "faq", state?.faqs?.value, this
        )
        binding?.recyclerView2?.adapter = PitchPageAdapter()
        (binding?.recyclerView2?.adapter as PitchPageAdapter).updateData("top", state?.headers?.value, this)
        binding?.recyclerView3?.adapter = PitchPageAdapter()
        (binding?.recyclerView3?.adapter as PitchPageAdapter).updateData("middle", state?.body?.value, this)
    }

    private fun renderTexts(state: PitchPageResponse?) {
        binding?.apply {
            textView4.text = state?.stepId?.title
            textView6.text = state?.stepId?.value
            Utils.loadImage(imageView3, state?.stepId?.imgUrl)
            textView5.text = state?.body?.title
            textView2.text = state?.faqs?.title
            state?.apply {
                // The checkbox is set only when the consent value is non-null, so a missing value
                // keeps its current checked state.
                this@apply.whatsAppConsent?.value?.let { checkBox.isChecked = it }
                textView8.text = this.whatsAppConsent?.title
                textView7.text = this.whatsAppConsent?.getDescription()
                Utils.loadImage(imageView1, this.whatsAppConsent?.imgUrl)
                textView1.text = this.logoInfo?.title
                Utils.loadImage(imageView2, this.logoInfo?.value)
                // The footer title is parsed as HTML, and LinkMovementMethod makes any links in it
                // tappable.
                textView3.text = Html.fromHtml(this.footer?.title, Html.FROM_HTML_MODE_LEGACY)
                textView3.movementMethod = LinkMovementMethod.getInstance()
                progressButton.text = this.footer?.cta
            }
        }
    }

    fun launchKyc() {
        launchKycActivity()
    }

    override fun openWebUrl(webUrl: String) {
        // The same event tag sent in onCreateView, here sent for each web link opened from the
        // lists.
        EventTagger.tagEvent("pl_reg_T&C_prmsn_grntd", "", "", requireContext(), TAG)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(webUrl))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            ViewIds.backButton -> {
                activity?.finish()
            }

            ViewIds.getStartedButton -> {
                // The consent tag is sent only when the box is checked and the get-started tag
                // always; the journey request's outcome returns through eventFlow as
                // InitiateApiResponse or Failure.
                if (binding?.checkBox?.isChecked == true) {
                    EventTagger.tagEvent("pl_reg_Wapp_permission granted", "", "", requireContext(), TAG)
                }
                EventTagger.tagEvent("pl_reg_get_started_clicked", "", "", requireContext(), TAG)
                getViewModel().fetchUserJourneyId(true, "pitch_page", binding?.checkBox?.isChecked!!)
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PLFragmentBinding.inflate(inflater, container, false)
        // Sent on every view creation, including when the view is recreated.
        EventTagger.tagEvent("pl_reg_T&C_prmsn_grntd", "", "", requireContext(), TAG)
        return binding?.root
    }

    override fun onResume() {
        super.onResume()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews runs first so the layout managers exist before the observers render any data.
        initViews()
        observePitchIntroData()
    }
}
