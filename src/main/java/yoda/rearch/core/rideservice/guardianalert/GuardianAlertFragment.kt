/*
 * Shows the guardian alert sheet taken from the cached configuration: a header text and image,
 * then a spaced list of items. onCreate reads the sheet from CustomerSession, onCreateView
 * inflates the binding, and onViewCreated fills the header and list and wires the close button.
 * The back key and the close button share handleBack, which either returns the activity's intent
 * extras as a RESULT_OK result or pops the back stack.
 */
package yoda.rearch.core.rideservice.guardianalert

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.GuardianAlertBinding
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.CustomerSession
import com.lorvinor.customer.model.GuardianSheet
import com.lorvinor.customer.ui.BackPressListener
import yoda.rearch.core.base.BaseFragment

class GuardianAlertFragment: BaseFragment(), BackPressListener {

    /**
     * Holds a value only between onCreateView and onDestroyView, which is why every access uses a
     * safe call.
     */
    private var binding: GuardianAlertBinding? = null
    private var guardianSheet: GuardianSheet? = null
    private var configurationResponse: ConfigurationResponse? = null
    private var intentExtras: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val session = CustomerSession.getInstance(context)
        configurationResponse = session.configurationResponse
        // If the configuration or its guardian sheet is missing, the header stays empty and the
        // list gets no adapter.
        guardianSheet = configurationResponse?.guardianSheet
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = GuardianAlertBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The extras are kept so handleBack can pass them back unchanged as the result data.
        intentExtras = requireActivity().intent.extras

        bindHeader()
        setupRecyclerView()

        binding?.closeButton?.setOnClickListener { onBackClick() }

    }

    private fun setupRecyclerView() {
        binding?.alertList?.layoutManager = LinearLayoutManager(requireContext())
        val decoration = GuardianSpacingDecoration(requireContext(), R.dimen.dk_margin_24)
        binding?.alertList?.addItemDecoration(decoration)
        // With no items, the adapter is null and the RecyclerView shows nothing.
        val adapter = guardianSheet?.items?.let { GuardianAlertAdapter(it) }
        binding?.alertList?.adapter = adapter
    }

    private fun bindHeader() {
        binding?.headerText?.text = guardianSheet?.headerText
        val options = RequestOptions()
            .placeholder(R.drawable.background_fill_new)
            .error(R.drawable.background_fill_new)

        binding?.headerImage?.let {
            Glide.with(it)
                .load(guardianSheet?.headerImage)
                .apply(options)
                .into(it)
        }
    }

    /**
     * When a request code exists, a RESULT_OK result is sent and the fragment is closed. Otherwise
     * the back stack is popped. It returns false only when there is no FragmentManager, which
     * leaves the back press to the caller.
     */
    private fun handleBack(): Boolean {
        if (hasRequestCode()) {
            completeTransactionWithData(Activity.RESULT_OK, intentExtras)
            navigator.close(this)
            return true
        }
        fragmentManager?.let {
            it.popBackStack()
            return true
        }
        return false
    }

    private fun  onBackClick() {
        handleBack()
    }

    override fun onBackPressed(): Boolean {
        return handleBack()
    }

    /**
     * Adds a fixed bottom gap under every row except the last, so the list does not end with
     * trailing space.
     */
    class GuardianSpacingDecoration(private val offset: Int) : RecyclerView.ItemDecoration() {

        /**
         * Converts the dimension resource to whole pixels with getDimensionPixelSize.
         */
        constructor(context: Context, @DimenRes itemOffsetId: Int) : this(
            context.resources.getDimensionPixelSize(itemOffsetId)
        )

        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // With 3 items, itemCount - 1 is 2, so rows 0 and 1 get the offset and row 2 does not.
            // With no adapter the left side is null, so the comparison is false and every view
            // gets the offset.
            val isLastItem =
                parent.adapter?.itemCount?.minus(1) == parent.getChildAdapterPosition(view)

            if (!isLastItem) {
                outRect.bottom = offset
            }
        }
    }
}
