/*
 * Shows a text message inside an inflated navigation marker layout. The view colors its container
 * and text with either a highlight pair or a default pair of color resources. showMessage depends
 * on binding, which is set only by inflateBinding.
 */
package com.ixtatix.maps.navigation.v5.navigation

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import com.ixtatix.maps.ColorResources
import com.ixtatix.maps.databinding.NavigationMarkerBinding

class NavigationMarkerView : ConstraintLayout, LifecycleObserver {
    private lateinit var binding: NavigationMarkerBinding
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    /**
     * This is the only constructor that calls inflateBinding. The three-argument constructor
     * leaves binding unset.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1) {inflateBinding()}

    private fun inflateBinding(){
        // Passing true attaches the inflated views as children of this layout.
        binding =  NavigationMarkerBinding.inflate(LayoutInflater.from(context), this, true);
    }

    /**
     * The message text is set the same way in both cases. isActive only chooses which background
     * and text colors are used.
     */
    fun showMessage(isActive: Boolean, message: String) {
        binding.messageView.setText(message)
        if (isActive) {
            binding.container.setColor(resources.getColor(ColorResources.highlightBackground))
            binding.messageView.setTextColor(resources.getColor(ColorResources.highlightText))
        } else {
            binding.container.setColor(resources.getColor(ColorResources.defaultBackground))
            binding.messageView.setTextColor(resources.getColor(ColorResources.defaultText))
        }
    }
}
