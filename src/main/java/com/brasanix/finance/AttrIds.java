/*
 * Holds three fixed int attribute ids as public compile-time constants.
 */
package com.brasanix.finance;

public final class AttrIds {
  public static final int firstAttrId = 2130970255;

  public static final int secondAttrId = 2130970256;

  public static final int thirdAttrId = 2130970257;
}
