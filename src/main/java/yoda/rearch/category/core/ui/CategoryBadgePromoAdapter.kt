/*
 * RecyclerView adapter that shows campaigns as badge promo cards. setBadgePromoModels diffs the
 * new list against the current one with DiffUtil, swaps it in and dispatches the updates.
 * onCreateViewHolder builds a BadgePromoCard for each view and stores it in a shared field that
 * the new view holder copies at construction. On bind, the holder maps the rule campaign into a
 * card UI model, taking the CTA text and redirection from the first button.
 */
package yoda.rearch.category.core.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.lorvinor.communicationhub.models.ParsedCampaign
import com.lorvinor.customer.R
import com.lorvinor.customer.model.communication_hub.Campaign

import daltetia.cards.BadgePromoCard

import yoda.rearch.utils.InboxUtils

class CategoryBadgePromoAdapter(
    private val fragmentContext: Fragment,
    private val badgePromoItemClickListener: BadgePromoCard.CtaClickListener
) : RecyclerView.Adapter<CategoryBadgePromoAdapter.BadgePromoViewHolder>() {

    private var badgePromoList: ArrayList<ParsedCampaign<Campaign>> = ArrayList()
    private var badgePromoCard: BadgePromoCard? = null

    private fun calculateDiff(
        oldList: ArrayList<ParsedCampaign<Campaign>>?,
        newList: ArrayList<ParsedCampaign<Campaign>>?
    ): DiffUtil.DiffResult {

        return DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            // itemCount reads badgePromoList, which still holds the old list because
            // setBadgePromoModels diffs before reassigning it.
            override fun getOldListSize() = itemCount
            override fun getNewListSize() = newList?.size ?: 0

            // Items are compared by equality alone, so an item whose content changed is treated as
            // a different item rather than an update.
            override fun areContentsTheSame(oldPos: Int, newPos: Int) =
                areItemsTheSame(oldPos, newPos)

            override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
                val oldItem = getCampaignModel(oldPos, oldList)
                val newItem = getCampaignModel(newPos, newList)
                return oldItem == newItem
            }
        })
    }

    /**
     * Negative or out-of-range positions and a null list give null, so two missing items compare
     * equal.
     */
    private fun getCampaignModel(position: Int, list: ArrayList<ParsedCampaign<Campaign>>?) =
        when {
            position < 0 -> null
            list != null && position < list.size -> list[position]
            else -> null
        }

    override fun getItemCount() = badgePromoList.size

    override fun onBindViewHolder(holder: BadgePromoViewHolder, position: Int) {
        val cardData: ParsedCampaign<Campaign> = badgePromoList[position]
        holder.bindCampaign(cardData)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BadgePromoViewHolder {
        val view =
            LayoutInflater.from(fragmentContext.context).inflate(R.layout.badge_promo_card_template, parent, false)
        // Set just before the holder is constructed, and the holder copies this field, so each
        // holder keeps the card built for its own view.
        badgePromoCard = BadgePromoCard(view)
        return BadgePromoViewHolder(view)
    }

    fun setBadgePromoModels(badgePromoModels: ArrayList<ParsedCampaign<Campaign>>) {
        val diff = calculateDiff(badgePromoList, badgePromoModels)
        badgePromoList = badgePromoModels
        diff?.dispatchUpdatesTo(this)
    }

    inner class BadgePromoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val holderCard: BadgePromoCard? = badgePromoCard

        fun bindCampaign(cardData: ParsedCampaign<Campaign>) {
            val badgePromoUiModel = BadgePromoCard.UiModel()
            val campaign = cardData.ruleCampaign
            // Without a rule campaign the card is still bound, with a default UI model.
            if (campaign != null) {
                with(campaign) {
                    badgePromoUiModel.apply {
                        title = this@with.title
                        imageUrl = this@with.imageUrl
                        logoUrl = this@with.iconUrl
                        ctaText = buttons?.firstOrNull()?.title
                        colorTheme = InboxUtils.toColorThemeModel(campaign.theme)
                        clickListener = badgePromoItemClickListener
                        ctaRedirection = buttons?.firstOrNull()?.ctaRedirection
                    }
                }
            }
            holderCard?.bind(badgePromoUiModel)
        }
    }
}
