/*
 * Describes how one map marker should look and move, as values fixed once built. The constructor
 * is private, so every instance comes from OlaMarkerStateBuilder. The builder fixes id and type
 * when it is created, and its setters change the rest and return the same builder for chaining.
 * build copies the current values into a new state, so calling build again after more setter calls
 * gives a separate state and leaves earlier ones unchanged.
 */
package yoda.rearch.olamap

import com.google.android.m4b.maps.model.LatLng
import com.ixtatix.maps.mapslibrary.models.OlaLatLng

class OlaMarkerState private constructor(
    val markerId: String,
    val position: OlaLatLng?,
    val iconRotation: Float,
    val iconOffset: Float,
    val type: MarkerType,
    val isAnimated: Boolean,
    val moveDuration: Long,
    val animationDuration: Long?,
    val snippetOptions: OlaSnippetOptions?,
    ) {
    class OlaMarkerStateBuilder(
        id: String,
        type: MarkerType = MarkerType.PICKUP
        ) {
        private val id: String = id
        private val type: MarkerType = type
        /**
         * Stays null unless setPosition is called, and build passes it on as it is.
         */
        private var position: OlaLatLng? = null
        private var iconRotation: Float = 0f
        private var iconOffset: Float = 0f
        private var isAnimated: Boolean = false
        private var snippetOptions: OlaSnippetOptions? = null
        /**
         * Null means no blink duration was set, and build passes it through as animationDuration.
         */
        private var blinkAnimationDurationMs: Long? = null
        /**
         * Used when setMovementDurationMs is never called, and build hands it on as moveDuration.
         */
        private var movementDurationMs: Long = 1000

        fun setMovementDurationMs(duration: Long): OlaMarkerStateBuilder {
            this.movementDurationMs = duration
            return this
        }

        fun setIconRotation(rotation: Float): OlaMarkerStateBuilder {
            this.iconRotation = rotation
            return this
        }

        fun setPosition(position: LatLng): OlaMarkerStateBuilder {
            this.position = position.toOlaLatLng()
            return this
        }

        fun setSnippetOptions(snippetOptions: OlaSnippetOptions?): OlaMarkerStateBuilder {
            this.snippetOptions = snippetOptions
            return this
        }

        fun setAnimated(animate: Boolean): OlaMarkerStateBuilder {
            this.isAnimated = animate
            return this
        }

        fun setBlinkAnimationDurationMs(duration: Long): OlaMarkerStateBuilder {
            this.blinkAnimationDurationMs = duration
            return this
        }

        fun build(): OlaMarkerState = OlaMarkerState(
            markerId = id, position = position, iconRotation = iconRotation,
            iconOffset = iconOffset, type = type, isAnimated = isAnimated,
            moveDuration = movementDurationMs,
            animationDuration = blinkAnimationDurationMs,
            snippetOptions = snippetOptions
        )
    }

}
