package com.lorvinor.qrcode_reader;

public final class QrReaderStyles {
  /**
   * Literal style resource id.
   */
  public static final int styleId = 0x7f160140;
}
