/*
 * An Epoxy model for layout_mock_card that binds no data: both the holder and bind leave the
 * inflated view as the layout defines it.
 */
package yoda.rearch.core.rideservice.trackride.cards

import android.view.View
import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelClass
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.lorvinor.customer.R

@EpoxyModelClass(layout = R.layout.layout_mock_card)
abstract class MockCard : EpoxyModelWithHolder<MockCard.MockCardHolder>() {

    inner class MockCardHolder : EpoxyHolder() {

        override fun bindView(itemView: View) {

        }
    }

    override fun bind(holder: MockCardHolder) {

    }
}
