/*
 * Three-state contact status; ContactItemModel defaults to NA.
 */
package yoda.ui.referral.model

enum class OlaStatus {
    NA, YES, NO
}
