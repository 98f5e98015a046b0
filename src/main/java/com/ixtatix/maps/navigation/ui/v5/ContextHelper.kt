package com.ixtatix.maps.navigation.ui.v5

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity

/**
 * Finds the activity behind a view's context.
 */
object ContextHelper {
    /**
     * @throws ClassCastException when the context is no FragmentActivity and wraps none
     */
    @JvmStatic
    fun getActivity(context: Context): FragmentActivity {
        var current: Context? = context
        while (current is ContextWrapper) {
            if (current is FragmentActivity) {
                return current
            }
            current = current.baseContext
        }
        return context as FragmentActivity
    }
}
