/*
 * Epoxy model that writes the text fields of a UiModel into the address card's views. The holder
 * binds the layout once in bindView, and bind then copies each field into a fixed view, doing
 * nothing when uiModel is null.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.lorvinor.customer.R
import com.lorvinor.customer.databinding.AddressCardsBinding

abstract class AddressCard : EpoxyModelWithHolder<AddressCard.AddressCardHolder>() {
    var uiModel: UiModel? = null
    override fun bind(holder: AddressCardHolder) {
        uiModel?.let {
            holder.binding.run {
                tvOrderDetails.setText(it.title)
                tvCollectAddress.setText(it.addressLine)
                tvCollectName.setText(it.cityName)
                tvCollectTitle.setText(it.pinCodeNote)
                // A null cityNote leaves the collect phone-number view as it was; otherwise the
                // note is wrapped in parentheses, so "North" is shown as "(North)".
                it.cityNote?.let { title ->
                    tvCollectPhoneNumber.setText("($title)")
                }
                // The deliver views receive pinCode, country, countryNote and landmark, in that
                // order.
                tvDeliverAddress.setText(it.pinCode)
                tvDeliverName.setText(it.country)
                // countryNote follows the same rule as cityNote: null leaves the view untouched,
                // and any other value is shown in parentheses.
                it.countryNote?.let { title ->
                    tvDeliverPhoneNumber.setText("($title)")
                }
                tvDeliverTitle.setText(it.landmark)

            }
        }
    }

    /**
     * Plain mutable holder in which every field may be null and is passed to setText unchanged.
     */
    class UiModel {
        var title: String? = null
        var addressLine: String? = null
        var cityName: String? = null
        var pinCodeNote: String? = null
        var cityNote: String? = null
        var pinCode: String? = null
        var country: String? = null
        var countryNote: String? = null
        var landmark: String? = null
    }

    inner class AddressCardHolder : EpoxyHolder() {
        lateinit var binding: AddressCardsBinding
        /**
         * Glide options that center-crop the image and then round its corners by the dk_margin_25
         * dimension. They are rebuilt on each bindView.
         */
        lateinit var requestOptions: RequestOptions

        override fun bindView(itemView: View) {
            binding = AddressCardsBinding.bind(itemView)
            requestOptions =
                RequestOptions()
                    .transforms(
                        CenterCrop(),
                        RoundedCorners(itemView.context.resources.getDimension(R.dimen.dk_margin_25).toInt())
                    ) as RequestOptions
        }
    }
}
