package com.lorvinor.payments_react_sdk;

public final class PaymentsSdkStringIds {
  /**
   * Literal string resource id.
   */
  public static final int labelString = 0x7f150249;
}
