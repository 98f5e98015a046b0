/*
 * Gathers the settings of a layout-drawn marker through chainable setters and turns them into a
 * MarkerViewOptions for the map. Each setter assigns one property inside apply and returns the
 * same instance, so calls chain and a later call overwrites an earlier one. The properties can be
 * read from outside but written only through these setters. Several setters are aliases that
 * forward to one another and so write the same property.
 */
package yoda.rearch.map

import android.view.View
import androidx.annotation.LayoutRes
import com.google.android.m4b.maps.model.LatLng
import com.google.android.m4b.maps.model.Marker

/**
 * Options of a marker drawn from a layout (a pin with an optional tooltip), given to
 * [MapController.addMarker]. The map draws it as a marker view ([toViewOptions]).
 */
class MarkerOptions2 {
    /**
     * Stays 0 until layout, or its alias setLayout, is called; MarkerViewOptions treats 0 as no
     * layout.
     */
    @LayoutRes
    var layoutRes: Int = 0
        private set
    var position: LatLng? = null
        private set
    /**
     * The defaults 0.5 and 1 equal MarkerViewOptions' own anchor offsets, so an unset anchor
     * passes through unchanged.
     */
    var anchorU: Float = 0.5f
        private set
    var anchorV: Float = 1f
        private set
    var visible: Boolean = true
        private set
    /**
     * In toViewOptions a positive value both turns animation on and becomes its duration; the
     * default 0 leaves the view unanimated.
     */
    var fadeInDuration: Long = 0L
        private set
    /**
     * Passed on as the view's hide delay.
     */
    var fadeOutDuration: Long = 0L
        private set
    var delay: Long = 0L
        private set
    var draggable: Boolean = false
        private set
    var flat: Boolean = false
        private set
    var removeTooltipOnClick: Boolean = true
        private set
    var onCenter: Boolean = false
        private set
    var infoWindowState: InfoWindowState? = null
        private set
    var onReady: ((Marker) -> Unit)? = null
        private set
    var tooltipViewProvider: ((InfoWindowAdapter) -> View)? = null
        private set

    fun layout(@LayoutRes layout: Int) = apply { layoutRes = layout }
    fun setLayout(@LayoutRes layout: Int) = layout(layout)

    fun position(latLng: LatLng?) = apply { position = latLng }
    fun setPosition(latLng: LatLng?) = position(latLng)
    fun setLatLng(latLng: LatLng?) = position(latLng)

    /**
     * Sets both anchor fractions together; no setter changes only one of them.
     */
    fun anchor(u: Float, v: Float) = apply { anchorU = u; anchorV = v }
    fun setAnchor(u: Float, v: Float) = anchor(u, v)

    fun setVisible(visible: Boolean) = apply { this.visible = visible }
    fun setMarkerVisible(visible: Boolean) = setVisible(visible)

    fun setFadeInDuration(duration: Long) = apply { fadeInDuration = duration }
    /**
     * Alias of the fade-in setter, not the fade-out one.
     */
    fun setAnimationDuration(duration: Long) = setFadeInDuration(duration)
    fun setFadeOutDuration(duration: Long) = apply { fadeOutDuration = duration }
    fun setDelay(delay: Long) = apply { this.delay = delay }

    fun setDraggable(draggable: Boolean) = apply { this.draggable = draggable }
    fun setFlat(flat: Boolean) = apply { this.flat = flat }
    fun setRemoveTooltipOnClick(remove: Boolean) = apply { removeTooltipOnClick = remove }
    fun setOnCenter(onCenter: Boolean) = apply { this.onCenter = onCenter }
    fun setInfoWindowState(state: InfoWindowState?) = apply { infoWindowState = state }
    fun setOnReady(callback: (Marker) -> Unit) = apply { onReady = callback }
    fun setTooltipViewProvider(provider: (InfoWindowAdapter) -> View) = apply { tooltipViewProvider = provider }

    /** The marker view the map draws for these options. */
    fun toViewOptions(): MarkerViewOptions = MarkerViewOptions()
            .setLayoutRes(layoutRes)
            .setPosition(position)
            .setOffset(anchorU, anchorV)
            .setEnabled(visible)
            .setClickable(true)
            .setAnimated(fadeInDuration > 0L)
            .setAnimationDuration(fadeInDuration)
            .setDelay(delay)
            .setHideDelay(fadeOutDuration)
}
