/*
 * Starts an intent from the fragment for a result. The fragment's file-chooser request code lets
 * that result be matched later.
 */
package com.lorvinor.customer.ui

import android.content.Intent

internal class IntentLauncher(private val fragment: SelfServeFragment) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        launch(intent)
    }

    fun launch(intent: Intent) {
        fragment.startActivityForResult(intent, SelfServeFragment.getFileChooserRequestCode())
    }
}
