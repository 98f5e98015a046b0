package com.lorvinor.payments_react_sdk;

public final class PaymentsSdkDrawableIds {
  /**
   * Literal resource ids rather than R references, so they do not follow changes to the resources.
   */
  public static final int errorIcon = 0x7f080750;
  public static final int successIcon = 0x7f08078b;
  public static final int warningIcon = 0x7f0807ed;
  public static final int infoIcon = 0x7f0807ef;
}
