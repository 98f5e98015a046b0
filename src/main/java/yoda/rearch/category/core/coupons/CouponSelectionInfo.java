/*
 * Gives the currently selected coupon's index and code to CouponSheetController.
 */
package yoda.rearch.category.core.coupons;

public interface CouponSelectionInfo {
    int getSelectedIndex();
    String getSelectedCode();
}
