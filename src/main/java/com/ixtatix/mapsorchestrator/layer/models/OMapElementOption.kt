/*
 * Base option holder whose enabled flag and label only this class sets.
 */
package com.ixtatix.mapsorchestrator.layer.models

abstract class OMapElementOption {
    var enabled = false
        private set
    var label: String? = null
        private set
}
