/*
 * Callback receiving a CTA redirection value, which may be null.
 */
package yoda.rearch.category.core.coupons

interface CtaRedirectionListener {
    fun onCtaRedirection(ctaRedirection: String?)
}
