/*
 * Holds one fixed int style id as a public compile-time constant.
 */
package com.brasanix.finance;

public final class StyleIds {
  public static final int appStyleId = 2132279311;
}
