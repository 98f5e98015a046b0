/*
 * Packages the title, rating value, booking id and tap listener for the rating card as
 * ContainerData, created only through its Builder.
 */
package yoda.rearch.core.rideservice.trackride.cardmodels

import com.lorvinor.garvoro.models.ContainerData
import yoda.rearch.core.rideservice.trackride.cards.RatingCard

internal class RatingContainerData private constructor(
    val title: String?,
    val rating: Float,
    val bookingId: String?,
    val listener: RatingCard.RatingListener?
) : ContainerData() {

    class Builder {
        private var title: String? = null
        private var rating: Float = 0f
        /**
         * RatingCardContainer checks this with ObjectsUtils.isEmpty and shows no card when it
         * reports empty, so it must be set for the card to appear.
         */
        private var bookingId: String? = null
        private var listener: RatingCard.RatingListener? = null

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setRating(rating: Float): Builder {
            this.rating = rating
            return this
        }

        fun setBookingId(bookingId: String?): Builder {
            this.bookingId = bookingId
            return this
        }

        /**
         * Takes a non-null listener, but the stored field and the constructor parameter stay
         * nullable when this setter is never called.
         */
        fun setListener(ratingCardListener: RatingCard.RatingListener): Builder {
            this.listener = ratingCardListener
            return this
        }

        fun build() : RatingContainerData {
            return RatingContainerData(title, rating, bookingId, listener)
        }
    }
}
