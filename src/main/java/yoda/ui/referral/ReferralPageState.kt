/*
 * Two states a referral page can show: its content or progress.
 */
package yoda.ui.referral

enum class ReferralPageState {
    CONTENT, PROGRESS
}
