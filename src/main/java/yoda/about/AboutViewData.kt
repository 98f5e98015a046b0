/*
 * Holds the formatted version string bound into the About layout.
 */
package yoda.about

data class AboutViewData(val version: String)
