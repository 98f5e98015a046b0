/*
 * Groups color ids: three fixed int literals plus two constants that copy their values from the
 * generated R.color class.
 */
package com.brasanix.finance;

public final class ColorIds {
  public static final int firstColorId = 2131165669;

  public static final int secondColorId = 2131165735;

  public static final int thirdColorId = 2131166254;

  public static final int resendingColor = R.color.resendingColor;

  public static final int idleColor = R.color.idleColor;
}
