/*
 * Static drawable ids: AddVPAFragment uses upiIconPrimary as its up arrow, and BaseUpiActivity
 * uses upiProgressDrawable as its spinner.
 */
package com.lorvinor.upi;

public final class UpiDrawableIds {
  public static final int upiIconPrimary = 2131231078;

  public static final int upiIconSecondary = 2131232544;

  public static final int upiIconTertiary = 2131232581;

  public static final int upiProgressDrawable = 2131231471;
}
