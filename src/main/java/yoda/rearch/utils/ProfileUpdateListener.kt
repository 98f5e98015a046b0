/*
 * Single-method callback that hands its implementer a profile as a String.
 */
package yoda.rearch.utils

interface ProfileUpdateListener {
    fun onProfileUpdated(profile: String)
}
