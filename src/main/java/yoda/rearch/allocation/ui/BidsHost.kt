/*
 * Host contract: a FragmentManager plus a callback for cancel requests with a reason.
 */
package yoda.rearch.allocation.ui

import androidx.fragment.app.FragmentManager

interface BidsHost {

    fun getFragmentManager(): FragmentManager
    fun onCancelRequested(reason: String, reasonText: String)
}
