/*
 * Footer of a payment status screen that pairs a quick-action section with footer text, both
 * stored as given without null checks.
 */
package com.lorvinor.olamoneyrest.models;

public class PaymentStatusFooter {
    public QuickActionSection quickActionSection;
    public String footerText;

    public PaymentStatusFooter(QuickActionSection quickActionSection, String footerText) {
        this.quickActionSection = quickActionSection;
        this.footerText = footerText;
    }
}
