/*
 * Builds a bottom sheet from UpsellBlockerSheetData that offers optional tip amounts before a
 * trip, and reports the user's choice to a PretripTipListener along with analytics events. The
 * constructor inflates the view, fills the image, title and subtitle, and wires the tip list and
 * buttons. showSheet must run before dismissSheet, because the BottomSheetDialog is only created
 * there. Tapping a tip records its position and rewrites the CTA text, and tapping the same amount
 * again clears the selection. The CTA then either sends the chosen tip and turns into a loader, or
 * dismisses the sheet and continues without a tip.
 */
package yoda.rearch.tip

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.customer.R
import daltetia.buttons.LoaderButton
import yoda.extensions.StringUtils
import yoda.rearch.core.rideservice.feedback.TippingAdapter
import yoda.rearch.models.tip.UpsellBlockerSheetData
import yoda.utils.ObjectsUtils
import quanolor.clicklistener.DebounceClickListener

class PretripTipDialog(private val context: Context, private val upsellBlockerSheetData: UpsellBlockerSheetData, private val clickListener: PretripTipListener?, private val source: String) {

    private lateinit var contentView: View

    private lateinit var tipRecyclerView: RecyclerView
    private lateinit var ctaButton: LoaderButton
    private lateinit var backButton: AppCompatImageButton
    private lateinit var bottomSheetDialog: BottomSheetDialog
    /**
     * The amount of the current selection, or 0.0 when none is selected, compared with each tapped
     * amount to detect a repeat tap.
     */
    private var selectedTipAmount = 0.0
    private lateinit var imageView: AppCompatImageView
    private lateinit var titleView: AppCompatTextView
    private lateinit var subtitleView: AppCompatTextView
    private var itemDecoration: TipSpacingDecoration? = null
    /**
     * Decides which branch the CTA takes, while selectedPosition holds the index into tips and is
     * -1 until a tip is first picked.
     */
    private var tipSelected = false
    private var selectedPosition = -1
    /**
     * Set to false once the user continues with a tip, after which further tip taps are ignored.
     */
    private var tippingEnabled = true

    interface PretripTipListener {
        fun onContinueWithTip(selectedPackageId: String?, selectedPackageType: String?, tipAmount: Double?)
        fun onContinueWithoutTip()
        fun onBackPressed()
    }

    init {
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent so it can be attached to the fresh dialog that each showSheet
        // call builds.
        contentView = inflater.inflate(R.layout.pretrip_tip_dialog, null)
        titleView = contentView.findViewById(R.id.dialog_title)
        subtitleView = contentView.findViewById(R.id.dialog_sub_title)
        imageView = contentView.findViewById(R.id.dialog_image)
        backButton = contentView.findViewById(R.id.backArrow)
        tipRecyclerView = contentView.findViewById(R.id.rv_tipping)
        ctaButton = contentView.findViewById(R.id.positive_cta)

        // The image is shown only when a URL is present, and collapses otherwise, as the title and
        // subtitle do below.
        if (StringUtils.isNonEmpty(upsellBlockerSheetData.imageUrl)) {
            imageView.visibility = View.VISIBLE
            Glide.with(context)
                    .load(upsellBlockerSheetData.imageUrl)
                    .into(imageView)
        } else {
            imageView.visibility = View.GONE
        }

        if (!upsellBlockerSheetData.title.isNullOrEmpty()) {
            titleView.text = upsellBlockerSheetData.title
            titleView.visibility = View.VISIBLE
        } else {
            titleView.visibility = View.GONE
        }

        if (!upsellBlockerSheetData.description.isNullOrEmpty()) {
            subtitleView.text = upsellBlockerSheetData.description
            subtitleView.visibility = View.VISIBLE
        } else {
            subtitleView.visibility = View.GONE
        }
        setupTippingAdapter()
        // The CTA starts with the no-tip label because nothing is selected yet.
        ctaButton.setButtonText(upsellBlockerSheetData.actionButtonSection?.negativeButton)
        ctaButton.isEnabled = true
        // Debounced so that rapid taps do not trigger the continue logic twice.
        ctaButton.setOnClickListener(object : DebounceClickListener {
            override fun deBounceOnClick(v: View) {
                onCtaClicked(v)
            }
        })

        backButton.setOnClickListener(View.OnClickListener { view ->
            onBackClicked(
                    view
            )
        })
    }

    private fun onCtaClicked(view: View) {
        // With a tip chosen, the button is disabled and shows a loader and tip taps are blocked,
        // but the sheet is not dismissed here.
        if (tipSelected) {
            ctaButton.isEnabled = false
            tippingEnabled = false
            ctaButton.setLoading(true)
            ctaButton.setLoaderColor(context.resources.getColor(R.color.dk_white))
            val pkgId = upsellBlockerSheetData.recommendedPackageId
            // Reads the amount from tips by the stored selectedPosition rather than from
            // selectedTipAmount.
            val tipAmount = upsellBlockerSheetData.tips?.get(selectedPosition)?.amount
            TipAnalytics.trackContinueWithTipAmount(source, pkgId, tipAmount.toString())
            clickListener?.onContinueWithTip(upsellBlockerSheetData.recommendedPackageId, upsellBlockerSheetData.upsellAddOnType, upsellBlockerSheetData.tips?.get(selectedPosition)?.amount)
        } else {
            // Without a tip, the sheet is dismissed first, then the event is tracked and the
            // listener is told.
            dismissSheet()
            TipAnalytics.trackContinueWithoutTipAmount(source, upsellBlockerSheetData.recommendedPackageId)
            clickListener?.onContinueWithoutTip()
        }

    }

    /**
     * Closing by the back arrow always dismisses and notifies, whatever the tip state.
     */
    private fun onBackClicked(view: View) {
        dismissSheet()
        TipAnalytics.trackPreTipScreenDismissed(source, upsellBlockerSheetData.recommendedPackageId)
        clickListener?.onBackPressed()
    }

    private fun setupTippingAdapter() {
        // Number of tips used to split the row width, 0 when tips is null.
        val tempTipCount = upsellBlockerSheetData.tips?.size ?: 0

        tipRecyclerView.setLayoutManager(object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            // Sets each item's width whenever its layout params are checked, so the tips fill the
            // row exactly, and returning true accepts the changed params.
            override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
                lp.width = calculateItemWidth()
                return true
            }

            private fun calculateItemWidth(): Int {
                val recyclerViewWidth = width
                val spacing = context.resources.getDimensionPixelSize(R.dimen.dk_margin_8) // Convert dp to pixels

                // Calculate the item width based on the available width, spacing, and number of tips
                return (recyclerViewWidth - ((tempTipCount - 1) * spacing)) / tempTipCount
            }
        })
        val onTipSelectedListener = object : TippingAdapter.OnTipSelectedListener {
            override fun onTipSelected(amount: Double, position: Int) {
                // Taps are ignored after a tip was committed or when the position is negative.
                if (tippingEnabled && position >= 0) {
                    // Selection is keyed by amount, so tapping the current amount again toggles it
                    // off and tapping a different amount replaces it.
                    if (selectedTipAmount != amount) {
                        val ctaText = upsellBlockerSheetData.actionButtonSection?.positiveButton!!
                        val tipText = upsellBlockerSheetData.tips?.get(position)?.amountText!!
                        // For example, a positiveButton of "Add {{tip_amount}}" with amountText
                        // "20" becomes "Add 20", while a missing placeholder or empty amount text
                        // keeps ctaText unchanged.
                        val finalCta = if (ctaText.contains("{{tip_amount}}") && tipText.isNotEmpty()) {
                            ctaText.replace("{{tip_amount}}", tipText, false)
                        } else {
                            ctaText
                        }
                        ctaButton.setButtonText(finalCta)
                        selectedTipAmount = amount
                        selectedPosition = position
                        tipSelected = true
                    } else {
                        // Deselecting leaves selectedPosition as it was, since only tipSelected
                        // decides the CTA branch.
                        tipSelected = false
                        selectedTipAmount = 0.0
                        ctaButton.setButtonText(upsellBlockerSheetData.actionButtonSection?.negativeButton)
                    }
                }
            }
        }
        // Setup runs from init, so the adapter receives -1 here.
        val adapter = TippingAdapter(selectedPosition, onTipSelectedListener)
        // Removing any earlier decoration before adding a new one stops the spacing from stacking
        // if setup runs again.
        if (itemDecoration != null) {
            tipRecyclerView.removeItemDecoration(itemDecoration!!)
        }

        itemDecoration = TipSpacingDecoration(
                context,
                R.dimen.dk_margin_8
        )

        tipRecyclerView.addItemDecoration(itemDecoration!!)

        // Tips are handed to the adapter only when the list is non-empty.
        if (ObjectsUtils.isNotEmptyList(upsellBlockerSheetData.tips)) {
            adapter.setTips(upsellBlockerSheetData.tips!!)
        }

        tipRecyclerView.adapter = adapter
    }

    fun dismissSheet() {
        // Re-enables the CTA so the sheet is usable if shown again, but does nothing when the
        // sheet is not showing.
        if (bottomSheetDialog.isShowing) {
            ctaButton.isEnabled = true
            bottomSheetDialog.dismiss()
        }
    }

    fun showSheet() {
        TipAnalytics.trackPreTipScreenShown(source, upsellBlockerSheetData.recommendedPackageId!!)
        // Builds a new dialog on every call, and dismissSheet acts on the latest one.
        bottomSheetDialog = BottomSheetDialog(context, R.style.bottomSheetDialogStyle)
        bottomSheetDialog.setOnDismissListener(null)
        (contentView.parent as? ViewGroup)?.removeView(contentView)
        bottomSheetDialog.setContentView(contentView)
        // Together with setCancelable(false), this lets the sheet close only through the CTA or
        // back arrow, not by an outside touch or the system back key.
        bottomSheetDialog.setCanceledOnTouchOutside(false)
        bottomSheetDialog.setCancelable(false)
        bottomSheetDialog.show()
    }

    /**
     * Adds offset pixels of right spacing after every item except the last, so 4 items get gaps
     * after positions 0, 1 and 2.
     */
    class TipSpacingDecoration : RecyclerView.ItemDecoration {

        private var offset = 0

        constructor(space: Int) {
            offset = space
        }

        /**
         * Resolves the dimension resource to pixels.
         */
        constructor(context: Context, itemOffsetId: Int) : this(context.resources.getDimensionPixelSize(itemOffsetId))


        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val pos = parent.getChildAdapterPosition(view)
            // Holds the last adapter position rather than the count, so the last item gets no
            // right gap.
            val itemCount = parent.adapter!!.itemCount - 1
            if (pos != itemCount) {
                outRect.right = offset
            }
        }
    }
}
