package com.lorvinor.payments_react_sdk;

public final class PaymentsSdkStyleIds {
  /**
   * Literal style resource id.
   */
  public static final int themeStyle = 0x7f160019;
}
