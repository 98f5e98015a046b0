package yoda.ui.referral;

/**
 * Package-private, so only code in this package can name these states.
 */
enum ViewType {
    /**
     * Use for content view enum
     */
    CONTENT,
    /**
     * Use for progress view enum
     */
    PROGRESS
}
