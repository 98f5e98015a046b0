package yoda.rearch.inappupdate

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lorvinor.customer.R
import com.lorvinor.customer.payments.utils.PaymentUtils
import com.lorvinor.inappupdate.InAppUpdateAnalytics
import yoda.rearch.core.BookingRepository
import yoda.rearch.models.UpdateData
import yoda.utils.ObjectsUtils
import quanolor.clicklistener.DebounceClickListener

/**
 * Manages the mandatory in-app update dialog, which is shown as a bottom sheet.
 *
 * It inflates the dialog content, fills it from the in-app update configuration,
 * shows and dismisses the dialog and reports its events to analytics.
 */
class InAppUpdateDialog(
    private val context: Context,
    private val listener: UpdateListener,
    /**
     * Priority of the update.
     * This value is sent as part of the analytics event for tracking purposes.
     */
    private val inAppUpdatePriority: Int,
    /**
     * Staleness days of the client version.
     * This value is sent as part of the analytics event to track the age of the current client version.
     */
    private val clientVersionStalenessDays: Int
) {
    private var dialog: BottomSheetDialog? = null
    /**
     * Set by inflateContent, so inflate or inflateContent must run before show, or show fails on
     * the uninitialized content view.
     */
    private lateinit var contentView: View
    private lateinit var titleView: TextView
    private lateinit var subTitleView: TextView
    private lateinit var headerImage: AppCompatImageView
    private lateinit var updateListRv: RecyclerView
    private lateinit var updateCta: TextView
    private var updateConfig : UpdateData? = null
    private var immediateUiWithList = false
    private var updateClicked = false

    interface UpdateListener {
        fun onUpdateRequested()
    }

    private fun getTitleText(): String {
        val text = updateConfig?.text
        // Null or empty configured text falls back to the bundled string.
        return if (ObjectsUtils.isNotEmpty(text))
            text.toString()
        else
            context.getString(R.string.in_app_update_mandatory_text)
    }

    private fun getCtaText(): String {
        val ctaText = updateConfig?.ctaText
        return if (ObjectsUtils.isNotEmpty(ctaText))
            ctaText.toString()
        else
            context.getString(R.string.in_app_update_cta)
    }


    /**
     * Triggered on the update button click. Notifies the listener that an update was requested.
     */
    private fun onCtaClick(view: View?) {
        updateClicked = true
        listener.onUpdateRequested()
    }

    private fun updateViews() {
        titleView.text = getTitleText()
        updateCta.text = getCtaText()
        val subText = updateConfig?.subText
        val latestChanges = updateConfig?.latestChanges

        // The list is used only when the flag is on and there are changes to show; otherwise the
        // subtitle shows if present, and if neither applies both are hidden.
        if (immediateUiWithList && !latestChanges.isNullOrEmpty()) {
            updateListRv.visibility = View.VISIBLE
            subTitleView.visibility = View.GONE
            updateListRv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            val itemDecoration = SpacingItemDecoration(context, R.dimen.dk_margin_20)
            updateListRv.addItemDecoration(itemDecoration)
            updateListRv.adapter = UpdateListAdapter(latestChanges)
        } else if (ObjectsUtils.isNotEmpty(subText)) {
            subTitleView.text = subText
            subTitleView.visibility = View.VISIBLE
            updateListRv.visibility = View.GONE
        } else {
            updateListRv.visibility = View.GONE
            subTitleView.visibility = View.GONE
        }
    }

    /**
     * Triggered when the dialog is dismissed.
     * Tracks whether the dialog was closed after the update was requested or without it.
     */
    private fun onDismissed(di: DialogInterface?) {
        // A dismissal after the update button was tapped counts as a click, not as a plain
        // dismissal.
        if (updateClicked) {
            InAppUpdateAnalytics.trackImmediateUpdateClick()
        } else {
            InAppUpdateAnalytics.trackImmediateUpdateDismiss()
        }
    }

    /**
     * Does nothing if show was never called or the dialog is already hidden.
     */
    fun dismiss() {
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    fun inflate() {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflateContent(inflater)
    }

    /**
     * This method initializes the content view for the update dialog by inflating the layout
     * and filling it from the in-app update configuration.
     *
     * @param inflater The LayoutInflater used to inflate the dialog content.
     */
    fun inflateContent(inflater: LayoutInflater) {
        // Inflated without a parent so the same view can be moved into each new dialog.
        contentView = inflater.inflate(R.layout.layout_immediate_in_app_update, null, false)
        titleView = contentView.findViewById(R.id.headerTextView)
        subTitleView = contentView.findViewById(R.id.subHeaderView)
        headerImage = contentView.findViewById(R.id.headerImageView)
        updateListRv = contentView.findViewById(R.id.update_list_rv)

        updateCta = contentView.findViewById(R.id.update_cta)
        updateCta.setOnClickListener(DebounceClickListener { view -> onCtaClick(view) })
        // When no configuration is available, the previous values stay; on a first inflate that
        // means the default texts with no subtitle or list.
        val configuration = BookingRepository.getInstance().configurationLive.value
        if (configuration != null) {
            immediateUiWithList = configuration.isImmediateUiWithList
            val updateData = configuration.inAppUpdateConfigData
            this.updateConfig = updateData?.mandatoryUpdate
        }
        updateViews()
    }

    /**
     * This method creates and displays the update bottom sheet with the inflated content.
     * It tracks the event of dialog display for analytics and configures user interactions such as cancel and outside touch.
     */
    fun show(isCancelable: Boolean) {
        // Cleared on every show so the dismiss event reports only a click made during this
        // showing.
        updateClicked = false // Reset before showing the dialog

        // A view can have only one parent, and a repeated show reuses the same content view that
        // may still sit in the previous dialog, so it is detached first; otherwise setContentView
        // throws.
        if (contentView.parent != null) {
            (contentView.parent as ViewGroup).removeView(contentView)
        }

        /**
         * Track the shown event in analytics, including metadata
         * like update priority and client version staleness days.
         */
        InAppUpdateAnalytics.trackImmediateDialogShown(inAppUpdatePriority, clientVersionStalenessDays)

        dialog = BottomSheetDialog(context, R.style.bottomSheetDialogStyle).apply {
            setOnDismissListener { onDismissed(it) }
        }
        dialog?.setContentView(contentView)
        dialog?.apply {
            // The one flag controls both the back button and touches outside the sheet.
            setCancelable(isCancelable)
            setCanceledOnTouchOutside(isCancelable)
            if (ObjectsUtils.isNonNull(window)) {
                window?.attributes?.windowAnimations = R.style.DialogEntryExitAnimation
            }
            show()
        }

        // Runs after show, once the content view is attached to the sheet.
        PaymentUtils.expandBottomSheet(contentView)
    }

    /**
     * Handles spacing between items in the update list.
     */
    class SpacingItemDecoration(
        private val itemOffset: Int
    ) : RecyclerView.ItemDecoration() {

        /**
         * Turns the dimension resource into pixels once, at construction.
         */
        constructor(context: Context, @DimenRes itemOffsetId: Int) : this(
            context.resources.getDimensionPixelSize(itemOffsetId)
        )

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // No spacing below the last item
            if (parent.getChildAdapterPosition(view) != parent.adapter!!.itemCount - 1) {
                // With three items, positions 0 and 1 get this gap below them and position 2 gets
                // none.
                outRect.bottom = itemOffset
            }
        }
    }
}
