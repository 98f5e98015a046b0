/*
 * Gives code the module's layout resource ids as int constants, each copied from an R.layout
 * entry; bottomSheet and fragmentGenericBottomSheetId hold the same layout.
 */
package com.brasanix.finance;

/**
 * Layout resource ids used by this module.
 */
public final class LayoutIds {
  public static final int activityFinanceId = R.layout.activity_finance;

  public static final int customEditTextId = R.layout.custom_edit_text;

  public static final int fragmentAadhaarId = R.layout.fragment_aadhaar;

  public static final int fragmentGenericBottomSheetId = R.layout.fragment_generic_bottom_sheet;

  public static final int bottomSheet = R.layout.fragment_generic_bottom_sheet;

  private LayoutIds() {
  }
}
