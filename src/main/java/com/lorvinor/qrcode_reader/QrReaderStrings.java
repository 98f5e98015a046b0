package com.lorvinor.qrcode_reader;

public final class QrReaderStrings {
  /**
   * Literal string resource id.
   */
  public static final int stringId = 0x7f15088e;
}
