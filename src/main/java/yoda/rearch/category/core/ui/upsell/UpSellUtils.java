/*
 * Declares a final class with no fields or methods.
 */
package yoda.rearch.category.core.ui.upsell;

public final class UpSellUtils {

}
