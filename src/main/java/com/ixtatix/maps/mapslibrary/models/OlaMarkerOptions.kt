/*
 * Describes one map marker. Callers fill a Builder with position, icon, snippet text, id,
 * rotation, anchoring and similar settings, and build() hands it to the private constructor, which
 * reads each value once through the getters. The options then expose those values read-only, and
 * values with no setter call keep the Builder defaults.
 */
package com.ixtatix.maps.mapslibrary.models

import android.graphics.Bitmap
import com.ixtatix.maps.mapslibrary.constants.defaultCenter
import com.ixtatix.maps.mapslibrary.constants.defaultOpacities
import com.ixtatix.maps.mapslibrary.extensions.toOlaLatLng

class OlaMarkerOptions private constructor(builder: Builder) {

    /**
     * These are initialized in declaration order from the Builder at build() time. The Bitmap, the
     * arrays and the snippet properties are shared references, so later changes to those objects
     * show through.
     */
    val position = builder.getPosition()
    val icon = builder.getIcon()
    val markerColor = builder.getMarkerColor()
    val snippet = builder.getSnippet()
    val subSnippet = builder.getSubSnippet()
    val snippetProperties = builder.getSnippetProperties()
    val markerId = builder.getMarkerId()
    val scale = builder.getScale()
    val rotation = builder.getRotation()
    private val draggable = builder.getDraggable()
    val iconOffset = builder.getIconOffset()
    val animationEnabled = builder.getAnimationEnabled()
    val visible = builder.getVisible()
    val iconAnchor = builder.getIconAnchor()
    val referenceMarkerId = builder.getReferenceMarkerId()
    val anchor = builder.getAnchor()

    class Builder {

        private var markerId: String = ""
        private var title: String = ""
        // Computed when each Builder is created, so markers built without setPosition sit at
        // defaultCenter converted to an OlaLatLng.
        private var position: OlaLatLng = defaultCenter.toOlaLatLng()
        private var icon: Bitmap? = null
        private var markerColor: Int? = null
        private var snippet: String? = null
        private var subSnippet: String? = null
        private var snippetProperties: SnippetPropertiesOptions? = null
        private var scale: Float = 1.0F
        private var visible: Boolean = true
        private var rotation: Float = 0F

        // Every Builder that skips setIconOffset hands out the same defaultOpacities array object,
        // so writing into one marker's iconOffset array changes it for all such markers.
        private var iconOffset: Array<Float> = defaultOpacities
        private var draggable: Boolean = false
        private var animationEnabled: Boolean = false
        private var clickable: Boolean = false
        // The field is nullable, but setIconAnchor takes a non-null String, so through this
        // Builder it is either "center" or a value the caller supplied.
        private var iconAnchor: String? = "center"
        private var referenceMarkerId: String? = null
        private var anchor : Placement? = null


        fun setAnimationEnabled(animationEnable: Boolean): Builder {
            animationEnabled = animationEnable
            return this
        }

        // setSnippet, setSnippetProperties and setSubSnippet all accept null, so each can clear a
        // value set earlier on the same Builder, and the options then expose null.
        fun setSnippet(snippet: String?): Builder {
            this.snippet = snippet
            return this
        }

        fun setSnippetProperties(
            snippetPropertiesOptions: SnippetPropertiesOptions?
        ): Builder {
            this.snippetProperties = snippetPropertiesOptions
            return this
        }

        fun setSubSnippet(subSnippet: String?): Builder {
            this.subSnippet = subSnippet
            return this
        }

        // Builds from the current fields and leaves the Builder usable, so one Builder can yield
        // several markers, for example by changing only setPosition between builds.
        fun build(): OlaMarkerOptions {
            return OlaMarkerOptions(this)
        }

        fun getAnimationEnabled(): Boolean {
            return animationEnabled
        }

        fun getIconAnchor(): String? {
            return iconAnchor
        }

        fun getIcon(): Bitmap? {
            return icon
        }

        fun getMarkerColor(): Int? {
            return markerColor
        }

        fun getIconOffset(): Array<Float> {
            return iconOffset
        }

        fun getRotation(): Float {
            return rotation
        }

        fun getScale(): Float {
            return scale
        }

        fun getMarkerId(): String {
            return markerId
        }

        fun getPosition(): OlaLatLng {
            return position
        }

        fun getAnchor(): Placement? {
            return anchor
        }

        fun getReferenceMarkerId(): String? {
            return referenceMarkerId
        }

        fun getSnippet(): String? {
            return snippet
        }

        fun getSnippetProperties(): SnippetPropertiesOptions? {
            return snippetProperties
        }

        fun getSubSnippet(): String? {
            return subSnippet
        }

        fun getClickable(): Boolean {
            return clickable
        }

        fun getVisible(): Boolean {
            return visible
        }

        fun getDraggable(): Boolean {
            return draggable
        }

        fun setIconAnchor(iconAnchor: String): Builder {
            this.iconAnchor = iconAnchor
            return this
        }


        fun setIcon(iconBitmap: Bitmap): Builder {
            this.icon = iconBitmap
            return this
        }

        // Stores the given array itself, so edits made to it afterwards show in every options
        // object built with it.
        fun setIconOffset(iconOffset: Array<Float>): Builder {
            this.iconOffset = iconOffset
            return this
        }

        fun setRotation(iconRotation: Float): Builder {
            this.rotation = iconRotation
            return this
        }

        fun setMarkerId(markerId: String): Builder {
            this.markerId = markerId
            return this
        }

        fun setAnchor(
            reference: Placement
        ): Builder {
            this.anchor = reference
            return this
        }


        fun setPosition(position: OlaLatLng): Builder {
            this.position = position
            return this
        }

        fun setReferenceMarkerId(referenceMarkerId: String): Builder {
            this.referenceMarkerId = referenceMarkerId
            return this
        }


    }

}
