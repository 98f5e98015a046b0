/*
 * Renders a tray of food items as an Epoxy model. bind passes the current UiModel to the holder.
 * The holder's bindView reads the header and icon from the configuration held by
 * BookingRepository, and its populateItems inflates one row per FoodTrayItem into listContent.
 * Each row builds a title, a cuisine and price summary, a rating and distance line, and an offer
 * or delivery footer, and hides any of these whose text ends up blank. Taps go back through
 * FoodCallback: a tap on the container requests the full list, and a tap on a row reports that
 * item's index. populateItems relies on the binding set by bindView, so bindView must run first.
 */
package yoda.rearch.core.discoverycards

import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.lorvinor.customer.R
import com.lorvinor.customer.daltetia.databinding.ListRowBinding
import com.lorvinor.customer.daltetia.databinding.RideSummaryBinding
import com.lorvinor.customer.model.ConfigurationResponse
import daltetia.utils.Utils
import yoda.rearch.core.BookingRepository
import yoda.utils.ObjectsUtils

abstract class FoodWidgetTemplate : EpoxyModelWithHolder<FoodWidgetTemplate.FoodWidgetHolder>() {

    var uiModel: UiModel? = null

    override fun bind(holder: FoodWidgetHolder) {
        super.bind(holder)
        // When uiModel is null, populateItems is skipped, so rows added by an earlier bind stay in
        // listContent.
        uiModel?.let {
            holder.populateItems(it)
        }
    }

    inner class FoodWidgetHolder : EpoxyHolder() {

        /**
         * Set in bindView and read by populateItems; reading it before bindView has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var binding: ListRowBinding


        private fun onViewAllClick(uiModel: UiModel, viewAllV: View) {
            uiModel.foodCallback.onViewAllRequested()
        }

        /**
         * Joins parts with a bullet separator, adding the bullet only when the builder already has
         * text: info "4.2 (100+)" plus distance "2 km" becomes "4.2 (100+) • 2 km". A value
         * rejected by Utils.isValidString leaves the builder unchanged.
         */
        private fun appendPart(
            builder: StringBuilder,
            value: String?
        ) {
            if (Utils.isValidString(value)) {
                if (builder.isNotEmpty()) {
                    builder.append(" • ")
                }
                builder.append(value)
            }
        }

        /**
         * Shows cuisines plus price only when the combined string fits the summary view's width;
         * otherwise the price is dropped. For example, "Pizza, Pasta • 300" falls back to "Pizza,
         * Pasta" when it is too wide. The view is hidden when the chosen text is blank.
         */
        private fun updateCuisineText(
            cuisineText: StringBuilder,
            onlyPriceText: java.lang.StringBuilder,
            foodWidgetHolder: FoodWidgetHolder,
            binding: RideSummaryBinding
        ) {
            val fullText = cuisineText.toString() + onlyPriceText
            if (foodWidgetHolder.fitsWidth(
                    textView = binding.summaryText,
                    text = fullText
                )
            ) {
                binding.summaryText.text = fullText
            } else {
                binding.summaryText.text = cuisineText.toString()
            }
            if (binding.summaryText.text.isNullOrBlank()) {
                binding.summaryText.visibility = View.GONE
            } else {
                binding.summaryText.visibility = View.VISIBLE
            }
        }

        private fun onItemClick(uiModel: UiModel, foodTrayItem: UiModel.FoodTrayItem, view: View) {
            // indexOf matches by data-class equality, so two equal items both report the position
            // of the first one.
            uiModel.foodCallback.onItemSelected(uiModel.foodTrayList.indexOf(foodTrayItem))
        }

        /**
         * The fallback drawable serves both as the placeholder and as the error image; when
         * imageUrl is null, no request starts and the view keeps its previous image.
         */
        private fun loadImage(view: AppCompatImageView, imageUrl: String?, fallBack: Int) {
            val requestOptions = RequestOptions()
                .placeholder(fallBack)
                .error(fallBack)

            imageUrl?.let {
                Glide.with(view.context)
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(view)

            }
        }

        /**
         * Unlike loadImage, always issues a request, showing a mock image while loading and a
         * separate fallback drawable on error.
         */
        private fun loadDishImage(
            view: AppCompatImageView,
            dishOrResImageUrl: String?
        ) {
            val requestOptions = RequestOptions()
                .placeholder(R.drawable.drawable_mock_image)
                .error(R.drawable.ondc_fall_back)

            Glide.with(view.context)
                .load(dishOrResImageUrl)
                .apply(requestOptions)
                .listener(object : RequestListener<Drawable> {
                    // On failure the view switches to FIT_XY, so the error drawable is stretched
                    // to fill the image bounds.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Called when the image fails to load
                        view.scaleType = ImageView.ScaleType.FIT_XY // Apply scale type on failure
                        return false // Allow Glide to show error placeholder if needed
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Called when the resource is loaded successfully
                        return false
                    }
                })
                .into(view)

        }

        override fun bindView(view: View) {
            binding = ListRowBinding.bind(view)
            // The configuration is read once, when the view is bound, so the header and icon
            // reflect the value current at that moment.
            val response: ConfigurationResponse? =  BookingRepository.getInstance().configurationLive.value
            val foodTrayWidgetConfig = response?.foodTrayWidgetConfigs
            binding.itemLabel.text = foodTrayWidgetConfig?.header
            val headerIcon = foodTrayWidgetConfig?.headerIcon
            val buttonUrl = foodTrayWidgetConfig?.ctaConfig?.redirectionUrl
            // The header icon appears only when both a redirection URL and an icon URL are
            // present; if either is missing, the icon is hidden.
            if (ObjectsUtils.isNotEmpty(buttonUrl) && ObjectsUtils.isNotEmpty(headerIcon)) {
                loadImage(binding.listIcon, headerIcon, R.drawable.ic_chevron_dark)
                binding.listIcon.visibility = View.VISIBLE
            } else {
                binding.listIcon.visibility = View.GONE
            }
        }

        fun populateItems(uiModel: UiModel) {
            // Rows from a previous bind are removed first; without this, rebinding the same holder
            // would stack a second set of rows.
            binding.listContent.removeAllViews()

            binding.listItemContainer.setOnClickListener { view -> onViewAllClick(uiModel, view) }

            uiModel.foodTrayList.forEach { foodTrayItem ->
                val itemBinding = RideSummaryBinding.inflate(
                    LayoutInflater.from(binding.listContent.context)
                )
                if (Utils.isValidString(foodTrayItem.titleText)) {
                    itemBinding.topText.visibility = View.VISIBLE
                    itemBinding.topText.text = foodTrayItem.titleText
                } else {
                    itemBinding.topText.visibility = View.GONE
                }

                val cuisineText = StringBuilder()
                foodTrayItem.cuisineList?.let { list ->
                    val limit = minOf(list.size, 2)
                    for (i in 0 until limit) {
                        cuisineText.append(list[i])
                        if (i < limit - 1) cuisineText.append(", ")
                    }
                }
                val onlyPriceText = StringBuilder()
                if (Utils.isValidString(foodTrayItem.price) && !foodTrayItem.price?.isBlank()!!
                ) {
                    // The price carries its own leading bullet, so appending it to the cuisines
                    // reads "Pizza, Pasta • 300".
                    onlyPriceText.append(" • ").append(foodTrayItem.price)
                }

                // The width check is posted so that it runs after this bind pass, once the row has
                // been added to listContent; fitsWidth compares against textView.width, which is
                // zero until the view is laid out.
                itemBinding.summaryText.post {
                    updateCuisineText(
                        cuisineText,
                        onlyPriceText,
                        this,
                        itemBinding
                    )
                }
                val info = StringBuilder()
                // The rating comes first and the count follows in parentheses, then distance and
                // eta are added with bullets: rating 4.2, count 100, "2 km" and "25 mins" give
                // "4.2 (100+) • 2 km • 25 mins".
                if (Utils.isValidDouble(foodTrayItem.ratingText?.toString())) {
                    info.append(foodTrayItem.ratingText)
                }
                if (Utils.isValidInteger(foodTrayItem.ratingCount?.toString())) {
                    info.append(" (" + foodTrayItem.ratingCount + "+)")
                }
                if (Utils.isValidString(foodTrayItem.distance)) {
                    appendPart(info, foodTrayItem.distance.toString())
                }
                if (Utils.isValidString(foodTrayItem.eta)) {
                    appendPart(info, foodTrayItem.eta)
                }
                itemBinding.itemLabel.text = info.toString()

                // A blank info line hides both the label and the rating icon beside it.
                if (itemBinding.itemLabel.text.isNullOrBlank()) {
                    itemBinding.itemLabel.visibility = View.GONE
                    itemBinding.summaryIcon.visibility = View.GONE
                }

                // The rating icon needs a rating URL, a valid rating and non-blank info text;
                // every other combination hides it.
                if (Utils.isValidString(foodTrayItem.ratingUrl) && Utils.isValidDouble(foodTrayItem.ratingText?.toString())) {
                    if (!itemBinding.itemLabel.text.isNullOrBlank()) {
                        itemBinding.summaryIcon.visibility = View.VISIBLE
                        loadImage(
                            itemBinding.summaryIcon,
                            foodTrayItem.ratingUrl ?: "",
                            R.drawable.background_fill_new
                        )
                    } else {
                        itemBinding.summaryIcon.visibility = View.GONE
                    }
                } else {
                    itemBinding.summaryIcon.visibility = View.GONE
                }


                // The footer takes one of three forms. Offer and delivery together use the large
                // background and read "offer + delivery ". Offer alone or delivery alone use the
                // small background. The icon comes from offerUrl when an offer is present and from
                // deliveryUrl otherwise. With neither, the footer stays empty and the row is
                // hidden below.
                val footer = StringBuilder()
                if (Utils.isValidString(foodTrayItem.offerText) && !foodTrayItem.offerText?.isBlank()!! && Utils.isValidString(foodTrayItem.deliveryText)) {
                    itemBinding.detailsRow.setBackgroundResource(R.drawable.ondc_offer_bg_big)
                    footer.append(foodTrayItem.offerText).append(" + ")
                        .append(foodTrayItem.deliveryText).append(" ")
                    loadImage(
                        itemBinding.endIcon,
                        foodTrayItem.offerUrl ?: "",
                        R.drawable.ondc_offer
                    )
                } else if (Utils.isValidString(foodTrayItem.offerText) && !foodTrayItem.offerText?.isBlank()!!) {
                    itemBinding.detailsRow.setBackgroundResource(R.drawable.ondc_offer_bg_small)
                    footer.append(foodTrayItem.offerText).append(" ")
                    loadImage(
                        itemBinding.endIcon,
                        foodTrayItem.offerUrl ?: "",
                        R.drawable.ondc_offer
                    )
                } else if (Utils.isValidString(foodTrayItem.deliveryText)) {
                    itemBinding.detailsRow.setBackgroundResource(R.drawable.ondc_offer_bg_small)
                    footer.append(foodTrayItem.deliveryText).append(" ")
                    loadImage(
                        itemBinding.endIcon,
                        foodTrayItem.deliveryUrl ?: "",
                        R.drawable.ondc_offer
                    )
                }

                if (footer.isNotBlank() && footer.isNotEmpty()) {
                    itemBinding.detailsRow.visibility = View.VISIBLE
                    itemBinding.detailsText.text = footer.toString()
                } else {
                    itemBinding.detailsRow.visibility = View.GONE
                }

                // Any non-null brandScaleType sets the avatar to CENTER; the string's content is
                // not read.
                foodTrayItem.brandScaleType?.let {
                    try {
                        itemBinding.avatarImage.scaleType = ImageView.ScaleType.CENTER
                    } catch (e: Exception) {
                        Log.e("scale_type", "$e")
                    }
                }

                // A null URL is passed on as an empty string, so a Glide request is still made for
                // every row.
                loadDishImage(
                    itemBinding.avatarImage,
                    foodTrayItem.dishorRestUrl ?: ""
                )

                itemBinding.root.setOnClickListener {
                    onItemClick(uiModel, foodTrayItem, it)
                }

                // Rows are appended in list order, so each row's position in listContent matches
                // its item's index in foodTrayList.
                binding.listContent.addView(itemBinding.root)

            }
        }

        // Checks whether the text fits in the text view's width without padding
        fun fitsWidth(
            textView: AppCompatTextView,
            text: String
        ): Boolean {
            // Text is measured on one line: a 300-pixel view with 16 pixels of padding on each
            // side accepts text up to 268 pixels wide.
            val availableWidth =
                textView.width - textView.paddingLeft - textView.paddingRight
            val paint: TextPaint = textView.paint
            val textWidth = paint.measureText(text)
            return textWidth <= availableWidth
        }
    }

    /**
     * The order of foodTrayList sets both the order of the rows and the index passed to
     * onItemSelected.
     */
    data class UiModel(
        val foodTrayList: List<FoodTrayItem>,
        val foodCallback: FoodCallback
    ) {
        data class FoodTrayItem(
            val dishorRestUrl: String? = null,
            val offerUrl: String? = null,
            val offerText: String? = null,
            val titleText: String? = null,
            val cuisineList: ArrayList<String>? = null,
            val price: String? = null,
            val ratingUrl: String? = null,
            val ratingText: Double? = null,
            val ratingCount: Int? = null,
            val distance: String? = null,
            val eta: String? = null,
            val deliveryUrl: String? = null,
            val deliveryText: String? = null,
            val brandScaleType: String? = null,
            val restrantId: String? = null
        )
    }

    /**
     * onItemSelected receives the item's position from foodTrayList.indexOf; onViewAllRequested
     * fires on taps on listItemContainer.
     */
    interface FoodCallback {
        fun onItemSelected(pos: Int)
        fun onViewAllRequested()
    }
}
