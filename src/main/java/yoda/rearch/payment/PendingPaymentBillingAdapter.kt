/*
 * Lists pending postpaid billing rows, then a separator, then footer rows with help CTAs, all in
 * one RecyclerView. getItemCount, getItemViewType and toItemIndex share one layout rule: the
 * separator appears only when both lists are non-empty. With 3 items and 2 footers there are 6
 * rows: positions 0 to 2 are items, 3 is the separator, and 4 and 5 are footers. When only one
 * list has data, it fills the rows alone, and two empty lists give no rows. setItems and
 * setFooterItems replace a list and redraw everything.
 */
package yoda.rearch.payment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorvinor.customer.databinding.PendingPaymentFooterBinding
import com.lorvinor.customer.databinding.PostpaidBillingItemBinding
import com.lorvinor.customer.daltetia.databinding.OverlayBinding
import com.lorvinor.customer.payments.models.PendingPaymentFooterInfo
import com.lorvinor.customer.payments.models.PostpaidBillingInfo
import com.lorvinor.customer.ui.utils.OlaWebView

class PendingPaymentBillingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<PostpaidBillingInfo> = emptyList()
    private var footerItems: List<PendingPaymentFooterInfo> = emptyList()

    enum class ViewType {
        TYPE_ITEM, TYPE_SEPARATOR, TYPE_FOOTER
    }

    /**
     * Enum ordinals serve as the integer view types, so onCreateViewHolder and onBindViewHolder
     * must compare against the same ordinals.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items.isNotEmpty() && footerItems.isNotEmpty()) {
            if (position < items.size - 0) {
                // if position of item is less than item's size
                // then we return viewType as TYPE_ITEM
                ViewType.TYPE_ITEM.ordinal
            } else if (position == items.size - 0) {
                ViewType.TYPE_SEPARATOR.ordinal
            } else {
                ViewType.TYPE_FOOTER.ordinal
            }
        } else if (items.isNotEmpty()) {
            ViewType.TYPE_ITEM.ordinal
        } else {
            ViewType.TYPE_FOOTER.ordinal
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == ViewType.TYPE_ITEM.ordinal) {
            val binding = PostpaidBillingItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            viewHolder = ItemViewHolder(binding)
        } else if (viewType == ViewType.TYPE_SEPARATOR.ordinal) {
            val binding = OverlayBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            viewHolder = SeparatorViewHolder(binding)
        } else if (viewType == ViewType.TYPE_FOOTER.ordinal) {
            val binding = PendingPaymentFooterBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            viewHolder = FooterViewHolder(binding)
        } else {
            // Unknown view types fall back to a billing item row, so a holder is always returned.
            val binding = PostpaidBillingItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            viewHolder = ItemViewHolder(binding)
        }
        return viewHolder
    }

    private fun toItemIndex(position: Int): Int {
        // This maps an adapter position to a footer index. In the combined layout it subtracts the
        // items and the separator row, so position 4 with 3 items gives footer 0. Otherwise
        // footers start at position 0 and the position is used unchanged.
        return if (items.isNotEmpty() && footerItems.isNotEmpty()) position - items.size - 1 else position
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == ViewType.TYPE_ITEM.ordinal) {
            val itemHolder = holder as ItemViewHolder
            // Item rows always come first, so the adapter position is also the item index.
            itemHolder.bind(items[position])
        } else if (viewType == ViewType.TYPE_SEPARATOR.ordinal) {
            // The separator holder has no data to bind. Its layout is shown as inflated.
            val separatorViewHolder = holder as SeparatorViewHolder
        } else if (viewType == ViewType.TYPE_FOOTER.ordinal) {
            val footerViewHolder = holder as FooterViewHolder
            footerViewHolder.bind(footerItems[toItemIndex(position)])
        }
    }

    override fun getItemCount(): Int {
        return if (items.isNotEmpty() && footerItems.isNotEmpty()) {
            // one extra row for the separator
            items.size + 1 + footerItems.size
        } else if (items.isNotEmpty()) {
            items.size
        } else {
            footerItems.size
        }
    }

    fun setItems(pendingList: List<PostpaidBillingInfo>) {
        items = pendingList
        notifyDataSetChanged()
    }

    fun setFooterItems(pendingList: List<PendingPaymentFooterInfo>) {
        footerItems = pendingList
        notifyDataSetChanged()
    }

    internal class ItemViewHolder(private val binding: PostpaidBillingItemBinding) : RecyclerView.ViewHolder(binding.getRoot()) {

        fun bind(postpaidBillingInfo: PostpaidBillingInfo) {
            binding.postpaidAmountText.setText(postpaidBillingInfo.text)
            binding.postpaidAmount.setText(postpaidBillingInfo.value)
        }
    }

    internal class SeparatorViewHolder(binding: OverlayBinding) : RecyclerView.ViewHolder(binding.getRoot()) {
        private val binding = binding
    }

    /**
     * The click handler is registered once per holder. Because ctaUrl is reassigned on every bind,
     * a recycled holder opens the URL of the footer it currently shows.
     */
    internal class FooterViewHolder(binding: PendingPaymentFooterBinding) : RecyclerView.ViewHolder(binding.getRoot()), View.OnClickListener {
        private val binding = binding

        private var ctaUrl: String? = null

        init {
            binding.getRoot().setOnClickListener(this)
        }

        fun bind(footerData: PendingPaymentFooterInfo) {
            binding.helpText.setText(footerData.headerText)
            binding.helpButton.setText(footerData.ctaText)
            ctaUrl = footerData.ctaUrl
        }

        override fun onClick(view: View) {
            // Opens the stored CTA URL in the in-app web view and then records the footer CTA
            // click in the payment analytics.
            OlaWebView.openWithHeader(view.context, ctaUrl, null, "");
            PaymentAnalytics.sendFooterCtaClicked()
        }
    }
}
