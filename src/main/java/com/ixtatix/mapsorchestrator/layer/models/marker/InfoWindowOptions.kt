/*
 * Holds an optional View for an info window, set only within this class.
 */
package com.ixtatix.mapsorchestrator.layer.models.marker

import android.view.View

class InfoWindowOptions {
    var view: View? = null
        private set
}
