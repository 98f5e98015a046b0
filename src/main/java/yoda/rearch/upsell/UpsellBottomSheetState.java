/*
 * Names the two states, open or closed, of an upsell bottom sheet.
 */
package yoda.rearch.upsell;

public enum UpsellBottomSheetState {

    OPEN,

    CLOSE
}
