package com.lorvinor.qrcode_reader;

public final class QrReaderAttrs {
  /**
   * Literal attribute ids rather than R references.
   */
  public static final int attrFirst = 0x7f010042;
  public static final int attrSecond = 0x7f010070;
  public static final int attrThird = 0x7f010077;
}
