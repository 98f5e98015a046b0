package olacore.payment.autopay;

/** The choices on the autopay (standing instruction) sheet shown before a card payment. */
public interface AutoPaySheetListener {
    /** The user goes on with autopay. */
    void onAutoPayContinue();

    /** The user pays this once without autopay. */
    void onSkipAndPay();

    /** The consent box was checked or cleared. */
    void onConsentChanged(boolean isChecked);
}
