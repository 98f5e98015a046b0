/*
 * Holds settings for a floating map pin: whether it is enabled, its icon, size, bottom padding,
 * and whether movement updates apply.
 */
package com.ixtatix.maps.mapslibrary.models

import com.ixtatix.maps.DefaultValues
import com.ixtatix.maps.mapslibrary.interfaces.OnMapInteractionListener

/**
 * As a data class, its equals and hashCode include the mutable icon, size and padding, so a setter
 * call changes equality and hash code.
 */
data class FloatingPinOptions(
    private val isFloatingPinEnable: Boolean = false,
    private val floatingPinChangedListener: OnMapInteractionListener? = null,
    private var floatingPinIcon: Int = DefaultValues.floatingPinIcon,
    private var floatingPinIconSize: Float = 1f,
    private val shouldUpdateMovement: Boolean = true,
    private var floatingPinBottomPadding: Int = 0
) {
    fun isFloatingPinEnable() = isFloatingPinEnable
    fun getIcon() = floatingPinIcon
    fun setIcon(icon: Int) {
        this.floatingPinIcon = icon
    }

    fun setIconSize(iconSize: Float) {
        this.floatingPinIconSize = iconSize
    }

    fun setBottomPadding(bottomPadding: Int) {
        this.floatingPinBottomPadding = bottomPadding
    }

    fun getBottomPadding(): Int = floatingPinBottomPadding
    fun isShouldUpdateMovement() = shouldUpdateMovement
}
