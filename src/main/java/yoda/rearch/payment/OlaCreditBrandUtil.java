/*
 * Picks a brand icon for a display style, based on whether the session's credit brand is postpaid.
 * Every style except STAMP returns R.drawable.icr_post_paid in the postpaid case and a
 * style-specific literal integer otherwise.
 */
package yoda.rearch.payment;

import com.lorvinor.customer.R;
import com.lorvinor.customer.app.OlaApp;
import com.lorvinor.customer.model.CustomerSession;

public class OlaCreditBrandUtil {
    public enum DisplayStyle {
        PAYMENT_SHEET_MEDIUM,
        PAYMENT_SHEET_LARGE,
        CARD,
        STAMP,
        WALLET
    }

    public static int getBrandIconRes(DisplayStyle displayStyle) {
        boolean omPostpaid = CustomerSession.getInstance(OlaApp.appContext).getOlaCreditBrandDetails().isOmPostpaid();
        // A null style is handled as PAYMENT_SHEET_MEDIUM, and the default branch returns that
        // same pair of values.
        switch (displayStyle != null ? displayStyle : DisplayStyle.PAYMENT_SHEET_MEDIUM) {
            case PAYMENT_SHEET_MEDIUM:
                return omPostpaid ? R.drawable.icr_post_paid : 2131232286;

            case PAYMENT_SHEET_LARGE:
                return omPostpaid ? R.drawable.icr_post_paid : 2131232287;

            case WALLET:
                return omPostpaid ? R.drawable.icr_post_paid : 2131232027;

            case CARD:
                return omPostpaid ? R.drawable.icr_post_paid : 2131232285;

            // STAMP is the only style whose postpaid result is also a literal integer rather than
            // icr_post_paid.
            case STAMP:
                return omPostpaid ? 2131233536 : 2131233535;

            default:
                return omPostpaid ? R.drawable.icr_post_paid : 2131232286;
        }
    }
}
