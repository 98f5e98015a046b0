package com.lorvinor.qrcode_reader;

public final class QrReaderRaws {
  /**
   * Literal raw resource ids.
   */
  public static final int rawFirst = 0x7f0e004c;
  public static final int rawSecond = 0x7f0e004d;
  public static final int rawThird = 0x7f0e00ac;
}
