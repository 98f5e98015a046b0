package com.lorvinor.qrcode_reader;

public final class QrReaderDimens {
  /**
   * Literal dimension resource ids.
   */
  public static final int dimenFirst = 0x7f070654;
  public static final int dimenSecond = 0x7f07067a;
  public static final int dimenThird = 0x7f070b21;
}
