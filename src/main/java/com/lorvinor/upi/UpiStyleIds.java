/*
 * Theme ids for AddVPAFragment's loading AlertDialog and BaseUpiActivity's ProgressDialog.
 */
package com.lorvinor.upi;

public final class UpiStyleIds {
  public static final int alertDialogTheme = 2132149234;

  public static final int progressDialogTheme = 2132149232;
}
