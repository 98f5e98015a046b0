package com.lorvinor.qrcode_reader;

/**
 * Declares no members.
 */
public final class QrReaderUtils {
}
