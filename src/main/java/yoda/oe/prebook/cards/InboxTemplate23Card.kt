/*
 * Epoxy model for a titled horizontal carousel of image cards. bind hands the model to
 * CardsHolder, which clears the container and inflates one IconContainerBinding per CardsItem.
 * Each card gets its size, end padding, Glide-loaded image and click handler, and the holder also
 * attaches a scroll listener. Analytics go through DiscoveryAnalytics: a feed-shown event once per
 * holder, and a scroll event the first time each card index becomes fully visible.
 */
package yoda.oe.prebook.cards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.children
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.communicationhub.models.ParsedCampaign
import com.lorvinor.customer.R
import com.lorvinor.customer.daltetia.databinding.IconContainerBinding
import com.lorvinor.customer.daltetia.databinding.TitleScrollBinding
import com.lorvinor.customer.model.DeviceInfo
import com.lorvinor.customer.model.communication_hub.Campaign
import com.lorvinor.customer.model.communication_hub.PostCallParams
import com.lorvinor.customer.utils.StringUtils
import daltetia.cards.ObservableHorizontalScrollView
import yoda.rearch.core.rideservice.discovery.analytics.DiscoveryAnalytics

@EpoxyModelClass
abstract class InboxTemplate23Card : EpoxyModelWithHolder<InboxTemplate23Card.CardsHolder>() {
    @EpoxyAttribute
    var uiModel: UiModelData? = null

    override fun bind(holder: CardsHolder) {
        super.bind(holder)
        // A null uiModel leaves the previous carousel in place.
        uiModel?.let { holder.bind(it) }
    }

    inner class CardsHolder : EpoxyHolder() {

        lateinit var binding: TitleScrollBinding
        /**
         * Kept per holder, not per model: once it is set, a recycled holder bound to a different
         * model sends no further feed-shown event.
         */
        private var analyticsSent = false
        /**
         * Indices of cards already reported as fully visible. Nothing in this class clears it, so
         * each index is reported at most once per holder, even across rebinds.
         */
        val visibleCardIndices = mutableSetOf<Int>()

        /**
         * Finds the clicked card's position with indexOf. CardsItem does not override equals, so
         * the match is by identity and returns the first occurrence. Nothing happens when
         * clickHandler is null.
         */
        private fun onCardClicked(uiModel: UiModelData, cardsItem: CardsItem, cardsItemBinding: IconContainerBinding, view: View?){
            uiModel.clickHandler?.let {
                val position = uiModel.cards!!.indexOf(cardsItem)
                it.onItemClicked(position, cardsItemBinding.root.context)
            }
        }

        private fun loadBackground(view: AppCompatImageView, urlString: String) {
            // The same drawable is shown as the placeholder while loading and as the error image
            // if the load fails.
            val requestOptions: RequestOptions = RequestOptions().placeholder(R.drawable.background_fill_stroke).error(R.drawable.background_fill_stroke)
            Glide.with(view.context)
                .load(urlString)
                .apply(requestOptions)
                .into(view)
        }

        override fun bindView(view: View) {
            binding = TitleScrollBinding.bind(view)
        }

        fun bind(uiModel: UiModelData) {
            binding.titleText.text = uiModel.title
            // Removing the old children first keeps a rebind from appending a second set of cards.
            binding.detailsLayout.removeAllViews()

            uiModel.cards?.let { cards ->
                cards.forEachIndexed { index, cardItem ->
                    val cardsItemBinding: IconContainerBinding = IconContainerBinding.inflate(LayoutInflater.from(binding.detailsLayout.context))
                    val imageLayoutParam = cardsItemBinding.containerIcon.layoutParams
                    // A custom size applies only when both dimensions are positive. For example,
                    // cardHeight 200 with cardWidth 0 falls back to the default of 366 dp high by
                    // 216 dp wide.
                    if(uiModel.cardHeight > 0 && uiModel.cardWidth > 0) {
                        imageLayoutParam.height = StringUtils.dpToPx(uiModel.cardHeight.toFloat()).toInt()
                        imageLayoutParam.width = StringUtils.dpToPx(uiModel.cardWidth.toFloat()).toInt()
                    }else{
                        imageLayoutParam.height = StringUtils.dpToPx(366f).toInt()
                        imageLayoutParam.width = StringUtils.dpToPx(216f).toInt()
                    }
                    // The last card gets the wider end padding. With three cards, indices 0 and 1
                    // get dk_margin_12 and index 2 gets dk_margin_16.
                    val paddingRes = if(index == uiModel.cards!!.size - 1) R.dimen.dk_margin_16 else R.dimen.dk_margin_12
                    cardsItemBinding.root.setPadding(0, 0, cardsItemBinding.root.context.resources.getDimensionPixelSize(paddingRes), 0)
                    cardsItemBinding.containerIcon.layoutParams = imageLayoutParam
                    loadBackground(cardsItemBinding.containerIcon, cardItem.imageUrl ?: "")
                    cardsItemBinding.root.setOnClickListener {
                        onCardClicked(uiModel, cardItem,cardsItemBinding, it)
                    }
                    binding.scrollView.setScrollViewListener(object : ObservableHorizontalScrollView.ScrollViewListener {
                        override fun onScrollStarted() {
                            // Optional: can be used if needed
                        }
                        override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                            // Reads the container's children at scroll time, so it checks every
                            // card added in this bind.
                            if (binding.detailsLayout.childCount > 0) {
                                binding.detailsLayout.children.forEachIndexed { index, view ->
                                    // Check if the child view is completely visible
                                    val location = IntArray(2)
                                    view.getLocationInWindow(location)
                                    // A card counts as fully visible when its left edge is past x
                                    // 0 and its right edge is within the screen width. On a 1080
                                    // px screen, a card at x 900 with width 200 ends at 1100 and
                                    // is not counted. A card starting exactly at 0 is not counted
                                    // either.
                                    val isVisible = (location.getOrNull(0) ?: 0) > 0 &&
                                            (location.getOrNull(0) ?: 0) + view.width <= DeviceInfo.getScreenWidth()
                                    if (isVisible && !visibleCardIndices.contains(index)) {
                                        visibleCardIndices.add(index)
                                        // Reports a 1-based position and the total number of
                                        // cards.
                                        DiscoveryAnalytics.trackCarouselScroll(
                                            index + 1,
                                            binding.detailsLayout.childCount
                                        )
                                    }
                                }
                            }
                        }

                        override fun onScrollRightChanged(isScrollingRight: Boolean) {
                            // Optional: can be used if needed
                        }
                    })
                    binding.detailsLayout.addView(cardsItemBinding.root)
                }
            }
            // Fires only on the first bind of this holder, and passes a card count of 0 when cards
            // is null.
            if (!analyticsSent) {
                DiscoveryAnalytics.trackCarouselFeedShown(
                    uiModel.analyticsPosition,
                    uiModel.campaign?.ruleCampaign,
                    uiModel.cards?.size ?: 0
                )
                analyticsSent = true
            }
        }
    }

    class UiModelData {
        var title: String? = null
        var campaign: ParsedCampaign<Campaign>? = null
        var cards: List<CardsItem>? = null
        var clickHandler: CardClickListener? = null
        /**
         * Passed unchanged to the feed-shown event.
         */
        var analyticsPosition = 0
        /**
         * Card height in dp, used together with cardWidth. A value of 0 (the default) or less in
         * either field selects the 366 by 216 dp default size.
         */
        var cardHeight : Long = 0
        var cardWidth : Long = 0
    }

    interface CardClickListener{
        /**
         * pos is the card's index in cards, and context is the clicked card view's context.
         */
        fun onItemClicked(pos: Int, context: Context)
    }

    class CardsItem {
        var title: String? = null
        var subtitle: String? = null
        var imageUrl: String? = null
        var deepLink: String? = null
        var campaignMeta: PostCallParams? = null
    }
}
