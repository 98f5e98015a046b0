package yoda.utils.payment;

import yoda.rearch.payment.OlaCreditBrandUtil.DisplayStyle;

/**
 * The credit brand icons by style, as chosen in yoda.rearch.payment.OlaCreditBrandUtil.
 */
public final class OlaCreditBrandUtil {

    public enum CreditBrandStyle {
        PAYMENT_SHEET_MEDIUM,
        PAYMENT_SHEET_LARGE
    }

    public enum IconType {
        STAMP
    }

    private OlaCreditBrandUtil() {
    }

    public static int getBrandIconRes(CreditBrandStyle style) {
        return yoda.rearch.payment.OlaCreditBrandUtil.getBrandIconRes(
                style == null ? null : DisplayStyle.valueOf(style.name()));
    }

    public static int getIcon(IconType iconType) {
        return yoda.rearch.payment.OlaCreditBrandUtil.getBrandIconRes(
                iconType == null ? null : DisplayStyle.valueOf(iconType.name()));
    }
}
