/*
 * Describes retry screen elements parsed by Gson: a text, a sub text, an animation id and a list
 * of cabs, each with an eta, id, category and coordinates. The setters are private, so values come
 * only from deserialization. Each class defines value equality, a hash that matches it using the
 * multiply-by-31 scheme, and a readable toString, so instances can be compared and logged.
 */
package yoda.booking.model

import com.google.gson.annotations.SerializedName

class RetryElements {
    @field:SerializedName("text")
    var text: String? = null
        private set

    @field:SerializedName("sub_text")
    var subText: String? = null
        private set

    @field:SerializedName("cabs")
    var cabs: List<RetryCab>? = null
        private set

    @field:SerializedName("animation")
    var animation: AnimationType? = null
        private set

    /**
     * Two instances are equal when all four properties are equal; cabs compares the lists element
     * by element through RetryCab.equals.
     */
    override fun equals(rhs: Any?): Boolean {
        if (this === rhs) return true
        if (rhs !is RetryElements) return false
        if (text != rhs.text) return false
        if (subText != rhs.subText) return false
        if (cabs != rhs.cabs) return false
        return if (animation != rhs.animation) false else true
    }

    override fun hashCode(): Int {
        // Null properties contribute 0, so objects with equal properties give equal hashes, as
        // equals requires.
        var result = text?.hashCode() ?: 0
        result = result * 31 + (subText?.hashCode() ?: 0)
        result = result * 31 + (cabs?.hashCode() ?: 0)
        result = result * 31 + (animation?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RetryElements(text=$text, subText=$subText, cabs=$cabs, animationType=$animation)"
    }

    class AnimationType(
        @field:SerializedName("id")
        val id: Int = 0
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AnimationType) return false

            if (id != other.id) return false

            return true
        }

        /**
         * The hash uses the id alone, matching equals, which compares only id.
         */
        override fun hashCode(): Int {
            return id.hashCode()
        }

        override fun toString(): String {
            return "AnimationType(id=$id)"
        }
    }

    class CabsLocation(
        @field:SerializedName("lat")
        val latitude: Double = 0.0,
        @field:SerializedName("lon")
        val longitude: Double = 0.0
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CabsLocation) return false

            if (latitude.compareTo(other.latitude) != 0) return false
            if (longitude.compareTo(other.longitude) != 0) return false

            return true
        }

        /**
         * The hash combines the same two coordinates that equals compares, so equal locations hash
         * alike.
         */
        override fun hashCode(): Int {
            var result = latitude.hashCode()
            result = 31 * result + longitude.hashCode()
            return result
        }

        override fun toString(): String {
            return "CabsLocation(latitude=$latitude, longitude=$longitude)"
        }
    }

    class RetryCab {
        /**
         * eta is private and has no getter, yet it takes part in equals, hashCode and toString.
         */
        @field:SerializedName("eta")
        private var eta: Int = 0
        @field:SerializedName("id")
        var id: String? = null
            private set
        @field:SerializedName("category")
        var category: String? = null
            private set
        @field:SerializedName("location")
        var locationValue: CabsLocation? = null
            private set

        fun getLocation(): CabsLocation? = locationValue

        override fun equals(rhs: Any?): Boolean {
            if (this === rhs) return true
            if (rhs !is RetryCab) return false
            if (eta != rhs.eta) return false
            if (id != rhs.id) return false
            if (category != rhs.category) return false
            return if (locationValue != rhs.locationValue) false else true
        }

        override fun hashCode(): Int {
            var result = eta.hashCode()
            result = 31 * result + (id?.hashCode() ?: 0)
            result = 31 * result + (category?.hashCode() ?: 0)
            result = 31 * result + (locationValue?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            // The labels differ from the property names (RetryCabs, categoryId), so logs show
            // those labels rather than the names.
            return "RetryCabs(eta=$eta, id=$id, categoryId=$category, location=$locationValue)"
        }
    }
}
