/*
 * Declares an empty class with no fields and no methods.
 */
package daltetia.payment;

public class CouponEnterItem$UiModel {}
